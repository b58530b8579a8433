/*
 * Handles three buttons of the home setup screen, chosen by kind. Kind 0 opens LauncherActivity,
 * and kind 1 disables the install button, shows an installing notice and launches ActivityLoader
 * in the activity's coroutine scope. Any other kind opens accessibility settings when the activity
 * reports accessibility ready; otherwise it makes sure the enable switch is on and opens the
 * system home-app settings or chooser. The install and enable views are lateinit fields, so a
 * click before they are assigned throws.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import bzh.fluxtv.player.HomeSetupActivity;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.R;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final /* synthetic */ class HomeSetupClickListener implements View.OnClickListener {
    public final /* synthetic */ HomeSetupActivity activity;
    public final /* synthetic */ int kind;

    public /* synthetic */ HomeSetupClickListener(HomeSetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        List<Intent> homeIntents;
        int kind = this.kind;
        HomeSetupActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Forces class initialization of the activity.
                int unusedReq = HomeSetupActivity.REQ_INSTALL;
                activity.startActivity(new Intent(activity, LauncherActivity.class));
                return;
            case 1:
                TextView installButton = activity.install;
                if (installButton != null) {
                    // Disabling the button keeps repeated taps from launching another load for as
                    // long as it stays disabled.
                    installButton.setEnabled(false);
                    BaseActivity.showNoticeWithDefaults(this.activity, this.activity.getString(R.string.hs_installing), null, 6);
                    HomeSetupActivity owner = this.activity;
                    // ActivityLoader is built with a null continuation and kind 1, and
                    // EmptyCoroutineContext keeps whatever dispatcher the activity's scope already
                    // has.
                    BuildersKt.launch(owner.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityLoader(owner, null, 1));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("install");
                throw null;
            default:
                int unusedReqCode = HomeSetupActivity.REQ_INSTALL;
                if (activity.isAccessibilityReady()) {
                    // The general settings screen is tried only if the accessibility screen cannot
                    // be started; if neither starts, nothing is shown.
                    for (String action : CollectionsKt.listOf(new String[]{"android.settings.ACCESSIBILITY_SETTINGS", "android.settings.SETTINGS"})) {
                        try {
                            activity.startActivity(new Intent(action));
                            return;
                        } catch (Exception ignored) {
                        }
                    }
                    return;
                }
                // The switch is only turned on, never off, and this happens before any settings
                // screen is tried.
                if (!LauncherHelper.isHomeEntryEnabled(activity)) {
                    CompoundButton compoundButton = activity.enable;
                    if (compoundButton != null) {
                        compoundButton.setChecked(true);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("enable");
                        throw null;
                    }
                }
                // The HOME_SETTINGS screen comes first; the MAIN plus HOME intent is the fallback,
                // which shows the home chooser when more than one home app is available.
                homeIntents = CollectionsKt.listOf(new Intent[]{new Intent("android.settings.HOME_SETTINGS"), new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME")});
                for (Intent intent : homeIntents) {
                    try {
                        // A failure to start falls through to the next intent, and the error
                        // notice appears only when neither starts.
                        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    } catch (Exception ignored) {
                    }
                }
                BaseActivity.showNoticeWithDefaults(activity, activity.getString(R.string.app_failed, new Object[]{activity.getString(R.string.hs_choose)}), StatusKind.ERROR, 4);
                return;
        }
    }
}
