package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import bzh.fluxtv.player.GuideActivity;

/**
 * Moves focus to one row of a guide list. Action 0 targets the programme list, and any other value
 * the channel list.
 */
public final class GuideFocusRunnable implements Runnable {
    public final int action;

    public final GuideActivity activity;
    public final int position;

    /**
     * The constructor takes position first and action second. Swapping them targets the wrong list
     * or row without any error.
     */
    public GuideFocusRunnable(GuideActivity guideActivity, int i, int i2) {
        this.action = i2;
        this.activity = guideActivity;
        this.position = i;
    }

    @Override
    public final void run() {
        View view;
        int i = this.action;
        int i2 = this.position;
        GuideActivity guideActivity = this.activity;
        switch (i) {
            case 0:
                RecyclerView recyclerView = guideActivity.programmeList;
                if (recyclerView != null) {
                    // If no holder comes back for the position, or it has no view, nothing gets
                    // focus and nothing is thrown. An unset list throws.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i2);
                    if (!(holder == null || (view = holder.itemView) == null)) {
                        view.requestFocus();
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("programmeList");
                throw null;
            default:
                RecyclerView recyclerView2 = guideActivity.channelList;
                if (recyclerView2 != null) {
                    RecyclerView.ViewHolder holder2 = recyclerView2.findViewHolderForAdapterPosition(i2);
                    if (holder2 != null) {
                        View view2 = holder2.itemView;
                        if (view2 != null) {
                            view2.requestFocus();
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
