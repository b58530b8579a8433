package app.ui2;

import android.content.Context;
import android.content.Intent;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.LauncherActivity;

/**
 * Channel menu action on the launcher, chosen by mode. Several modes share the same behaviour.
 */
public final class ChannelAction2 implements a5.a_2 {
    public final int mode;
    public final Channel channel;
    public final LauncherActivity activity;

    public ChannelAction2(LauncherActivity launcherActivity, Channel channel, int mode) {
        this.mode = mode;
        this.activity = launcherActivity;
        this.channel = channel;
    }

    @Override
    public final Object c() {
        switch (this.mode) {
            case 0:
                this.activity.openChannel(this.channel);
                return p4.i_2.a;
            case 1:
                AppUtils.launchChannel(this.activity, this.channel);
                return p4.i_2.a;
            case 2:
                ChannelStore.INSTANCE.toggleFavorite(this.channel.getId());
                // Home is refreshed so the favorite change shows at once.
                this.activity.refreshHome();
                return p4.i_2.a;
            case 3:
                AppUtils.launchChannel(this.activity, this.channel);
                return p4.i_2.a;
            case 4:
                this.activity.openChannel(this.channel);
                return p4.i_2.a;
            case 5: {
                // A null stage ends in an exception before the channel is launched.
                Stage stage = this.activity.stage;
                if (stage == null) {
                    b5.i_2.h("stage");
                    throw null;
                }
                // The stage is dismissed before the channel starts.
                stage.dismiss();
                AppUtils.launchChannel(this.activity, this.channel);
                return p4.i_2.a;
            }
            default: {
                Context context = this.activity;
                Channel channel = this.channel;
                Intent intent = new Intent(context, GuideActivity.class);
                // A null channel opens the guide with no channel_id extra.
                if (channel != null) {
                    intent.putExtra("channel_id", channel.getId());
                }
                context.startActivity(intent);
                return p4.i_2.a;
            }
        }
    }

    /**
     * This constructor always uses mode 2, toggling the favorite.
     */
    public ChannelAction2(Channel channel, LauncherActivity launcherActivity) {
        this.mode = 2;
        this.channel = channel;
        this.activity = launcherActivity;
    }
}
