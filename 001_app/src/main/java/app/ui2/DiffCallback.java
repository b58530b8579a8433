/*
 * Tells DiffUtil how two snapshots of a list relate, for three list shapes chosen by kind: 0 for
 * Channel lists, 1 for HomeItem lists and any other value for ListItem lists. Rows are first
 * matched by identity, then compared with equals to decide whether a matched row needs rebinding.
 */
package app.ui2;

import androidx.recyclerview.widget.DiffUtil;

import bzh.fluxtv.player.Channel;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class DiffCallback extends DiffUtil.Callback {
    public final int kind;
    
    public final List oldItems;
    /**
     * Stored as Object and cast back to List at each use.
     */
    public final Object newItems;

    public DiffCallback(int kind, List oldItems, List newItems) {
        super();
        this.kind = kind;
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getNewListSize() {
        switch (this.kind) {
            case 0: {
                return ((List)this.newItems).size();
            }
            case 1: {
                return ((List)this.newItems).size();
            }
            default: {
                return ((List)this.newItems).size();
            }
        }
    }

    @Override
    public int getOldListSize() {
        switch (this.kind) {
            case 0: {
                return this.oldItems.size();
            }
            case 1: {
                return this.oldItems.size();
            }
            default: {
                return this.oldItems.size();
            }
        }
    }

    /**
     * Called only for pairs that areItemsTheSame has already matched, and equals decides whether
     * the row is redrawn. A channel whose name changed but whose id stayed the same is therefore
     * reported as a change, not as a removal and an insertion.
     */
    @Override
    public boolean areContentsTheSame(int oldPos, int newPos) {
        switch (this.kind) {
            case 0: {
                return Intrinsics.areEqual(this.oldItems.get(oldPos), ((List)this.newItems).get(newPos));
            }
            case 1: {
                return Intrinsics.areEqual(this.oldItems.get(oldPos), ((List)this.newItems).get(newPos));
            }
            default: {
                return Intrinsics.areEqual(this.oldItems.get(oldPos), ((List)this.newItems).get(newPos));
            }
        }
    }

    /**
     * Identity is the channel id for kind 0 and the key() string otherwise. Every element must be
     * of the type cast here, or a ClassCastException follows.
     */
    @Override
    public boolean areItemsTheSame(int oldPos, int newPos) {
        switch (this.kind) {
            case 0: {
                String oldId = ((Channel)this.oldItems.get(oldPos)).getId();
                String newId = ((Channel)((List)this.newItems).get(newPos)).getId();
                return Intrinsics.areEqual(oldId, newId);
            }
            case 1: {
                String oldKey = ((HomeItem)this.oldItems.get(oldPos)).key();
                String newKey = ((HomeItem)((List)this.newItems).get(newPos)).key();
                return Intrinsics.areEqual(oldKey, newKey);
            }
            default: {
                String oldKey = ((ListItem)this.oldItems.get(oldPos)).key();
                String newKey = ((ListItem)((List)this.newItems).get(newPos)).key();
                return Intrinsics.areEqual(oldKey, newKey);
            }
        }
    }
}
