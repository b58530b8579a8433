/*
 * Runs one small view operation chosen by action: start the Ken Burns animation, hide the view,
 * hide it and restore full alpha, spring its scale back to 1 or, for any other code, request
 * focus.
 */
package app.ui2;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import bzh.fluxtv.player.PlayerActivity;

public final class ViewTask implements Runnable {
    public final int action;

    public final View view;

    public ViewTask(View view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        int action = this.action;
        View view = this.view;
        switch (action) {
            case 0: {
                Animations animations = Animations.INSTANCE;
                Animations.startKenBurns(view);
                return;
            }
            case 1:
                view.setVisibility(View.GONE);
                return;
            case 2: {
                int playerMode = PlayerActivity.mode;
                view.setVisibility(View.GONE);
                // Alpha is reset to 1 after hiding, so a view that was faded out is fully opaque
                // when it is shown again.
                view.setAlpha(1.0f);
                return;
            }
            case 3:
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(420).setInterpolator(new OvershootInterpolator(3.0f)).start();
                return;
            default:
                view.requestFocus();
                return;
        }
    }
}
