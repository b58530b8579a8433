/*
 * Resumable home item wrapping a channel, keyed as r: followed by the channel id. Equality and
 * hashing follow the wrapped channel, so keys for equal channels are interchangeable in sets and
 * diffs.
 */
package app.ui2;

import bzh.fluxtv.player.Channel;
import kotlin.jvm.internal.Intrinsics;

public final class ResumeChannelKey extends HomeItem {
    public final Channel channel;

    public ResumeChannelKey(Channel channel) {
        // A null channel throws at construction, so key, hashCode and toString can dereference it.
        Intrinsics.checkNotNullParameter(channel, "ch");
        this.channel = channel;
    }

    @Override // app.ui2.HomeItem
    public final String key() {
        return "r:" + this.channel.getId();
    }

    @Override // app.ui2.HomeItem
    public final boolean isResumable() {
        return true;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResumeChannelKey)) {
            return false;
        }
        ResumeChannelKey otherKey = (ResumeChannelKey) other;
        return Intrinsics.areEqual(this.channel, otherKey.channel);
    }

    public final int hashCode() {
        return this.channel.hashCode();
    }

    public final String toString() {
        return "Resume(ch=" + this.channel + ")";
    }
}
