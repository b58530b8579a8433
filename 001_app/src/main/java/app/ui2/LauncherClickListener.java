/*
 * A click handler whose behaviour depends on the index given at construction. Index 0 resets the
 * backdrop and opens the main screen in search mode on the ACCUEIL tab. Every other index opens
 * the launcher's main menu.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;

import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.MainActivity;

public final class LauncherClickListener implements View.OnClickListener {
    public final int index;
    public final LauncherActivity activity;

    public LauncherClickListener(LauncherActivity launcherActivity, int index) {
        this.index = index;
        this.activity = launcherActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                LauncherActivity launcherActivity = this.activity;
                BackdropController backdropController = launcherActivity.stage;
                // stage must be set up before clicks arrive; otherwise this throws.
                if (backdropController == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("stage");
                    throw null;
                }
                backdropController.reset();
                // The tab extra uses the MainTab constant name ACCUEIL.
                launcherActivity.startActivity(new Intent(launcherActivity, MainActivity.class).putExtra("tab", "ACCUEIL").putExtra("search", true));
                return;
            default:
                LauncherActivity menuActivity = this.activity;
                boolean splashShown = LauncherActivity.splashShown;
                menuActivity.showMainMenu();
                return;
        }
    }
}
