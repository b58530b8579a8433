package app.ui2;

/**
 * Carries a single string value.
 */
public final class NamedValue {
   public final String value;

   public NamedValue(String value) {
      this.value = value;
   }
}
