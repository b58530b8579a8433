/*
 * Carries out one home-screen menu choice for LauncherActivity, selected by the action code given
 * at construction. Codes 1 to 4 flip a boolean in the "fluxtv_home" preferences and then refresh
 * the part of the screen that depends on it. Code 5 clears the hidden-app list, codes 6 and 7 open
 * system settings screens, and 8 and every other value start a setup activity. Code 0 only returns
 * the ConnectivityManager; every other code returns Unit.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import bzh.fluxtv.player.HomeSetupActivity;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SetupActivity;

import java.util.List;

public final class HomeSettingsAction implements Function0 {
    public final int action;

    public final LauncherActivity activity;

    /**
     * action is not checked, so any value outside 0 to 8 takes the default branch and opens
     * HomeSetupActivity.
     */
    public HomeSettingsAction(LauncherActivity launcherActivity, int action) {
        this.action = action;
        this.activity = launcherActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0: {
                Context context = this.activity;
                boolean splashShown = LauncherActivity.splashShown;
                // Returns the service rather than Unit, so a caller using code 0 gets the
                // ConnectivityManager, or null if the system provides none.
                return (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
            }
            case 1: {
                LauncherActivity launcherActivity = this.activity;
                boolean splashShown = LauncherActivity.splashShown;
                // The new value is the negation of the current one as read through LauncherHelper;
                // for example, a stored true becomes false.
                boolean enabled = !LauncherHelper.isLivePreviewEnabled(launcherActivity);
                launcherActivity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putBoolean("live_preview", enabled).apply();
                // The preference is read again after apply, which updates the in-memory values at
                // once. When preview is now off, the backdrop is reset; turning it on changes
                // nothing here.
                if (!LauncherHelper.isLivePreviewEnabled(launcherActivity)) {
                    BackdropController backdropController = launcherActivity.stage;
                    if (backdropController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("stage");
                        throw null;
                    }
                    backdropController.reset();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                LauncherActivity launcherActivity = this.activity;
                boolean splashShown = LauncherActivity.splashShown;
                boolean enabled = !LauncherHelper.isShowCatalogEnabled(launcherActivity);
                launcherActivity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putBoolean("show_catalog", enabled).apply();
                // The rows' state is cleared before updateRows and rebuildRows run.
                launcherActivity.lastState = "";
                launcherActivity.updateRows();
                launcherActivity.rebuildRows();
                return Unit.INSTANCE;
            }
            case 3: {
                LauncherActivity launcherActivity = this.activity;
                boolean splashShown = LauncherActivity.splashShown;
                boolean enabled = !LauncherHelper.isShowAppsEnabled(launcherActivity);
                launcherActivity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putBoolean("show_apps", enabled).apply();
                // Only the rows are rebuilt here; unlike the catalog toggle, lastState is left as
                // it is and updateRows is not called.
                launcherActivity.rebuildRows();
                return Unit.INSTANCE;
            }
            case 4: {
                LauncherActivity launcherActivity = this.activity;
                boolean splashShown = LauncherActivity.splashShown;
                boolean enabled = !LauncherHelper.isAmbientEnabled(launcherActivity);
                launcherActivity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putBoolean("ambient", enabled).apply();
                // resetIdleTimer is called after the write, so it runs with the updated ambient
                // flag already in the preferences.
                launcherActivity.resetIdleTimer();
                return Unit.INSTANCE;
            }
            case 5: {
                LauncherActivity launcherActivity = this.activity;
                boolean splashShown = LauncherActivity.splashShown;
                List launcherPackages = LauncherHelper.LAUNCHER_PACKAGES;
                // Removing "hidden" brings back every hidden app; the apps then reload and a
                // success notice shows.
                launcherActivity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().remove("hidden").apply();
                launcherActivity.loadApps();
                // The text comes from the home_apps_restored string resource;
                // checkNotNullExpressionValue throws if getString returns null.
                String message = launcherActivity.getString(R.string.home_apps_restored);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(launcherActivity, message, StatusKind.SUCCESS, 4);
                return Unit.INSTANCE;
            }
            case 6: {
                LauncherActivity launcherActivity = this.activity;
                boolean splashShown = LauncherActivity.splashShown;
                // openSettingsIntent receives the platform action for the main settings screen;
                // code 7 does the same for the Wi-Fi screen.
                launcherActivity.openSettingsIntent("android.settings.SETTINGS");
                return Unit.INSTANCE;
            }
            case 7: {
                LauncherActivity launcherActivity = this.activity;
                boolean splashShown = LauncherActivity.splashShown;
                launcherActivity.openSettingsIntent("android.settings.WIFI_SETTINGS");
                return Unit.INSTANCE;
            }
            case 8: {
                Context context = this.activity;
                boolean splashShown = LauncherActivity.splashShown;
                // Starts SetupActivity from the launcher context; no result is awaited.
                context.startActivity(new Intent(context, SetupActivity.class));
                return Unit.INSTANCE;
            }
            default: {
                Context context = this.activity;
                boolean splashShown = LauncherActivity.splashShown;
                context.startActivity(new Intent(context, HomeSetupActivity.class));
                return Unit.INSTANCE;
            }
        }
    }
}
