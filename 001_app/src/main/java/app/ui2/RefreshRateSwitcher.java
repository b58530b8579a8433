/*
 * Works out a video's frame rate once and passes a positive result to the main thread through
 * DispatchTask. Each frame callback tries the rate declared in the Format first and then the
 * MediaFormat frame-rate key. Only if both give 0 does it measure timestamp gaps over 30 frames
 * and take their median. Once detected is set, every later callback returns at once.
 */
package app.ui2;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import app.phonelink.DispatchTask;

import bzh.fluxtv.player.PlayerActivity;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class RefreshRateSwitcher implements VideoFrameMetadataListener {
    public final PlayerActivity activity;
    public final PlayerCallback displayPolicy;
    public volatile float refreshRate;
    public volatile boolean detected;
    public final Handler handler;
    /**
     * Holds up to 30 frame gaps in microseconds; sampleIndex stops at 30, because storing the 30th
     * sample triggers detection and no later frame reaches this code.
     */
    public final long[] frameIntervals = new long[30];
    public int sampleIndex;
    public long lastFrameTime = C.TIME_UNSET;

    public RefreshRateSwitcher(PlayerActivity activity, PlayerCallback displayPolicy) {
        this.activity = activity;
        this.displayPolicy = displayPolicy;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void resetDisplayMode() {
        PlayerActivity playerActivity = this.activity;
        this.handler.removeCallbacksAndMessages(null);
        android.view.WindowManager.LayoutParams attributes = playerActivity.getWindow().getAttributes();
        // Pending posts are removed first, so a queued rate task does not run after the reset; the
        // window is only changed when a mode is set, since 0 means no preference.
        if (attributes.preferredDisplayModeId != 0) {
            attributes.preferredDisplayModeId = 0;
            playerActivity.getWindow().setAttributes(attributes);
        }
    }

    @Override
    public final void onVideoFrameAboutToBeRendered(long timeUs, long systemNanos, Format format, MediaFormat mediaFormat) {
        Intrinsics.checkNotNullParameter(format, "format");
        if (this.detected) {
            return;
        }
        Ref.FloatRef rateRef = new Ref.FloatRef();
        rateRef.element = AppUtils.snapFrameRate(format.frameRate);
        // MediaFormat may store frame-rate as an int or a float; getInteger throws
        // ClassCastException on a float, which leads to the getFloat call.
        if (rateRef.element == 0.0f && mediaFormat != null && mediaFormat.containsKey("frame-rate")) {
            float rate;
            try {
                rate = AppUtils.snapFrameRate(mediaFormat.getInteger("frame-rate"));
            } catch (ClassCastException e) {
                rate = AppUtils.snapFrameRate(mediaFormat.getFloat("frame-rate"));
            }
            rateRef.element = rate;
        }
        // Without a declared rate, estimate it from the median interval between rendered frames.
        if (rateRef.element == 0.0f) {
            if (this.lastFrameTime != C.TIME_UNSET) {
                long interval = timeUs - this.lastFrameTime;
                // Gaps outside 1 to 200000 microseconds, such as zero or backward steps, are not
                // stored, but lastFrameTime still advances.
                if (1 <= interval && interval < 200001) {
                    long[] intervals = this.frameIntervals;
                    int index = this.sampleIndex;
                    this.sampleIndex = index + 1;
                    intervals[index] = interval;
                }
            }
            this.lastFrameTime = timeUs;
            if (this.sampleIndex < this.frameIntervals.length) {
                return;
            }
            long[] samples = this.frameIntervals;
            long median = 0;
            int length = samples.length;
            if (length > 0) {
                long[] sorted = Arrays.copyOf(samples, length);
                if (sorted.length > 1) {
                    Arrays.sort(sorted);
                }
                // This takes the upper median, index 15 of the 30 sorted samples; steady 40000
                // microsecond gaps give 1000000/40000 = 25 before snapping.
                median = sorted[length / 2];
            }
            rateRef.element = median > 0 ? AppUtils.snapFrameRate(1000000.0f / median) : 0.0f;
        }
        // A rate of 0 still ends detection, so nothing is posted and the video is not examined
        // again.
        this.detected = true;
        this.refreshRate = rateRef.element;
        if (rateRef.element > 0.0f) {
            this.handler.post(new DispatchTask(6, this, rateRef));
        }
    }
}
