package app.ui2;

/**
 * A BaseValue carrying a single string value.
 */
public final class NamedValue extends BaseValue {
   public final String value;

   public NamedValue(String value) {
      this.value = value;
   }
}
