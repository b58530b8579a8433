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
 * A deferred action on one episode of a series, chosen by type: 0 and 2 start a download, 1 stops
 * one, 3 toggles the favorite, 4 deletes downloaded files, and any other value cancels the
 * download. It always returns Unit.
 */
public final class SeriesTask implements Function0<Unit> {

    public final int type;
    public final Channel channel;
    public final SeriesDetailActivity activity;

    public SeriesTask(SeriesDetailActivity seriesDetailActivity, Channel channel, int i) {
        this.type = i;
        this.activity = seriesDetailActivity;
        this.channel = channel;
    }

    /**
     * This constructor always builds the favorite toggle (type 3).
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
                int i2 = SeriesDetailActivity.DEFAULT_INDEX;
                seriesDetailActivity.downloadEpisode(channel);
                break;
            case 1:
                int i3 = SeriesDetailActivity.DEFAULT_INDEX;
                DownloadManager.INSTANCE.deletePartial(seriesDetailActivity, channel);
                // Actions that change stored state refresh every adapter row afterwards so the
                // list shows the new state. The adapter must be set, or this throws.
                ChannelAdapter channelAdapter = seriesDetailActivity.episodeAdapter;
                if (channelAdapter != null) {
                    channelAdapter.refreshAll();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("episodeAdapter");
                    throw null;
                }
                break;
            case 2:
                int i4 = SeriesDetailActivity.DEFAULT_INDEX;
                seriesDetailActivity.downloadEpisode(channel);
                break;
            case 3:
                int i5 = SeriesDetailActivity.DEFAULT_INDEX;
                boolean added = ChannelStore.INSTANCE.toggleFavorite(channel);
                // A true result from toggleFavorite picks the added notice; false picks the
                // removed one.
                int msg = added ? R.string.fav_added : R.string.fav_removed;
                String message = seriesDetailActivity.getString(msg);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(seriesDetailActivity, message, statusKind, 4);
                ChannelAdapter channelAdapter2 = seriesDetailActivity.episodeAdapter;
                if (channelAdapter2 != null) {
                    channelAdapter2.refreshAll();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("episodeAdapter");
                    throw null;
                }
                break;
            case 4:
                int i6 = SeriesDetailActivity.DEFAULT_INDEX;
                DownloadManager.INSTANCE.deleteChannelFiles(seriesDetailActivity, channel.getId());
                String message2 = seriesDetailActivity.getString(R.string.dl_deleted);
                Intrinsics.checkNotNullExpressionValue(message2, "getString(...)");
                BaseActivity.showNoticeWithDefaults(seriesDetailActivity, message2, statusKind, 4);
                ChannelAdapter channelAdapter3 = seriesDetailActivity.episodeAdapter;
                if (channelAdapter3 != null) {
                    channelAdapter3.refreshAll();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("episodeAdapter");
                    throw null;
                }
                break;
            default:
                int i7 = SeriesDetailActivity.DEFAULT_INDEX;
                int id = DownloadService.INIT_FLAG;
                Context context = seriesDetailActivity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
                AppUtils.cancelDownload(context, channel.getId());
                break;
        }
        return result;
    }
}
