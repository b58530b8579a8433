package app.ui2;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares old and new lists for list updates. Index i refers to oldItems and i2 to newItems.
 */
public final class ListDiffCallback extends r2.n_2 {
    public final ArrayList newItems;
    public final int mode;
    public final List oldItems;

    public ListDiffCallback(List list, ArrayList list2, int i) {
        this.mode = i;
        this.oldItems = list;
        this.newItems = list2;
    }

    @Override
    public final boolean b(int i, int i2) {
        // Identity check: mode 0 compares whole items, mode 1 compares HomeRow ids, and any other
        // mode compares HubRow ids. Lists of another type fail the cast.
        switch (this.mode) {
            case 0:
                return b5.i_2.a(this.oldItems.get(i), this.newItems.get(i2));
            case 1:
                return b5.i_2.a(((HomeRow) this.oldItems.get(i)).id, ((HomeRow) this.newItems.get(i2)).id);
            default:
                return b5.i_2.a(((HubRow) this.oldItems.get(i)).id, ((HubRow) this.newItems.get(i2)).id);
        }
    }

    @Override
    public final boolean a(int i, int i2) {
        // Content check uses full equality in every mode, so a row with the same id but changed
        // fields counts as changed.
        switch (this.mode) {
            case 0:
                return b5.i_2.a(this.oldItems.get(i), this.newItems.get(i2));
            case 1:
                return b5.i_2.a(this.oldItems.get(i), this.newItems.get(i2));
            default:
                return b5.i_2.a(this.oldItems.get(i), this.newItems.get(i2));
        }
    }

    @Override
    public final int g() {
        switch (this.mode) {
            case 0:
                return this.newItems.size();
            case 1:
                return this.newItems.size();
            default:
                return this.newItems.size();
        }
    }

    @Override
    public final int h() {
        switch (this.mode) {
            case 0:
                return this.oldItems.size();
            case 1:
                return this.oldItems.size();
            default:
                return this.oldItems.size();
        }
    }
}
