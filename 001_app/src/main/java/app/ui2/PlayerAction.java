/*
 * Holds one of three player actions on a channel until it is invoked. The actions refresh the info
 * banner, open the programme guide for the channel, or toggle it as a favourite with a notice. The
 * two-argument constructor always picks the favourite toggle. The three-argument one takes the
 * branch number directly, and any value other than 0 or 1 also lands on the favourite toggle.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Deferred action on a channel in the player. The action field selects which branch invoke() runs.
 */
public final class PlayerAction implements Function0 {
    public final int action;
    public final Channel channel;
    public final PlayerActivity activity;

    public PlayerAction(Channel channel, PlayerActivity playerActivity) {
        // Action 2 falls into the default branch, which is the favourite toggle.
        this.action = 2;
        this.channel = channel;
        this.activity = playerActivity;
    }

    @Override // Function0
    public final Object invoke() {
        int action = this.action;
        Unit unit = Unit.INSTANCE;
        PlayerActivity playerActivity = this.activity;
        Channel channel = this.channel;
        switch (action) {
            case 0:
                {
                    // banner and bannerName must be initialised before action 0 runs; otherwise
                    // these checks throw.
                    View banner = playerActivity.banner;
                    if (banner == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("banner");
                        throw null;
                    }
                    // A hidden banner is left untouched.
                    if (banner.getVisibility() == View.VISIBLE) {
                        TextView bannerName = playerActivity.bannerName;
                        if (bannerName == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("bannerName");
                            throw null;
                        }
                        // Only refresh when the banner still shows this channel.
                        if (Intrinsics.areEqual(bannerName.getText(), channel.getName())) {
                            playerActivity.refreshBanner(channel);
                        }
                    }
                    return unit;
                }
            case 1:
                {
                    int ignored = PlayerActivity.mode;
                    // Starts the guide activity with this channel's id under the channel_id extra.
                    playerActivity.startActivity(new Intent(playerActivity, GuideActivity.class).putExtra("channel_id", channel.getId()));
                    return unit;
                }
            default:
                {
                    int ignored = PlayerActivity.mode;
                    // A true result from toggleFavorite selects the added message, and false
                    // selects the removed one.
                    String message = playerActivity.getString(ChannelStore.INSTANCE.toggleFavorite(channel) ? R.string.fav_added : R.string.fav_removed);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    // Both outcomes are shown with the SUCCESS status.
                    BaseActivity.showNoticeWithDefaults(playerActivity, message, StatusKind.SUCCESS, 4);
                    return unit;
                }
        }
    }

    public PlayerAction(PlayerActivity playerActivity, Channel channel, int action) {
        this.action = action;
        this.activity = playerActivity;
        this.channel = channel;
    }
}
