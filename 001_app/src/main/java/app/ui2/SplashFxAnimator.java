/*
 * Runnable whose job is picked by the constructor used. The (View, SplashFxView) constructor gives
 * mode 0, which moves the effect's center onto the view. The (SplashFxView, View) constructor
 * gives mode 1, which adds a ripple, speeds up the effect and scales up the view.
 */
package app.ui2;

import android.os.SystemClock;
import android.view.View;

import bzh.fluxtv.player.SplashFxView;

public final class SplashFxAnimator implements Runnable {
    public final int mode;
    public final View view;
    public final SplashFxView fx;

    public SplashFxAnimator(View view, SplashFxView fx) {
        this.mode = 0;
        this.view = view;
        this.fx = fx;
    }

    public SplashFxAnimator(SplashFxView fx, View view) {
        this.mode = 1;
        this.fx = fx;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Center the effect on the view, relative to the effect's own window position.
                int[] viewLocation = new int[2];
                // Both positions are window coordinates, so their difference is the view's offset
                // inside the effect. With the view at 100,200, the effect at 0,50 and an 80 by 40
                // view, the center becomes 140,170; sizes read 0 before layout.
                this.view.getLocationInWindow(viewLocation);
                int[] fxLocation = new int[2];
                this.fx.getLocationInWindow(fxLocation);
                this.fx.setCenterX((viewLocation[0] - fxLocation[0]) + (((float) this.view.getWidth()) / 2.0f));
                this.fx.setCenterY((viewLocation[1] - fxLocation[1]) + (((float) this.view.getHeight()) / 2.0f));
                return;
            default:
                SplashFxView fxView = this.fx;
                fxView.ripples.add(new TimestampedValue(SystemClock.uptimeMillis(), 1.0f));
                fxView.speed = 7.0f;
                fxView.fadeAlpha = 0.55f;
                Animations.playShineOverlay(this.view, 136);
                // The end action runs only after the 140 ms scale to 1.08 completes.
                this.view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(140).withEndAction(new ViewTask(this.view, 3)).start();
                return;
        }
    }
}
