package app.menu;

import app.ui2.ChannelStore;
import bzh.fluxtv.player.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Choix d'un indice dans un menu de l'écran principal. Kind 3 applique le tri choisi (0 à 2) et
 * recharge la liste affichée.
 */
public final class ActivityIndexAction implements Function0<Unit> {
    public final MainActivity activity;
    public final int index;
    public final int kind;

    public ActivityIndexAction(MainActivity activity, int index, int kind) {
        this.activity = activity;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        ChannelStore.INSTANCE.setSort(this.index);
        this.activity.reloadChannels();
        return Unit.INSTANCE;
    }
}
