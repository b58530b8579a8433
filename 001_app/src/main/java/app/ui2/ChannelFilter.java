/*
 * Decides whether one channel stays in a list. It is a Kotlin Function1, so it can be passed
 * straight to filtering code, and it returns a Boolean boxed as Object. The hidden-group test
 * reads the shared ChannelRepository.hiddenGroups set at each call, so changes to that set affect
 * every later call.
 */
package app.ui2;

import bzh.fluxtv.player.Channel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Channel predicate: mode 0 keeps only VOD channels, other modes keep all; with
 *  [excludeHidden] set, channels of hidden groups are dropped too. */
public final class ChannelFilter implements Function1<Object, Object> {
    public final int mode;

    public final boolean excludeHidden;

    public ChannelFilter(final int mode, final boolean excludeHidden) {
        this.mode = mode;
        this.excludeHidden = excludeHidden;
    }

    @Override
    public final Object invoke(final Object value) {
        switch (this.mode) {
            case 0: {
                final boolean excludeHidden = this.excludeHidden;
                // Passing anything other than a Channel throws ClassCastException here, and a null
                // value fails the check on the next line.
                final Channel channel = (Channel) value;
                Intrinsics.checkNotNullParameter(channel, "it");
                return channel.isVod() && (!excludeHidden || !ChannelRepository.hiddenGroups.contains(channel.getGroup()));
            }
            default: {
                final boolean excludeHidden = this.excludeHidden;
                final Channel channel = (Channel) value;
                Intrinsics.checkNotNullParameter(channel, "it");
                return !excludeHidden || !ChannelRepository.hiddenGroups.contains(channel.getGroup());
            }
        }
    }
}
