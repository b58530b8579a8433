package app.player.tasks;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.media.session.b_2;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;
import androidx.media3.ui.PlayerView;
import app.analytics.AnalyticsCollector;
import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsRunnable;
import app.audio.AudioFormat;
import app.audio.ProgressState;
import app.audio.Releaser;
import app.bandwidth.BandwidthEstimator;
import app.bandwidth.BandwidthTracker;
import app.bandwidth.SlidingPercentile;
import app.checks.Assertions;
import util.AudioSessionTracker;
import util.HandlerMessage;
import util.HandlerWrapper;
import util.Log2;
import util.NetworkStateSampler;
import util.PlaybackThread;
import util.SessionIdUpdate;
import app.controls.SelectionController;
import app.controls.Updater;
import app.coroutines.CoroutineLauncher;
import app.engine.ExoPlayer2;
import app.engine.ExoPlayerImpl;
import app.engine.ListenerEntry;
import app.engine.MessageSender;
import app.engine.PlayerMessageException;
import app.events.Dispatcher;
import app.events.EventListener;
import app.events.ScheduledEvent;
import app.playback.FeatureGate;
import app.queue.ViewRefresher;
import app.render.FrameCounter;
import app.render.RenderLoop;
import app.render.VsyncFrameCallback;
import app.startup.InstallerConfig;
import app.surface.SurfaceState;
import app.timing.TimeoutCounter;
import app.ui2.ActivityLoader;
import app.ui2.AmbientScreen;
import app.ui2.BackdropController;
import app.ui2.ImageCaption;
import bzh.fluxtv.player.FluxApp;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SeriesDetailActivity;
import bzh.fluxtv.player.SplashActivity;
import bzh.fluxtv.player.SplashFxView;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs one of several small deferred tasks on its payload, chosen by {@code taskType}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Picks the branch in run(). payload must be the type that branch casts to, or run() throws
     * ClassCastException.
     */
    public final int taskType;
    public final Object payload;

    public TaskRunnable(int taskType, Object payload) {
        this.taskType = taskType;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0 -> {
                ReceiverRegistration action = (ReceiverRegistration) payload;
                ((Context) action.context).unregisterReceiver((NoisyReceiver) action.receiver);
            }
            case 1 -> {
                NoisyReceiver action = (NoisyReceiver) payload;
                // Ignores the event if the receiver was unregistered after this task was posted.
                if (action.owner.registered) {
                    action.listener.player.applyState(3, false);
                }
            }
            case 2 -> ((RenderLoop) payload).ticker.tick();
            case 3 -> {
                FrameCounter frameCounter = (FrameCounter) payload;
                frameCounter.count--;
            }
            case 4 -> {
                VsyncFrameCallback callback = (VsyncFrameCallback) payload;
                callback.choreographer.postVsyncCallback(callback);
            }
            case 5 -> {
                SurfaceState surfaceState = (SurfaceState) payload;
                Surface surface = surfaceState.surface;
                // Players drop the surface before it is released, so none is left holding a
                // released surface.
                if (surface != null) {
                    for (ListenerEntry entry : (CopyOnWriteArrayList<ListenerEntry>) surfaceState.listeners) {
                        entry.player.setVideoSurface(null);
                    }
                }

                SurfaceTexture surfaceTexture = surfaceState.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // Clearing both fields makes a second run a no-op.
                surfaceState.surfaceTexture = null;
                surfaceState.surface = null;
            }
            case 6 -> {
                NetworkStateSampler networkStateSampler = (NetworkStateSampler) payload;
                BandwidthTracker bandwidthTracker = networkStateSampler.trackerRef.get();
                if (bandwidthTracker != null) {
                    int networkType = networkStateSampler.connectivity.networkType();
                    BandwidthEstimator estimator = bandwidthTracker.estimator;
                    synchronized (estimator) {
                        int currentType = estimator.networkType;
                        // Re-seeds only when no type is stored yet or a reset is pending, and only
                        // if the type changed or the country is still unknown.
                        if ((currentType == 0 || estimator.resetPending) && (currentType != networkType || estimator.countryCode == null)) {
                            estimator.networkType = networkType;
                            // For types 0, 1 and 8 only the stored type changes; the estimate and
                            // its samples are left as they are.
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                if (estimator.countryCode == null) {
                                    Context context = estimator.context;
                                    String country;
                                    TelephonyManager telephonyManager;
                                    String networkCountryIso;
                                    // Prefer the network's country, fall back to the device locale.
                                    if (context != null
                                            && (telephonyManager = (TelephonyManager) context.getSystemService("phone")) != null
                                            && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                        country = b_2.V(networkCountryIso);
                                    } else {
                                        country = b_2.V(Locale.getDefault().getCountry());
                                    }
                                    estimator.countryCode = country;
                                }
                                estimator.initialBitrate = estimator.initialEstimate(networkType);
                                long now = SystemClock.elapsedRealtime();
                                int elapsedMs = 0;
                                // Before the first sample, lastUpdateMs has no meaningful start,
                                // so the elapsed time is sent as 0.
                                if (estimator.sampleCount > 0) {
                                    elapsedMs = (int) (now - estimator.lastUpdateMs);
                                }
                                estimator.recordSample(elapsedMs, estimator.bytesAccumulated, estimator.initialBitrate);
                                estimator.lastUpdateMs = now;
                                estimator.bytesAccumulated = 0;
                                estimator.sampleBytes = 0;
                                estimator.sampleDuration = 0;
                                // Emptying the percentile window makes later estimates start from
                                // the new initial bitrate with no weight left from the old
                                // network.
                                SlidingPercentile slidingPercentile = estimator.percentile;
                                slidingPercentile.samples.clear();
                                slidingPercentile.currentIndex = -1;
                                slidingPercentile.sumWeight = 0;
                                slidingPercentile.count = 0;
                            }
                        }
                    }
                }
            }
            case 7 -> {
                ExoPlayerImpl impl = (ExoPlayerImpl) payload;
                AudioSessionTracker audioSessionTracker = impl.audioSessionTracker;
                int sessionId = AudioServices.getAudioManager(impl.context).generateAudioSessionId();
                // A result of -1 is stored and sent as 0.
                if (sessionId == -1) {
                    sessionId = 0;
                }
                final Object value;
                // The id is read from the copy that belongs to the calling thread; any thread
                // other than the two handlers' threads fails the check.
                Looper looper = Looper.myLooper();
                Looper looper2 = ((HandlerWrapper) audioSessionTracker.primaryHandler).handler.getLooper();
                if (looper == looper2) {
                    value = audioSessionTracker.currentId;
                } else {
                    Looper looper4 = ((HandlerWrapper) audioSessionTracker.secondaryHandler).handler.getLooper();
                    Assertions.check(looper == looper4);
                    value = audioSessionTracker.pendingId;
                }

                if (((Integer) value).intValue() != sessionId) {
                    Integer newValue = sessionId;
                    // pendingId is set here at once, so a later read on this thread sees the new
                    // id before the posted update runs.
                    audioSessionTracker.pendingId = newValue;
                    SessionIdUpdate update = new SessionIdUpdate(audioSessionTracker, newValue, 0);
                    HandlerWrapper primaryHandler = (HandlerWrapper) audioSessionTracker.primaryHandler;
                    // Nothing is posted to a handler whose thread has already ended.
                    if (primaryHandler.handler.getLooper().getThread().isAlive()) {
                        primaryHandler.post(update);
                    }
                    HandlerWrapper wrapper = impl.internalPlayer.handler;
                    HandlerMessage message = wrapper.obtainMessage(40, sessionId, 0);
                    Message actualMessage = message.message;
                    wrapper.handler.sendMessageAtFrontOfQueue(actualMessage);
                    message.sendToTarget();
                }
            }
            case 8 -> {
                ExoPlayer2 exoPlayer2 = (ExoPlayer2) payload;
                AnalyticsCollector analyticsCollector = exoPlayer2.analyticsCollector;
                analyticsCollector.sendEvent(analyticsCollector.generateEventTime(), 1034, new AnalyticsEvent(4));
            }
            case 9 -> {
                MessageSender action = (MessageSender) payload;
                try {
                    // An empty synchronized block still takes and drops the sender's monitor, so
                    // this waits for any thread holding it and sees that thread's writes before
                    // delivery.
                    synchronized (action) {
                    }
                    try {
                        action.target.handleMessage(action.what, action.arg);
                    } finally {
                        action.markDelivered(true);
                    }
                } catch (PlayerMessageException e) {
                    // The checked exception is logged and then rethrown unchecked, so it still
                    // reaches the thread running this task.
                    Log2.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            }
            case 10 -> {
                AnalyticsCollector analyticsCollector = (AnalyticsCollector) payload;
                // The event is sent before listeners are released, so they still receive it.
                analyticsCollector.sendEvent(analyticsCollector.generateEventTime(), 1028, new AnalyticsEvent(12));
                analyticsCollector.listeners.release();
            }
            case 11 -> ((Releaser) payload).release();
            case 12 -> {
                PlaybackThread playbackThread = (PlaybackThread) payload;
                // Sends only when called on the playback thread itself.
                if (Thread.currentThread() == playbackThread.thread) {
                    playbackThread.sendMessage(-1, new AnalyticsRunnable(20));
                }
            }
            case 13 -> {
                AudioFormat audioFormat = (AudioFormat) payload;
                // 300000 ms is 5 minutes. idleMs is reset after flagging, so the next flag needs
                // another 5 idle minutes.
                if (audioFormat.idleMs >= 300000L) {
                    ((ProgressState) audioFormat.progress.state).stuck = true;
                    audioFormat.idleMs = 0L;
                }
            }
            case 14 -> {
                ScheduledEvent scheduledEvent = (ScheduledEvent) payload;
                // Runs at most once: the event is marked cancelled after dispatch, and a null
                // listener still removes the event from the dispatcher.
                if (!scheduledEvent.cancelled) {
                    EventListener eventListener = scheduledEvent.listener;
                    if (eventListener != null) {
                        eventListener.onEvent(scheduledEvent.eventData);
                    }
                    Dispatcher dispatcher = scheduledEvent.dispatcher;
                    dispatcher.scheduled.remove(scheduledEvent);
                    scheduledEvent.cancelled = true;
                }
            }
            case 15 -> {
                Dispatcher dispatcher = (Dispatcher) payload;
                dispatcher.dispatch(null);
            }
            case 16 -> ((ViewRefresher) payload).refresh();
            case 17 -> {
                SelectionController controller = (SelectionController) payload;
                controller.setEnabled(false);
            }
            case 18 -> ((Updater) payload).flush();
            case 19 -> {
                PlayerView playerView = (PlayerView) payload;
                playerView.invalidate();
            }
            case 20 -> {
                TimeoutCounter timeoutCounter = (TimeoutCounter) payload;
                synchronized (timeoutCounter.lock) {
                    if (!timeoutCounter.cancelled) {
                        // The counter is decremented under the lock. Exactly 0 fires onTimeout
                        // once; going below 0 means an extra tick and records an error instead.
                        long remaining = timeoutCounter.remaining - 1;
                        timeoutCounter.remaining = remaining;
                        if (remaining <= 0) {
                            if (remaining < 0) {
                                IllegalStateException error = new IllegalStateException();
                                // Same lock as the outer block; Java monitors are reentrant, so
                                // this cannot deadlock.
                                synchronized (timeoutCounter.lock) {
                                    timeoutCounter.timeoutError = error;
                                }
                            } else {
                                timeoutCounter.onTimeout();
                            }
                        }
                    }
                }
            }
            case 21 -> {
                FeatureGate action = (FeatureGate) payload;
                // Sends only on API 32 or later, with the feature enabled and the receiver
                // registered.
                if (action.config.featureEnabled && Build.VERSION.SDK_INT >= 32) {
                    ReceiverRegistration registration = action.registration;
                    if (registration != null && registration.registered) {
                        ExoPlayer2 exoPlayer2 = (ExoPlayer2) action.player;
                        if (exoPlayer2 != null) {
                            exoPlayer2.messenger.createMessage(10, null).send();
                        }
                    }
                }
            }
            case 22 -> {
                FluxApp fluxApp = (FluxApp) payload;
                // Launches the loader only while generation is 0 or less.
                if (FluxApp.generation <= 0) {
                    CoroutineLauncher.launch(fluxApp.appScope, null, new ActivityLoader(fluxApp, null, 0), 3);
                }
            }
            case 23 -> {
                AmbientScreen ambientScreen = (AmbientScreen) payload;
                // Cycling needs a host and at least two items. Example: index 2 of 3 items wraps
                // to 0. The task then reposts itself every 12 s.
                if (ambientScreen.host != null && ambientScreen.items.size() >= 2) {
                    int nextIndex = (ambientScreen.index + 1) % ambientScreen.items.size();
                    ambientScreen.index = nextIndex;
                    ambientScreen.showImage((ImageCaption) ambientScreen.items.get(nextIndex));
                    ambientScreen.handler.postDelayed(ambientScreen.cycleTask, 12000L);
                }
            }
            case 24 -> {
                View artView = ((BackdropController) payload).artView;
                // Acts only once the art is fully transparent: the animator stored in the tag is
                // cancelled and the tag cleared, so the view no longer holds it.
                if (artView.getAlpha() == 0.0f) {
                    Object tag = artView.getTag(R.id.tag_kenburns);
                    Animator animator = tag instanceof Animator ? (Animator) tag : null;
                    if (animator != null) {
                        animator.cancel();
                    }
                    artView.setTag(R.id.tag_kenburns, null);
                }
            }
            case 25 -> {
                View playButton = ((SeriesDetailActivity) payload).playButton;
                if (playButton == null) {
                    // Kotlin lateinit check; this call always throws, so the throw after it is
                    // never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("btnPlay");
                    throw null;
                }
                playButton.requestFocus();
            }
            case 26 -> {
                Activity action = (SplashActivity) payload;
                // Does nothing if the activity is already finishing. When the content animation
                // ends (160 ms delay + 420 ms = 580 ms after start), task 27 runs the installer
                // config.
                if (!action.isFinishing()) {
                    InstallerConfig installerConfig = new InstallerConfig(11, action);
                    SplashFxView fx = action.findViewById(R.id.splashFx);
                    View content = action.findViewById(R.id.splashContent);
                    View bar = action.findViewById(R.id.splashBar);
                    bar.animate().cancel();
                    bar.animate().scaleX(1.0f).setStartDelay(0L).setDuration(220L).start();
                    fx.targetSpeed = 14.0f;
                    fx.fadeAlpha = 0.35f;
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
            // Any unmatched taskType treats the payload as a TextView.
            default -> {
                TextView textView = (TextView) payload;
                textView.requestFocus();
            }
        }
    }

    /**
     * Always uses taskType 8; i is not stored.
     */
    public TaskRunnable(ExoPlayer2 exoPlayer2, int i) {
        this.taskType = 8;
        this.payload = exoPlayer2;
    }

    /**
     * Always uses taskType 9; only the sender is kept as payload.
     */
    public TaskRunnable(ExoPlayer2 exoPlayer2, MessageSender messageSender) {
        this.taskType = 9;
        this.payload = messageSender;
    }
}
