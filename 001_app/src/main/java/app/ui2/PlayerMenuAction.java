/*
 * Applies a player menu choice for PlayerActivity, with the constructor picking the action: (int,
 * player) builds kind 0 and (player, int) builds kind 1. Kind 0 saves value as the "resize"
 * preference and re-applies the resize mode. Kind 1 sets or clears a sleep timer of value minutes
 * on the activity's handler and shows a notice.
 */
package app.ui2;

import android.content.SharedPreferences;
import android.os.Handler;

import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerMenuAction implements Function0 {
    public final int kind;

    public final PlayerActivity player;
    public final int value;

    public PlayerMenuAction(int value, PlayerActivity player) {
        this.kind = 0;
        this.value = value;
        this.player = player;
    }

    public PlayerMenuAction(PlayerActivity player, int value) {
        this.kind = 1;
        this.player = player;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int value = this.value;
        PlayerActivity player = this.player;
        switch (this.kind) {
            case 0:
                PlayerActivity resizedPlayer = player;
                SharedPreferences sharedPreferences = ChannelStore.prefs;
                // ChannelStore.prefs must be initialised before a resize choice, or this throws.
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                sharedPreferences.edit().putInt("resize", value).apply();
                resizedPlayer.applyResizeMode();
                break;
            default:
                Handler handler = player.handler;
                PlayerActionRunnable task = player.sleepTimerTask;
                // The pending timer callback is removed first, so a new choice replaces it instead
                // of adding a second one.
                handler.removeCallbacks(task);
                // Zero or a negative value turns the timer off and clears sleepDeadline.
                if (value <= 0) {
                    player.sleepDeadline = 0;
                    String offNotice = player.getString(R.string.sleep_off);
                    Intrinsics.checkNotNullExpressionValue(offNotice, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(player, offNotice, null, 6);
                } else {
                    // The long multiplier keeps large values from overflowing int: 30 minutes
                    // gives 1800000 ms.
                    long millis = value * 60_000L;
                    player.sleepDeadline = System.currentTimeMillis() + millis;
                    handler.postDelayed(task, millis);
                    String setNotice = player.getString(R.string.sleep_set, Integer.valueOf(value));
                    Intrinsics.checkNotNullExpressionValue(setNotice, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(player, setNotice, StatusKind.SUCCESS, 4);
                }
                break;
        }
        return unit;
    }
}
