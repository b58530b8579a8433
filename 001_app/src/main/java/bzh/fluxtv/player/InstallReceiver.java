/*
 * Handles package-installer status broadcasts tagged with a "kind" extra and turns them into app
 * state. For the helper install ("helper", also the default) it stores a Success or Failure in the
 * static Result.instance, which HomeSetupActivity reads and clears in onResume. For a self update
 * ("self") it writes flags into the "fluxtv_update" preferences instead. Most outcomes are
 * recorded only when FluxApp.generation is above zero.
 */
package bzh.fluxtv.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;

import ui.Failure;
import ui.Result;
import ui.Success;

/** Résultat de l'installation du helper (relayé vers l'activité qui a ouvert le setup). */
public final class InstallReceiver extends BroadcastReceiver {

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        // A missing kind is treated as the helper install.
        if (kind == null) {
            kind = "helper";
        }
        // A missing status defaults to STATUS_FAILURE, so it reaches the failure
        // branch.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", PackageInstaller.STATUS_FAILURE);
        String statusMessage = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
        // A fallback text means the recorded failure message is never null.
        if (statusMessage == null) {
            statusMessage = "erreur inconnue";
        }
        switch (status) {
            // Pending user action: the confirmation screen is started only when
            // FluxApp.generation > 0. Otherwise a self update only records that the user must act.
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                if (FluxApp.generation > 0) {
                    Object parcelableExtra;
                    // API 34 and later use the typed getter. Older releases use the untyped one
                    // and drop any extra that is not an Intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        parcelableExtra = intent.getParcelableExtra("android.intent.extra.INTENT", Intent.class);
                    } else {
                        parcelableExtra = intent.getParcelableExtra("android.intent.extra.INTENT");
                        if (!Intent.class.isInstance(parcelableExtra)) {
                            parcelableExtra = null;
                        }
                    }
                    Intent confirmIntent = (Intent) parcelableExtra;
                    if (confirmIntent != null) {
                        try {
                            // A receiver context is not an activity, so the new-task flag is
                            // needed to start the confirmation screen.
                            context.startActivity(confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return;
                        } catch (Exception e) {
                            // If the confirmation screen cannot start, the helper gets a Failure
                            // carrying the exception message or the status text. A self update
                            // records nothing here.
                            if (kind.equals("helper")) {
                                String message = e.getMessage();
                                Result.instance = new Failure(message != null ? message : statusMessage);
                            }
                            return;
                        }
                    }
                } else if (kind.equals("self")) {
                    context.getSharedPreferences("fluxtv_update", Context.MODE_PRIVATE).edit().putBoolean("needs_user", true).apply();
                }
                return;
            case PackageInstaller.STATUS_SUCCESS:
                if (kind.equals("helper")) {
                    Result.instance = Success.INSTANCE;
                }
                return;
            case PackageInstaller.STATUS_FAILURE:
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
            default:
                // A helper failure is stored only when generation is above zero. Any other kind is
                // logged, and both needs_user and the error text are saved.
                if (kind.equals("helper")) {
                    if (FluxApp.generation > 0) {
                        Result.instance = new Failure(statusMessage);
                    }
                    return;
                }
                Log.w("Updater", "Installation refusée : ".concat(statusMessage));
                context.getSharedPreferences("fluxtv_update", Context.MODE_PRIVATE).edit().putBoolean("needs_user", true)
                        .putString("error", statusMessage).apply();
                return;
            // An aborted install records nothing.
            case PackageInstaller.STATUS_FAILURE_ABORTED:
                return;
        }
    }
}
