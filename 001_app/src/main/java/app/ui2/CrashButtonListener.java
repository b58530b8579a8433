/*
 * Handles the two buttons of the crash screen: action 0 restarts the app from the splash screen in
 * a fresh task, and any other action just closes the crash screen.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;

import bzh.fluxtv.player.CrashActivity;
import bzh.fluxtv.player.SplashActivity;

public final class CrashButtonListener implements View.OnClickListener {
    public final int action;
    public final CrashActivity activity;

    public CrashButtonListener(CrashActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CrashActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                int zero = CrashActivity.ZERO;
                // NEW_TASK with CLEAR_TASK removes the old task's activities, so the splash screen
                // starts on an empty back stack.
                activity.startActivity(new Intent(activity, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                activity.finish();
                return;
            }
            default: {
                int zero = CrashActivity.ZERO;
                activity.finish();
                return;
            }
        }
    }
}
