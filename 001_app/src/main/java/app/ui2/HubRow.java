package app.ui2;

import app.player.tasks.Formatter;

import java.util.ArrayList;

/** Une rangée de l'accueil. */
public final class HubRow {

    public final String id;

    public final String title;

    /**
     * items is not checked on construction, but equals and hashCode call it. Contents take part in
     * both, so changing the list changes the hash.
     */
    public final ArrayList items;


    public HubRow(String id, String title, ArrayList items) {
        b5.i_2.e(id, "id");
        b5.i_2.e(title, "title");
        this.id = id;
        this.title = title;
        this.items = items;
    }


    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof HubRow) {
                HubRow that = (HubRow) other;
                return b5.i_2.a(this.id, that.id)
                        && b5.i_2.a(this.title, that.title)
                        && this.items.equals(that.items);
            }
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        // Same fields as equals, in the order id, title, items, so equal rows hash alike.
        int result = this.id.hashCode();
        result = Formatter.mixHash(result * 31, 31, this.title);
        return this.items.hashCode() + result;
    }


    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("HubRow(id=");
        sb.append(this.id);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", items=");
        sb.append(this.items);
        sb.append(")");
        return sb.toString();
    }
}
