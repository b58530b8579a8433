package app.startup;

import android.app.Activity;
import android.content.Intent;

import bzh.fluxtv.player.HubActivity;
import bzh.fluxtv.player.R;

/** Fin de l'animation du splash (tâche 27) : ouvre le hub et ferme le splash. */
public final class InstallerConfig {
    public final int kind;
    public final Activity activity;

    public InstallerConfig(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void execute() {
        activity.startActivity(new Intent(activity, HubActivity.class));
        activity.overridePendingTransition(R.anim.hub_enter, android.R.anim.fade_out);
        activity.finish();
    }
}
