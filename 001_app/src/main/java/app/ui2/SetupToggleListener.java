/*
 * Listens for checked changes on two setup screens, where callback holds a HomeSetupActivity for
 * actions 0 to 4 and an EditText for any other action. Action 0 enables or disables the app's
 * home-screen components and reports the change. Actions 1 to 4 each store the switch state under
 * their own boolean key in the private "fluxtv_home" preferences. The default action switches the
 * text field between visible and hidden password input.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.EditText;

import bzh.fluxtv.player.HomeSetupActivity;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SetupActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SetupToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final KeyEvent.Callback callback;

    public SetupToggleListener(KeyEvent.Callback callback, int action) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only case 0 can set this to true.
        boolean enableAlias = false;
        switch (this.action) {
            case 0: {

                // A callback of the wrong type for actions 0 to 4 throws ClassCastException here.
                HomeSetupActivity activity = (HomeSetupActivity) this.callback;
                int ignored = HomeSetupActivity.REQ_INSTALL;
                Intrinsics.checkNotNullParameter(button, "<unused var>");
                List launcherPackages = LauncherHelper.LAUNCHER_PACKAGES;
                PackageManager pm = activity.getPackageManager();
                // HomeEntry follows isChecked directly. DONT_KILL_APP keeps the process running
                // while the component state changes.
                pm.setComponentEnabledSetting(
                        new ComponentName(activity.getPackageName(), "bzh.fluxtv.player.HomeEntry"),
                        isChecked ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                // HomeAlias is enabled only when the switch is on and the platform is not Fire TV.
                // For example, switching on with Fire TV detected leaves HomeEntry enabled and
                // HomeAlias disabled, while switching off disables both.
                if (isChecked && LauncherHelper.detectTvPlatform(activity) != TvPlatform.FIRE_TV) {
                    enableAlias = true;
                }
                pm.setComponentEnabledSetting(
                        new ComponentName(activity.getPackageName(), "bzh.fluxtv.player.HomeAlias"),
                        enableAlias ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                String msg = activity.getString(isChecked ? R.string.hs_enabled_notice : R.string.hs_disabled_notice);
                Intrinsics.checkNotNullExpressionValue(msg, "getString(...)");
                // Turning the switch on reports SUCCESS and turning it off reports INFO.
                BaseActivity.showNoticeWithDefaults(activity, msg, isChecked ? StatusKind.SUCCESS : StatusKind.INFO, 4);
                // The UI is refreshed after both component settings have been written.
                activity.refreshUi();
                return;
            }
            case 1: {
                HomeSetupActivity activity = (HomeSetupActivity) this.callback;
                int ignored = HomeSetupActivity.REQ_INSTALL;
                Intrinsics.checkNotNullParameter(button, "<unused var>");
                List launcherPackages = LauncherHelper.LAUNCHER_PACKAGES;
                // apply updates the in-memory preferences at once and writes to disk in the
                // background. The live_preview, show_catalog, show_apps and ambient keys share
                // this one file.
                SharedPreferences.Editor editor = activity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putBoolean("live_preview", isChecked);
                editor.apply();
                return;
            }
            case 2: {
                HomeSetupActivity activity = (HomeSetupActivity) this.callback;
                int ignored = HomeSetupActivity.REQ_INSTALL;
                Intrinsics.checkNotNullParameter(button, "<unused var>");
                List launcherPackages = LauncherHelper.LAUNCHER_PACKAGES;
                SharedPreferences.Editor editor = activity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putBoolean("show_catalog", isChecked);
                editor.apply();
                return;
            }
            case 3: {
                HomeSetupActivity activity = (HomeSetupActivity) this.callback;
                int ignored = HomeSetupActivity.REQ_INSTALL;
                Intrinsics.checkNotNullParameter(button, "<unused var>");
                List launcherPackages = LauncherHelper.LAUNCHER_PACKAGES;
                SharedPreferences.Editor editor = activity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putBoolean("show_apps", isChecked);
                editor.apply();
                return;
            }
            case 4: {
                HomeSetupActivity activity = (HomeSetupActivity) this.callback;
                int ignored = HomeSetupActivity.REQ_INSTALL;
                Intrinsics.checkNotNullParameter(button, "<unused var>");
                List launcherPackages = LauncherHelper.LAUNCHER_PACKAGES;
                SharedPreferences.Editor editor = activity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putBoolean("ambient", isChecked);
                editor.apply();
                return;
            }
            default: {
                // Any action outside 0 to 4 requires the callback to be an EditText.
                EditText editText = (EditText) this.callback;
                int ignored = SetupActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(button, "<unused var>");
                // Toggle between visible and hidden password input
                editText.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // The caret is put back at the end of the text after the input type changes.
                editText.setSelection(editText.getText().length());
                return;
            }
        }
    }
}
