/*
 * Watches focus across the guide window. When a row of the channel list gains focus, it records
 * that row's adapter position and schedules the activity's selection runnable. Each new focus move
 * cancels the pending post, so only the last row focused within the delay triggers the selection.
 */
package app.ui2;

import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.GuideActivity;

public final class GuideFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final GuideActivity activity;

    public GuideFocusListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalFocusChangeListener
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        int ignored = GuideActivity.NONE;
        // Focus leaving the window arrives as null, and there is nothing to select.
        if (newFocus == null) {
            return;
        }
        ViewParent parent = newFocus.getParent();
        GuideActivity guideActivity = this.activity;
        RecyclerView recyclerView = guideActivity.channelList;
        Runnable runnable = guideActivity.getSelectFocusedChannel();
        Handler handler = guideActivity.getHandler();
        // channelList must be initialised before focus events arrive; otherwise this throws.
        if (recyclerView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelList");
            throw null;
        }
        // Only views that are direct children of channelList count. Focus on nested views or elsewhere
        // leaves selectedPosition unchanged.
        if (parent == recyclerView) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(newFocus);
            // A focused child that has no holder records -1.
            guideActivity.setSelectedPosition(holder == null ? -1 : holder.getAbsoluteAdapterPosition());
            // Debounce the selection update while focus keeps moving.
            handler.removeCallbacks(runnable);
            // Example: if focus passes through rows every 100 ms, the runnable runs once, 280 ms
            // after the last move. removeCallbacks only cancels a post of the same Runnable
            // object.
            handler.postDelayed(runnable, 280L);
        }
    }
}
