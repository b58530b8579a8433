package app.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.os.SystemClock;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.SparseArray;
import android.view.Surface;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import analytics.AnalyticsCollector;
import analytics.EventTime;
import analytics.MetricsEvents;
import analytics.MetricsListener;
import analytics.SessionDescriptor;
import analytics.SessionManager;

import audio.AudioInitException;
import audio.AudioWriteException;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.MainActivity;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SetupActivity;
import bzh.fluxtv.player.UpdateActivity;

import checks.Checks;
import checks.IntHolder;

import codec.CodecException;
import codec.CodecInfo;
import codec.CodecInitException;
import codec.CodecRenderer;
import codec.CodecScore;
import codec.CodecSupport;

import collections.ListCursor;
import collections.OverrideMap;

import concurrent.AsyncTransform;
import concurrent.ImmediateTask;
import concurrent.Task;
import concurrent.TaskWrapper;

import core.AppStore;
import core.ChannelAdapter;
import core.ChannelRow;
import app.ui2.LauncherHelper;
import app.ui2.LiveStreamKey;
import core.LocaleHelper;
import app.ui2.MainTab;
import app.ui2.ReadyResult;
import app.ui2.RefreshRateSwitcher;
import app.ui2.StatusKind;
import core.Toasts;
import core.UpdateChecker;
import app.ui2.UpdateResult;

import datasource.BadStatusException;
import datasource.FileSourceException;
import datasource.HttpSourceException;
import datasource.MalformedDataException;
import datasource.NetworkSourceException;

import drm.DrmFailure;
import drm.DrmSessionException;
import drm.KeysExpiredException;

import engine.EngineException;
import engine.HolderExecutor;
import engine.PlayerEngine;
import engine.PlayerMessage;

import errors.ErrorInfo;

import extractor.Extractor;
import extractor.ExtractorFactory;

import fallback.FallbackExtractor;

import files.FileText;

import functions.BinaryFunction;
import functions.Thunk;

import futures.FutureUtil;

import holders.IntObjectPair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import media.DrmData;
import media.EventFlags;
import media.Format;
import media.MediaConstants;
import media.MediaTimeline;
import media.ParseFailure;
import media.PlaybackException;
import media.PlayerState;
import media.TrackBuilder;
import media.TrackGroup;
import media.TrackGroupEntry;
import media.TrackList;
import media.TrackSelection;
import media.TrackSet;

import util.Callback;
import mediautil.EventHandler;
import util.Listener;
import util.MediaUtil;
import util.MetricsUtil;
import util.NetworkMonitor;
import util.Sink;

import org.json.JSONObject;

import progress.ProgressTask;

import results.Done;

import session.CustomCommand;
import session.PendingRequest;
import session.PlaybackController;
import session.PlaybackEvents;
import session.PlaybackRequest;
import session.PlaybackResult;
import session.PlaybackSpec;
import session.PlaybackStep;
import session.PlayerHolder;
import session.ResultMapper;
import session.Source;
import session.SurfaceHolderWrapper;

import source.PeriodId;
import source.SourceEventListener;
import source.SubtitleSourceFactory;
import source.TrackInfo;

import subtitle.CueSample;
import subtitle.SubtitleExtractor;
import subtitle.TimedCues;

import tasks.IndexedRunnable;

import time.TimeUtil;

import video.VideoSurface;

// Shared callback object; "id" selects which behaviour each callback method performs.
public final class MultiTask implements Thunk, Sink, Listener, AsyncTransform, EventHandler, Source, Callback, CodecScore, ExtractorFactory, BinaryFunction {
    /**
     * The types cast from first and second depend on id and on the interface method called. A
     * mismatched pair throws ClassCastException.
     */
    public final int id;
    public final Object first;
    public final Object second;

    public MultiTask(int id, Object first, Object second) {
        this.id = id;
        this.first = first;
        this.second = second;
    }

    @Override
    public int matches(Object candidate) {
        Context context = (Context) first;
        Format format = (Format) this.second;
        CodecInfo codecInfo = (CodecInfo) candidate;
        String mimeType = codecInfo.mimeType;
        // The score is 1 only when the codec's MIME type is the format's own or its alternative
        // and both support checks pass. Otherwise it is 0.
        if (!mimeType.equals(format.sampleMimeType) && !mimeType.equals(CodecSupport.alternativeMimeType(format))) {
            return 0;
        }
        if (codecInfo.isFormatSupported(context, format, false) && codecInfo.isFormatFunctional(format)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void accept(Object value) {
        switch (id) {
            case 4:
                {
                    PlaybackController controller = (PlaybackController) first;
                    TrackList params = (TrackList) this.second;
                    PlaybackEvents events = (PlaybackEvents) value;
                    controller.getClass();
                    OverrideMap overrides = params.overrides;
                    // Parameters are rebuilt only when overrides exist. Otherwise they reach the
                    // events unchanged.
                    if (!overrides.isEmpty()) {
                        TrackBuilder builder = params.buildUpon().clearOverrides();
                        Iterator iterator = overrides.overrideValues().unmodifiableIterator();
                        while (iterator.hasNext()) {
                            TrackGroupEntry entry = (TrackGroupEntry) iterator.next();
                            TrackGroup group = entry.group;
                            TrackGroup current = (TrackGroup) controller.state.groupsById.get(group.id);
                            // Re-point the override at the controller's current group when it still matches.
                            if (current != null && entry.group.length == current.length) {
                                builder.addOverride(new TrackGroupEntry(current, entry.trackIndices));
                                continue;
                            }
                            // A group the controller does not know, or one of a different length,
                            // keeps its original override.
                            builder.addOverride(entry);
                        }
                        params = builder.build();
                    }
                    events.setTrackParameters(params);
                    return;
                }
            case 5:
                {
                    PlaybackController controller = (PlaybackController) first;
                    Surface surface = (Surface) this.second;
                    PlaybackEvents events = (PlaybackEvents) value;
                    ((PlayerHolder) controller.player.get()).getClass();
                    // A null surface clears both the events' surface and the controller's stored
                    // wrapper.
                    if (surface == null) {
                        events.setVideoSurface(null);
                        controller.surface = null;
                    } else {
                        events.setVideoSurface(controller.surface = new SurfaceHolderWrapper(surface));
                    }
                    return;
                }
            case 8:
                {
                    PlaybackController controller = (PlaybackController) first;
                    PlaybackSpec spec = (PlaybackSpec) this.second;
                    PlaybackEvents events = (PlaybackEvents) value;
                    PlayerHolder holder = (PlayerHolder) controller.player.get();
                    // Nothing is scheduled when the holder is missing or already released.
                    if (holder != null && !holder.isReleased()) {
                        // The future is already complete with TRUE, so the wrapper runs as soon as
                        // the executor takes it.
                        ImmediateTask future = FutureUtil.immediate(Boolean.TRUE);
                        PlaybackRequest request = new PlaybackRequest(holder, spec, false);
                        HolderExecutor executor = new HolderExecutor(2, holder);
                        future.addListener(new TaskWrapper(0, future, request), executor);
                    }
                    return;
                }
            case 12:
                {
                    IntObjectPair pending = (IntObjectPair) first;
                    TrackInfo loadData = (TrackInfo) this.second;
                    ((SourceEventListener) value).onDownstreamFormatChanged(pending.intValue, (PeriodId) pending.objectValue, loadData);
                    return;
                }
            default:
                {
                    SubtitleExtractor extractor = (SubtitleExtractor) first;
                    AtomicLong latestEnd = (AtomicLong) this.second;
                    TimedCues cues = (TimedCues) value;
                    CueSample sample = new CueSample(cues.startTimeUs, TimeUtil.convert(cues.cues, cues.durationUs));
                    extractor.samples.add(sample);
                    long endTimeUs = cues.endTimeUs;
                    // -9223372036854775807 marks an unset time. latestEnd keeps the largest known
                    // cue end, and cues without an end leave it untouched.
                    if (endTimeUs != -9223372036854775807L) {
                        latestEnd.set(latestEnd.get() == -9223372036854775807L ? endTimeUs : Math.max(latestEnd.get(), endTimeUs));
                    }
                    long seekTimeUs = extractor.seekTimeUs;
                    // Every cue is kept in samples, but it is written only when no seek time is
                    // set or it ends at or after that time. For example, with a seek at 5000000 a
                    // cue ending at 4000000 is stored but not written.
                    if (seekTimeUs == -9223372036854775807L || endTimeUs >= seekTimeUs) {
                        extractor.writeSample(sample);
                    }
                    return;
                }
        }
    }

    @Override
    public Task apply(Object value) {
        PlayerHolder holder = (PlayerHolder) first;
        PlaybackSpec spec = (PlaybackSpec) this.second;
        PlaybackStep step = (PlaybackStep) value;
        // The step is applied synchronously. The returned task is already complete and holds the
        // same step.
        holder.applyStep(spec, step);
        return FutureUtil.immediate(step);
    }

    @Override
    public void fire(Object value) {
        EventTime eventTime = (EventTime) first;
        TrackInfo loadData = (TrackInfo) this.second;
        MetricsListener listener = (MetricsListener) value;
        listener.getClass();
        PeriodId periodId = eventTime.periodId;
        // Without a period id there is no session to attach the format to, so nothing is stored.
        if (periodId != null) {
            Format format = loadData.format;
            format.getClass();
            int selectionReason = loadData.selectionReason;
            SessionManager sessions = listener.sessionManager;
            MediaTimeline timeline = eventTime.timeline;
            periodId.getClass();
            String sessionId = sessions.sessionIdFor(timeline, periodId);
            // A newer pending format of the same type replaces an older one that has not been
            // applied yet.
            IntObjectPair pending = new IntObjectPair(format, selectionReason, sessionId, 1);
            int trackType = loadData.trackType;
            // Track types 0 and 2 are stored as video, 1 as audio and 3 as text. Any other type is
            // dropped.
            if (trackType != 0) {
                if (trackType == 1) {
                    listener.pendingAudioFormat = pending;
                    return;
                }
                if (trackType != 2) {
                    if (trackType != 3) {
                        return;
                    }
                    listener.pendingTextFormat = pending;
                    return;
                }
            }
            listener.pendingVideoFormat = pending;
            return;
        }
    }

    @Override
    public Object execute() {
        int kind = id;
        int index = 0;
        switch (kind) {
            case 0:
                return ((ResourceLookup) first).find((String) this.second);
            case 13:
                {
                    GuideActivity activity = (GuideActivity) first;
                    Channel channel = (Channel) this.second;
                    int mode = GuideActivity.mode;
                    activity.openChannel(channel);
                    return Done.INSTANCE;
                }
            case 14:
                {
                    GuideActivity activity = (GuideActivity) first;
                    ArrayList favourites = (ArrayList) this.second;
                    int mode = GuideActivity.mode;
                    String string = activity.getString(R.string.group_fav);
                    Checks.checkValue(string, "getString(...)");
                    // Favourites are shown under the fixed key __fav__ before the group list is
                    // refreshed.
                    activity.showGroup(string, "__fav__", favourites);
                    activity.refreshGroups();
                    return Done.INSTANCE;
                }
            case 15:
                {
                    ChannelAdapter adapter = (ChannelAdapter) first;
                    LiveStreamKey key = (LiveStreamKey) this.second;
                    // This finds the first row whose key equals the stream's key. index ends at -1
                    // when none match, and then nothing is notified.
                    Iterator iterator = adapter.items.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            index = -1;
                            break;
                        }
                        if (Checks.areEqual(((ChannelRow) iterator.next()).key(), key.key())) {
                            break;
                        }
                        index++;
                    }
                    if (index >= 0) {
                        // Only that one row is rebound, with the payload epg.
                        adapter.observable.notifyItemRangeChanged(index, 1, "epg");
                    }
                    return Done.INSTANCE;
                }
            case 16:
                {
                    LauncherActivity activity = (LauncherActivity) first;
                    String appName = (String) this.second;
                    boolean visible = LauncherActivity.visible;
                    List apps = LauncherHelper.apps;
                    try {
                        activity.startActivity(new Intent()
                                .setClassName("bzh.fluxtv.firehome", "bzh.fluxtv.firehome.BypassActivity")
                                .addFlags(268435456));
                    } catch (Exception e) {
                        String string = activity.getString(R.string.app_failed, appName);
                        Checks.checkValue(string, "getString(...)");
                        Toasts.show(activity, string, StatusKind.ERROR, 4);
                    }
                    return Done.INSTANCE;
                }
            case 17:
                {
                    Object[] formatArgs = new Object[1];
                    File backup = (File) first;
                    MainActivity activity = (MainActivity) this.second;
                    int mode = MainActivity.mode;
                    try {
                        // A missing or unreadable file and invalid JSON all end in the catch,
                        // which shows the exception message. The tab switches only after a
                        // successful restore.
                        int count = AppStore.INSTANCE.restore(new JSONObject(FileText.readText(backup)));
                        Resources resources = activity.getResources();
                        formatArgs[0] = count;
                        String quantityString = resources.getQuantityString(R.plurals.items_restored, count, formatArgs);
                        Checks.checkValue(quantityString, "getQuantityString(...)");
                        Toasts.show(activity, quantityString, StatusKind.SUCCESS, 4);
                        activity.selectTab(MainTab.ACCUEIL);
                    } catch (Exception e) {
                        String string = activity.getString(R.string.backup_unreadable, e.getMessage());
                        Checks.checkValue(string, "getString(...)");
                        Toasts.show(activity, string, StatusKind.ERROR, 4);
                    }
                    return Done.INSTANCE;
                }
            case 18:
                {
                    Activity activity = (MainActivity) first;
                    String language = (String) this.second;
                    int mode = MainActivity.mode;
                    String current = LocaleHelper.getLanguage(activity);
                    // The language is saved even when it is unchanged. The locale is applied and
                    // the activity recreated only when it changed.
                    LocaleHelper.saveLanguage(activity, language);
                    if (!language.equals(current)) {
                        LocaleHelper.applyLocale(activity);
                        activity.recreate();
                    }
                    return Done.INSTANCE;
                }
            case 19:
                {
                    PlayerActivity activity = (PlayerActivity) first;
                    ExoPlayer player = (ExoPlayer) this.second;
                    int mode = PlayerActivity.mode;
                    AppStore store = AppStore.INSTANCE;
                    // enabled holds the old value. Everything below acts on the new value,
                    // !enabled, including the toast text.
                    boolean enabled = AppStore.isAutoFrameRate();
                    boolean newValue = !enabled;
                    SharedPreferences prefs = AppStore.sp;
                    if (prefs == null) {
                        Checks.failUninitialized("sp");
                        throw null;
                    }
                    prefs.edit().putBoolean("afr", newValue).apply();
                    // Turning the setting on resets the switcher and registers it with the engine
                    // as the payload of a type 7 message.
                    if (!enabled) {
                        RefreshRateSwitcher switcher = activity.frameRate;
                        if (switcher == null) {
                            Checks.failUninitialized("frameRate");
                            throw null;
                        }
                        switcher.active = false;
                        switcher.attempts = 0;
                        switcher.lastSwitchTimeUs = -9223372036854775807L;
                        RefreshRateSwitcher frameListener = activity.frameRate;
                        if (frameListener == null) {
                            Checks.failUninitialized("frameRate");
                            throw null;
                        }
                        PlayerEngine engine = (PlayerEngine) player;
                        engine.verifyThread();
                        engine.frameListener = frameListener;
                        PlayerMessage message = engine.createMessage(engine.frameTarget);
                        message.setType(7);
                        message.setPayload(frameListener);
                        message.send();
                    } else {
                        RefreshRateSwitcher switcher = activity.frameRate;
                        if (switcher == null) {
                            Checks.failUninitialized("frameRate");
                            throw null;
                        }
                        PlayerEngine engine = (PlayerEngine) player;
                        engine.verifyThread();
                        // Turning it off clears the engine's listener only if that listener is
                        // this switcher, so a different listener stays registered. The switcher is
                        // reset either way.
                        if (engine.frameListener == switcher) {
                            PlayerMessage message = engine.createMessage(engine.frameTarget);
                            message.setType(7);
                            message.setPayload(null);
                            message.send();
                        }
                        RefreshRateSwitcher current = activity.frameRate;
                        if (current == null) {
                            Checks.failUninitialized("frameRate");
                            throw null;
                        }
                        current.reset();
                    }
                    String string = activity.getString(!enabled ? R.string.afr_on : R.string.afr_off);
                    Checks.checkValue(string, "getString(...)");
                    Toasts.show(activity, string, StatusKind.SUCCESS, 4);
                    return Done.INSTANCE;
                }
            case 20:
                ((TextView) first).setText(((SetupActivity) this.second).getString(R.string.setup_account_ok));
                return Done.INSTANCE;
            case 22:
                {
                    Activity activity = (Activity) first;
                    UpdateResult result = (UpdateResult) this.second;
                    Checks.checkParameter(activity, "a");
                    Checks.checkParameter(result, "r");
                    // No update screen is started from an activity that is already finishing.
                    if (!activity.isFinishing()) {
                        Intent intent = new Intent(activity, UpdateActivity.class);
                        intent.putExtra("version_code", result.versionCode);
                        intent.putExtra("version_name", result.versionName);
                        intent.putExtra("notes", result.notes);
                        intent.putExtra("ready", true);
                        intent.putExtra("start", true);
                        activity.startActivity(intent);
                    }
                    return Done.INSTANCE;
                }
            default:
                UpdateChecker.showUpdate((Activity) first, (ReadyResult) this.second, true);
                return Done.INSTANCE;
        }
    }

    @Override
    public Object chainOrDefault(PlayerHolder holder, PlaybackSpec spec, int index) {
        switch (id) {
            case 6:
                {
                    Source source = (Source) first;
                    CustomCommand command = (CustomCommand) this.second;
                    // A released holder gets an immediate result of -100, and the wrapped source
                    // is never asked. Otherwise the source's task is chained through a
                    // ResultMapper in mode 0.
                    return holder.isReleased() ? FutureUtil.immediate(new PlaybackResult(-100))
                            : MediaUtil.chain((Task) source.chainOrDefault(holder, spec, index), new ResultMapper(holder, spec, command, 0));
                }
            default:
                {
                    Source source = (Source) first;
                    PendingRequest request = (PendingRequest) this.second;
                    // This differs from case 6 only in the request object and mapper mode 1.
                    return holder.isReleased() ? FutureUtil.immediate(new PlaybackResult(-100))
                            : MediaUtil.chain((Task) source.chainOrDefault(holder, spec, index), new ResultMapper(holder, spec, request, 1));
                }
        }
    }

    @Override
    public Extractor[] createExtractors() {
        SubtitleSourceFactory factory = (SubtitleSourceFactory) first;
        Format format = (Format) this.second;
        // This always returns exactly one extractor. Formats the parser factory does not support
        // get a FallbackExtractor.
        return new Extractor[]{factory.parserFactory.supportsFormat(format) ? new SubtitleExtractor(factory.parserFactory.create(format)) : new FallbackExtractor(format)};
    }

    @Override
    public void updateState(Object value, EventFlags flags) {
        AnalyticsCollector collector = (AnalyticsCollector) first;
        PlayerState player = (PlayerState) this.second;
        MetricsListener listener = (MetricsListener) value;
        SparseArray eventTimes = collector.eventTimes;
        SparseArray array = new SparseArray<>(flags.values.size());
        for (int i = 0; i < flags.values.size(); i++) {
            int event = flags.keyAt(i);
            EventTime eventTime = (EventTime) eventTimes.get(event);
            // Every flagged event must have an EventTime recorded in the collector. A missing one
            // throws here, before any session or metrics state changes.
            eventTime.getClass();
            array.append(event, eventTime);
        }
        listener.getClass();
        // When no events are flagged, nothing is updated, reported or cleared.
        if (flags.values.size() != 0) {
            int i = 0;
            // Sessions are brought up to date for every flagged event before any of the metrics
            // below are computed.
            while (true) {
                int size = flags.values.size();
                int seamless = 1;
                if (i >= size) {
                    break;
                }
                int event = flags.keyAt(i);
                EventTime eventTime = (EventTime) array.get(event);
                eventTime.getClass();
                // Event 0 replaces the session manager's timeline. A session survives only if it
                // resolves from the old timeline to the new one and is not finished at this event
                // time.
                if (event == 0) {
                    SessionManager sessions = listener.sessionManager;
                    synchronized (sessions) {
                        sessions.metricsListener.getClass();
                        MediaTimeline previous = sessions.timeline;
                        sessions.timeline = eventTime.timeline;
                        Iterator iterator = sessions.sessions.values().iterator();
                        while (iterator.hasNext()) {
                            SessionDescriptor session = (SessionDescriptor) iterator.next();
                            if (session.resolvesTo(previous, sessions.timeline) && !session.isFinishedAt(eventTime)) {
                                continue;
                            }
                            iterator.remove();
                            // A removed current session is finished before the callback, and only
                            // sessions marked created reach onSessionFinished.
                            if (session.sessionId.equals(sessions.currentSessionId)) {
                                sessions.finishCurrent(session);
                            }
                            if (session.created) {
                                sessions.metricsListener.onSessionFinished(eventTime, session.sessionId);
                            }
                        }
                        sessions.updateCurrent(eventTime);
                    }
                } else if (event == 11) {
                    // Event 11 keeps the timeline and drops only the sessions that are finished at
                    // this event time.
                    SessionManager sessions = listener.sessionManager;
                    int reason = listener.discontinuityReason;
                    synchronized (sessions) {
                        sessions.metricsListener.getClass();
                        if (reason != 0) {
                            seamless = 0;
                        }
                        Iterator iterator = sessions.sessions.values().iterator();
                        while (iterator.hasNext()) {
                            SessionDescriptor session = (SessionDescriptor) iterator.next();
                            if (session.isFinishedAt(eventTime)) {
                                iterator.remove();
                                boolean isCurrent = session.sessionId.equals(sessions.currentSessionId);
                                if (isCurrent) {
                                    sessions.finishCurrent(session);
                                }
                                if (session.created) {
                                    if (seamless != 0 && isCurrent) {
                                        boolean wasActive = session.active;
                                    }
                                    sessions.metricsListener.onSessionFinished(eventTime, session.sessionId);
                                }
                            }
                        }
                        sessions.updateCurrent(eventTime);
                    }
                } else {
                    // Every other event just updates sessions against its own event time.
                    listener.sessionManager.updateSessions(eventTime);
                }
                i++;
            }
            // One timestamp is shared by every event sent from this update.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (flags.values.get(0)) {
                EventTime eventTime = (EventTime) array.get(0);
                eventTime.getClass();
                if (listener.metricsBuilder != null) {
                    listener.updateMetricsBuilder(eventTime.timeline, eventTime.periodId);
                }
            }
            // Reports the DRM scheme of the first selected track that carries DRM data.
            if (flags.values.get(2) && listener.metricsBuilder != null) {
                ListCursor cursor = player.currentTracks().groups.listIterator(0);
                DrmData drmData;
                search: while (true) {
                    if (!cursor.hasNext()) {
                        drmData = null;
                        break;
                    }
                    TrackSelection selection = (TrackSelection) cursor.next();
                    for (int track = 0; track < selection.length; track++) {
                        if (selection.selected[track]) {
                            drmData = selection.group.formats[track].drmData;
                            if (drmData != null) {
                                break search;
                            }
                        }
                    }
                }
                if (drmData != null) {
                    PlaybackMetrics.Builder metricsBuilder = listener.metricsBuilder;
                    String deviceInfo = MediaUtil.DEVICE_INFO;
                    PlaybackMetrics.Builder builder = (PlaybackMetrics.Builder) metricsBuilder;
                    int scheme = 0;
                    // The first scheme with a recognised UUID decides the type. For example,
                    // schemes [unrecognised, PlayReady] give 2, and no recognised scheme at all
                    // gives 1.
                    while (true) {
                        int drmType;
                        if (scheme < drmData.schemeCount) {
                            UUID uuid = drmData.schemes[scheme].uuid;
                            if (uuid.equals(MediaConstants.WIDEVINE_UUID)) {
                                drmType = 3;
                            } else if (uuid.equals(MediaConstants.PLAYREADY_UUID)) {
                                drmType = 2;
                            } else {
                                if (!uuid.equals(MediaConstants.CLEARKEY_UUID)) {
                                    scheme++;
                                    continue;
                                }
                                drmType = 6;
                            }
                        } else {
                            drmType = 1;
                        }
                        MetricsUtil.setDrmType(builder, drmType);
                        break;
                    }
                }
            }
            if (flags.values.get(1011)) {
                listener.underrunCount++;
            }
            PlaybackException error = listener.pendingError;
            if (error != null) {
                int errorCode = error.errorCode;
                Context context = listener.context;
                int manifestLoad = listener.lastLoadType == 4 ? 1 : 0;
                ErrorInfo info;
                // Checks run top to bottom and the first match wins. A cause that fits several
                // branches gets the earliest one, so reordering them changes the reported codes.
                if (errorCode == 1001) {
                    info = new ErrorInfo(20, 0);
                } else {
                    int formatSupport;
                    int rendererError;
                    if (error instanceof EngineException) {
                        EngineException engineError = (EngineException) error;
                        if (engineError.type == 1) {
                            rendererError = 1;
                        } else {
                            rendererError = 0;
                        }
                        formatSupport = engineError.formatSupport;
                    } else {
                        formatSupport = 0;
                        rendererError = 0;
                    }
                    // Every pending error other than code 1001 must carry a cause. getClass throws
                    // a NullPointerException when there is none, before anything is reported.
                    Throwable cause = error.getCause();
                    cause.getClass();
                    if (cause instanceof IOException) {
                        if (cause instanceof BadStatusException) {
                            int responseCode = ((BadStatusException) cause).responseCode;
                            info = new ErrorInfo(5, responseCode);
                        } else if (!(cause instanceof MalformedDataException) && !(cause instanceof ParseFailure)) {
                            boolean httpError = cause instanceof HttpSourceException;
                            if (!httpError && !(cause instanceof NetworkSourceException)) {
                                if (errorCode == 1002) {
                                    info = new ErrorInfo(21, 0);
                                } else if (cause instanceof DrmSessionException) {
                                    Throwable drmCause = cause.getCause();
                                    // A DrmSessionException here must itself have a cause, or
                                    // getClass throws.
                                    drmCause.getClass();
                                    if (drmCause instanceof MediaDrm.MediaDrmStateException) {
                                        int code = MediaUtil.parseErrorCode(((MediaDrm.MediaDrmStateException) drmCause).getDiagnosticInfo());
                                        int drmError;
                                        switch (MediaUtil.mapDrmError(code)) {
                                            case 6002:
                                                drmError = 24;
                                                break;
                                            case 6003:
                                                drmError = 28;
                                                break;
                                            case 6004:
                                                drmError = 25;
                                                break;
                                            case 6005:
                                                drmError = 26;
                                                break;
                                            default:
                                                drmError = 27;
                                                break;
                                        }
                                        info = new ErrorInfo(drmError, code);
                                    } else if (drmCause instanceof MediaDrmResetException) {
                                        info = new ErrorInfo(27, 0);
                                    } else if (drmCause instanceof NotProvisionedException) {
                                        info = new ErrorInfo(24, 0);
                                    } else if (drmCause instanceof DeniedByServerException) {
                                        info = new ErrorInfo(29, 0);
                                    } else if (drmCause instanceof KeysExpiredException) {
                                        info = new ErrorInfo(23, 0);
                                    } else if (drmCause instanceof DrmFailure) {
                                        info = new ErrorInfo(28, 0);
                                    } else {
                                        info = new ErrorInfo(30, 0);
                                    }
                                } else if (cause instanceof FileSourceException && cause.getCause() instanceof FileNotFoundException) {
                                    Throwable fileCause = cause.getCause();
                                    fileCause.getClass();
                                    Throwable rootCause = fileCause.getCause();
                                    // Only an EACCES errno under the FileNotFoundException gives
                                    // 32. Any other root cause, including none, gives 31.
                                    if (rootCause instanceof ErrnoException
                                            && ((ErrnoException) rootCause).errno == OsConstants.EACCES) {
                                        info = new ErrorInfo(32, 0);
                                    } else {
                                        info = new ErrorInfo(31, 0);
                                    }
                                } else {
                                    info = new ErrorInfo(9, 0);
                                }
                            } else if (NetworkMonitor.get(context).networkType() == 1) {
                                info = new ErrorInfo(3, 0);
                            } else {
                                Throwable networkCause = cause.getCause();
                                if (networkCause instanceof UnknownHostException) {
                                    info = new ErrorInfo(6, 0);
                                } else if (networkCause instanceof SocketTimeoutException) {
                                    info = new ErrorInfo(7, 0);
                                } else if (httpError && ((HttpSourceException) cause).type == 1) {
                                    info = new ErrorInfo(4, 0);
                                } else {
                                    info = new ErrorInfo(8, 0);
                                }
                            }
                        } else {
                            // Malformed or unparsable data gives 10 when the last load type was 4,
                            // and 11 otherwise.
                            info = new ErrorInfo(manifestLoad != 0 ? 10 : 11, 0);
                        }
                    } else {
                        // This starts at 24 so that mapped code 6002 keeps 24, the same value the
                        // MediaDrmStateException branch gives 6002.
                        int drmError = 24;
                        if (rendererError != 0 && (formatSupport == 0 || formatSupport == 1)) {
                            // Renderer errors are classified by formatSupport first: 0 or 1 give
                            // 35, 3 gives 15 and 2 gives 23. Any other value falls through to the
                            // checks on the cause.
                            info = new ErrorInfo(35, 0);
                        } else if (rendererError != 0 && formatSupport == 3) {
                            info = new ErrorInfo(15, 0);
                        } else if (rendererError != 0 && formatSupport == 2) {
                            info = new ErrorInfo(23, 0);
                        } else if (cause instanceof CodecInitException) {
                            int code = MediaUtil.parseErrorCode(((CodecInitException) cause).diagnosticInfo);
                            info = new ErrorInfo(13, code);
                        } else if (cause instanceof CodecException) {
                            int code = ((CodecException) cause).errorCode;
                            info = new ErrorInfo(14, code);
                        } else if (cause instanceof OutOfMemoryError) {
                            info = new ErrorInfo(14, 0);
                        } else if (cause instanceof AudioInitException) {
                            info = new ErrorInfo(17, 0);
                        } else if (cause instanceof AudioWriteException) {
                            int code = ((AudioWriteException) cause).errorCode;
                            info = new ErrorInfo(18, code);
                        } else if (cause instanceof MediaCodec.CryptoException) {
                            int cryptoCode = ((MediaCodec.CryptoException) cause).getErrorCode();
                            switch (MediaUtil.mapDrmError(cryptoCode)) {
                                case 6002:
                                    break;
                                case 6003:
                                    drmError = 28;
                                    break;
                                case 6004:
                                    drmError = 25;
                                    break;
                                case 6005:
                                    drmError = 26;
                                    break;
                                default:
                                    drmError = 27;
                                    break;
                            }
                            info = new ErrorInfo(drmError, cryptoCode);
                        } else {
                            info = new ErrorInfo(22, 0);
                        }
                    }
                }
                PlaybackErrorEvent event = MetricsEvents.error().setTimeSinceCreatedMillis(elapsedRealtime - listener.startTime)
                        .setErrorCode(info.errorCode).setSubErrorCode(info.subErrorCode).setException(error).build();
                // The pending error is cleared after it is queued, so each error is reported once.
                listener.executor.execute(new IndexedRunnable(16, listener, event));
                listener.reportedEvents = true;
                listener.pendingError = null;
            }
            // state is preset to 3 on every path here. The state chain further down overwrites it
            // in every case except a ready player that is playing and not suppressed, so 3 is what
            // that case reports.
            int state;
            if (flags.values.get(2)) {
                TrackSet tracks = player.currentTracks();
                boolean hasVideo = tracks.containsType(2);
                boolean hasAudio = tracks.containsType(1);
                boolean hasText = tracks.containsType(3);
                // With no video, audio or text tracks at all, the current formats are left as they
                // are.
                if (!hasVideo && !hasAudio && !hasText) {
                    state = 3;
                } else {
                    // When the tracks no longer include a type, a non-null current format is
                    // reported as cleared once and then set to null.
                    if (!hasVideo) {
                        if (Objects.equals(listener.currentVideoFormat, null)) {
                            state = 3;
                        } else {
                            int reason = listener.currentVideoFormat == null ? 1 : 0;
                            listener.currentVideoFormat = null;
                            state = 3;
                            listener.reportFormatChange(1, elapsedRealtime, null, reason);
                        }
                    } else {
                        state = 3;
                    }
                    if (!hasAudio && !Objects.equals(listener.currentAudioFormat, null)) {
                        int reason = listener.currentAudioFormat == null ? 1 : 0;
                        listener.currentAudioFormat = null;
                        listener.reportFormatChange(0, elapsedRealtime, null, reason);
                    }
                    if (!hasText && !Objects.equals(listener.currentTextFormat, null)) {
                        int reason = listener.currentTextFormat == null ? 1 : 0;
                        listener.currentTextFormat = null;
                        listener.reportFormatChange(2, elapsedRealtime, null, reason);
                    }
                }
            } else {
                state = 3;
            }
            // A pending video format with height -1 stays pending and is retried on a later
            // update. Audio and text formats have no such check.
            if (listener.isPendingValid(listener.pendingVideoFormat)) {
                IntObjectPair pending = listener.pendingVideoFormat;
                Format format = (Format) pending.objectValue;
                if (format.height != -1) {
                    int selectionReason = pending.intValue;
                    // A format equal to the current one is not reported again, but the pending
                    // entry is still cleared below.
                    if (!Objects.equals(listener.currentVideoFormat, format)) {
                        // When no format has been set yet, selection reason 0 is reported as 1.
                        // For example, the first video format with reason 0 goes out with reason
                        // 1, while later changes keep their own reason.
                        int reason = listener.currentVideoFormat == null && selectionReason == 0 ? 1 : selectionReason;
                        listener.currentVideoFormat = format;
                        listener.reportFormatChange(1, elapsedRealtime, format, reason);
                    }
                    listener.pendingVideoFormat = null;
                }
            }
            if (listener.isPendingValid(listener.pendingAudioFormat)) {
                IntObjectPair pending = listener.pendingAudioFormat;
                Format format = (Format) pending.objectValue;
                int selectionReason = pending.intValue;
                if (!Objects.equals(listener.currentAudioFormat, format)) {
                    int reason = listener.currentAudioFormat == null && selectionReason == 0 ? 1 : selectionReason;
                    listener.currentAudioFormat = format;
                    listener.reportFormatChange(0, elapsedRealtime, format, reason);
                }
                listener.pendingAudioFormat = null;
            }
            if (listener.isPendingValid(listener.pendingTextFormat)) {
                IntObjectPair pending = listener.pendingTextFormat;
                Format format = (Format) pending.objectValue;
                int selectionReason = pending.intValue;
                if (!Objects.equals(listener.currentTextFormat, format)) {
                    int reason = listener.currentTextFormat == null && selectionReason == 0 ? 1 : selectionReason;
                    listener.currentTextFormat = format;
                    listener.reportFormatChange(2, elapsedRealtime, format, reason);
                }
                listener.pendingTextFormat = null;
            }
            int networkType;
            // Monitor types that are not listed, such as 6 or 8, map to 1.
            switch (NetworkMonitor.get(listener.context).networkType()) {
                case 0:
                    networkType = 0;
                    break;
                case 1:
                    networkType = 9;
                    break;
                case 2:
                    networkType = 2;
                    break;
                case 3:
                    networkType = 4;
                    break;
                case 4:
                    networkType = 5;
                    break;
                case 5:
                    networkType = 6;
                    break;
                case 7:
                    networkType = 3;
                    break;
                case 9:
                    networkType = 8;
                    break;
                case 10:
                    networkType = 7;
                    break;
                default:
                    networkType = 1;
                    break;
            }
            // A network event goes out only when the mapped type differs from the last one sent.
            if (networkType != listener.networkType) {
                listener.networkType = networkType;
                NetworkEvent event = MetricsEvents.network().setNetworkType(networkType).setTimeSinceCreatedMillis(elapsedRealtime - listener.startTime)
                        .build();
                listener.executor.execute(new IndexedRunnable(15, listener, event));
            }
            // Seeking is cleared once the player is in any state other than 2.
            if (player.playbackState() != 2) {
                listener.seeking = false;
            }
            // fatalError is set only when event 10 arrives while an error is present. It is
            // cleared as soon as the player has no error.
            if (player.playerError() == null) {
                listener.fatalError = false;
            } else if (flags.values.get(10)) {
                listener.fatalError = true;
            }
            int playbackState = player.playbackState();
            // The metrics state is chosen in priority order: seeking, then fatal error, then
            // player states 4, 2, 3 and 1. Any other player state keeps the previous metrics
            // state.
            if (listener.seeking) {
                state = 5;
            } else if (listener.fatalError) {
                state = 13;
            } else if (playbackState == 4) {
                state = 11;
            } else if (playbackState == 2) {
                int metricsState = listener.metricsState;
                // While buffering, a previous metrics state of 0, 2 or 12 reports 2. Any other
                // previous state reports 7, 10 or 6, depending on playWhenReady and the
                // suppression reason.
                if (metricsState != 0 && metricsState != 2 && metricsState != 12) {
                    if (!player.playWhenReady()) {
                        state = 7;
                    } else if (player.suppressionReason() != 0) {
                        state = 10;
                    } else {
                        state = 6;
                    }
                } else {
                    state = 2;
                }
            } else if (playbackState == 3) {
                if (!player.playWhenReady()) {
                    state = 4;
                } else if (player.suppressionReason() != 0) {
                    state = 9;
                }
            } else if (playbackState == 1 && listener.metricsState != 0) {
                state = 12;
            } else {
                state = listener.metricsState;
            }
            // A state event is sent only when the value changes, so repeated updates in the same
            // state send nothing.
            if (listener.metricsState != state) {
                listener.metricsState = state;
                listener.reportedEvents = true;
                PlaybackStateEvent event = MetricsEvents.state().setState(listener.metricsState).setTimeSinceCreatedMillis(elapsedRealtime - listener.startTime)
                        .build();
                listener.executor.execute(new IndexedRunnable(18, listener, event));
            }
            // Event 1028 finishes the current session and removes every session, and the update
            // ends there.
            if (flags.values.get(1028)) {
                SessionManager sessions = listener.sessionManager;
                EventTime eventTime = (EventTime) array.get(1028);
                eventTime.getClass();
                synchronized (sessions) {
                    String currentSessionId = sessions.currentSessionId;
                    if (currentSessionId != null) {
                        SessionDescriptor session = (SessionDescriptor) sessions.sessions.get(currentSessionId);
                        session.getClass();
                        sessions.finishCurrent(session);
                    }
                    Iterator iterator = sessions.sessions.values().iterator();
                    while (iterator.hasNext()) {
                        SessionDescriptor session = (SessionDescriptor) iterator.next();
                        iterator.remove();
                        if (session.created) {
                            MetricsListener owner = sessions.metricsListener;
                            // Created sessions with no owning listener are removed without a
                            // callback.
                            if (owner != null) {
                                owner.onSessionFinished(eventTime, session.sessionId);
                            }
                        }
                    }
                }
                return;
            }
            return;
        }
    }

    @Override
    public Object onProgress(Object downloaded, Object total) {
        IntHolder lastPercent = (IntHolder) first;
        Activity activity = (UpdateActivity) this.second;
        long done = (Long) downloaded;
        long size = (Long) total;
        // An unknown or zero total posts no progress, which also keeps the division below from
        // dividing by zero.
        if (size > 0L) {
            // This is an integer percent: 512 of 2048 bytes gives 25. 100 * done overflows a long
            // only past about 9.2e16 bytes.
            int percent = (int) (100 * done / size);
            // The UI thread is posted only when the whole percent changes, so a fixed size gives
            // at most 101 posts per download.
            if (percent != lastPercent.value) {
                lastPercent.value = percent;
                activity.runOnUiThread(new ProgressTask(activity, percent, done, size, 1));
            }
        }
        return Done.INSTANCE;
    }

    @Override
    public void run() {
        CodecRenderer renderer = (CodecRenderer) first;
        VideoSurface surface = (VideoSurface) this.second;
        // prepare runs on whichever thread executes this runnable, and its result is stored in
        // pendingResult rather than returned.
        renderer.pendingResult.set(renderer.prepare(surface, renderer.config, 0));
    }
}
