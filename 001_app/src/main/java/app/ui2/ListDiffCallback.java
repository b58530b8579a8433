/*
 * Gives DiffUtil identity and content checks for three kinds of list, chosen by mode. In mode 0,
 * equal items count as the same item. Mode 1 matches HomeRow entries by id, and any other mode
 * matches HubRow entries by id. Contents are always compared with equals, so a row that keeps its
 * id but changes its fields is reported as a change to the same row.
 */
package app.ui2;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Compares old and new lists for list updates. oldItemPosition indexes oldItems, newItemPosition newItems.
 */
public final class ListDiffCallback extends DiffUtil.Callback {
    public final List newItems;
    /**
     * 0 for plain values, 1 for HomeRow, and anything else for HubRow.
     */
    public final int mode;
    public final List oldItems;

    public ListDiffCallback(List oldItems, List newItems, int mode) {
        this.mode = mode;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        switch (this.mode) {
            case 0:
                return Intrinsics.areEqual(this.oldItems.get(oldItemPosition), this.newItems.get(newItemPosition));
            case 1:
                // Modes other than 0 cast each element, so a list holding another type throws
                // ClassCastException; ids are compared with null-safe equality.
                return Intrinsics.areEqual(((HomeRow) this.oldItems.get(oldItemPosition)).id, ((HomeRow) this.newItems.get(newItemPosition)).id);
            default:
                return Intrinsics.areEqual(((HubRow) this.oldItems.get(oldItemPosition)).id, ((HubRow) this.newItems.get(newItemPosition)).id);
        }
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        switch (this.mode) {
            case 0:
                return Intrinsics.areEqual(this.oldItems.get(oldItemPosition), this.newItems.get(newItemPosition));
            case 1:
                return Intrinsics.areEqual(this.oldItems.get(oldItemPosition), this.newItems.get(newItemPosition));
            default:
                return Intrinsics.areEqual(this.oldItems.get(oldItemPosition), this.newItems.get(newItemPosition));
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
