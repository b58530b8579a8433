/*
 * Moves focus to the item view at an adapter position in one of GuideActivity's two lists: action
 * 0 picks the programme list and every other value picks the channel list.
 */
package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import bzh.fluxtv.player.GuideActivity;

public final class GuideFocusRunnable implements Runnable {
    public final int action;

    public final GuideActivity activity;
    public final int position;

    /**
     * action only chooses the list, and position is the adapter position looked up in it; for
     * example (activity, 3, 0) focuses programme row 3.
     */
    public GuideFocusRunnable(GuideActivity activity, int position, int action) {
        this.action = action;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        View programmeView;
        int action = this.action;
        int position = this.position;
        GuideActivity activity = this.activity;
        switch (action) {
            case 0:
                RecyclerView programmeList = activity.programmeList;
                if (programmeList != null) {
                    // findViewHolderForAdapterPosition returns null when the row at that position
                    // is not currently laid out, and then nothing is focused and no error is
                    // raised.
                    RecyclerView.ViewHolder holder = programmeList.findViewHolderForAdapterPosition(position);
                    if (!(holder == null || (programmeView = holder.itemView) == null)) {
                        programmeView.requestFocus();
                        return;
                    }
                    return;
                }
                // A null list field means the activity has not set it yet, and this throws instead
                // of silently skipping the focus.
                Intrinsics.throwUninitializedPropertyAccessException("programmeList");
                throw null;
            default:
                RecyclerView channelList = activity.channelList;
                if (channelList != null) {
                    RecyclerView.ViewHolder holder = channelList.findViewHolderForAdapterPosition(position);
                    if (holder != null) {
                        View channelView = holder.itemView;
                        if (channelView != null) {
                            channelView.requestFocus();
                            return;
                        }
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("channelList");
                throw null;
        }
    }
}
