package app.ui2;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final a5.a_2 callback;

    public DismissListener(a5.a_2 callback) {
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        a5.a_2 callback = this.callback;
        // A null callback makes dismissal a no-op. Otherwise the callback runs on every dismiss.
        if (callback != null) {
            callback.c();
        }
    }
}
