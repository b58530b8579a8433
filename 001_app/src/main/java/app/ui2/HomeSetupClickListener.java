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

/**
 * Click handler for the home setup screen. Kind 0 opens the launcher, 1 starts the helper install,
 * and any other kind runs the home or accessibility setup.
 */
public final /* synthetic */ class HomeSetupClickListener implements View.OnClickListener {
    public final /* synthetic */ HomeSetupActivity activity;
    public final /* synthetic */ int kind;

    public /* synthetic */ HomeSetupClickListener(HomeSetupActivity homeSetupActivity, int i) {
        this.kind = i;
        this.activity = homeSetupActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        List<Intent> list;
        int i = this.kind;
        HomeSetupActivity homeSetupActivity = this.activity;
        switch (i) {
            case 0:
                // Forces class initialization of the activity.
                int i2 = HomeSetupActivity.REQ_INSTALL;
                homeSetupActivity.startActivity(new Intent(homeSetupActivity, LauncherActivity.class));
                return;
            case 1:
                TextView textView2 = homeSetupActivity.install;
                if (textView2 != null) {
                    // Disabled before the install job launches so the button cannot be tapped
                    // again while it runs.
                    textView2.setEnabled(false);
                    BaseActivity.showNoticeWithDefaults(this.activity, this.activity.getString(R.string.hs_installing), null, 6);
                    HomeSetupActivity homeSetupActivity2 = this.activity;
                    BuildersKt.launch(homeSetupActivity2.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityLoader(homeSetupActivity2, null, 1));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("install");
                throw null;
            default:
                int i3 = HomeSetupActivity.REQ_INSTALL;
                if (homeSetupActivity.isAccessibilityReady()) {
                    // Tries each settings screen in order and stops at the first that starts. If
                    // both fail, nothing is shown.
                    for (String str : CollectionsKt.listOf(new String[]{"android.settings.ACCESSIBILITY_SETTINGS", "android.settings.SETTINGS"})) {
                        try {
                            homeSetupActivity.startActivity(new Intent(str));
                            return;
                        } catch (Exception unused) {
                        }
                    }
                    return;
                }
                // Checks the enable switch before leaving the screen when the home entry is not
                // enabled yet.
                if (!LauncherHelper.isHomeEntryEnabled(homeSetupActivity)) {
                    CompoundButton compoundButton = homeSetupActivity.enable;
                    if (compoundButton != null) {
                        compoundButton.setChecked(true);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("enable");
                        throw null;
                    }
                }
                list = CollectionsKt.listOf(new Intent[]{new Intent("android.settings.HOME_SETTINGS"), new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME")});
                for (Intent intent : list) {
                    try {
                        // 268435456 is FLAG_ACTIVITY_NEW_TASK. A failure to start falls through to
                        // the next intent, and the error notice appears only when neither starts.
                        homeSetupActivity.startActivity(intent.addFlags(268435456));
                        return;
                    } catch (Exception unused2) {
                    }
                }
                BaseActivity.showNoticeWithDefaults(homeSetupActivity, homeSetupActivity.getString(R.string.app_failed, new Object[]{homeSetupActivity.getString(R.string.hs_choose)}), StatusKind.ERROR, 4);
                return;
        }
    }
}
