/*
 * Runs once before the next frame to animate a view from a remembered Y position to where layout
 * has now put it.
 */
package app.ui2;

import android.view.View;

public final class SlideOnPreDraw implements android.view.ViewTreeObserver.OnPreDrawListener {
    public final View view;
    public final float targetY;
    public final long duration;

    public SlideOnPreDraw(View v, float targetY, long duration) {
        this.view = v;
        this.targetY = targetY;
        this.duration = duration;
    }

    @Override
    public final boolean onPreDraw() {
        View v = view;
        if (v.getViewTreeObserver().isAlive()) {
            v.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        float diff = targetY - v.getTop();
        v.animate().cancel();
        v.setTranslationY(diff);
        // With targetY 100 and a new top of 40, translationY starts at 60 and eases to 0; a zero
        // difference skips the animation.
        if (diff != 0.0f) {
            android.view.ViewPropertyAnimator anim = v.animate().translationY(0.0f).setDuration(duration);
            Animations animations = Animations.INSTANCE;
            anim.setInterpolator(Animations.standardInterpolator).start();
        }
        return true;
    }
}
