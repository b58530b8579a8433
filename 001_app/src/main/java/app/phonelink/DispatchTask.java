/*
 * Carries out one of a set of deferred UI and networking actions, picked by an integer kind and
 * run later, for example after being posted to a thread or view. The constructor only stores kind,
 * target and argument, and run() casts the two objects to the types its branch expects and acts on
 * them. Branches cover switching the display refresh mode, starting or dropping a muted channel
 * preview, updating download progress in three screens, finishing view animations, and serving one
 * request on the phone-link socket. The state they touch lives in the target objects, such as the
 * preview's player fields, the setup session's lock-guarded flags and the connection's closed
 * flag.
 */
package app.phonelink;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.ts.AdtsExtractor;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.MainActivity;
import bzh.fluxtv.player.MovieDetailActivity;
import bzh.fluxtv.player.PhoneSetupActivity;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SeriesDetailActivity;

import app.AppState;
import app.ui2.AppModules;
import app.ui2.AppSettings;
import app.ui2.AppUtils;
import app.ui2.BackdropController;
import app.ui2.BaseActivity;
import app.ui2.ChannelAdapter;
import app.ui2.ChannelRepository;
import app.ui2.ConnectionState;
import app.ui2.DisplayMode;
import app.ui2.DownloadProgress;
import app.ui2.GroupListAdapter;
import app.ui2.MainTab;
import app.ui2.ModeMatchFilter;
import app.ui2.PhoneConnection;
import app.ui2.PhoneSetupCallback;
import app.ui2.PlaybackState;
import app.ui2.PlayerErrorListener;
import app.ui2.RefreshRateSwitcher;
import app.ui2.SessionError;
import app.ui2.SetupServer;
import app.ui2.StatusKind;
import app.ui2.StreamConfig;
import app.ui2.UrlUtils;
import app.ui2.ViewTask;

import app.player.ActionCallback;

import preview.PreviewPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.comparisons.ComparisonsKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;

import okhttp3.OkHttpClient;

/**
 * Runnable that performs one of several deferred actions, selected by {@code kind}.
 */
public final class DispatchTask implements Runnable {
    /**
     * kind picks the branch in run(), and any value without its own case does nothing. The
     * expected types of target and argument differ per kind, and a wrong type throws
     * ClassCastException when the task runs.
     */
    public final int kind;
    /**
     * The object a branch acts on; its runtime type must match what the branch for kind casts it
     * to.
     */
    public final Object target;
    /**
     * Second input for the branch, such as a Channel, a socket, a DownloadProgress or a companion
     * view, cast in run() like target.
     */
    public final Object argument;

    /**
     * Stores the three values with no checks, so a mismatched kind and type only fails inside
     * run().
     */
    public DispatchTask(final int kind, final Object target, final Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    // Shows the setup hint while the phone link is still waiting for a connection.
    private final void showHintIfWaiting() {
        // Kind 15 expects a PhoneConnection as target and a PhoneSetupActivity as argument.
        final PhoneConnection connection = (PhoneConnection)this.target;
        final PhoneSetupActivity phoneSetupActivity = (PhoneSetupActivity)this.argument;
        // Identity check: a task queued for a connection that is no longer the activity's current
        // session does nothing.
        if (connection == phoneSetupActivity.session) {
            final SetupServer session = connection.owner;
            boolean consumed;
            // The consumed flag and the state below are read in two separate holds of the same
            // session lock, each only as long as one read.
            synchronized (session.lock) {
                consumed = session.consumed;
            }
            if (!consumed) {
                final SetupServer owner = connection.owner;
                ConnectionState state;
                synchronized (owner.lock) {
                    state = owner.state;
                }
                // Any state other than WAITING leaves the hint as it is; this method never hides
                // it.
                if (state == ConnectionState.WAITING) {
                    final View hint = phoneSetupActivity.hintText;
                    // A hint view not yet set throws UninitializedPropertyAccessException naming
                    // "hint" instead of returning quietly.
                    if (hint == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("hint");
                        throw null;
                    }
                    hint.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
    }

    @Override
    public final void run() {
        // Shared locals: index serves as the -1 percent in kind 12, targetMode is set only by kind
        // 6 and result only by kind 14.
        int index = -1;
        DisplayMode targetMode = null;
        Object result = null;
        switch (this.kind) {
            case 6: {
                // Switch to the supported display mode that best matches the requested refresh rate.
                final RefreshRateSwitcher refreshRateSwitcher = (RefreshRateSwitcher)this.target;
                // The rate is read from a FloatRef, so the value seen is whatever the ref holds
                // when the task runs, not when it was queued.
                final float requestedRate = ((Ref.FloatRef)this.argument).element;
                final Activity activity = refreshRateSwitcher.activity;
                // A finishing activity gets no mode change, because its window is going away.
                if (activity.isFinishing()) {
                    return;
                }
                Display display;
                // From API 30 the activity's own display is used; older versions fall back to the
                // window manager's default display.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    display = activity.getDisplay();
                }
                else {
                    display = activity.getWindowManager().getDefaultDisplay();
                }
                // No display or no current mode means nothing to compare against, so the task ends
                // with no change.
                if (display == null) {
                    return;
                }
                final Display.Mode currentMode = display.getMode();
                if (currentMode == null) {
                    return;
                }
                final Display.Mode[] supportedModes = display.getSupportedModes();
                Intrinsics.checkNotNullExpressionValue(supportedModes, "getSupportedModes(...)");
                final int length = supportedModes.length;
                // Each platform mode is copied into a DisplayMode holding rate, id, width and
                // height, in the same order as the platform array.
                final ArrayList modes = new ArrayList<>(length);
                for (final Display.Mode supportedMode : supportedModes) {
                    final int modeId = supportedMode.getModeId();
                    final int physicalWidth = supportedMode.getPhysicalWidth();
                    final int physicalHeight = supportedMode.getPhysicalHeight();
                    final float refreshRate = supportedMode.getRefreshRate();
                    modes.add(new DisplayMode(refreshRate, modeId, physicalWidth, physicalHeight));
                }
                final int currentModeId = currentMode.getModeId();
                final int currentWidth = currentMode.getPhysicalWidth();
                final int currentHeight = currentMode.getPhysicalHeight();
                final float currentRate = currentMode.getRefreshRate();
                final DisplayMode currentDisplayMode = new DisplayMode(currentRate, currentModeId, currentWidth, currentHeight);
                // A rate of zero or below skips matching, leaves targetMode null and ends at the
                // check below; a NaN rate passes this test and goes on to matching.
                if (!(requestedRate <= 0.0F)) {
                    final Sequence sequence = CollectionsKt.asSequence(modes);
                    // ActionCallback of kind 3 filters the modes against the current mode; the
                    // sequences are lazy, so no filtering runs until the iterator below pulls
                    // items.
                    final ActionCallback actionCallback = new ActionCallback(3, currentDisplayMode);
                    final Sequence sameSize = SequencesKt.filter(sequence, actionCallback);
                    // ModeMatchFilter maps each remaining mode to a StreamConfig for the requested
                    // rate, or to null, and filterNotNull drops the nulls.
                    final ModeMatchFilter modeMatchFilter = new ModeMatchFilter(requestedRate);
                    final Sequence matches = SequencesKt.map(sameSize, modeMatchFilter);
                    final Sequence candidates = SequencesKt.filterNotNull(matches);
                    // Lowest multiple first, then the smallest rate error, then the lowest mode id.
                    final Function1[] selectors = { (Function1<StreamConfig, Integer>) c -> c.level,
                            (Function1<StreamConfig, Float>) c -> c.scale, (Function1<StreamConfig, Integer>) c -> c.mode.id };
                    // A minimum search by hand: the first candidate is the start, and a later one
                    // replaces it only when it compares strictly lower.
                    final Iterator iterator = candidates.iterator();
                    Object best;
                    if (!iterator.hasNext()) {
                        best = null;
                    }
                    else {
                        best = iterator.next();
                        while (iterator.hasNext()) {
                            final Object next = iterator.next();
                            int comparison = 0;
                            // Keys are compared in order and the first unequal one decides; for
                            // example, two configs with equal level and scales 0.05 for best and
                            // 0.02 for next give a positive result, so next becomes best.
                            for (final Function1 selector : selectors) {
                                comparison = ComparisonsKt.compareValues((Comparable)selector.invoke(best), (Comparable)selector.invoke(next));
                                if (comparison != 0) {
                                    break;
                                }
                            }
                            // When all three keys tie, the comparison stays 0 and the earlier
                            // candidate is kept.
                            if (comparison > 0) {
                                best = next;
                            }
                        }
                    }
                    // No candidates give a null best, which leaves targetMode null and ends the
                    // task at the next check.
                    final StreamConfig bestConfig = (StreamConfig)best;
                    if (bestConfig != null) {
                        targetMode = bestConfig.mode;
                    }
                }
                if (targetMode == null) {
                    return;
                }
                final int targetModeId = targetMode.id;
                final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                // The display is already in the chosen mode, so the window preference is only
                // rewritten if it is set (non-zero) and names a different mode; otherwise nothing
                // is written and the policy callback is not told.
                if (targetModeId == currentMode.getModeId()) {
                    final int preferredDisplayModeId = attributes.preferredDisplayModeId;
                    if (preferredDisplayModeId != 0 && preferredDisplayModeId != targetModeId) {
                        attributes.preferredDisplayModeId = targetModeId;
                        activity.getWindow().setAttributes(attributes);
                    }
                    return;
                }
                // Setting preferredDisplayModeId on the window attributes asks the system to
                // switch to that mode while this window is shown.
                attributes.preferredDisplayModeId = targetModeId;
                activity.getWindow().setAttributes(attributes);
                // The policy callback gets both the requested rate and the chosen mode's rate,
                // which may differ when only a multiple or near match was found.
                refreshRateSwitcher.displayPolicy.invoke(requestedRate, targetMode.hz);
                return;
            }
            case 7: {
                // Start the channel preview, creating the preview player on first use.
                final BackdropController backdropController = (BackdropController)this.target;
                final Channel channel = (Channel)this.argument;
                // The preview starts only if this channel is still the pending one; clearing the
                // key means a second task for the same channel finds no match and does nothing.
                if (Intrinsics.areEqual(backdropController.pendingKey, channel.getId())) {
                    backdropController.pendingKey = null;
                    backdropController.playerView.setVisibility(View.VISIBLE);
                    final PreviewPlayer preview = backdropController.preview;
                    preview.getClass();
                    // If this channel is already loaded in a live player, nothing is reloaded and
                    // the playing preview carries on.
                    if (!Intrinsics.areEqual(preview.channelId, channel.getId()) || preview.player == null) {
                        String userAgent = channel.getUserAgent();
                        // Without a per-channel user agent, the one from app settings is used.
                        if (userAgent == null) {
                            userAgent = AppSettings.getUserAgent(preview.activity);
                        }
                        // The user agent is fixed into the HTTP data source factory when the
                        // player is built, so a different agent means releasing the current
                        // player.
                        if (preview.player != null && !Intrinsics.areEqual(preview.userAgent, userAgent)) {
                            preview.release();
                        }
                        ExoPlayer player = preview.player;
                        if (player == null) {
                            final LauncherActivity launcherActivity = preview.activity;
                            // The OkHttp client comes from AppModules and backs the HTTP data
                            // source, which DefaultDataSource wraps to also read local and content
                            // URIs.
                            final OkHttpClient httpClient = AppModules.getModules();
                            final OkHttpDataSource.Factory httpFactory = new OkHttpDataSource.Factory(httpClient);
                            httpFactory.setUserAgent(userAgent);
                            final DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(launcherActivity, httpFactory);
                            final DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                            // Constant bitrate seeking lets ADTS audio streams without a seek
                            // index still be positioned by an estimated byte offset.
                            extractorsFactory.setAdtsExtractorFlags(AdtsExtractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING);
                            final Context applicationContext = preview.activity.getApplicationContext();
                            final Context rendererContext = preview.activity.getApplicationContext();
                            final DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(rendererContext);
                            // Decoder fallback lets the player try another decoder when the first
                            // one fails to initialize.
                            renderersFactory.setEnableDecoderFallback(true);
                            final ExoPlayer.Builder builder = new ExoPlayer.Builder(applicationContext, renderersFactory);
                            final DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory);
                            builder.setMediaSourceFactory(mediaSourceFactory);
                            // A short buffer for the preview: 800 and 1500 ms to start and restart
                            // playback, which must sit below the 4000 ms minimum, itself below the
                            // 12000 ms maximum.
                            final DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                                    .setBufferDurationsMs(4000, 12000, 800, 1500).build();
                            builder.setLoadControl(loadControl);
                            player = builder.build();
                            // The preview is muted and its audio and text tracks are disabled
                            // below, so only video is selected and loaded.
                            player.setVolume(0.0F);
                            final TrackSelectionParameters parameters = player.getTrackSelectionParameters();
                            parameters.getClass();
                            final TrackSelectionParameters.Builder parametersBuilder = parameters.buildUpon();
                            parametersBuilder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true);
                            parametersBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
                            // Video selection is capped at SD size to keep the preview light.
                            parametersBuilder.setMaxVideoSizeSd();
                            player.setTrackSelectionParameters(parametersBuilder.build());
                            // The listener holds this preview and this player; kind 10 takes the
                            // same pair and acts only if that player is still the current one.
                            final PlayerErrorListener errorListener = new PlayerErrorListener(preview, player);
                            player.addListener(errorListener);
                            preview.playerView.setPlayer(player);
                            // Player and user agent are stored together so the agent check above
                            // can compare against the agent this player was built with.
                            preview.player = player;
                            preview.userAgent = userAgent;
                            final AppState appState = AppState.INSTANCE;
                            // A static flag recording that a preview player has been built at
                            // least once.
                            AppState.previewPlayerCreated = true;
                        }
                        // Setting channelId before loading makes a repeat task for the same
                        // channel hit the early skip above.
                        preview.channelId = channel.getId();
                        final List rules = UrlUtils.vodExtensions;
                        final String url = channel.getUrl();
                        // A null channel URL throws NullPointerException here, before any
                        // matching.
                        Intrinsics.checkNotNullParameter(url, "url");
                        final Regex liveUrlPattern = UrlUtils.liveUrlRegex;
                        liveUrlPattern.getClass();
                        // containsMatchIn matches a partial hit anywhere in the URL, not the full
                        // string.
                        final boolean isLiveUrl = liveUrlPattern.containsMatchIn(url);
                        String playUrl = channel.getUrl();
                        // Only live stream URLs are rewritten, and the override extension wins
                        // over the account's live extension when it is set. Other URLs play
                        // unchanged.
                        if (isLiveUrl) {
                            String liveExtension = UrlUtils.workingLiveExt;
                            if (liveExtension == null) {
                                liveExtension = AppSettings.getXtreamLiveExt(preview.activity);
                            }
                            playUrl = UrlUtils.rewriteLiveExtension(playUrl, liveExtension);
                        }
                        // Setting the item, preparing and setting play-when-ready start loading at
                        // once, and the state callback is told LOADING straight away.
                        player.setMediaItem(MediaItem.fromUri(playUrl));
                        player.prepare();
                        player.setPlayWhenReady(true);
                        preview.state.invoke(PlaybackState.LOADING);
                    }
                }
                return;
            }
            case 8: {
                final ViewGroup viewGroup = (ViewGroup)this.target;
                final View view = (View)this.argument;
                final boolean started = LauncherActivity.splashShown;
                // Kind 8 removes the argument view from the target group.
                viewGroup.removeView(view);
                return;
            }
            case 9: {
                final LauncherActivity launcherActivity = (LauncherActivity)this.target;
                final NetworkCapabilities networkCapabilities = (NetworkCapabilities)this.argument;
                final boolean started = LauncherActivity.splashShown;
                // Kind 9 passes the network capabilities to the launcher to refresh its network
                // icon.
                launcherActivity.updateNetworkIcon(networkCapabilities);
                return;
            }
            case 10: {
                final PreviewPlayer preview = (PreviewPlayer)this.target;
                final ExoPlayer player = (ExoPlayer)this.argument;
                // A player from an earlier channel that has since been replaced fails this check,
                // so its error does not tear down the current preview.
                if (preview.player == player) {
                    preview.release();
                    // Release comes before reporting ERROR, so observers see the error once the
                    // player is gone.
                    preview.state.invoke(PlaybackState.ERROR);
                }
                return;
            }
            case 11: {
                final MainActivity mainActivity = (MainActivity)this.target;
                final DownloadProgress progress = (DownloadProgress)this.argument;
                // An adapter not yet set throws UninitializedPropertyAccessException instead of
                // dropping the update.
                final ChannelAdapter channelAdapter = mainActivity.channelAdapter;
                if (channelAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channelAdapter");
                    throw null;
                }
                // The row is located by the progress id, and it is updated on every progress
                // event, not just the final one.
                channelAdapter.updateDownload(progress.id, progress);
                if (progress.done) {
                    final String string = mainActivity.getString(R.string.dl_complete);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(mainActivity, string, StatusKind.SUCCESS, 4);
                    final MainTab currentTab = mainActivity.currentTab;
                    // Only the FILMS and ACCUEIL tabs rebuild their groups from the repository
                    // after a finished download; other tabs keep their lists.
                    if (currentTab == MainTab.FILMS || currentTab == MainTab.ACCUEIL) {
                        final GroupListAdapter groupAdapter = mainActivity.groupAdapter;
                        if (groupAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("groupAdapter");
                            throw null;
                        }
                        final ChannelRepository repository = ChannelRepository.INSTANCE;
                        groupAdapter.setItems(repository.getGroupsForTab(mainActivity, currentTab));
                    }
                    // The downloads list is refreshed only when the download is done, not on
                    // failure or pause.
                    mainActivity.refreshDownloads();
                }
                return;
            }
            case 12: {
                final MovieDetailActivity movieDetailActivity = (MovieDetailActivity)this.target;
                final DownloadProgress progress = (DownloadProgress)this.argument;
                final int openCount = MovieDetailActivity.defaultFlags;
                // While a download is active the percent is shown; done, failed or held all set it
                // to -1 from index, so a finished download also stores -1.
                movieDetailActivity.downloadPercent = !progress.done && !progress.failed && !progress.held
                        ? progress.percent() : index;
                if (progress.done) {
                    final String string = movieDetailActivity.getString(R.string.movie_downloaded);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(movieDetailActivity, string, StatusKind.SUCCESS, 4);
                }
                // Buttons are refreshed on every event, so they follow the new percent and state.
                movieDetailActivity.refreshButtons();
                return;
            }
            case 13: {
                final View view = (View)this.target;
                final BaseActivity activity = (BaseActivity)this.argument;
                // Fades the view to transparent and moves it up by 10 dp, converted for this
                // activity's density, over 220 ms, then runs ViewTask kind 1 on the view once the
                // animation ends.
                view.animate().alpha(0.0F).translationY(-(float)AppUtils.dp(activity, 10)).setDuration(220L)
                        .withEndAction(new ViewTask(view, 1)).start();
                return;
            }
            case 14: {
                final PhoneConnection phoneConnection = (PhoneConnection)this.target;
                // Kind 14 expects the connection as target and an accepted client socket as
                // argument.
                final Socket socket = (Socket)this.argument;
                Intrinsics.checkNotNull(socket);
                // Serve one request on the socket, which is closed afterwards; failures are ignored.
                try {
                    try {
                        boolean stopped;
                        synchronized (phoneConnection.lock) {
                            // A connection already closed skips handling, but the socket is still
                            // closed below.
                            stopped = phoneConnection.closed;
                        }
                        if (!stopped) {
                            // A 4000 ms read timeout stops a silent client from blocking this
                            // task; the timeout exception is caught below and leaves result null.
                            socket.setSoTimeout(4000);
                            final SetupServer session = phoneConnection.owner;
                            final InputStream inputStream = socket.getInputStream();
                            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
                            final OutputStream outputStream = socket.getOutputStream();
                            Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream(...)");
                            // The session reads the request and writes the reply on the socket's
                            // streams; its return value is what gets passed to the client
                            // callback.
                            result = session.handle(inputStream, outputStream);
                        }
                    }
                    catch (Throwable t) {
                        // closeFinally closes the socket, adds any close failure to the first
                        // error as suppressed, and the error is then thrown again.
                        CloseableKt.closeFinally(socket, t);
                        throw t;
                    }
                    socket.close();
                }
                catch (Exception ignored) {
                }
                try {
                    if (result != null) {
                        boolean stopped;
                        synchronized (phoneConnection.lock) {
                            stopped = phoneConnection.closed;
                        }
                        // Closed is checked again because the connection may have been closed
                        // while the request was being handled.
                        if (!stopped) {
                            final PhoneSetupCallback resultListener = phoneConnection.currentClient;
                            if (resultListener != null) {
                                resultListener.invoke(result);
                            }
                        }
                    }
                    // The attempt limit is checked after every request, whether or not it returned
                    // a result.
                    final SetupServer session = phoneConnection.owner;
                    boolean tooManyAttempts;
                    synchronized (session.lock) {
                        // The count is read under the session lock. The error is raised once, by the
                        // request that finds the count at 30 or more and closes the connection.
                        tooManyAttempts = session.attempts >= 30;
                    }
                    if (tooManyAttempts) {
                        final SessionError tooManyAttemptsError = SessionError.TOO_MANY_ATTEMPTS;
                        // The error callback runs only when close() reports true.
                        if (phoneConnection.close()) {
                            final PhoneSetupCallback errorListener = phoneConnection.listener;
                            if (errorListener != null) {
                                errorListener.invoke(tooManyAttemptsError);
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    // Any exception while passing on the result or closing is logged as a warning
                    // and dropped.
                    Log.w("PhoneLinkServer", "T\u00e9l\u00e9phone : envoi non transmis", ex);
                }
                return;
            }
            case 15:
                showHintIfWaiting();
                return;
            case 16: {
                final View view = (View)this.target;
                final PlayerActivity playerActivity = (PlayerActivity)this.argument;
                final int launchCount = PlayerActivity.mode;
                // The view is hidden and its alpha reset to 1, so the next time it is shown it
                // starts opaque.
                view.setVisibility(View.GONE);
                view.setAlpha(1.0f);
                final LinearLayout banner = playerActivity.banner;
                // An unset banner throws even when the hidden view is some other view.
                if (banner == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("banner");
                    throw null;
                }
                // The banner flag is cleared only when the hidden view is the banner itself.
                if (view == banner) {
                    playerActivity.bannerVisible = false;
                }
                return;
            }
            case 17: {
                final SeriesDetailActivity seriesDetailActivity = (SeriesDetailActivity)this.target;
                final DownloadProgress progress = (DownloadProgress)this.argument;
                // An episode adapter not yet set throws UninitializedPropertyAccessException.
                final ChannelAdapter episodeAdapter = seriesDetailActivity.episodeAdapter;
                if (episodeAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("episodeAdapter");
                    throw null;
                }
                // The episode row is located by the progress id, and the notice below appears only
                // when the download is done.
                episodeAdapter.updateDownload(progress.id, progress);
                if (progress.done) {
                    final String string = seriesDetailActivity.getString(R.string.episode_downloaded);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(seriesDetailActivity, string, StatusKind.SUCCESS, 4);
                }
                return;
            }
            case 18: {
                final View view = (View)this.target;
                final View container = (View)this.argument;
                // The view is moved one width to the left before the start delay, so it stays off
                // to the left during the 1500 ms wait.
                view.setTranslationX(-(float)view.getWidth());
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
                        new float[] { -(float)view.getWidth(), container.getWidth() });
                // The 1500 ms delay applies only before the first pass, not between repeats.
                objectAnimator.setStartDelay(1500L);
                objectAnimator.setDuration(1100L);
                // INFINITE repeats endlessly, and nothing in this task stops it. Each 1.1 s pass runs
                // from one view width left of the start to the container's width, using widths
                // read once here.
                objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                // Each pass eases in and out, so the view moves slowest at both ends.
                objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimator.start();
                return;
            }
        }
    }
}
