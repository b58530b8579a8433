/*
 * Handles clicks for the player screen's controls, with the action code picking what happens. 0
 * closes the activity. 1 runs the unlocked action, or only shows a notice while touch is locked.
 * 2, 3 and 4 pass -1, 0 and 1 to handleTouchAction. Any other value runs performDefaultAction.
 */
package app.ui2;

import android.view.View;

import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerButtonListener implements View.OnClickListener {
    public final int action;
    public final PlayerActivity activity;

    public PlayerButtonListener(PlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        PlayerActivity activity = this.activity;
        switch (action) {
            case 0: {
                int ignored = PlayerActivity.mode;
                activity.finish();
                return;
            }
            case 1:
                // While touch is locked only a notice is shown
                if (activity.locked) {
                    String msg = activity.getString(R.string.locked_touch);
                    Intrinsics.checkNotNullExpressionValue(msg, "getString(...)");
                    // No StatusKind is passed, unlike the SUCCESS and ERROR notices in the other
                    // listeners.
                    BaseActivity.showNoticeWithDefaults(activity, msg, null, 6);
                } else {
                    activity.performUnlockedAction();
                }
                return;
            case 2: {
                int ignored = PlayerActivity.mode;
                // Cases 2 to 4 differ only in the integer they forward to handleTouchAction: -1, 0
                // and 1, in that order.
                activity.handleTouchAction(-1);
                return;
            }
            case 3: {
                int ignored = PlayerActivity.mode;
                activity.handleTouchAction(0);
                return;
            }
            case 4: {
                int ignored = PlayerActivity.mode;
                activity.handleTouchAction(1);
                return;
            }
            default: {
                int ignored = PlayerActivity.mode;
                activity.performDefaultAction();
                return;
            }
        }
    }
}
