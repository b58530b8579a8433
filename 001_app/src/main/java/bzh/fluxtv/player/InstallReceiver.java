package bzh.fluxtv.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import ui.Failure;
import ui.Result;
import ui.Success;

/** Résultat de l'installation du helper (relayé vers l'activité qui a ouvert le setup). */
public final class InstallReceiver extends BroadcastReceiver {

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context c, Intent i) {
        // A missing kind is treated as the helper install.
        String kind = i.getStringExtra("kind");
        if (kind == null) {
            kind = "helper";
        }
        // A missing status defaults to 1 (PackageInstaller failure), so it reaches the failure
        // branch.
        int status = i.getIntExtra("android.content.pm.extra.STATUS", 1);
        String statusMessage = i.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
        if (statusMessage == null) {
            statusMessage = "erreur inconnue";
        }
        switch (status) {
            // -1 is pending user action. The confirmation screen is started only when
            // FluxApp.generation > 0. Otherwise a self update only records that the user must act.
            case -1:
                if (FluxApp.generation > 0) {
                    Object parcelableExtra;
                    // On older releases the untyped extra is type-checked by hand, so a non-Intent
                    // value counts as absent.
                    if (Build.VERSION.SDK_INT >= 34) {
                        parcelableExtra = i.getParcelableExtra("android.intent.extra.INTENT", Intent.class);
                    } else {
                        parcelableExtra = i.getParcelableExtra("android.intent.extra.INTENT");
                        if (!Intent.class.isInstance(parcelableExtra)) {
                            parcelableExtra = null;
                        }
                    }
                    Intent confirmIntent = (Intent) parcelableExtra;
                    if (confirmIntent != null) {
                        try {
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // receiver context.
                            c.startActivity(confirmIntent.addFlags(268435456));
                            return;
                        } catch (Exception e) {
                            if (kind.equals("helper")) {
                                String message = e.getMessage();
                                Result.instance = new Failure(message != null ? message : statusMessage);
                            }
                            return;
                        }
                    }
                } else if (kind.equals("self")) {
                    c.getSharedPreferences("fluxtv_update", 0).edit().putBoolean("needs_user", true).apply();
                }
                return;
            case 0:
                if (kind.equals("helper")) {
                    Result.instance = Success.INSTANCE;
                }
                return;
            case 1:
            case 2:
            default:
                // Helper failures are reported to the activity only when FluxApp.generation > 0.
                // Other kinds are logged and persisted for the updater.
                if (kind.equals("helper")) {
                    if (FluxApp.generation > 0) {
                        Result.instance = new Failure(statusMessage);
                    }
                    return;
                }
                Log.w("Updater", "Installation refusée : ".concat(statusMessage));
                c.getSharedPreferences("fluxtv_update", 0).edit().putBoolean("needs_user", true)
                        .putString("error", statusMessage).apply();
                return;
            // 3 is an aborted install; nothing is recorded.
            case 3:
                return;
        }
    }
}
