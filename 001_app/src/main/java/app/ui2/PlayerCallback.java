package app.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;


/**
 * Implements both the no-argument and two-argument callback forms; action selects what each form
 * does.
 */
public final class PlayerCallback implements Function2, Function0 {
    public final int action;

    public final PlayerActivity activity;

    public PlayerCallback(PlayerActivity playerActivity, int i) {
        this.action = i;
        this.activity = playerActivity;
    }

    @Override
    public Object invoke() {
        int i = this.action;
        Unit unit = Unit.INSTANCE;
        PlayerActivity playerActivity = this.activity;
        switch (i) {
            case 1: {
                int initFlag = PlayerActivity.mode;
                playerActivity.onMenuAction();
                return unit;
            }
            case 2:
                // XOR with true flips the flag.
                playerActivity.statsVisible ^= true;
                playerActivity.updateStats();
                return unit;
            case 3: {
                playerActivity.locked = true;
                String string = playerActivity.getString(R.string.locked);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                BaseActivity.showNoticeWithDefaults(playerActivity, string, null, 2);
                return unit;
            }
            case 4: {
                int initFlag = PlayerActivity.mode;
                if (!playerActivity.isFinishing()) {
                    playerActivity.refreshBanner();
                }
                return unit;
            }
            default:
                // channelIndex + 1 is passed as is, with no wrap at the end of the list.
                playerActivity.playChannel(playerActivity.channelIndex + 1, false);
                return unit;
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        int i = this.action;
        Unit unit = Unit.INSTANCE;
        PlayerActivity playerActivity = this.activity;
        // A nonzero action reads two Floats and shows the second before the first in the notice.
        // Action 0 reads the clicked channel and its index.
        if (i != 0) {
            float floatValue = (Float) obj;
            float floatValue2 = (Float) obj2;
            int initFlag = PlayerActivity.mode;
            String string = playerActivity.getString(R.string.afr_switched, new Object[]{AppUtils.formatFrameRate(floatValue2), AppUtils.formatFrameRate(floatValue)});
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            BaseActivity.showNoticeWithDefaults(playerActivity, string, null, 6);
            playerActivity.updateStats();
        } else {
            Channel channel = (Channel) obj;
            int intValue = (Integer) obj2;
            int initFlag = PlayerActivity.mode;
            Intrinsics.checkNotNullParameter(channel, "<unused var>");
            playerActivity.hideChannelPanel();
            // Choosing the channel already playing only hides the panel and does not restart
            // playback.
            if (intValue != playerActivity.channelIndex) {
                playerActivity.playChannel(intValue, false);
            }
        }
        return unit;
    }
}
