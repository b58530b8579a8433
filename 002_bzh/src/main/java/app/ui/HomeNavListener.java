/*
 * Handles clicks on the setup screen's buttons, with the action picked by the mode passed in. Mode
 * 0 opens accessibility settings, or else general settings. Any other mode starts the player's
 * HomeEntry activity in a new task, or shows a toast if that fails.
 */
package app.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import bzh.fluxtv.firehome.MainActivity;
import bzh.fluxtv.firehome.R;

public final class HomeNavListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int mode; // 0 = accessibility settings, 1 = open FluxTV

    public HomeNavListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (mode == 0) {
            // These are tried in order. The first screen that starts returns, and if both throw,
            // the click silently does nothing.
            String[] screens = {Settings.ACTION_ACCESSIBILITY_SETTINGS, Settings.ACTION_SETTINGS};
            for (String s : screens) {
                try {
                    activity.startActivity(new Intent(s));
                    return;
                } catch (Exception ignored) {
                }
            }
            return;
        }

        try {
            activity.startActivity(new Intent().setClassName("bzh.fluxtv.player", "bzh.fluxtv.player.HomeEntry")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
            Toast.makeText(activity, R.string.unavailable, Toast.LENGTH_LONG).show();
        }
    }
}
