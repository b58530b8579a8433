package app.ui2;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/** Repeating tasks of the player screen, picked by kind: saving the resume position of VOD and
 *  local playback, the banner clock, and the up-next countdown. */
public final class PlayerTicker implements Runnable {

    public final int kind;
    public final PlayerActivity activity;

    public PlayerTicker(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                PlayerActivity a = this.activity;
                ExoPlayer p = a.player;
                StreamType t = a.streamType;
                // Only VOD and local playback ever save a resume position. Live streams are
                // skipped, but the task still reposts itself.
                if ((t == StreamType.VOD || t == StreamType.LOCAL) && p != null && p.isPlaying()) {
                    long pos = p.getCurrentPosition();
                    // A saved position over 60 s combined with playback still inside its first 5 s
                    // seeks back to the saved point. This keeps an early position from overwriting
                    // it.
                    if (a.resumePosition > 60_000 && pos < 5_000 && p.isCurrentMediaItemSeekable()) {
                        p.seekTo(a.resumePosition);
                    } else if (pos > 3_000) {
                        a.resumePosition = pos;
                        long dur = p.getDuration();
                        ChannelStore.INSTANCE.savePosition(
                                (Channel) a.channels.get(a.channelIndex), pos, dur >= 0 ? dur : 0L);
                    }
                }
                // Reposts every 10 s whether or not anything was saved. The loop only ends when
                // the handler callback is removed.
                a.handler.postDelayed(this, 10_000L);
                break;
            }
            case 1: {
                // Ticker while the banner is visible: clock, timeline outside live, stats.
                PlayerActivity a = this.activity;
                View banner = a.banner;
                if (banner == null) { Intrinsics.throwUninitializedPropertyAccessException("banner"); throw null; }
                // The loop stops by itself once the banner is hidden. Showing the banner again
                // requires posting this task again.
                if (banner.getVisibility() == View.VISIBLE) {
                    TextView clock = a.bannerClock;
                    if (clock == null) { Intrinsics.throwUninitializedPropertyAccessException("bannerClock"); throw null; }
                    clock.setText(a.timeFormat.format(new Date()));
                    StreamType type = a.streamType;
                    if (type != StreamType.LIVE && a.seekPosition < 0L) {
                        a.updateBannerTimeline();
                    }
                    a.updateStats();
                    a.handler.postDelayed(this, 1000L);
                }
                break;
            }
            default: {
                // Up-next countdown; keyRepeatCount holds the seconds left before the next item plays.
                PlayerActivity a = this.activity;
                int n = a.keyRepeatCount;
                // At zero or below, the next channel plays and the task is not reposted.
                if (n <= 0) {
                    a.playNextChannel();
                } else {
                    TextView countdown = a.nextCountdown;
                    if (countdown == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("nextCountdown");
                        throw null;
                    }
                    Object[] formatArgs = new Object[]{n};
                    String text = a.getString(R.string.up_next_in, formatArgs);
                    countdown.setText(text);
                    ProgressBar progressBar = a.nextProgress;
                    if (progressBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("nextProgress");
                        throw null;
                    }
                    // Progress is scaled so 8 seconds fill 1000. For example, n = 8 gives 1000, n
                    // = 4 gives 500, and n = 3 gives 375 after integer division.
                    progressBar.setProgress(n * 1000 / 8);
                    View progressView = a.nextProgress;
                    if (progressView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("nextProgress");
                        throw null;
                    }
                    progressView.animate().cancel();
                    ProgressBar animated = a.nextProgress;
                    if (animated == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("nextProgress");
                        throw null;
                    }
                    // The bar animates toward the next second's value over the same 1000 ms as the
                    // repost delay. The previous animation is cancelled first so the bar runs
                    // smoothly.
                    int target = (n - 1) * 1000 / 8;
                    int[] values = new int[]{target};
                    ObjectAnimator progressAnimator = ObjectAnimator.ofInt(animated, "progress", values);
                    progressAnimator.setDuration(1000L);
                    progressAnimator.start();
                    a.keyRepeatCount = n - 1;
                    a.handler.postDelayed(this, 1000L);
                }
                break;
            }
        }
    }
}
