package app.ui2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.HubActivity;
import bzh.fluxtv.player.R;
import kotlin.jvm.internal.Intrinsics;

/**
 * One Runnable type with two jobs picked by kind. Kind 0 never moves focus itself; it only
 * schedules a kind 1 instance.
 */
public final class HubRowsFocusRunnable implements Runnable {

    public final int kind;
    public final HubActivity activity;

    public HubRowsFocusRunnable(HubActivity hubActivity, int i) {
        this.kind = i;
        this.activity = hubActivity;
    }

    // kind 0 schedules kind 1, which focuses the first card of the first row
    @Override 
    public final void run() {
        View recyclerViewChildAt;
        RecyclerView recyclerView;
        View recyclerViewChildAt2;
        int i = this.kind;
        HubActivity hubActivity = this.activity;
        switch (i) {
            case 0:
                ViewGroup viewGroup = hubActivity.rowsView;
                if (viewGroup == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rowsView");
                    throw null;
                }
                View viewChildAt = viewGroup.getChildAt(0);
                // If there is no first row or no row list yet, nothing is scheduled and focus
                // stays where it is.
                if (viewChildAt == null || (recyclerViewChildAt = viewChildAt.findViewById(R.id.rowList)) == null) {
                    return;
                }
                // Kind 1 runs 60 ms later on the row list's queue. Any kind other than 0 takes the
                // focusing path.
                recyclerViewChildAt.postDelayed(new HubRowsFocusRunnable(hubActivity, 1), 60L);
                return;
            default:
                ViewGroup viewGroup2 = hubActivity.rowsView;
                if (viewGroup2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rowsView");
                    throw null;
                }
                View viewChildAt2 = viewGroup2.getChildAt(0);
                // A missing view anywhere in this chain ends the run quietly. Child 0 is the first
                // attached card, which after scrolling may not be adapter position 0.
                if (viewChildAt2 == null || (recyclerView = (RecyclerView) viewChildAt2.findViewById(R.id.rowList)) == null || (recyclerViewChildAt2 = recyclerView.getChildAt(0)) == null) {
                    return;
                }
                recyclerViewChildAt2.requestFocus();
                return;
        }
    }
}
