package app.ui2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import app.layout.LayoutListener;
import app.outline.ViewAction;
import bzh.fluxtv.player.R;

/* Helpers visuels génériques, réutilisables dans tout le projet. */
public abstract class ViewEffects {

    /* Interpolateurs partagés. */
    public static final OvershootInterpolator overshoot = new OvershootInterpolator(1.4f);
    public static final DecelerateInterpolator decelerate = new DecelerateInterpolator();

    /** Applique la couleur d'ombre de focus puis anime le focus (échelle et glow en dp). */
    public static void setFocusScale(final View view, final float scale, final float glowDp) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        setFocusShadow(view);

        float density = view.getResources().getDisplayMetrics().density;
        // glowDp is converted to pixels. For example, 8 dp at density 2.0 gives 16 px.
        float glowPx = glowDp * density;
        view.setOnFocusChangeListener(new FocusAnimationListener(scale, glowPx));
    }

    /** Découpe la vue selon l'outline de son fond. */
    public static void setRoundOutline(View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        view.setClipToOutline(true);
    }

    /** Met à jour l'outline à chaque layout, et tout de suite si la vue a déjà une largeur. */
    public static void bindOutlineOnLayout(View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        ViewAction update = new ViewAction(view, 1);
        view.addOnLayoutChangeListener(new LayoutListener(2, update));
        // The layout listener fires only on the next layout. A view that already has a width gets
        // its outline updated right away.
        if (view.getWidth() > 0) {
            update.invoke();
        }
    }

    /** Couleur de glow des ombres de la vue (API 28+). */
    public static void setFocusShadow(View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        // Both shadow colour setters exist only from API 28. Older devices keep their default
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int glowColor = view.getContext().getColor(R.color.focus_glow);
            view.setOutlineSpotShadowColor(glowColor);
            view.setOutlineAmbientShadowColor(glowColor);
        }
    }

    /** Outline arrondi sur [view], calqué sur le cadre [frame]. */
    public static void setOutlineFrom(View view, View frame, float radiusDp) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(frame, "frame");
        // radiusDp is converted to pixels the same way, for example 12 dp at density 3.0 gives 36
        // px.
        float radius = radiusDp * view.getResources().getDisplayMetrics().density;
        view.setOutlineProvider(new RoundedOutlineProvider(frame, radius));
    }

    /** Stoppe l'animation et restaure alpha = 1f. */
    public static void stopPulse(View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        Object tag = view.getTag(R.id.tag_pulse);
        // Only an ObjectAnimator in the tag is cancelled. The tag is cleared and alpha reset
        // either way.
        Animator pulse = tag instanceof ObjectAnimator ? (ObjectAnimator) tag : null;
        if (pulse != null) pulse.cancel();
        view.setTag(R.id.tag_pulse, null);
        view.setAlpha(1f);
    }
}
