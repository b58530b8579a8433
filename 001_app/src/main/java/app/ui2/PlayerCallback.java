/*
 * Routes PlayerActivity callbacks through one class. The no-argument invoke runs a player command
 * chosen by action, and the two-argument invoke either handles a channel pick or shows a
 * frame-rate switch notice. Both return Unit.
 */
package app.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;


public final class PlayerCallback implements Function2, Function0 {
    public final int action;

    public final PlayerActivity activity;

    /**
     * Both invoke methods read the same action code. In the no-argument one, 0 and values above 4
     * fall to the default, which plays the next channel.
     */
    public PlayerCallback(PlayerActivity playerActivity, int action) {
        this.action = action;
        this.activity = playerActivity;
    }

    @Override
    public Object invoke() {
        int action = this.action;
        Unit unit = Unit.INSTANCE;
        PlayerActivity playerActivity = this.activity;
        switch (action) {
            case 1: {
                int initFlag = PlayerActivity.mode;
                playerActivity.onMenuAction();
                return unit;
            }
            case 2:
                // XOR with true flips the stats flag, and updateStats then runs with the new
                // value.
                playerActivity.statsVisible ^= true;
                playerActivity.updateStats();
                return unit;
            case 3: {
                // The flag is set before the notice, and nothing in this class clears it.
                playerActivity.locked = true;
                String lockedNotice = playerActivity.getString(R.string.locked);
                Intrinsics.checkNotNullExpressionValue(lockedNotice, "getString(...)");
                BaseActivity.showNoticeWithDefaults(playerActivity, lockedNotice, null, 2);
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
                // channelIndex + 1 is passed without a bound; for example, playChannel receives 10
                // when index 9 of ten channels is playing.
                playerActivity.playChannel(playerActivity.channelIndex + 1, false);
                return unit;
        }
    }

    @Override
    public Object invoke(Object first, Object second) {
        int action = this.action;
        Unit unit = Unit.INSTANCE;
        PlayerActivity playerActivity = this.activity;
        // A nonzero action reads two Floats and shows the second before the first in the notice.
        // Action 0 reads the clicked channel and its index.
        if (action != 0) {
            float videoRate = (Float) first;
            float displayRate = (Float) second;
            int initFlag = PlayerActivity.mode;
            String switchedNotice = playerActivity.getString(R.string.afr_switched, new Object[]{AppUtils.formatFrameRate(displayRate), AppUtils.formatFrameRate(videoRate)});
            Intrinsics.checkNotNullExpressionValue(switchedNotice, "getString(...)");
            BaseActivity.showNoticeWithDefaults(playerActivity, switchedNotice, null, 6);
            playerActivity.updateStats();
        } else {
            Channel channel = (Channel) first;
            // The index unboxes from an Integer, so a null second argument throws
            // NullPointerException.
            int index = (Integer) second;
            int initFlag = PlayerActivity.mode;
            Intrinsics.checkNotNullParameter(channel, "<unused var>");
            playerActivity.hideChannelPanel();
            // The panel is always hidden, but playback changes only when the picked index differs
            // from the current one, so picking the playing channel does not restart it.
            if (index != playerActivity.channelIndex) {
                playerActivity.playChannel(index, false);
            }
        }
        return unit;
    }
}
