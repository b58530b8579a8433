package settings;

import android.view.View;

import app.ui2.AppSettings;
import app.ui2.AppUtils;
import app.ui2.StatusKind;
import bzh.fluxtv.player.HubActivity;
import bzh.fluxtv.player.MainActivity;
import bzh.fluxtv.player.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Deux actions sans argument, choisies par kind : 3 bascule la mise en page du hero de l'accueil
 * (ligne de résumé pour un contenu, masquée pour une tuile), 4 inverse la mise à jour
 * automatique depuis le menu des réglages.
 */
public final class AutoUpdateToggle implements Function0<Unit> {

    public final Object activity;
    public final boolean value;
    public final int kind;

    public AutoUpdateToggle(Object activity, boolean value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        switch (this.kind) {
            case 3: {
                HubActivity hub = (HubActivity) this.activity;
                hub.heroPlot.setVisibility(this.value ? View.VISIBLE : View.GONE);
                break;
            }
            default: {
                // value est l'état affiché à l'ouverture du menu : on enregistre l'inverse.
                MainActivity main = (MainActivity) this.activity;
                boolean on = !this.value;
                AppSettings.setAutoUpdate(main, on);
                AppUtils.scheduleUpdateJob(main);
                main.showNotice(main.getString(on ? R.string.auto_update_on : R.string.auto_update_off), StatusKind.SUCCESS);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
