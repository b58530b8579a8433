package actions;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.Programme;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Action différée d'une ligne de la feuille du guide. Le type 5 lit le programme depuis son début
 * (replay Xtream).
 */
public final class ResultMapper implements Function0<Unit> {
    public final GuideActivity activity;
    public final Channel channel;
    public final Programme programme;
    public final int kind;

    public ResultMapper(GuideActivity activity, Channel channel, Programme programme, int kind) {
        this.activity = activity;
        this.channel = channel;
        this.programme = programme;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        if (kind == 5) {
            activity.playReplay(channel, programme);
        }
        return Unit.INSTANCE;
    }
}
