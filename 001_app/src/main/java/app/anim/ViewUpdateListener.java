package app.anim;

import android.animation.ValueAnimator;
import android.view.View;

/** Effet Ken Burns (type 2) : léger zoom et glissement de la vue selon l'avancement de l'animateur. */
public final class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final View view;

    public ViewUpdateListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float progress = (Float) animator.getAnimatedValue();
        view.setScaleX(1.0f + 0.08f * progress);
        view.setScaleY(1.0f + 0.08f * progress);
        view.setTranslationX((progress - 0.5f) * view.getWidth() * 0.03f);
    }
}
