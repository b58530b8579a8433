package app.ui2;

public final class NamedItem extends AppUtils {
    public final String name;

    /**
     * The name is stored as given, with no null check.
     */
    public NamedItem(String name) {
        super();
        this.name = name;
    }
}
