package app.ui2;

import bzh.fluxtv.player.Channel;
import kotlin.jvm.internal.Intrinsics;

/**
 * List entry for one channel. The key is "m:" plus the channel id, so the diff treats it as the
 * same entry even when other channel fields change.
 */
public final class ChannelItem extends ListItem {
    public final Channel channel;

    public ChannelItem(Channel channel) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        this.channel = channel;
    }

    @Override
    public String key() {
        return "m:" + this.channel.getId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChannelItem)) return false;
        ChannelItem o2 = (ChannelItem)o;
        if (!Intrinsics.areEqual(channel, o2.channel)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return this.channel.hashCode();
    }

    @Override
    public String toString() {
        return "Movie(channel=" + this.channel + ")";
    }
}
