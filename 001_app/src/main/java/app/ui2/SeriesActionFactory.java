package app.ui2;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SeriesDetailActivity;

import app.sheet.OptionsSheet;
import app.phonelink.DispatchTask;
import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

/**
 * One callback per action: 0 forwards download progress to the UI thread, 1 shows a season's
 * episodes, 2 opens an episode's options sheet, and any other value returns the episode's metadata
 * string.
 */
public final class SeriesActionFactory implements kotlin.jvm.functions.Function1 {
    public final SeriesDetailActivity activity;
    public final int action;

    public SeriesActionFactory(SeriesDetailActivity seriesDetailActivity, int action) {
        this.action = action;
        this.activity = seriesDetailActivity;
    }


    @Override
    public final Object invoke(Object obj) {
        int action = this.action;
        Unit unit = Unit.INSTANCE;
        SeriesDetailActivity seriesDetailActivity = this.activity;
        switch (action) {
            case 0: {
                DownloadProgress downloadProgress = (DownloadProgress) obj;
                int ignored = SeriesDetailActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(downloadProgress, "pr");
                // The progress update is handed to runOnUiThread so views are touched only on the
                // main thread.
                seriesDetailActivity.runOnUiThread(new DispatchTask(17, seriesDetailActivity, downloadProgress));
                break;
            }
            case 1: {
                int intValue = ((Integer) obj).intValue();
                int ignored = SeriesDetailActivity.DEFAULT_INDEX;
                seriesDetailActivity.showSeasonEpisodes(intValue);
                break;
            }
            case 2: {
                Channel channel = (Channel) obj;
                int ignored = SeriesDetailActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(channel, "ch");
                OptionsSheet dialog = new OptionsSheet(seriesDetailActivity, channel.getName(), seriesDetailActivity.seriesName);
                ChannelStore store = ChannelStore.INSTANCE;
                // Each label names the opposite of the current state, so choosing it flips that
                // state.
                boolean isWatched = store.isWatched(channel.getId());
                String string = seriesDetailActivity.getString(isWatched ? R.string.mark_unwatched : R.string.mark_watched);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                dialog.addItem(string, null, null, false, new PinOrFavoriteAction(isWatched, channel, seriesDetailActivity));
                boolean isFavorite = store.isFavorite(channel.getId());
                String string2 = seriesDetailActivity.getString(isFavorite ? R.string.fav_remove : R.string.fav_add);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                dialog.addItem(string2, null, isFavorite ? OptionState.CHECK : OptionState.NONE, false, new SeriesTask(channel, seriesDetailActivity));
                DownloadManager manager = DownloadManager.INSTANCE;
                // state is read up front but used only in the partial-download branch.
                PendingDownload state = manager.getDownloadState(seriesDetailActivity, channel.getId());
                // Checked in this order: finished download, running download, partial download
                // with saved state, then none. Only the first match adds options.
                if (manager.isDownloaded(seriesDetailActivity, channel.getId())) {
                    String string3 = seriesDetailActivity.getString(R.string.dl_delete);
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                    dialog.addItem(string3, null, null, true, new SeriesTask(seriesDetailActivity, channel, 4));
                } else if (manager.isDownloadingActive(channel.getId())) {
                    String string4 = seriesDetailActivity.getString(R.string.dl_pause);
                    Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                    dialog.addItem(string4, null, null, false, new SeriesTask(seriesDetailActivity, channel, 5));
                } else if (state != null) {
                    String string5 = seriesDetailActivity.getString(R.string.dl_resume);
                    Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                    // A paused download shows its percentage as the subtitle next to resume.
                    dialog.addItem(string5, seriesDetailActivity.getString(R.string.percent, Integer.valueOf(state.percent())), OptionState.MORE, false, new SeriesTask(seriesDetailActivity, channel, 0));
                    String string6 = seriesDetailActivity.getString(R.string.dl_delete_partial);
                    Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
                    dialog.addItem(string6, null, null, true, new SeriesTask(seriesDetailActivity, channel, 1));
                } else {
                    String string7 = seriesDetailActivity.getString(R.string.dl_episode);
                    Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
                    dialog.addItem(string7, null, OptionState.MORE, false, new SeriesTask(seriesDetailActivity, channel, 2));
                }
                dialog.show(null);
                break;
            }
            default: {
                Channel channel2 = (Channel) obj;
                int ignored = SeriesDetailActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(channel2, "ch");
                // Returns null when metadataMap has no entry for this id. The other actions return
                // Unit.
                return (String) seriesDetailActivity.metadataMap.get(channel2.getId());
            }
        }
        return unit;
    }
}
