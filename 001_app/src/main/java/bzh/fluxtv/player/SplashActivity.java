/*
 * Shows the splash animation and decides where to go next. Without a stored playlist it opens
 * setup at once and finishes; otherwise it launches the ActionContinuation coroutine with the
 * status view. navigateWhenReady is a static exit point that waits until the animation's minimum
 * end time, and the navigated flag turns every later call into a no-op.
 */
package bzh.fluxtv.player;

import app.player.tasks.TaskRunnable;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import app.ui2.ActionContinuation;
import app.ui2.AppSettings;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.ChannelRepository;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SplashActivity extends BaseActivity {

    public long minimumEndTime;
    public boolean navigated;

    public static final int DEFAULT_INDEX = 0;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView status = findViewById(R.id.splashStatus);
        long startTime = SystemClock.uptimeMillis();

        View splashRoot = findViewById(R.id.splashRoot);
        // animateSplash's result is added to uptimeMillis, so it is a length in milliseconds; the
        // sum is the earliest moment navigation may happen.
        minimumEndTime = startTime + AppUtils.animateSplash(splashRoot);
        // When settings are reset to defaults, the channel caches are cleared along with them.
        if (AppSettings.INSTANCE.resetToDefaults(this)) {
            ChannelRepository repository = ChannelRepository.INSTANCE;
            repository.clearCaches(this);
        }

        if (AppSettings.getPlaylist(this) == null) {
            // finish() takes the splash off the back stack, and return skips the coroutine launch.
            startActivity(AppUtils.nextScreenIntent(this, "setup"));
            finish();
            return;
        }

        ActionContinuation continuation = new ActionContinuation(this, status, null, 3);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, continuation);
    }

    // Runs once; waits out the rest of the splash animation before moving on.
    public static final void navigateWhenReady(SplashActivity activity) {
        if (activity.navigated) {
            return;
        }
        activity.navigated = true;
        // Example: with a minimum end of 3000 ms and now at 2200, it waits 800 ms; if now is
        // already 3500, the negative remainder is clamped to 0.
        long remainingTime = activity.minimumEndTime - SystemClock.uptimeMillis();
        long delay = remainingTime < 0L ? 0L : remainingTime;

        View decorView = activity.getWindow().getDecorView();
        // Posting on the decor view runs the TaskRunnable on the UI thread once the delay has
        // passed.
        decorView.postDelayed(new TaskRunnable(26, activity), delay);
    }
}
