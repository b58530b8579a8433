/*
 * Each instance runs one of three loops on the player screen, picked by kind, and keeps itself
 * going by reposting on activity.handler. Kind 0 reposts every 10 s whatever it found. Kind 1
 * reposts every second only while the banner is visible, so hiding the banner ends it. Any other
 * kind reposts every second until the countdown reaches zero. All the state it reads and writes
 * lives on the PlayerActivity.
 */
package app.ui2;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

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
                PlayerActivity activity = this.activity;
                ExoPlayer player = activity.player;
                StreamType type = activity.streamType;
                // Positions are handled only for VOD and local streams that are playing; paused or
                // live playback is left alone.
                if ((type == StreamType.VOD || type == StreamType.LOCAL) && player != null && player.isPlaying()) {
                    long pos = player.getCurrentPosition();
                    // A saved position over 60 s while playback is still under 5 s means the item
                    // restarted, so it seeks back instead of overwriting the saved value. Example:
                    // resumePosition 120000 and position 1200 on a seekable item seek to 120000.
                    if (activity.resumePosition > 60_000 && pos < 5_000 && player.isCurrentMediaItemSeekable()) {
                        player.seekTo(activity.resumePosition);
                    } else if (pos > 3_000) {
                        activity.resumePosition = pos;
                        // A negative duration, as reported when the duration is unknown, is stored
                        // as 0.
                        long dur = player.getDuration();
                        ChannelStore.INSTANCE.savePosition(
                                activity.channels.get(activity.channelIndex), pos, dur >= 0 ? dur : 0L);
                    }
                }
                activity.handler.postDelayed(this, 10_000L);
                break;
            }
            case 1: {
                // Ticker while the banner is visible: clock, timeline outside live, stats.
                PlayerActivity activity = this.activity;
                View banner = activity.banner;
                // banner is assigned after construction; reading it before then throws the
                // uninitialized-property exception.
                if (banner == null) { Intrinsics.throwUninitializedPropertyAccessException("banner"); throw null; }
                if (banner.getVisibility() == View.VISIBLE) {
                    TextView clock = activity.bannerClock;
                    if (clock == null) { Intrinsics.throwUninitializedPropertyAccessException("bannerClock"); throw null; }
                    clock.setText(activity.timeFormat.format(new Date()));
                    StreamType type = activity.streamType;
                    // The timeline is refreshed only outside live playback and while seekPosition
                    // is negative.
                    if (type != StreamType.LIVE && activity.seekPosition < 0L) {
                        activity.updateBannerTimeline();
                    }
                    activity.updateStats();
                    activity.handler.postDelayed(this, 1000L);
                }
                break;
            }
            default: {
                // Up-next countdown; upNextSecondsLeft holds the seconds left before the next item plays.
                PlayerActivity activity = this.activity;
                int secondsLeft = activity.upNextSecondsLeft;
                // At zero or below, the next channel starts and nothing is reposted, which ends
                // the countdown.
                if (secondsLeft <= 0) {
                    activity.playNextChannel();
                } else {
                    TextView countdown = activity.nextCountdown;
                    if (countdown == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("nextCountdown");
                        throw null;
                    }
                    Object[] formatArgs = new Object[]{secondsLeft};
                    String text = activity.getString(R.string.up_next_in, formatArgs);
                    countdown.setText(text);
                    ProgressBar progressBar = activity.nextProgress;
                    if (progressBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("nextProgress");
                        throw null;
                    }
                    // Progress is scaled so 8 seconds fill 1000. For example, secondsLeft 8 gives
                    // 1000, 4 gives 500, and 3 gives 375 after integer division.
                    progressBar.setProgress(secondsLeft * 1000 / 8);
                    View progressView = activity.nextProgress;
                    if (progressView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("nextProgress");
                        throw null;
                    }
                    progressView.animate().cancel();
                    ProgressBar animated = activity.nextProgress;
                    if (animated == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("nextProgress");
                        throw null;
                    }
                    // The bar is set to the current step, then animated over the same 1000 ms as
                    // the tick toward the next step. Example: secondsLeft 8 sets 1000 and animates
                    // to 875; secondsLeft 1 sets 125 and animates to 0, and the following tick
                    // plays the next channel.
                    int target = (secondsLeft - 1) * 1000 / 8;
                    int[] values = new int[]{target};
                    ObjectAnimator progressAnimator = ObjectAnimator.ofInt(animated, "progress", values);
                    progressAnimator.setDuration(1000L);
                    progressAnimator.start();
                    activity.upNextSecondsLeft = secondsLeft - 1;
                    activity.handler.postDelayed(this, 1000L);
                }
                break;
            }
        }
    }
}
