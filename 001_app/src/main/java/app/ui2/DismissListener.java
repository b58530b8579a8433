/*
 * Adapts an optional callback to a dialog's dismiss event, running it on each onDismiss call.
 */
package app.ui2;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Function0<Unit> callback;

    public DismissListener(Function0<Unit> callback) {
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        Function0<Unit> callback = this.callback;
        // A null callback turns dismissal into a no-op.
        if (callback != null) {
            callback.invoke();
        }
    }
}
