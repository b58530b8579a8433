/*
 * Handles clicks for the movie detail screen, with one instance per button whose action code picks
 * the behaviour. 0 plays the channel. 1 clears the stored position and then plays. 2 toggles the
 * favorite flag and shows a notice. 3 pauses an active download or starts a new one. Any other
 * value opens the trailer. Each branch re-reads activity.channel at click time and works through
 * the shared ChannelStore and DownloadManager singletons. The download branches hand the button
 * refresh to a DelayedFocusRunnable posted on the download button, so it runs after a delay rather
 * than inside the click.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.DownloadService;
import bzh.fluxtv.player.MovieDetailActivity;
import bzh.fluxtv.player.R;

import kotlin.jvm.internal.Intrinsics;

public final class MovieActionListener implements View.OnClickListener {
    public final MovieDetailActivity activity;
    public final int action;

    public MovieActionListener(MovieDetailActivity movieDetailActivity, int action) {
        this.action = action;
        this.activity = movieDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        StatusKind success = StatusKind.SUCCESS;
        int action = this.action;
        MovieDetailActivity activity = this.activity;
        // Cases 1 to 3 and the default throw through throwUninitializedPropertyAccessException
        // when the channel has not been assigned yet. Case 0 does not read channel here.
        switch (action) {
            case 0: {
                int ignored = MovieDetailActivity.defaultFlags;
                activity.playChannel();
                return;
            }
            case 1: {
                int ignored = MovieDetailActivity.defaultFlags;
                ChannelStore store = ChannelStore.INSTANCE;
                Channel channel = activity.channel;
                if (channel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    throw null;
                }
                // The removal for this channel id happens before the same playChannel call that
                // case 0 makes, so playChannel no longer finds the stored position.
                store.removePosition(channel.getId());
                activity.playChannel();
                return;
            }
            case 2: {
                int ignored = MovieDetailActivity.defaultFlags;
                ChannelStore store = ChannelStore.INSTANCE;
                Channel channel = activity.channel;
                if (channel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    throw null;
                }
                // The boolean that toggleFavorite returns picks the message: true gives fav_added
                // and false gives fav_removed. refreshButtons then runs so the button reflects the
                // new state.
                boolean isFavorite = store.toggleFavorite(channel);
                String msg = activity.getString(isFavorite ? R.string.fav_added : R.string.fav_removed);
                Intrinsics.checkNotNullExpressionValue(msg, "getString(...)");
                BaseActivity.showNoticeWithDefaults(activity, msg, success, 4);
                activity.refreshButtons();
                return;
            }
            case 3: {
                int ignored = MovieDetailActivity.defaultFlags;
                DownloadManager downloadManager = DownloadManager.INSTANCE;
                Channel channel = activity.channel;
                if (channel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    throw null;
                }
                // This check alone decides the branch: an active download is paused, and anything
                // else falls through to a new start.
                if (downloadManager.isDownloadingActive(channel.getId())) {
                    int flags = DownloadService.INIT_FLAG;
                    Context applicationContext = activity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    // The channel is read and checked again before it is used for the cancel call.
                    Channel current = activity.channel;
                    if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("channel");
                        throw null;
                    }
                    AppUtils.cancelDownload(applicationContext, current.getId());
                    String msg = activity.getString(R.string.dl_paused_notice);
                    Intrinsics.checkNotNullExpressionValue(msg, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(activity, msg, null, 6);
                    // The progress marker is set to -1 before the delayed refresh runs, so the
                    // refresh no longer sees a stale percentage.
                    activity.downloadPercent = -1;
                    View downloadButton = activity.btnDownload;
                    if (downloadButton != null) {
                        // Action 2 hits the default branch of DelayedFocusRunnable, so
                        // refreshButtons runs 600 ms later. The start path below posts action 0
                        // with 400 ms, which also ends in refreshButtons.
                        downloadButton.postDelayed(new DelayedFocusRunnable(activity, 2), 600);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("btnDownload");
                        throw null;
                    }
                }
                // The notification permission is requested each time a download starts, before the
                // download call is made.
                activity.requestNotificationPermission();
                int flags = DownloadService.INIT_FLAG;
                Context applicationContext = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                Channel current = activity.channel;
                if (current == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    throw null;
                }
                AppUtils.startChannelDownload(applicationContext, current);
                String msg = activity.getString(R.string.download_started);
                Intrinsics.checkNotNullExpressionValue(msg, "getString(...)");
                BaseActivity.showNoticeWithDefaults(activity, msg, success, 4);
                View downloadButton = activity.btnDownload;
                if (downloadButton != null) {
                    downloadButton.postDelayed(new DelayedFocusRunnable(activity, 0), 400);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnDownload");
                    throw null;
                }
            }
            default: {
                Channel channel = activity.channel;
                if (channel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    throw null;
                }
                // A null trailer makes the click do nothing, with no notice shown.
                String trailer = channel.getTrailer();
                if (trailer != null) {
                    Intent appIntent = new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube:".concat(trailer)));
                    Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/watch?v=".concat(trailer)));
                    try {
                        activity.startActivity(appIntent);
                    } catch (Exception appError) {
                        // Fall back to the browser when the YouTube app is missing
                        try {
                            activity.startActivity(webIntent);
                        } catch (Exception webError) {
                            // This notice appears only when neither the app intent nor the web
                            // intent can be started.
                            String msg = activity.getString(R.string.no_trailer_app);
                            Intrinsics.checkNotNullExpressionValue(msg, "getString(...)");
                            BaseActivity.showNoticeWithDefaults(activity, msg, StatusKind.ERROR, 4);
                        }
                    }
                }
                return;
            }
        }
    }
}
