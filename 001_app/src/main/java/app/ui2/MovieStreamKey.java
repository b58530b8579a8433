/*
 * Wraps a movie channel as a home item keyed by "m:" plus the channel id, so a movie item and a
 * live item from the same channel get different keys, "m:42" and "l:42". Equals and hashCode use
 * only the wrapped channel, which keeps the two consistent.
 */
package app.ui2;

import bzh.fluxtv.player.Channel;
import kotlin.jvm.internal.Intrinsics;

public final class MovieStreamKey extends HomeItem {
    public final Channel channel;

    public MovieStreamKey(Channel channel) {
        Intrinsics.checkNotNullParameter(channel, "ch");
        this.channel = channel;
    }

    @Override
    public final String key() {
        return "m:" + this.channel.getId();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MovieStreamKey)) {
            return false;
        }
        MovieStreamKey otherKey = (MovieStreamKey) other;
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
        return "Movie(ch=" + this.channel + ")";
    }
}
