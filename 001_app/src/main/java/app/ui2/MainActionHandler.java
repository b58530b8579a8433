/*
 * Serves as five different Kotlin callbacks on MainActivity and picks one by kind: download
 * progress, group selection, channel menu, item click and item menu. Each branch casts the
 * argument to the type its callback delivers, checks it for null, acts on the activity and returns
 * Unit.INSTANCE, as a Kotlin function must.
 */
package app.ui2;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.phonelink.DispatchTask;
import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.MainActivity;
import bzh.fluxtv.player.MovieDetailActivity;
import bzh.fluxtv.player.PlayerActivity;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class MainActionHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public MainActionHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object target) {
        switch (this.kind) {
            case 0: {
                MainActivity activity = this.activity;
                DownloadProgress progress = (DownloadProgress) target;
                int ignored = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(progress, "pr");
                // Progress is handed over to the UI thread. runOnUiThread posts the task when
                // called from another thread and runs it at once when already on the main thread.
                activity.runOnUiThread(new DispatchTask(11, activity, progress));
                return Unit.INSTANCE;
            }
            case 1: {
                MainActivity activity = this.activity;
                String group = (String) target;
                int ignored = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(group, "g");
                // currentGroup must be set before reloadChannels runs, so that the reload uses the
                // newly chosen group.
                activity.currentGroup = group;
                Animations animation = Animations.INSTANCE;
                RecyclerView channels = activity.channelList;
                // channelList is a late-initialised property. Reaching this point before it is set
                // throws, instead of skipping the reload.
                if (channels == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channelList");
                    throw null;
                }
                Animations.rescheduleLayout(channels);
                activity.reloadChannels();
                return Unit.INSTANCE;
            }
            case 2: {
                MainActivity activity = this.activity;
                Channel channel = (Channel) target;
                int ignored = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(channel, "ch");
                activity.showChannelMenu(channel);
                return Unit.INSTANCE;
            }
            case 3: {
                MainActivity activity = this.activity;
                ListItem item = (ListItem) target;
                int ignored = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(item, "p");
                // Series open their detail screen. Entries that are neither series nor channels do
                // nothing here.
                if (item instanceof SeriesItemWrapper) {
                    activity.openSeriesDetail(((SeriesItemWrapper) item).series);
                } else if (item instanceof ChannelItem) {
                    Channel channel = ((ChannelItem) item).channel;
                    List extensions = UrlUtils.vodExtensions;
                    // Local files and live streams start playing at once. Any other URL opens the
                    // movie detail screen first.
                    if (!UrlUtils.isLocalFile(channel.getUrl()) && !UrlUtils.isLiveStream(channel.getUrl())) {
                        int flag = MovieDetailActivity.defaultFlags;
                        Intent intent = AppUtils.buildMovieDetailIntent(activity, channel);
                        activity.startActivity(intent);
                    } else {
                        ChannelRepository repository = ChannelRepository.INSTANCE;
                        // The player gets a one-item list through the shared ChannelRepository
                        // fields, with playIndex reset to 0, not through intent extras.
                        ChannelRepository.playlist = CollectionsKt.listOf(channel);
                        ChannelRepository.playIndex = 0;
                        Intent playerIntent = new Intent(activity, PlayerActivity.class);
                        activity.startActivity(playerIntent);
                    }
                }
                return Unit.INSTANCE;
            }
            // Every kind other than 0 to 3 lands here, so kind 4 and kind 9 both show the channel
            // menu for a channel item.
            default: {
                MainActivity activity = this.activity;
                ListItem item = (ListItem) target;
                int ignored = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(item, "p");
                // Only channels get a menu here; a series item or any other entry is ignored
                // without error.
                ChannelItem channelItem = item instanceof ChannelItem ? (ChannelItem) item : null;
                if (channelItem != null) {
                    activity.showChannelMenu(channelItem.channel);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
