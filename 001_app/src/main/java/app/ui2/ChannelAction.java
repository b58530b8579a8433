/*
 * Runs one of several per-channel commands on the main screen, chosen by the integer action fixed
 * when the object is built. Each branch calls a store, a download helper or an activity method for
 * the held channel. It then gives feedback through a notice, a list reload or a row refresh. A
 * reload is used where the change can alter which channels the current group lists, and a refresh
 * only redraws the existing rows.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.DownloadService;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.MainActivity;
import bzh.fluxtv.player.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * All three fields are final, so one instance runs the same command for the same channel each time
 * it is invoked.
 */
public final class ChannelAction implements Function0<Unit> {
    /**
     * Selects the branch in invoke: 0 to 8 have their own cases, and any other value, negative
     * ones included, goes to the default branch.
     */
    public final int action;
    public final MainActivity activity;
    public final Channel channel;

    public ChannelAction(Channel channel, MainActivity activity, int action) {
        this.action = action;
        this.channel = channel;
        this.activity = activity;
    }

    /**
     * Sets the same fields as the other constructor with the first two parameters swapped, so both
     * overloads build the same object from the same arguments.
     */
    public ChannelAction(MainActivity activity, Channel channel, int action) {
        this.action = action;
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public final Unit invoke() {
        switch (this.action) {
            case 0: {
                Channel channel = this.channel;
                MainActivity mainActivity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                // The returned flag picks the message: true gives the added text and false gives
                // the removed text.
                boolean added = ChannelStore.INSTANCE.toggleFavorite(channel);
                String message = mainActivity.getString(added ? R.string.fav_added : R.string.fav_removed);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(mainActivity, message, StatusKind.SUCCESS, 4);
                // In the "__fav__" group the toggled channel may have to appear or vanish, so the
                // whole list is reloaded; in other groups only the rows are redrawn.
                if (Intrinsics.areEqual(mainActivity.currentGroup, "__fav__")) {
                    mainActivity.reloadChannels();
                    break;
                } else {
                    ChannelAdapter channelAdapter = mainActivity.channelAdapter;
                    if (channelAdapter != null) {
                        channelAdapter.refreshAll();
                        break;
                    }
                    // Reached only while the adapter field is still null, and it throws, so a
                    // command fired before the adapter is set fails here instead of skipping the
                    // refresh.
                    Intrinsics.throwUninitializedPropertyAccessException("channelAdapter");
                    throw null;
                }
            }
            case 1: {
                Channel channel = this.channel;
                MainActivity mainActivity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                // The guide screen gets only the channel id, under the "channel_id" extra.
                mainActivity.startActivity(new Intent(mainActivity, GuideActivity.class).putExtra("channel_id", channel.getId()));
                break;
            }
            case 2: {
                Channel channel = this.channel;
                MainActivity mainActivity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                // Files are deleted before the reload so the rebuilt list reflects the deletion.
                DownloadManager.INSTANCE.deleteChannelFiles(mainActivity, channel.getId());
                String message = mainActivity.getString(R.string.dl_deleted);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(mainActivity, message, StatusKind.SUCCESS, 4);
                mainActivity.reloadChannels();
                break;
            }
            case 3: {
                Channel channel = this.channel;
                MainActivity mainActivity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                int flag = DownloadService.INIT_FLAG;
                Context applicationContext = mainActivity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                // The cancel goes through the application context, and this notice passes no
                // status kind, unlike the success notices of the other branches.
                AppUtils.cancelDownload(applicationContext, channel.getId());
                String message = mainActivity.getString(R.string.dl_paused_notice);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(mainActivity, message, null, 6);
                break;
            }
            case 4: {
                Channel channel = this.channel;
                MainActivity mainActivity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                // Actions 4 and 6 both start a download for the channel, and this class shows
                // nothing further for either.
                mainActivity.startDownload(channel);
                break;
            }
            case 5: {
                Channel channel = this.channel;
                MainActivity mainActivity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                DownloadManager.INSTANCE.deletePartial(mainActivity, channel);
                String message = mainActivity.getString(R.string.dl_partial_deleted);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(mainActivity, message, StatusKind.SUCCESS, 4);
                mainActivity.reloadChannels();
                break;
            }
            case 6: {
                Channel channel = this.channel;
                MainActivity mainActivity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                mainActivity.startDownload(channel);
                break;
            }
            case 7: {
                Channel channel = this.channel;
                MainActivity mainActivity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                String trailer = channel.getTrailer();
                // The first intent uses the YouTube app scheme. The second opens the same trailer
                // id as a web page and is tried only if starting the first one throws.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube:" + trailer));
                Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/watch?v=" + trailer));
                try {
                    mainActivity.startActivity(intent);
                    break;
                } catch (Exception appMissing) {
                    try {
                        mainActivity.startActivity(webIntent);
                        break;
                    } catch (Exception browserMissing) {
                        // Reached only when both startActivity calls threw, for example when no
                        // installed app can handle either intent.
                        String message = mainActivity.getString(R.string.no_trailer_app);
                        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                        BaseActivity.showNoticeWithDefaults(mainActivity, message, StatusKind.ERROR, 4);
                        break;
                    }
                }
            }
            case 8: {
                Channel channel = this.channel;
                MainActivity mainActivity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                // The "__resume__" group is reloaded because removing the stored position may take
                // the channel out of it; other groups only redraw rows.
                ChannelStore.INSTANCE.removePosition(channel.getId());
                if (Intrinsics.areEqual(mainActivity.currentGroup, "__resume__")) {
                    mainActivity.reloadChannels();
                    break;
                } else {
                    ChannelAdapter channelAdapter = mainActivity.channelAdapter;
                    if (channelAdapter != null) {
                        channelAdapter.refreshAll();
                        break;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("channelAdapter");
                    throw null;
                }
            }
            default: {
                Channel channel = this.channel;
                MainActivity mainActivity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                // Any action outside 0 to 8 lands here, clearing the watched mark and redrawing
                // rows without a reload.
                ChannelStore.INSTANCE.unmarkWatched(channel.getId());
                ChannelAdapter channelAdapter = mainActivity.channelAdapter;
                if (channelAdapter != null) {
                    channelAdapter.refreshAll();
                    break;
                }
                Intrinsics.throwUninitializedPropertyAccessException("channelAdapter");
                throw null;
            }
        }
        return Unit.INSTANCE;
    }
}
