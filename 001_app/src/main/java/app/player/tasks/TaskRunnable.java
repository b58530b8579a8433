/*
 * Runs one of several deferred UI or startup actions, picked by an integer code and applied to a
 * payload whose type depends on that code. The codes cover starting an activity loader, advancing
 * an image carousel, clearing a backdrop animation, focusing views, and playing a splash exit
 * animation. The splash branch chains into another instance with code 27, which runs the installer
 * config only after the content animation ends.
 */
package app.player.tasks;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;
import app.startup.InstallerConfig;
import app.ui2.ActivityLoader;
import app.ui2.AmbientScreen;
import app.ui2.BackdropController;
import app.ui2.ImageCaption;
import bzh.fluxtv.player.FluxApp;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SeriesDetailActivity;
import bzh.fluxtv.player.SplashActivity;
import bzh.fluxtv.player.SplashFxView;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Runs one of several small deferred tasks on its payload, chosen by {@code taskType}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Codes 22 to 27 select a branch; any other value falls to the default branch, which treats
     * the payload as a TextView.
     */
    public final int taskType;
    /**
     * Cast to the type its branch expects; a mismatched code and payload pair throws
     * ClassCastException in run.
     */
    public final Object payload;

    public TaskRunnable(int taskType, Object payload) {
        this.taskType = taskType;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 22 -> {
                FluxApp fluxApp = (FluxApp) payload;
                // The loader coroutine starts only while the generation counter is zero or
                // negative.
                if (FluxApp.generation <= 0) {
                    BuildersKt.launch(fluxApp.appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityLoader(fluxApp, null, 0));
                }
            }
            case 23 -> {
                AmbientScreen ambientScreen = (AmbientScreen) payload;
                // With no view or fewer than two items, nothing is re-posted, so the rotation
                // stops.
                if (ambientScreen.view != null && ambientScreen.items.size() >= 2) {
                    // Wraps around, for example index 2 with 3 items gives (2 + 1) % 3 = 0.
                    int nextIndex = (ambientScreen.index + 1) % ambientScreen.items.size();
                    ambientScreen.index = nextIndex;
                    ambientScreen.showImage((ImageCaption) ambientScreen.items.get(nextIndex));
                    // Re-posting refreshTask keeps the carousel advancing every 12 seconds.
                    ambientScreen.handler.postDelayed(ambientScreen.refreshTask, 12000L);
                }
            }
            case 24 -> {
                View artView = ((BackdropController) payload).artView;
                // The Ken Burns animator is cancelled only once the view is fully transparent.
                if (artView.getAlpha() == 0.0f) {
                    Object tag = artView.getTag(R.id.tag_kenburns);
                    Animator animator = tag instanceof Animator ? (Animator) tag : null;
                    if (animator != null) {
                        animator.cancel();
                    }
                    // Clearing the tag stops a later lookup from finding the cancelled animator.
                    artView.setTag(R.id.tag_kenburns, null);
                }
            }
            case 25 -> {
                View playButton = ((SeriesDetailActivity) payload).playButton;
                if (playButton == null) {
                    // This throws, so requestFocus never runs on a null button.
                    Intrinsics.throwUninitializedPropertyAccessException("btnPlay");
                    throw null;
                }
                playButton.requestFocus();
            }
            case 26 -> {
                Activity splashActivity = (SplashActivity) payload;
                // Skips the exit animation when the activity is already finishing.
                if (!splashActivity.isFinishing()) {
                    InstallerConfig installerConfig = new InstallerConfig(11, splashActivity);
                    SplashFxView fx = splashActivity.findViewById(R.id.splashFx);
                    View content = splashActivity.findViewById(R.id.splashContent);
                    View bar = splashActivity.findViewById(R.id.splashBar);
                    // Cancels any running bar animation so the 220 ms fill starts cleanly.
                    bar.animate().cancel();
                    bar.animate().scaleX(1.0f).setStartDelay(0L).setDuration(220L).start();
                    fx.targetSpeed = 14.0f;
                    fx.fadeAlpha = 0.35f;
                    // Zoom and fade start after 160 ms and end at 580 ms; only then does the end
                    // action run code 27.
                    content.animate()
                            .scaleX(1.35f)
                            .scaleY(1.35f)
                            .alpha(0.0f)
                            .setStartDelay(160L)
                            .setDuration(420L)
                            .setInterpolator(new AccelerateInterpolator(1.4f))
                            .withEndAction(new TaskRunnable(27, installerConfig))
                            .start();
                }
            }
            case 27 -> {
                InstallerConfig installerConfig = (InstallerConfig) payload;
                installerConfig.execute();
            }
            default -> {
                TextView textView = (TextView) payload;
                textView.requestFocus();
            }
        }
    }
}
