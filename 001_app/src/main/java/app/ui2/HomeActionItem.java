/*
 * Home-screen action entry described by an id, a label, icon and tile resource ids, and a hint.
 * Its key depends on the id alone, while equality covers every field.
 */
package app.ui2;

public final class HomeActionItem extends HomeItem {
    public final String id;
    public final String label;
    public final int icon;
    public final int tile;
    public final String hint;

    public HomeActionItem(String id, String label, int icon, int tile, String hint) {
        this.id = id;
        this.label = label;
        this.icon = icon;
        this.tile = tile;
        this.hint = hint;
    }

    /**
     * The prefix x: keeps action keys from colliding with app keys (a:), even when an action id
     * equals a package name.
     */
    @Override
    public String key() {
        return "x:" + this.id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HomeActionItem)) return false;
        HomeActionItem o2 = (HomeActionItem)o;
        if (!this.id.equals(o2.id)) return false;
        if (!this.label.equals(o2.label)) return false;
        if (this.icon != o2.icon) return false;
        if (this.tile != o2.tile) return false;
        if (!this.hint.equals(o2.hint)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = this.id.hashCode();
        // Grouped differently, but equal to the usual fold
        // ((((id*31+label)*31+icon)*31+tile)*31+hint), so equal actions hash alike.
        hash = (hash * 31 + this.label.hashCode()) * 31;
        hash = Integer.hashCode(this.icon) + hash;
        hash = Integer.hashCode(this.tile) + hash * 31;
        return this.hint.hashCode() + hash * 31;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Action(id=").append(this.id).append(", label=").append(this.label).append(", icon=");
        sb.append(this.icon);
        sb.append(", tile=");
        sb.append(this.tile);
        sb.append(", hint=");
        return sb.append(this.hint).append(")").toString();
    }
}
