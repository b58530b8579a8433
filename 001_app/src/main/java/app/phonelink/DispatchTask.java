package app.phonelink;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.media3.ui.PlayerView;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.MainActivity;
import bzh.fluxtv.player.MovieDetailActivity;
import bzh.fluxtv.player.PhoneSetupActivity;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SeriesDetailActivity;

import app.AppState;
import app.AppToast;
import app.ui2.BackdropController;
import app.ui2.ChannelAdapter;
import app.ChannelRepository;
import app.ConnectionState;
import app.DeviceInfo;
import app.ui2.DisplayMode;
import app.ui2.DownloadProgress;
import app.ui2.GroupListAdapter;
import app.ui2.MainTab;
import app.MessageType;
import app.ui2.ModeMatchFilter;
import app.NetworkModule;
import app.ui2.PhoneConnection;
import app.ui2.PlaybackState;
import app.ui2.PlayerErrorListener;
import app.ui2.RefreshRateSwitcher;
import app.SessionError;
import app.SessionListener;
import app.SessionState;
import app.ui2.StreamConfig;
import app.ui2.UrlUtils;
import app.ui2.ViewTask;
import app.ViewUtils;

import app.player.ActionCallback;

import preview.PreviewPlayer;

import c1.d0_2;

import j0.e0_2;

import j5.u0_2;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.phonelink.k_2;
import app.phonelink.l_2;
import app.phonelink.n_2;
import app.phonelink.t_2;

import o0.x_2;

import o3.w1_2;

import t0.t0_2;

import z.n0_2;

/**
 * Runnable that performs one of several deferred actions, selected by {@code kind}.
 */
public final class DispatchTask implements Runnable {
    /**
     * kind picks the branch in run(), and any value without its own case falls to the default
     * branch. The expected types of target and argument differ per kind, and a wrong type throws
     * ClassCastException when the task runs.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchTask(final int kind, final Object target, final Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    // Shows the setup hint while the phone link is still waiting for a connection.
    private final void showHintIfWaiting() {
        final PhoneConnection connection = (PhoneConnection)this.target;
        final PhoneSetupActivity phoneSetupActivity = (PhoneSetupActivity)this.argument;
        // A task queued for an earlier connection finds a different object on the activity and
        // does nothing.
        if (connection == phoneSetupActivity.connection) {
            final SessionState session = connection.session;
            boolean consumed;
            // Consumed and state are each read under the session lock in their own block. The hint
            // shows only for a session that is not consumed and is still WAITING.
            synchronized (session.lock) {
                consumed = session.consumed;
            }
            if (!consumed) {
                final SessionState owner = connection.session;
                ConnectionState state;
                synchronized (owner.lock) {
                    state = owner.state;
                }
                if (state == ConnectionState.WAITING) {
                    final View hint = phoneSetupActivity.hint;
                    // A null hint ends in an exception rather than being skipped.
                    if (hint == null) {
                        b5.i_2.h("hint");
                        throw null;
                    }
                    hint.setVisibility(0);
                    return;
                }
            }
        }
    }

    @Override
    public final void run() {
        // These start values carry meaning: -1 is the no-progress value in kind 12, a null
        // targetMode means no switch in kind 6, and a null result means nothing is delivered in
        // kind 14.
        int index = -1;
        DisplayMode targetMode = null;
        Object result = null;
        switch (this.kind) {
            case 0: {
                final k_2 steering = (k_2)this.target;
                final String s = (String)this.argument;
                x5.d_2.z(steering.k);
                steering.i.remove(s);
                if (steering.m != null) {
                    steering.e(-9223372036854775807L);
                }
                return;
            }
            case 1: {
                final t_2 source = (t_2)this.target;
                final l_2 request = (l_2)this.argument;
                final a2.l_2 holder = source.h;
                final Uri uri = request.m;
                final o0.c_2 bundle = (o0.c_2)((n_2)holder.f).g.i.get(uri);
                // A URI with no entry in the map is ignored.
                if (bundle != null) {
                    o0.c_2.b(bundle, uri, true);
                }
                return;
            }
            case 2: {
                final o0.b_2 playlist = (o0.b_2)this.target;
                final Uri uri = (Uri)this.argument;
                // The o flag is cleared whether or not c is called.
                playlist.o = false;
                if (playlist.f.equals(playlist.r.w) || playlist.q) {
                    playlist.c(uri);
                }
                return;
            }
            case 3:
                PlayerView.a((PlayerView)this.target, (Bitmap)this.argument);
                return;
            case 4:
                ((c0.l_2)this.target).accept(this.argument);
                return;
            case 5: {
                final t0_2 t0_2 = (t0_2)this.target;
                final d0_2 d0_2 = (d0_2)this.argument;
                t0_2.F(d0_2);
                return;
            }
            case 6: {
                // Switch to the supported display mode that best matches the requested refresh rate.
                final RefreshRateSwitcher refreshRateSwitcher = (RefreshRateSwitcher)this.target;
                final float f = ((b5.m_2)this.argument).f;
                final Activity activity = refreshRateSwitcher.activity;
                if (activity.isFinishing()) {
                    return;
                }
                Display display;
                // Activity.getDisplay exists from API 30 on; older releases fall back to the
                // window manager's default display.
                if (Build.VERSION.SDK_INT >= 30) {
                    display = activity.getDisplay();
                }
                else {
                    display = activity.getWindowManager().getDefaultDisplay();
                }
                if (display == null) {
                    return;
                }
                final Display.Mode currentMode = display.getMode();
                if (currentMode == null) {
                    return;
                }
                final Display.Mode[] supportedModes = display.getSupportedModes();
                b5.i_2.d(supportedModes, "getSupportedModes(...)");
                final int length = supportedModes.length;
                final ArrayList list = new ArrayList<>(length);
                for (final Display.Mode supportedMode : supportedModes) {
                    final int modeId = supportedMode.getModeId();
                    final int physicalWidth = supportedMode.getPhysicalWidth();
                    final int physicalHeight = supportedMode.getPhysicalHeight();
                    final float refreshRate = supportedMode.getRefreshRate();
                    list.add(new DisplayMode(refreshRate, modeId, physicalWidth, physicalHeight));
                }
                final int modeId2 = currentMode.getModeId();
                final int physicalWidth2 = currentMode.getPhysicalWidth();
                final int physicalHeight2 = currentMode.getPhysicalHeight();
                final float refreshRate2 = currentMode.getRefreshRate();
                final DisplayMode displayMode = new DisplayMode(refreshRate2, modeId2, physicalWidth2, physicalHeight2);
                // A requested rate of zero or below leaves targetMode null, so the window is left
                // alone.
                if (!(f <= 0.0F)) {
                    final h5.o_2 sequence = q4.f_2.V(list);
                    final ActionCallback actionCallback = new ActionCallback(3, displayMode);
                    final h5.h_2 h_2 = new h5.h_2(sequence, true, actionCallback);
                    final ModeMatchFilter modeMatchFilter = new ModeMatchFilter(f);
                    final h5.c_2 c_2 = new h5.c_2(h_2, modeMatchFilter, 3);
                    final h5.p p2 = new h5.p(1);
                    final h5.h_2 h_3 = new h5.h_2(c_2, false, p2);
                    final a5.l_2[] array = { new h5.p(3), new h5.p(4), new h5.p(5) };
                    final h5.b_2 iterator = new h5.b_2(h_3);
                    Object o;
                    // The first candidate that no later one beats is kept. Keys are compared in
                    // order and the first non-zero result decides. Only a positive result replaces
                    // the pick, so on a full tie the earlier candidate stays. No candidate gives
                    // null and no switch.
                    if (!iterator.hasNext()) {
                        o = null;
                    }
                    else {
                        o = iterator.next();
                        while (iterator.hasNext()) {
                            final Object next = iterator.next();
                            int comparison = 0;
                            for (final a5.l_2 selector : array) {
                                comparison = w2.a_2.i((Comparable)selector.b(o), (Comparable)selector.b(next));
                                if (comparison != 0) {
                                    break;
                                }
                            }
                            if (comparison > 0) {
                                o = next;
                            }
                        }
                    }
                    final StreamConfig e = (StreamConfig)o;
                    if (e != null) {
                        targetMode = e.mode;
                    }
                }
                if (targetMode == null) {
                    return;
                }
                final int a = targetMode.modeId;
                final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                // The display is already in the target mode. The preference is rewritten only when
                // it is set to some other mode; a zero preference, meaning none, is left as is.
                // The listener is not told, since nothing switches.
                if (a == currentMode.getModeId()) {
                    final int preferredDisplayModeId = attributes.preferredDisplayModeId;
                    if (preferredDisplayModeId != 0 && preferredDisplayModeId != a) {
                        attributes.preferredDisplayModeId = a;
                        activity.getWindow().setAttributes(attributes);
                    }
                    return;
                }
                // The listener hears of a switch only here, when the mode really differs, and gets
                // the requested rate together with the chosen mode's rate.
                attributes.preferredDisplayModeId = a;
                activity.getWindow().setAttributes(attributes);
                refreshRateSwitcher.listener.onModeSwitched(f, targetMode.refreshRate);
                return;
            }
            case 7: {
                // Start the channel preview, creating the preview player on first use.
                final BackdropController backdropController = (BackdropController)this.target;
                final Channel channel = (Channel)this.argument;
                // The task may run after the user has moved on. Unless this channel is still the
                // pending one, nothing happens, and clearing the pending id turns a second task
                // for the same channel into a no-op.
                if (b5.i_2.a(backdropController.pendingChannelId, channel.getId())) {
                    backdropController.pendingChannelId = null;
                    backdropController.previewView.setVisibility(0);
                    final PreviewPlayer preview = backdropController.preview;
                    // A null preview throws here.
                    preview.getClass();
                    // When the preview already holds a player for this same channel, nothing is
                    // rebuilt or reloaded.
                    if (!b5.i_2.a(preview.channelId, channel.getId()) || (e0_2)preview.player == null) {
                        String userAgent = channel.getUserAgent();
                        if (userAgent == null) {
                            final DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
                            userAgent = DeviceInfo.defaultUserAgent((LauncherActivity)preview.activity);
                        }
                        // The user agent is fixed into the HTTP factory when the player is built,
                        // so a player made with another agent is released and rebuilt rather than
                        // reused.
                        if ((e0_2)preview.player != null && !b5.i_2.a(preview.userAgent, userAgent)) {
                            preview.release();
                        }
                        e0_2 player = (e0_2)preview.player;
                        if (player == null) {
                            final LauncherActivity launcherActivity = (LauncherActivity)preview.activity;
                            final p5.t_2 httpClient = (p5.t_2)NetworkModule.httpClient.getValue();
                            final d4.a_2 httpFactory = new d4.a_2(httpClient);
                            httpFactory.g = userAgent;
                            final n2.v_2 dataSourceFactory = new n2.v_2(launcherActivity, httpFactory);
                            final c1.l_2 extractorsFactory = new c1.l_2();
                            synchronized (extractorsFactory) {
                                extractorsFactory.f = 1;
                            }
                            final Context applicationContext = ((LauncherActivity)preview.activity).getApplicationContext();
                            final Context rendererContext = ((LauncherActivity)preview.activity).getApplicationContext();
                            final j0.i_2 renderersFactory = new j0.i_2(rendererContext);
                            renderersFactory.f = true;
                            final j0.m_2 builder = new j0.m_2(applicationContext, renderersFactory);
                            final t0.o_2 mediaSourceFactory = new t0.o_2(dataSourceFactory, extractorsFactory);
                            // The same call on !builder.z_3 comes before every assignment to the
                            // builder, and z_3 is set to true only just before the player is
                            // built; keep new settings inside that window.
                            x5.d_2.z(!builder.z_3);
                            builder.d = new j0.l_2(1, mediaSourceFactory);
                            final HashMap map = new HashMap<>();
                            map.put(k0.k_2.c.a, 144179200);
                            // Each call takes a value, a lower bound and their two names. The
                            // constructor below repeats these numbers, so both places must change
                            // together: 800 and 1500 ms sit below the 4000 ms minimum, which sits
                            // below the 12000 ms maximum.
                            j0.g_2.a(800, 0, "bufferForPlaybackMs", "0");
                            j0.g_2.a(1500, 0, "bufferForPlaybackAfterRebufferMs", "0");
                            j0.g_2.a(4000, 800, "minBufferMs", "bufferForPlaybackMs");
                            j0.g_2.a(4000, 1500, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
                            j0.g_2.a(12000, 4000, "maxBufferMs", "minBufferMs");
                            final x0.e_2 allocator = new x0.e_2();
                            final j0.g_2 loadControl = new j0.g_2(allocator, 4000, 4000, 12000, 12000, 800, 800, 1500, 1500, -1, false, 0,
                                    false, map);
                            x5.d_2.z(!builder.z_3);
                            builder.f = new j0.l_2(0, loadControl);
                            x5.d_2.z(!builder.z_3);
                            builder.z_3 = true;
                            player = new e0_2(builder);
                            player.M0(0.0F);
                            final w0.k_2 parameters = (w0.k_2)player.A0();
                            parameters.getClass();
                            final w0.j_2 parametersBuilder = new w0.j_2(parameters);
                            parametersBuilder.o(1, true);
                            parametersBuilder.o(3, true);
                            parametersBuilder.h();
                            player.Z(parametersBuilder.b());
                            final PlayerErrorListener errorListener = new PlayerErrorListener(preview, player);
                            player.m.a(errorListener);
                            ((PlayerView)preview.playerView).setPlayer(player);
                            preview.player = player;
                            preview.userAgent = userAgent;
                            final AppState appState = AppState.INSTANCE;
                            AppState.previewPlayerCreated = true;
                        }
                        // This is recorded for a reused player as well as a new one, so the reuse
                        // test above sees this channel on the next task.
                        preview.channelId = channel.getId();
                        final List rules = UrlUtils.rules;
                        final String url = channel.getUrl();
                        b5.i_2.e(url, "url");
                        final i5.h_2 tokenPattern = UrlUtils.tokenPattern;
                        tokenPattern.getClass();
                        final boolean find = tokenPattern.f.matcher(url).find();
                        String playUrl = channel.getUrl();
                        // Only URLs matching the token pattern are rewritten, and the override
                        // token wins over the per-device token when it is set. Other URLs play
                        // unchanged.
                        if (find) {
                            String token = UrlUtils.tokenOverride;
                            if (token == null) {
                                final DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
                                token = DeviceInfo.deviceToken((LauncherActivity)preview.activity);
                            }
                            playUrl = UrlUtils.replaceToken(playUrl, token);
                        }
                        player.Q0(n0_2.b(playUrl));
                        player.b();
                        player.i(true);
                        ((u0_2)preview.state).b(PlaybackState.LOADING);
                    }
                }
                return;
            }
            case 8: {
                final ViewGroup viewGroup = (ViewGroup)this.target;
                final View view = (View)this.argument;
                final boolean started = LauncherActivity.started;
                viewGroup.removeView(view);
                return;
            }
            case 9: {
                final LauncherActivity launcherActivity = (LauncherActivity)this.target;
                final NetworkCapabilities networkCapabilities = (NetworkCapabilities)this.argument;
                final boolean started = LauncherActivity.started;
                launcherActivity.onNetworkChanged(networkCapabilities);
                return;
            }
            case 10: {
                final PreviewPlayer preview = (PreviewPlayer)this.target;
                final e0_2 player = (e0_2)this.argument;
                // Only the player that reported the error is torn down. A late error from a player
                // that has since been released and replaced finds a different instance here and is
                // ignored, so it cannot stop the current preview.
                if ((e0_2)preview.player == player) {
                    preview.release();
                    ((u0_2)preview.state).b(PlaybackState.ERROR);
                }
                return;
            }
            case 11: {
                final MainActivity mainActivity = (MainActivity)this.target;
                final DownloadProgress progress = (DownloadProgress)this.argument;
                final ChannelAdapter channelAdapter = mainActivity.channelAdapter;
                // A null adapter ends in an exception rather than being skipped.
                if (channelAdapter == null) {
                    b5.i_2.h("channelAdapter");
                    throw null;
                }
                channelAdapter.updateProgress(progress.id, progress);
                if (progress.completed) {
                    final String string = mainActivity.getString(R.string.dl_complete);
                    b5.i_2.d(string, "getString(...)");
                    AppToast.show(mainActivity, string, MessageType.SUCCESS, 4);
                    final MainTab currentTab = mainActivity.currentTab;
                    // The group list is rebuilt only on the FILMS and ACCUEIL tabs, while
                    // downloads are refreshed whatever tab is showing.
                    if (currentTab == MainTab.FILMS || currentTab == MainTab.ACCUEIL) {
                        final GroupListAdapter groupAdapter = mainActivity.groupAdapter;
                        if (groupAdapter == null) {
                            b5.i_2.h("groupAdapter");
                            throw null;
                        }
                        final ChannelRepository repository = ChannelRepository.INSTANCE;
                        groupAdapter.setGroups(ChannelRepository.groupsFor(mainActivity, currentTab));
                    }
                    mainActivity.refreshDownloads();
                }
                return;
            }
            case 12: {
                final MovieDetailActivity movieDetailActivity = (MovieDetailActivity)this.target;
                final DownloadProgress progress = (DownloadProgress)this.argument;
                final int openCount = MovieDetailActivity.openCount;
                // A percent is shown only while the download is still running. Completed, failed
                // or cancelled gives index, which is still -1 here.
                movieDetailActivity.downloadPercent = !progress.completed && !progress.failed && !progress.cancelled
                        ? progress.percent() : index;
                if (progress.completed) {
                    final String string = movieDetailActivity.getString(R.string.movie_downloaded);
                    b5.i_2.d(string, "getString(...)");
                    AppToast.show(movieDetailActivity, string, MessageType.SUCCESS, 4);
                }
                movieDetailActivity.refreshDownloadState();
                return;
            }
            case 13: {
                final View view = (View)this.target;
                final AppToast toast = (AppToast)this.argument;
                // The view fades out over 220 ms while rising 10 dp, and ViewTask runs only after
                // the animation ends.
                view.animate().alpha(0.0F).translationY(-(float)ViewUtils.dp(toast, 10)).setDuration(220L)
                        .withEndAction(new ViewTask(view, 1)).start();
                return;
            }
            case 14: {
                final PhoneConnection phoneConnection = (PhoneConnection)this.target;
                final Socket socket = (Socket)this.argument;
                b5.i_2.b(socket);
                // Serve one request on the socket, which is closed afterwards; failures are ignored.
                try {
                    try {
                        boolean stopped;
                        // The stopped flag is read under the connection lock. A connection stopped
                        // before the request is never handled, but its socket is still closed and
                        // result stays null.
                        synchronized (phoneConnection.lock) {
                            stopped = phoneConnection.stopped;
                        }
                        if (!stopped) {
                            // Each blocking read gives up after 4000 ms, so a silent peer cannot
                            // hold this thread forever. The timeout surfaces as an exception that
                            // the outer catch drops.
                            socket.setSoTimeout(4000);
                            final SessionState session = phoneConnection.session;
                            final InputStream inputStream = socket.getInputStream();
                            b5.i_2.d(inputStream, "getInputStream(...)");
                            final OutputStream outputStream = socket.getOutputStream();
                            b5.i_2.d(outputStream, "getOutputStream(...)");
                            result = session.handle(inputStream, outputStream);
                        }
                    }
                    catch (Throwable t) {
                        // The socket and the failure are handed over before rethrowing. The outer
                        // catch then drops any Exception, so result stays null and no listener
                        // runs. Throwables that are not Exceptions still escape run().
                        w2.a_2.f(socket, t);
                        throw t;
                    }
                    socket.close();
                }
                catch (Exception ignored) {
                }
                try {
                    if (result != null) {
                        // Stopped is checked again because a stop can arrive while the request is
                        // being handled; a result produced after the stop is dropped.
                        boolean stopped;
                        synchronized (phoneConnection.lock) {
                            stopped = phoneConnection.stopped;
                        }
                        if (!stopped) {
                            final SessionListener resultListener = phoneConnection.resultListener;
                            if (resultListener != null) {
                                resultListener.onEvent(result);
                            }
                        }
                    }
                    final SessionState session = phoneConnection.session;
                    boolean tooManyAttempts;
                    synchronized (session.lock) {
                        // The count is read under the session lock. The error is raised each time
                        // a request finishes while the count is 30 or more, not only the first
                        // time, as long as the connection is active.
                        tooManyAttempts = session.failedAttempts >= 30;
                    }
                    if (tooManyAttempts) {
                        final SessionError tooManyAttemptsError = SessionError.TOO_MANY_ATTEMPTS;
                        if (phoneConnection.isActive()) {
                            final SessionListener errorListener = phoneConnection.errorListener;
                            if (errorListener != null) {
                                errorListener.onEvent(tooManyAttemptsError);
                            }
                        }
                    }
                }
                catch (Exception ex2) {
                    // Failures in the listeners are logged, so the serving thread carries on.
                    Log.w("PhoneLinkServer", "T\u00e9l\u00e9phone : envoi non transmis", ex2);
                }
                return;
            }
            case 15:
                showHintIfWaiting();
                return;
            case 16: {
                final View view2 = (View)this.target;
                final PlayerActivity playerActivity = (PlayerActivity)this.argument;
                final int launchCount = PlayerActivity.launchCount;
                view2.setVisibility(8);
                // Alpha goes back to 1 while the view is hidden, so the next show is not left
                // transparent by an earlier fade.
                view2.setAlpha(1.0f);
                final LinearLayout banner = playerActivity.banner;
                if (banner == null) {
                    b5.i_2.h("banner");
                    throw null;
                }
                // bannerVisible tracks the banner only; other views are hidden without touching
                // it.
                if (view2 == banner) {
                    playerActivity.bannerVisible = false;
                }
                return;
            }
            case 17: {
                final SeriesDetailActivity seriesDetailActivity = (SeriesDetailActivity)this.target;
                final DownloadProgress progress = (DownloadProgress)this.argument;
                final ChannelAdapter episodeAdapter = seriesDetailActivity.episodeAdapter;
                if (episodeAdapter == null) {
                    b5.i_2.h("episodeAdapter");
                    throw null;
                }
                episodeAdapter.updateProgress(progress.id, progress);
                if (progress.completed) {
                    final String string = seriesDetailActivity.getString(R.string.episode_downloaded);
                    b5.i_2.d(string, "getString(...)");
                    AppToast.show(seriesDetailActivity, string, MessageType.SUCCESS, 4);
                }
                return;
            }
            case 18: {
                final View view = (View)this.target;
                final View container = (View)this.argument;
                // The view is placed off the left edge before the 1.5 s delay, so it does not sit
                // in its resting spot while waiting.
                view.setTranslationX(-(float)view.getWidth());
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
                        new float[] { -(float)view.getWidth(), container.getWidth() });
                objectAnimator.setStartDelay(1500L);
                objectAnimator.setDuration(1100L);
                // -1 repeats without end, and nothing in this task stops it. Each 1.1 s pass runs
                // from one view width left of the start to the container's width, using widths
                // read once here.
                objectAnimator.setRepeatCount(-1);
                objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimator.start();
                return;
            }
            default: {
                // Register the redirected variant URIs announced by the update, then reschedule.
                final r.j_2 callback = (r.j_2)this.target;
                final y0.c_2 update = (y0.c_2)this.argument;
                final a2.l_2 holder = ((y0.e_2)callback.f).e;
                holder.getClass();
                final k_2 steering = (k_2)holder.f;
                x5.d_2.z(steering.k);
                final o3.m0_2 entries = update.e;
                final HashSet known = steering.h;
                final o3.a_2 iterator = entries.listIterator(0);
                while (iterator.hasNext()) {
                    final y0.a_2 entry = (y0.a_2)iterator.next();
                    final String fromId = entry.a;
                    final y0.b_2 rule = entry.c;
                    final String toId = entry.b;
                    // Only redirects from an id already known to one not yet known are applied.
                    // Adding toId below turns a repeat of the same target, in this update or a
                    // later one, into a no-op.
                    if (known.contains(fromId) && !known.contains(toId)) {
                        final o3.j0_2 newUris = new o3.j0_2(4);
                        final o3.j0_2 oldUris = new o3.j0_2(4);
                        final o3.m0_2 variants = steering.d;
                        final o3.p0_2 overrides = rule.c;
                        final int size = variants.size();
                        int position = 0;
                        while (position < size) {
                            final Object item = variants.get(position);
                            position++;
                            final x_2 variant = (x_2)item;
                            final Uri uri = (Uri)variant.b.get(fromId);
                            final String key = variant.a.b;
                            // A variant with no URI for fromId throws here.
                            uri.getClass();
                            Uri newUri;
                            // A URI given for this variant's key wins over the one derived from
                            // the rule.
                            if (overrides.containsKey(key)) {
                                newUri = (Uri)overrides.get(key);
                                newUri.getClass();
                            }
                            else {
                                newUri = k_2.b(uri, rule).build();
                            }
                            if (newUri != null) {
                                // Both lists always grow together, so entry i of one pairs with
                                // entry i of the other; the size check and the loop below rely on
                                // that.
                                newUris.c(newUri);
                                oldUris.c(uri);
                            }
                        }
                        k_2.d(entry, steering.e, newUris, oldUris);
                        k_2.d(entry, steering.f, newUris, oldUris);
                        k_2.d(entry, steering.g, newUris, oldUris);
                        known.add(toId);
                        final a2.l_2 listener = steering.b;
                        if (listener != null) {
                            final w1_2 added = newUris.f();
                            final w1_2 replaced = oldUris.f();
                            final HashMap bundles = ((o0.d_2)listener.f).i;
                            x5.d_2.z(added.i == replaced.i);
                            for (int i = 0; i < added.i; i++) {
                                // The bundle is looked up by the old URI and then also stored
                                // under the new one, so either URI reaches it.
                                final o0.c_2 bundle = (o0.c_2)bundles.get(replaced.get(i));
                                bundle.getClass();
                                final Uri uri = (Uri)added.get(i);
                                bundle.a.b.put(toId, uri);
                                final HashMap playlists = bundle.b;
                                final o0.b_2 playlist = (o0.b_2)playlists.get(uri);
                                // The new URI gets its own playlist the first time it is seen; if
                                // one already exists, toId joins its ids.
                                if (playlist == null) {
                                    final o0.d_2 tracker = bundle.d;
                                    playlists.put(uri, new o0.b_2(tracker, uri, toId));
                                }
                                else {
                                    playlist.g.add(toId);
                                }
                                bundles.put(uri, bundle);
                            }
                        }
                    }
                }
                // steering.m is replaced even when no entry applied, and the same call as in kind
                // 0 follows.
                steering.m = update.d;
                steering.e(-9223372036854775807L);
                return;
            }
        }
    }
}
