package app.outline;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Recalcule l'outline de la vue. */
public final class ViewAction implements Function0<Unit> {
    public final View view;
    public final int kind;

    public ViewAction(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        view.invalidateOutline();
        return Unit.INSTANCE;
    }
}
