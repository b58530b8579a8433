/*
 * Deferred task that a view posts to act on a MovieDetailActivity once its delay has passed.
 * Action 1 moves focus to the play button. Every other value, including the 0 and 2 that
 * MovieActionListener posts, calls refreshButtons.
 */
package app.ui2;

import android.view.View;

import bzh.fluxtv.player.MovieDetailActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DelayedFocusRunnable implements Runnable {
    public final int action;
    public final MovieDetailActivity activity;

    public DelayedFocusRunnable(MovieDetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        MovieDetailActivity activity = this.activity;
        switch (action) {
            case 0: {
                int ignored = MovieDetailActivity.defaultFlags;
                activity.refreshButtons();
                return;
            }
            case 1: {
                View view = activity.btnPlay;
                if (view != null) {
                    view.requestFocus();
                    return;
                } else {
                    // btnPlay is a Kotlin lateinit property, so running action 1 before it is
                    // assigned throws here instead of skipping the focus request.
                    Intrinsics.throwUninitializedPropertyAccessException("btnPlay");
                    throw null;
                }
            }
            default: {
                int ignored = MovieDetailActivity.defaultFlags;
                activity.refreshButtons();
                return;
            }
        }
    }
}
