/*
 * Wraps one action on one episode as a Kotlin Function0 so it can be passed around and run later.
 * invoke dispatches on type to SeriesDetailActivity, DownloadManager, ChannelStore or AppUtils.
 * Only the partial-delete, favorite and file-delete branches refresh episodeAdapter afterwards,
 * and the last two also show a success notice.
 */
package app.ui2;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.DownloadService;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SeriesDetailActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * A deferred action on one episode of a series, chosen by type: 0 and 2 start a download, 1 deletes
 * its partial file, 3 toggles the favorite, 4 deletes downloaded files, and any other value cancels the
 * download. It always returns Unit.
 */
public final class SeriesTask implements Function0<Unit> {

    /**
     * Fixed at construction. Types 0 and 2 run the same code path.
     */
    public final int type;
    public final Channel channel;
    public final SeriesDetailActivity activity;

    public SeriesTask(SeriesDetailActivity seriesDetailActivity, Channel channel, int type) {
        this.type = type;
        this.activity = seriesDetailActivity;
        this.channel = channel;
    }

    /**
     * This constructor always builds a favorite toggle (type 3).
     */
    public SeriesTask(Channel channel, SeriesDetailActivity seriesDetailActivity) {
        this.type = 3;
        this.channel = channel;
        this.activity = seriesDetailActivity;
    }

    @Override
    public final Unit invoke() {
        Unit result = Unit.INSTANCE;
        StatusKind statusKind = StatusKind.SUCCESS;
        SeriesDetailActivity seriesDetailActivity = this.activity;
        Channel channel = this.channel;
        switch (this.type) {
            case 0:
                // The ignored locals in each branch only read a static field; the action itself
                // follows.
                int ignoredStart = SeriesDetailActivity.DEFAULT_INDEX;
                seriesDetailActivity.downloadEpisode(channel);
                break;
            case 1:
                int ignoredPartialDelete = SeriesDetailActivity.DEFAULT_INDEX;
                // The partial file is removed before the list is refreshed, so the rows redraw
                // without it. An unbound episodeAdapter throws after the deletion has already
                // happened.
                DownloadManager.INSTANCE.deletePartial(seriesDetailActivity, channel);
                ChannelAdapter adapterAfterPartialDelete = seriesDetailActivity.episodeAdapter;
                if (adapterAfterPartialDelete != null) {
                    adapterAfterPartialDelete.refreshAll();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("episodeAdapter");
                    throw null;
                }
                break;
            case 2:
                int ignoredResume = SeriesDetailActivity.DEFAULT_INDEX;
                seriesDetailActivity.downloadEpisode(channel);
                break;
            case 3:
                int ignoredToggle = SeriesDetailActivity.DEFAULT_INDEX;
                // toggleFavorite returns true when the episode was added, which picks between the
                // added and removed notices.
                boolean added = ChannelStore.INSTANCE.toggleFavorite(channel);
                int messageId = added ? R.string.fav_added : R.string.fav_removed;
                String message = seriesDetailActivity.getString(messageId);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(seriesDetailActivity, message, statusKind, 4);
                ChannelAdapter adapterAfterToggle = seriesDetailActivity.episodeAdapter;
                if (adapterAfterToggle != null) {
                    adapterAfterToggle.refreshAll();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("episodeAdapter");
                    throw null;
                }
                break;
            case 4:
                int ignoredDelete = SeriesDetailActivity.DEFAULT_INDEX;
                // Files are removed by channel id, and the list is then refreshed to match.
                DownloadManager.INSTANCE.deleteChannelFiles(seriesDetailActivity, channel.getId());
                String deletedMessage = seriesDetailActivity.getString(R.string.dl_deleted);
                Intrinsics.checkNotNullExpressionValue(deletedMessage, "getString(...)");
                BaseActivity.showNoticeWithDefaults(seriesDetailActivity, deletedMessage, statusKind, 4);
                ChannelAdapter adapterAfterDelete = seriesDetailActivity.episodeAdapter;
                if (adapterAfterDelete != null) {
                    adapterAfterDelete.refreshAll();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("episodeAdapter");
                    throw null;
                }
                break;
            default:
                int ignoredCancel = SeriesDetailActivity.DEFAULT_INDEX;
                int ignoredFlag = DownloadService.INIT_FLAG;
                // Cancellation is keyed by the channel id and takes the application context rather
                // than the activity. Unlike the delete branches, nothing is refreshed afterwards.
                Context context = seriesDetailActivity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
                AppUtils.cancelDownload(context, channel.getId());
                break;
        }
        return result;
    }
}
