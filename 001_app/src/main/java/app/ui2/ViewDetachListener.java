package app.ui2;

import android.view.View;

public final class ViewDetachListener implements View.OnAttachStateChangeListener {
    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        b5.i_2.e(view, "");
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        b5.i_2.e(view, "");
        ViewEffects.stopPulse(view);
        view.removeOnAttachStateChangeListener(this);
    }
}
