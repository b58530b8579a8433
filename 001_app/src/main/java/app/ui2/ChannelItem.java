/*
 * Wraps a Channel as a list entry. Its key is built from the channel id, and its equality follows
 * the Channel's own equals.
 */
package app.ui2;

import bzh.fluxtv.player.Channel;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelItem extends ListItem {
    public final Channel channel;

    public ChannelItem(Channel channel) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        this.channel = channel;
    }

    /**
     * The prefix m: keeps channel keys apart from series keys (s:) in the same list, so a channel
     * and a series with equal ids are never matched as one row.
     */
    @Override
    public String key() {
        return "m:" + this.channel.getId();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChannelItem)) return false;
        ChannelItem otherItem = (ChannelItem)other;
        if (!Intrinsics.areEqual(channel, otherItem.channel)) return false;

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
