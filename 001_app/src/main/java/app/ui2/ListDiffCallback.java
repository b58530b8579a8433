package app.ui2;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Compares old and new lists for list updates. Index i refers to oldItems and i2 to newItems.
 */
public final class ListDiffCallback extends DiffUtil.Callback {
    public final List newItems;
    public final int mode;
    public final List oldItems;

    public ListDiffCallback(List list, List list2, int i) {
        this.mode = i;
        this.oldItems = list;
        this.newItems = list2;
    }

    @Override
    public final boolean areItemsTheSame(int i, int i2) {
        // Identity check: mode 0 compares whole items, mode 1 compares HomeRow ids, and any other
        // mode compares HubRow ids. Lists of another type fail the cast.
        switch (this.mode) {
            case 0:
                return Intrinsics.areEqual(this.oldItems.get(i), this.newItems.get(i2));
            case 1:
                return Intrinsics.areEqual(((HomeRow) this.oldItems.get(i)).id, ((HomeRow) this.newItems.get(i2)).id);
            default:
                return Intrinsics.areEqual(((HubRow) this.oldItems.get(i)).id, ((HubRow) this.newItems.get(i2)).id);
        }
    }

    @Override
    public final boolean areContentsTheSame(int i, int i2) {
        // Content check uses full equality in every mode, so a row with the same id but changed
        // fields counts as changed.
        switch (this.mode) {
            case 0:
                return Intrinsics.areEqual(this.oldItems.get(i), this.newItems.get(i2));
            case 1:
                return Intrinsics.areEqual(this.oldItems.get(i), this.newItems.get(i2));
            default:
                return Intrinsics.areEqual(this.oldItems.get(i), this.newItems.get(i2));
        }
    }

    @Override
    public final int getNewListSize() {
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
    public final int getOldListSize() {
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
