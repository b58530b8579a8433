/*
 * Handles touches for PlayerActivity in one of two modes set at construction. Mode 0 passes every
 * event to a GestureDetector. Any other mode turns drags along the banner progress bar into seeks:
 * down and move preview a position, up commits it, and cancel discards it. Seeking is handled only
 * when a player exists, controls are not locked, the stream is not LIVE, the media is seekable and
 * its duration is positive; otherwise false is returned so the view handles the event normally.
 */
package app.ui2;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import bzh.fluxtv.player.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class PlayerTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public PlayerTouchListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        switch (this.mode) {
            case 0:
                GestureDetector detector = (GestureDetector) this.target;
                return detector.onTouchEvent(e);
            default:
                PlayerActivity activity = (PlayerActivity) this.target;
                Intrinsics.checkNotNull(e);
                PlayerActionRunnable task = activity.seekCommitTask;
                Handler handler = activity.handler;
                ExoPlayer player = activity.player;
                
                boolean handled = false;
                if (player != null && !activity.locked && activity.streamType != StreamType.LIVE && player.isCurrentMediaItemSeekable()) {
                    long duration = player.getDuration();
                    if (duration > 0) {
                        handled = true;
                        int action = e.getActionMasked();
                        // Down, move, up and cancel are handled. Other actions are
                        // consumed with no effect.
                        if (action == MotionEvent.ACTION_UP) {
                            // finger lifted: commit the seek right away
                            handler.removeCallbacks(task);
                            // Removing the pending commit and running it directly applies the seek
                            // as soon as the finger lifts.
                            task.run();
                            activity.scheduleControlsHide();
                        } else if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                            if (action == MotionEvent.ACTION_CANCEL) {
                                // Cancel drops the previewed position by setting -1 rather than
                                // committing it.
                                activity.seekPosition = -1L;
                                activity.updateBannerTimeline();
                                activity.scheduleControlsHide();
                            }
                        } else {
                            activity.showTouchControls();


                            View progress = activity.bannerProgress;
                            if (progress == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("bannerProgress");
                                throw null;
                            }
                            int width = progress.getWidth();
                            float fraction = 0.0f;
                            // With zero width the fraction stays 0, so the preview goes to the
                            // start.
                            if (width > 0) {
                                float relX = e.getX();
                                View bar = activity.bannerProgress;
                                if (bar == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("bannerProgress");
                                    throw null;
                                }
                                // X is measured from the bar's left edge and clamped: with left
                                // 100, width 800 and x 500 the fraction is 0.5; x 950 gives 1.
                                fraction = RangesKt.coerceIn((relX - bar.getLeft()) / width, 0.0f, 1.0f);
                            }
                            
                            long targetPos = (long) ((double) duration * fraction);
                            long seekSafe = Math.max(0L, duration - 1000);
                            // The target stops 1 s short of the end: a 600000 ms duration at
                            // fraction 1 gives 599000; for durations under 1000 ms the upper bound
                            // is 0, so every seek goes to 0.
                            activity.seekPosition = RangesKt.coerceIn(targetPos, 0L, seekSafe);
                            
                            // Pending commit and hide tasks are removed while dragging, so neither
                            // fires mid-drag; lifting the finger runs the commit and reschedules
                            // hiding.
                            handler.removeCallbacks(task);
                            handler.removeCallbacks(activity.controlsHideTask);
                            activity.updateBannerTimeline();
                        }
                    }
                }
                return handled;
        }
    }
}
