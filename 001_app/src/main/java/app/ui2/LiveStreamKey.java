/*
 * Wraps a live channel as a home item whose key is "l:" plus the channel id, so id 42 gives
 * "l:42". Equality and hash depend only on the channel, so wrappers of equal channels are
 * interchangeable.
 */
package app.ui2;

import bzh.fluxtv.player.Channel;
import kotlin.jvm.internal.Intrinsics;

public final class LiveStreamKey extends HomeItem {
    public final Channel channel;

    public LiveStreamKey(Channel channel) {
        Intrinsics.checkNotNullParameter(channel, "ch");
        this.channel = channel;
    }

    @Override
    public final String key() {
        return "l:" + this.channel.getId();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A MovieStreamKey never equals this object, even when it wraps the same channel.
        if (!(other instanceof LiveStreamKey)) {
            return false;
        }
        LiveStreamKey otherKey = (LiveStreamKey) other;
        if (!Intrinsics.areEqual(this.channel, otherKey.channel)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.channel.hashCode();
    }

    @Override
    public final String toString() {
        return "Live(ch=" + this.channel + ")";
    }
}
