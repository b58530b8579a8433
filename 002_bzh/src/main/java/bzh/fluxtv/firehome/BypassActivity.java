/*
 * Lets the user reach a vendor launcher without HomeWatcher sending them back. It first sets
 * HomeWatcher.suppressUntil, then picks a launcher from launcherPackages or a generic home intent,
 * starts it and finishes at once.
 */
package bzh.fluxtv.firehome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Opens the vendor launcher (or any home screen) while temporarily
 * suppressing the HomeWatcher redirect, then finishes.
 */
public class BypassActivity extends Activity {

    // Known vendor launcher packages; also used by HomeWatcher.
    public static final String[] launcherPackages = {
        "com.amazon.tv.launcher",
        "com.amazon.firehomestarter",
        "com.google.android.apps.tv.launcherx",
        "com.google.android.tvlauncher",
        "com.google.android.leanbacklauncher"
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 300,000 ms is five minutes on the elapsedRealtime clock that HomeWatcher compares
        // against. It is set before the launch so the launcher's window event is already
        // suppressed.
        HomeWatcher.suppressUntil = SystemClock.elapsedRealtime() + 300_000L;

        Intent toLauncher = null;
        for (String pkg : launcherPackages) {
            Intent i = getPackageManager().getLaunchIntentForPackage(pkg);
            // Packages with no launch intent are probed for a HOME activity instead, and the first
            // package that yields either intent wins.
            if (i == null) {
                Intent probe = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .setPackage(pkg);
                if (getPackageManager().resolveActivity(probe, 0) != null) {
                    i = probe;
                }
            }
            if (i != null) {
                toLauncher = i;
                break;
            }
        }

        if (toLauncher == null) {
            toLauncher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        }

        try {
            startActivity(toLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
        }

        finish();
    }
}
