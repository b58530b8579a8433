package app.ui2;

import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.GuideActivity;

/**
 * Tracks focus inside the guide channel list and schedules the selection update.
 */
public final class GuideFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final GuideActivity activity;

    public GuideFocusListener(GuideActivity guideActivity) {
        this.activity = guideActivity;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalFocusChangeListener
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        RecyclerView holderOwner;
        int ignored = GuideActivity.NONE;
        if (newFocus == null) {
            return;
        }
        ViewParent parent = newFocus.getParent();
        GuideActivity guideActivity = this.activity;
        RecyclerView recyclerView = guideActivity.chList;
        Runnable runnable = guideActivity.scrollRunnable;
        Handler handler = guideActivity.handler;
        if (recyclerView == null) {
            b5.i_2.h("chList");
            throw null;
        }
        // Only views that are direct children of chList count. Focus on nested views or elsewhere
        // leaves selectedPosition unchanged.
        if (parent == recyclerView) {
            r2.y0_2 holder = RecyclerView.H(newFocus);
            // -1 when no position can be read for the focused child.
            guideActivity.selectedPosition = (holder == null || (holderOwner = holder.q_3) == null) ? -1 : holderOwner.F(holder);
            // Debounce the selection update while focus keeps moving.
            handler.removeCallbacks(runnable);
            // Each focus change restarts the 280 ms delay, so the runnable fires only once focus
            // rests that long.
            handler.postDelayed(runnable, 280L);
        }
    }
}
