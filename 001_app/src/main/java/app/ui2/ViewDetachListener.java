/*
 * One-shot listener: attaching does nothing, while detaching stops the view's pulse effect and
 * removes the listener itself, so a view that is attached again needs a new listener.
 */
package app.ui2;

import android.view.View;

public final class ViewDetachListener implements View.OnAttachStateChangeListener {
    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "");
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "");
        ViewEffects.stopPulse(view);
        view.removeOnAttachStateChangeListener(this);
    }
}
