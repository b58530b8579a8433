package app.layout;

import android.view.View;

import kotlin.jvm.functions.Function0;

/** Rappelle l'action à chaque changement de layout de la vue. */
public final class LayoutListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Function0 action;

    public LayoutListener(int kind, Function0 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        action.invoke();
    }
}
