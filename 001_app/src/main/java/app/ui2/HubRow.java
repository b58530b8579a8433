/*
 * Value for one home row: an id, a title and a list of items. Equality and hashing use all three
 * fields, relying on the list's own equals and hashCode.
 */
package app.ui2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/** Une rangée de l'accueil. */
public final class HubRow {

    public final String id;

    public final String title;

    public final List items;


    /**
     * items is not null-checked, yet equals, hashCode and toString use it directly, so it must be
     * non-null. The list is kept by reference, so later changes to it change this row's equality
     * and hash.
     */
    public HubRow(String id, String title, List items) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        this.id = id;
        this.title = title;
        this.items = items;
    }


    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof HubRow) {
                HubRow that = (HubRow) other;
                return Intrinsics.areEqual(this.id, that.id)
                        && Intrinsics.areEqual(this.title, that.title)
                        && this.items.equals(that.items);
            }
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        int result = this.id.hashCode();
        result = (result * 31 + this.title.hashCode()) * 31;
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
