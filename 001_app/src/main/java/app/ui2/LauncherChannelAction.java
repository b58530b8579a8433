/*
 * Deferred launcher action on a channel, run as a no-argument callback. Modes 0, 1, 3 and 4 open
 * the channel, and mode 2 toggles it as a favorite. Mode 5 resets the backdrop stage before
 * opening the channel. Any other mode opens the programme guide, focused on the channel when one
 * is given.
 */
package app.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.LauncherActivity;

public final class LauncherChannelAction implements Function0<Unit> {
    public final int mode;
    public final Channel channel;
    public final LauncherActivity activity;

    public LauncherChannelAction(LauncherActivity launcherActivity, Channel channel, int mode) {
        this.mode = mode;
        this.activity = launcherActivity;
        this.channel = channel;
    }

    @Override
    public final Unit invoke() {
        switch (this.mode) {
            case 0:
                AppUtils.openChannel(this.activity, this.channel);
                return Unit.INSTANCE;
            case 1:
                AppUtils.openChannel(this.activity, this.channel);
                return Unit.INSTANCE;
            case 2:
                // toggleFavorite shows the notice, then home is rebuilt so the favorite change shows at once.
                this.activity.toggleFavorite(this.channel);
                return Unit.INSTANCE;
            case 3:
                AppUtils.openChannel(this.activity, this.channel);
                return Unit.INSTANCE;
            case 4:
                AppUtils.openChannel(this.activity, this.channel);
                return Unit.INSTANCE;
            case 5: {
                BackdropController stage = this.activity.stage;
                // A stage that was never set throws UninitializedPropertyAccessException, so the
                // throw null after it is never reached.
                if (stage == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stage");
                    throw null;
                }
                // The stage is reset first, so its state is cleared before the channel opens.
                stage.reset();
                AppUtils.openChannel(this.activity, this.channel);
                return Unit.INSTANCE;
            }
            default: {
                Context context = this.activity;
                Channel channel = this.channel;
                Intent intent = new Intent(context, GuideActivity.class);
                // The channel may be null here; the guide then opens without a channel_id extra.
                if (channel != null) {
                    intent.putExtra("channel_id", channel.getId());
                }
                context.startActivity(intent);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Shorthand for the favorite toggle: it always builds mode 2.
     */
    public LauncherChannelAction(Channel channel, LauncherActivity launcherActivity) {
        this.mode = 2;
        this.channel = channel;
        this.activity = launcherActivity;
    }
}
