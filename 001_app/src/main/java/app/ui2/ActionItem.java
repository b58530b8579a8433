/*
 * A list row describing an action: an icon resource, a label, a hint and an id. Its key depends on
 * the id alone, while equality and hashing use all four fields.
 */
package app.ui2;

/** Ligne d'action d'une liste. */
public final class ActionItem extends ListItem {
    public final String label;

    public final String hint;

    public final int icon;

    public final String id;


    /**
     * label, hint and id must be non-null, because equals and hashCode call methods on them
     * directly and there is no null check here.
     */
    public ActionItem(int icon, String label, String hint, String id) {
        this.label = label;
        this.hint = hint;
        this.icon = icon;
        this.id = id;
    }

    @Override
    public final String key() {
        // Two items with the same id share a key even when their label, hint or icon differ.
        return "a:" + this.id;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ActionItem) {
                ActionItem that = (ActionItem) other;
                return this.label.equals(that.label)
                        && this.hint.equals(that.hint)
                        && this.icon == that.icon
                        && this.id.equals(that.id);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.label.hashCode();
        result = (result * 31 + this.hint.hashCode()) * 31;
        result = Integer.hashCode(this.icon) + result;
        return this.id.hashCode() + (result * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Action(label=");
        sb.append(this.label);
        sb.append(", hint=");
        sb.append(this.hint);
        sb.append(", icon=");
        sb.append(this.icon);
        sb.append(", id=");
        sb.append(this.id);
        sb.append(")");
        return sb.toString();
    }
}
