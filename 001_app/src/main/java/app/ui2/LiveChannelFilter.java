/*
 * Decides, as a boxed Boolean, whether a Channel is kept: its URL must be a live stream per
 * UrlUtils, its id must not be in excludedIds, and when filterGroups is true its group must not be
 * in ChannelRepository.hiddenGroups.
 */
package app.ui2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import bzh.fluxtv.player.Channel;

import java.util.HashSet;

public final class LiveChannelFilter implements Function1<Object, Object> {
    public final HashSet excludedIds;
    public final boolean filterGroups;

    public LiveChannelFilter(HashSet excludedIds, boolean filterGroups) {
        this.excludedIds = excludedIds;
        this.filterGroups = filterGroups;
    }

    @Override
    public final Object invoke(Object item) {
        Channel channel = (Channel) item;
        Intrinsics.checkNotNullParameter(channel, "it");
        return UrlUtils.isLiveStream(channel.getUrl()) && !this.excludedIds.contains(channel.getId()) && (!this.filterGroups || !ChannelRepository.hiddenGroups.contains(channel.getGroup()));
    }
}
