package app.ui2;

import android.content.SharedPreferences;
import android.os.Handler;

import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * The constructor picks the action. (int, PlayerActivity) stores value as the resize mode.
 * (PlayerActivity, int) sets a sleep timer of value minutes.
 */
public final class PlayerMenuAction implements Function0 {
    public final int kind;

    public final PlayerActivity player;
    public final int minutes;

    public PlayerMenuAction(int value, PlayerActivity player) {
        this.kind = 0;
        this.minutes = value;
        this.player = player;
    }

    public PlayerMenuAction(PlayerActivity player, int value) {
        this.kind = 1;
        this.player = player;
        this.minutes = value;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.minutes;
        PlayerActivity p = this.player;
        switch (this.kind) {
            case 0:
                PlayerActivity playerActivity2 = p;
                SharedPreferences sharedPreferences = ChannelStore.prefs;
                // Prefs must be initialised before a resize action runs; otherwise this branch
                // throws.
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sp");
                    throw null;
                }
                sharedPreferences.edit().putInt("resize", i).apply();
                playerActivity2.applyResizeMode();
                break;
            default:
                Handler handler = p.handler;
                PlayerActionRunnable task = p.pendingTask;
                // Any earlier timer is cancelled first, so at most one sleep task is pending.
                handler.removeCallbacks(task);
                // Zero or a negative value turns the timer off and clears the deadline.
                if (i <= 0) {
                    p.sleepDeadline = 0;
                    String string = p.getString(R.string.sleep_off);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(p, string, null, 6);
                } else {
                    // The long multiply avoids int overflow. For example, 90 minutes gives
                    // 5,400,000 ms.
                    long millis = i * 60_000L;
                    p.sleepDeadline = System.currentTimeMillis() + millis;
                    handler.postDelayed(task, millis);
                    String string2 = p.getString(R.string.sleep_set, Integer.valueOf(i));
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(p, string2, StatusKind.SUCCESS, 4);
                }
                break;
        }
        return unit;
    }
}
