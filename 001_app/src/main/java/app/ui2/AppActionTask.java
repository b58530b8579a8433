package app.ui2;

import android.content.Intent;
import android.net.Uri;

import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Launcher menu action on one app. Mode 0 launches it, 1 hides it, 2 opens its settings page, and
 * any other mode uninstalls it.
 */
public final class AppActionTask implements a5.a_2 {
    public final int mode;
    public final LauncherActivity activity;
    public final AppEntry entry;

    public AppActionTask(LauncherActivity launcherActivity, AppEntry appEntry, int mode) {
        this.mode = mode;
        this.activity = launcherActivity;
        this.entry = appEntry;
    }

    @Override
    public final Object c() {
        switch (this.mode) {
            case 0:
                this.activity.launchApp(this.entry);
                return p4.i_2.a;
            case 1: {
                // Adds the package to the set of apps hidden from the home screen.
                LauncherActivity launcherActivity = this.activity;
                String packageName = this.entry.packageName;
                Set stringSet = launcherActivity.getSharedPreferences("fluxtv_home", 0).getStringSet("hidden", q4.p.f);
                b5.i_2.b(stringSet);
                // The set from getStringSet must not be modified, so a copy is edited and stored
                // instead.
                HashSet hidden = new HashSet(stringSet);
                // Hiding an app that is already hidden leaves the set unchanged.
                hidden.add(packageName);
                launcherActivity.getSharedPreferences("fluxtv_home", 0).edit().putStringSet("hidden", hidden).apply();
                // Apps are reloaded after the preference write, so the hidden app drops out of the
                // list.
                launcherActivity.reloadApps();
                String string = launcherActivity.getString(R.string.app_hidden);
                b5.i_2.d(string, "getString(...)");
                ToastHelper.show(launcherActivity, string, null, 2);
                return p4.i_2.a;
            }
            case 2: {
                LauncherActivity launcherActivity = this.activity;
                Uri uri = Uri.parse("package:".concat(this.entry.packageName));
                b5.i_2.d(uri, "parse(...)");
                // If the app details screen cannot be opened, the general settings screen is used
                // instead.
                try {
                    launcherActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
                } catch (Exception e) {
                    launcherActivity.openSettingsAction("android.settings.SETTINGS");
                }
                return p4.i_2.a;
            }
            default: {
                LauncherActivity launcherActivity = this.activity;
                // Fallback chain: uninstall prompt, then the app details screen, then general
                // settings.
                try {
                    Uri uri = Uri.parse("package:".concat(this.entry.packageName));
                    launcherActivity.startActivity(new Intent("android.intent.action.UNINSTALL_PACKAGE", uri));
                } catch (Exception e) {
                    Uri uri = Uri.parse("package:".concat(this.entry.packageName));
                    b5.i_2.d(uri, "parse(...)");
                    try {
                        launcherActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
                    } catch (Exception e1) {
                        launcherActivity.openSettingsAction("android.settings.SETTINGS");
                    }
                }
                return p4.i_2.a;
            }
        }
    }
}
