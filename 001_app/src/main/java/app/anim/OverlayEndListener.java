package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Retire le reflet de l'overlay de la vue à la fin de l'animation. */
public final class OverlayEndListener extends AnimatorListenerAdapter {
    public final View view;
    public final Drawable overlay;

    public OverlayEndListener(View view, Drawable overlay) {
        this.view = view;
        this.overlay = overlay;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.getOverlay().remove(overlay);
    }
}
