/*
 * One Kotlin Function1 class serves several callbacks on the series detail screen, and the action
 * code decides both the argument type and the result. 0 takes a DownloadProgress and forwards it
 * to the UI thread as DispatchTask 17. 1 takes a season number and shows its episodes. 2 takes an
 * episode Channel and builds and shows an options sheet whose items depend on the current watched,
 * favorite and download state. Any other value returns the episode's entry from metadataMap as a
 * String. Cases 0 to 2 return Unit.
 */
package app.ui2;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SeriesDetailActivity;

import app.sheet.OptionsSheet;
import app.phonelink.DispatchTask;
import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

public final class SeriesActionFactory implements kotlin.jvm.functions.Function1 {
    public final SeriesDetailActivity activity;
    public final int action;

    public SeriesActionFactory(SeriesDetailActivity seriesDetailActivity, int action) {
        this.action = action;
        this.activity = seriesDetailActivity;
    }


    @Override
    public final Object invoke(Object arg) {
        int action = this.action;
        Unit unit = Unit.INSTANCE;
        SeriesDetailActivity seriesDetailActivity = this.activity;
        switch (action) {
            case 0: {
                DownloadProgress downloadProgress = (DownloadProgress) arg;
                int ignored = SeriesDetailActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(downloadProgress, "pr");
                // runOnUiThread runs the task at once when already on the main thread and posts it
                // otherwise, so progress can be reported from any thread.
                seriesDetailActivity.runOnUiThread(new DispatchTask(17, seriesDetailActivity, downloadProgress));
                break;
            }
            case 1: {
                int season = ((Integer) arg).intValue();
                int ignored = SeriesDetailActivity.DEFAULT_INDEX;
                seriesDetailActivity.showSeasonEpisodes(season);
                break;
            }
            case 2: {
                Channel channel = (Channel) arg;
                int ignored = SeriesDetailActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(channel, "ch");
                OptionsSheet dialog = new OptionsSheet(seriesDetailActivity, channel.getName(), seriesDetailActivity.seriesName);
                ChannelStore store = ChannelStore.INSTANCE;
                boolean isWatched = store.isWatched(channel.getId());
                // Each label shows the opposite of the current state: a watched episode offers
                // mark_unwatched and an unwatched one offers mark_watched.
                String watchedLabel = seriesDetailActivity.getString(isWatched ? R.string.mark_unwatched : R.string.mark_watched);
                Intrinsics.checkNotNullExpressionValue(watchedLabel, "getString(...)");
                dialog.addItem(watchedLabel, null, null, false, new PinOrFavoriteAction(isWatched, channel, seriesDetailActivity));
                boolean isFavorite = store.isFavorite(channel.getId());
                String favoriteLabel = seriesDetailActivity.getString(isFavorite ? R.string.fav_remove : R.string.fav_add);
                Intrinsics.checkNotNullExpressionValue(favoriteLabel, "getString(...)");
                // Only the favorite item gets a badge, CHECK when the episode is already a
                // favorite and NONE otherwise.
                dialog.addItem(favoriteLabel, null, isFavorite ? OptionState.CHECK : OptionState.NONE, false, new SeriesTask(channel, seriesDetailActivity));
                DownloadManager manager = DownloadManager.INSTANCE;
                PendingDownload state = manager.getDownloadState(seriesDetailActivity, channel.getId());
                // The download items are chosen in this order: fully downloaded, then active, then
                // partial state, then nothing. For example, an episode with a stored partial
                // download at 40 percent and no active transfer gets a resume item with
                // R.string.percent formatted with 40, plus a delete-partial item.
                if (manager.isDownloaded(seriesDetailActivity, channel.getId())) {
                    String deleteLabel = seriesDetailActivity.getString(R.string.dl_delete);
                    Intrinsics.checkNotNullExpressionValue(deleteLabel, "getString(...)");
                    // Both delete items are built with the danger flag set to true. Pause, resume
                    // and download are built with it set to false.
                    dialog.addItem(deleteLabel, null, null, true, new SeriesTask(seriesDetailActivity, channel, 4));
                } else if (manager.isDownloadingActive(channel.getId())) {
                    String pauseLabel = seriesDetailActivity.getString(R.string.dl_pause);
                    Intrinsics.checkNotNullExpressionValue(pauseLabel, "getString(...)");
                    dialog.addItem(pauseLabel, null, null, false, new SeriesTask(seriesDetailActivity, channel, 5));
                } else if (state != null) {
                    String resumeLabel = seriesDetailActivity.getString(R.string.dl_resume);
                    Intrinsics.checkNotNullExpressionValue(resumeLabel, "getString(...)");
                    dialog.addItem(resumeLabel, seriesDetailActivity.getString(R.string.percent, Integer.valueOf(state.percent())), OptionState.MORE, false, new SeriesTask(seriesDetailActivity, channel, 0));
                    String deletePartialLabel = seriesDetailActivity.getString(R.string.dl_delete_partial);
                    Intrinsics.checkNotNullExpressionValue(deletePartialLabel, "getString(...)");
                    dialog.addItem(deletePartialLabel, null, null, true, new SeriesTask(seriesDetailActivity, channel, 1));
                } else {
                    String downloadLabel = seriesDetailActivity.getString(R.string.dl_episode);
                    Intrinsics.checkNotNullExpressionValue(downloadLabel, "getString(...)");
                    dialog.addItem(downloadLabel, null, OptionState.MORE, false, new SeriesTask(seriesDetailActivity, channel, 2));
                }
                dialog.show(null);
                break;
            }
            default: {
                Channel episode = (Channel) arg;
                int ignored = SeriesDetailActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(episode, "ch");
                // Unlike cases 0 to 2, this case returns the map's value for the episode id
                // instead of Unit.
                return (String) seriesDetailActivity.metadataMap.get(episode.getId());
            }
        }
        return unit;
    }
}
