/*
 * Handles clicks on the update screen, with the action code picking the response. 0 opens the
 * system screen for allowing unknown app sources for this package, and shows a device-specific
 * notice when that screen cannot be opened. 2 closes the activity. 3 skips the offered version: it
 * records the version code, deletes downloaded update files, clears the update preferences, shows
 * a notice and closes. Actions 1 and 4 and any other value re-run checkForUpdate.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import bzh.fluxtv.player.R;
import bzh.fluxtv.player.UpdateActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;

public final class UpdateActionListener implements View.OnClickListener {
    public final int action;
    public final UpdateActivity activity;

    public UpdateActionListener(UpdateActivity updateActivity, int action) {
        this.action = action;
        this.activity = updateActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        UpdateActivity activity = this.activity;
        switch (action) {
            case 0: {
                int ignored = UpdateActivity.DEFAULT_CODE;
                try {
                    // This settings action exists only from Android 8 onward. A device without the
                    // screen throws ActivityNotFoundException, which the catch below turns into a
                    // notice.
                    Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    // The comparison ignores case, so "amazon" and "AMAZON" also choose the Fire
                    // TV message.
                    int messageId = StringsKt.equals(Build.MANUFACTURER, "Amazon", true) ? R.string.update_fire_unknown : R.string.update_gtv_unknown;
                    String msg = activity.getString(messageId);
                    Intrinsics.checkNotNullExpressionValue(msg, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(activity, msg, null, 2);
                    return;
                }
            }
            case 1: {
                int ignored = UpdateActivity.DEFAULT_CODE;
                activity.checkForUpdate();
                return;
            }
            case 2: {
                int ignored = UpdateActivity.DEFAULT_CODE;
                activity.finish();
                return;
            }
            case 3: {
                int ignored = UpdateActivity.DEFAULT_CODE;
                AppSettings appSettings = AppSettings.INSTANCE;
                int versionCode = activity.updateInfo.versionCode;
                IptvRepository repository = IptvRepository.instance;
                // The skipped version goes into the repository preferences under ota_ignored. For
                // example, skipping versionCode 42 stores 42.
                SharedPreferences.Editor editor = IptvRepository.getPrefs(activity).edit().putInt("ota_ignored", versionCode);
                editor.apply();
                File otaDir = new File(activity.getFilesDir(), "ota");
                // listFiles returns null when the ota directory is missing or is not a directory,
                // and the loop is then skipped. Only its direct children are deleted.
                File[] files = otaDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                // Clearing the whole "fluxtv_update" file does not touch ota_ignored, which is
                // stored in the repository preferences.
                SharedPreferences.Editor otaClear = activity.getSharedPreferences("fluxtv_update", Context.MODE_PRIVATE).edit().clear();
                otaClear.apply();
                String message = activity.getString(R.string.update_skipped);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(activity, message, null, 6);
                // The activity is closed only after all cleanup is done and the notice has been
                // shown.
                activity.finish();
                return;
            }
            case 4: {
                int ignored = UpdateActivity.DEFAULT_CODE;
                activity.checkForUpdate();
                return;
            }
            default: {
                int ignored = UpdateActivity.DEFAULT_CODE;
                activity.checkForUpdate();
                return;
            }
        }
    }
}
