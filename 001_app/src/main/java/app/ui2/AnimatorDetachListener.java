/*
 * Cancels a ValueAnimator when the view it is attached to leaves the window. It then unregisters
 * itself, so each registration fires at most once.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorDetachListener implements android.view.View.OnAttachStateChangeListener {
    public final android.animation.ValueAnimator animator;

    public AnimatorDetachListener(android.animation.ValueAnimator animator) {
        this.animator = animator;
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "x");
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "x");
        // Cancelling here keeps the animator from running on for a view that is no longer drawn.
        this.animator.cancel();
        view.removeOnAttachStateChangeListener(this);
    }
}
