/*
 * Runs one of four actions on an installed app entry, chosen by mode, when invoked as a
 * no-argument callback. Mode 0 launches the app, and mode 1 hides it by adding its package to the
 * hidden string set of the fluxtv_home preferences and then reloading the list. Mode 2 opens the
 * app's system details page, and any other mode asks the system to uninstall it. The last two fall
 * back to broader settings screens when an intent cannot be started.
 */
package app.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import java.util.Collections;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.R;

import java.util.HashSet;
import java.util.Set;

public final class AppActionTask implements Function0<Unit> {
    /**
     * Action selector: 0 launch, 1 hide, 2 app details, and any other value uninstall.
     */
    public final int mode;
    public final LauncherActivity activity;
    public final AppEntry entry;

    public AppActionTask(LauncherActivity launcherActivity, AppEntry appEntry, int mode) {
        this.mode = mode;
        this.activity = launcherActivity;
        this.entry = appEntry;
    }

    @Override
    public final Unit invoke() {
        switch (this.mode) {
            case 0:
                this.activity.launchApp(this.entry);
                return Unit.INSTANCE;
            case 1: {
                // Adds the package to the set of apps hidden from the home screen.
                LauncherActivity launcherActivity = this.activity;
                String packageName = this.entry.packageName;
                // An absent key yields an empty set, so the first hidden app starts a fresh set.
                Set stored = launcherActivity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).getStringSet("hidden", Collections.<String>emptySet());
                Intrinsics.checkNotNull(stored);
                // The set returned by getStringSet must not be modified in place, so it is copied
                // before the package is added; hiding a package that is already hidden leaves the
                // set unchanged.
                HashSet hidden = new HashSet(stored);
                hidden.add(packageName);
                launcherActivity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putStringSet("hidden", hidden).apply();
                // apply() updates the in-memory preferences at once and writes to disk later, so a
                // reload that reads these preferences already sees the new entry.
                launcherActivity.loadApps();
                String message = launcherActivity.getString(R.string.app_hidden);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(launcherActivity, message, null, 2);
                return Unit.INSTANCE;
            }
            case 2: {
                LauncherActivity launcherActivity = this.activity;
                // Builds a URI such as package:org.sample.app, the form the app details settings
                // action takes.
                Uri uri = Uri.parse("package:".concat(this.entry.packageName));
                Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
                try {
                    launcherActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
                } catch (Exception e) {
                    // If starting the details screen throws, the general settings screen is opened
                    // instead.
                    launcherActivity.openSettingsIntent("android.settings.SETTINGS");
                }
                return Unit.INSTANCE;
            }
            default: {
                LauncherActivity launcherActivity = this.activity;
                // If the uninstall request throws, the app details screen is tried next, and then
                // general settings.
                try {
                    Uri uri = Uri.parse("package:".concat(this.entry.packageName));
                    launcherActivity.startActivity(new Intent("android.intent.action.UNINSTALL_PACKAGE", uri));
                } catch (Exception e) {
                    Uri uri = Uri.parse("package:".concat(this.entry.packageName));
                    Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
                    try {
                        launcherActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
                    } catch (Exception e1) {
                        launcherActivity.openSettingsIntent("android.settings.SETTINGS");
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
