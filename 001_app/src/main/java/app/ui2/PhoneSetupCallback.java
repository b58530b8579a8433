/*
 * Forwards an outcome to the setup activity's UI thread, wrapped in a UiRunnable along with the
 * shared connection state. Mode 0 delivers a PhoneSource with code 16, and every other mode
 * delivers a SessionError with code 15.
 */
package app.ui2;

import app.ui.UiRunnable;

import bzh.fluxtv.player.PhoneSetupActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PhoneSetupCallback implements Function1<Object, Unit> {
    public final PhoneSetupActivity activity;
    public final int mode;
    public final PhoneConnection state;

    public PhoneSetupCallback(PhoneSetupActivity activity, PhoneConnection state, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final Unit invoke(Object outcome) {
        // Mode 0 expects a PhoneSource and any other mode a SessionError. A mismatched argument
        // throws ClassCastException before anything is posted.
        switch (this.mode) {
            case 0:
                // runOnUiThread runs the task immediately when called on the UI thread and queues
                // it otherwise.
                this.activity.runOnUiThread(new UiRunnable(this.activity, this.state, (PhoneSource) outcome, 16));
                break;
            default:
                this.activity.runOnUiThread(new UiRunnable(this.activity, this.state, (SessionError) outcome, 15));
                break;
        }
        return Unit.INSTANCE;
    }
}
