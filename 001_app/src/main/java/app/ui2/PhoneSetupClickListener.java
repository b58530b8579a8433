/*
 * Click handler for the phone setup screen. Index 0 closes the activity; any other index starts a
 * session and then moves focus to the back button.
 */
package app.ui2;

import android.view.View;

import bzh.fluxtv.player.PhoneSetupActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PhoneSetupClickListener implements View.OnClickListener {
    public final int index;
    public final PhoneSetupActivity activity;

    public PhoneSetupClickListener(PhoneSetupActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        PhoneSetupActivity activity = this.activity;
        switch (index) {
            case 0: {
                int defaultState = PhoneSetupActivity.DEFAULT_STATE;
                activity.finish();
                break;
            }
            default: {
                int defaultState = PhoneSetupActivity.DEFAULT_STATE;
                // The session is started before backButton is read, so an uninitialised backButton
                // throws after startSession has already run.
                activity.startSession();
                View backButton = activity.backButton;
                if (backButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("back");
                    throw null;
                }
                backButton.requestFocus();
                break;
            }
        }
    }
}
