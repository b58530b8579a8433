/*
 * Runs one full-screen media3 ExoPlayer over the play queue that ChannelRepository hands over.
 * playChannel builds a fresh player for each item, and releasePlayer drops it before the next
 * item, in onStop and in onDestroy. Keys, touch gestures, the touch bar and the option sheets all
 * lead to a few actions: zapChannel, seekBy, togglePlayPause, and the panel and banner methods.
 * Timed work goes through one main-thread handler. Zapping, seeking and number entry post delayed
 * commit tasks that each new input reposts, so only the last value takes effect. The public fields
 * are the shared state that the helper listeners and tasks built with this activity read and
 * change.
 */
package bzh.fluxtv.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.playback.MultiTask;
import app.player.ActionCallback;
import app.sheet.OptionsSheet;
import app.ui2.AppSettings;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.ChannelAdapter;
import app.ui2.ChannelRepository;
import app.ui2.ChannelStore;
import app.ui2.PlaybackPosition;
import app.ui2.PlayerAction;
import app.ui2.PlayerActionRunnable;
import app.ui2.PlayerButtonListener;
import app.ui2.PlayerCallback;
import app.ui2.PlayerCallbacks;
import app.ui2.PlayerGestureListener;
import app.ui2.PlayerListener;
import app.ui2.PlayerMenuAction;
import app.ui2.PlayerTicker;
import app.ui2.PlayerTouchListener;
import app.ui2.AudioTrackAction;
import app.ui2.RefreshRateSwitcher;
import app.ui2.StreamType;
import app.ui2.UrlUtils;
import app.ui2.ViewTask;

import kotlin.Pair;
import okhttp3.OkHttpClient;

/**
 * Écran de lecture (media3 ExoPlayer) : lit la file préparée dans ChannelRepository, avec le
 * bandeau, le panneau des chaînes, la saisie d'un numéro, les reprises après erreur et la carte
 * « à suivre » des épisodes.
 */
public final class PlayerActivity extends BaseActivity {
    /** Read by the helper classes when they start; it carries no value. */
    public static int mode;

    /**
     * All delayed work is posted here, and onDestroy drops every callback and message in one call.
     * Most callers remove a task before posting it again, so one copy of it stays queued.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null between releasePlayer and the next playChannel; the methods that use it copy it into a
     * local and stop early when it is null.
     */
    public ExoPlayer player;
    /**
     * Starts as an empty list so that size checks work before onCreate sets the repository queue,
     * and after an early finish.
     */
    public List<Channel> channels = Collections.emptyList();
    /**
     * The entry being played; onCreate clamps it into the queue and playChannel moves it.
     */
    public int channelIndex;
    public StreamType streamType = StreamType.LIVE;

    public PlayerView playerView;
    public LinearLayout banner;
    public TextView bannerName, bannerClock;
    public ProgressBar bannerProgress;
    public View chPanel;
    public RecyclerView chPanelList;
    public ChannelAdapter panelAdapter;
    public View pauseMark;
    public TextView seekBubble, numEntry, statsText;
    public LinearLayout errorBox;
    public TextView errorText;
    public View bufferSpinner;
    public View nextCard;
    public TextView nextTitle, nextCountdown;
    public ProgressBar nextProgress;
    public View touchBar;

    /**
     * suspended keeps onStart from rebuilding the player and keeps the pause mark hidden; a fresh
     * playChannel and performDefaultAction clear it. bannerHidden turns true when hideBannerView
     * folds the banner, while bannerVisible stays true, so onBackPressed folds the banner only
     * once.
     */
    public boolean locked, suspended, touchVisible, statsVisible, bannerHidden, bannerVisible;
    /**
     * Set back to zero by a fresh play and by the error box retry.
     */
    public int retryCount;
    /** Index chosen while zapping, switched to after a short pause; -1 when none. */
    public int pendingIndex = -1;
    /** Seconds left on the up-next countdown. */
    public int upNextSecondsLeft;
    /** Stream extension on trial after a live failure, see PlayerListener. */
    public String sourceOverride;
    /** Where the current item starts again (saved position, last seek, point of failure). */
    public long resumePosition;
    /** Seek target not applied yet; -1 when none. */
    public long seekPosition = -1L;
    /**
     * Zero means no sleep timer; the sleep menu checks its "none" entry only in that case.
     */
    public long sleepDeadline;
    /**
     * Digits typed on live, at most four. numEntry shows them until numberCommitTask runs, 1.5 s
     * after the last digit.
     */
    public final StringBuilder numberInput = new StringBuilder();
    /**
     * 24-hour hours and minutes for the banner clock, for example "21:05".
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
    /**
     * Made in onCreate before the first play. On Android TV each new player gets it as its video
     * frame metadata listener, and onDestroy resets the display mode through it.
     */
    public RefreshRateSwitcher frameRate;

    /**
     * Each task is bound to this activity by a numeric code. This one is posted right after the
     * channel panel opens.
     */
    public final PlayerActionRunnable chPanelFocusTask = new PlayerActionRunnable(this, 0);
    /**
     * Posted by updatePauseMark whenever the pause mark should not show.
     */
    public final PlayerActionRunnable pauseMarkHideTask = new PlayerActionRunnable(this, 1);
    /**
     * Closes the panel 10 s after it opens, or 10 s after the last key pressed while it is open.
     */
    public final PlayerActionRunnable chPanelHideTask = new PlayerActionRunnable(this, 2);
    /**
     * Runs 1.2 s after the last seek step.
     */
    public final PlayerActionRunnable seekBubbleHideTask = new PlayerActionRunnable(this, 3);
    /**
     * Runs 5 s after the banner or the touch bar was last shown, and is cancelled when the banner
     * folds.
     */
    public final PlayerActionRunnable controlsHideTask = new PlayerActionRunnable(this, 5);
    /**
     * Runs after a pause in seeking: 700 ms after the last key step, 400 ms after a touch step.
     */
    public final PlayerActionRunnable seekCommitTask = new PlayerActionRunnable(this, 6);
    /**
     * Runs 700 ms after the last zap step, while pendingIndex holds the target.
     */
    public final PlayerActionRunnable pendingSwitchTask = new PlayerActionRunnable(this, 7);
    /**
     * Cancelled by every playChannel call, so a queued replay never outlives a change of item.
     */
    public final PlayerActionRunnable replayTask = new PlayerActionRunnable(this, 8);
    /**
     * Runs 1.5 s after the last digit typed.
     */
    public final PlayerActionRunnable numberCommitTask = new PlayerActionRunnable(this, 9);
    /** Sleep timer end. */
    public final PlayerActionRunnable sleepTimerTask = new PlayerActionRunnable(this, 10);
    /**
     * First posted 10 s after an item starts; releasePlayer cancels it.
     */
    public final PlayerTicker saveTask = new PlayerTicker(this, 0);
    /**
     * Posted 1 s after each banner refresh.
     */
    public final PlayerTicker clockTask = new PlayerTicker(this, 1);
    /** Up-next countdown. */
    public final PlayerTicker upNextTask = new PlayerTicker(this, 2);

    /**
     * One listener shared by every player built. playChannel adds it and releasePlayer removes it;
     * playChannel also calls it directly when the media item cannot be set.
     */
    private PlayerListener playerListener;
    /**
     * One OkHttp client reused by the data source of every player built.
     */
    private OkHttpClient httpClient;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // The views are looked up first because the adapter setup and playChannel below use them.
        playerView = findViewById(R.id.playerView);
        banner = findViewById(R.id.banner);
        bannerName = findViewById(R.id.bannerName);
        bannerClock = findViewById(R.id.bannerClock);
        bannerProgress = findViewById(R.id.bannerProgress);
        chPanel = findViewById(R.id.chPanel);
        chPanelList = findViewById(R.id.chPanelList);
        pauseMark = findViewById(R.id.pauseMark);
        seekBubble = findViewById(R.id.seekBubble);
        numEntry = findViewById(R.id.numEntry);
        statsText = findViewById(R.id.statsText);
        errorBox = findViewById(R.id.errorBox);
        errorText = findViewById(R.id.errorText);
        bufferSpinner = findViewById(R.id.bufferSpinner);
        nextCard = findViewById(R.id.nextCard);
        nextTitle = findViewById(R.id.nextTitle);
        nextProgress = findViewById(R.id.nextProgress);
        nextCountdown = findViewById(R.id.nextCountdown);
        touchBar = findViewById(R.id.touchBar);

        // The play queue is handed over by the screen that started the player.
        List<Channel> queue = ChannelRepository.playlist;
        // With no queue there is nothing to play. The activity finishes before any player or
        // listener exists, and since channels stays empty, onStart does not build one either.
        if (queue == null || queue.isEmpty()) {
            finish();
            return;
        }
        channels = queue;
        // Clamps the handed-over index into the queue: 12 with 5 entries gives 4, and -3 gives 0.
        channelIndex = Math.max(0, Math.min(ChannelRepository.playIndex, channels.size() - 1));

        // The built-in controller stays off; the banner, the touch bar and the option sheets take
        // its place.
        playerView.setUseController(false);
        playerListener = new PlayerListener(this);
        // frameRate must exist before playChannel, which resets its fields on Android TV.
        frameRate = new RefreshRateSwitcher(this, new PlayerCallback(this, 1));
        httpClient = new OkHttpClient();

        // The adapter gets the whole queue; setCurrentChannelId later marks the entry being
        // played.
        panelAdapter = new ChannelAdapter(new PlayerCallback(this, 0), new ActionCallback(6, this), scope, false, true, null);
        chPanelList.setLayoutManager(new LinearLayoutManager(this));
        chPanelList.setAdapter(panelAdapter);
        panelAdapter.setChannels(channels);

        // The third argument is 60 dp in pixels, for example 180 px at a density of 3.0.
        GestureDetector detector = new GestureDetector(this,
                new PlayerGestureListener(this, playerView, 60.0f * getResources().getDisplayMetrics().density));
        playerView.setOnTouchListener(new PlayerTouchListener(0, detector));
        bannerProgress.setOnTouchListener(new PlayerTouchListener(1, this));
        findViewById(R.id.touchClose).setOnClickListener(new PlayerButtonListener(this, 0));
        findViewById(R.id.touchMenu).setOnClickListener(new PlayerButtonListener(this, 1));
        findViewById(R.id.touchPrev).setOnClickListener(new PlayerButtonListener(this, 2));
        findViewById(R.id.touchPlay).setOnClickListener(new PlayerButtonListener(this, 3));
        findViewById(R.id.touchNext).setOnClickListener(new PlayerButtonListener(this, 4));
        errorBox.setOnClickListener(new PlayerButtonListener(this, 5));
        // The up-next card uses callback code 5, the same one as the « next » entry of the options
        // menu.
        nextCard.setOnClickListener(v -> new PlayerCallback(this, 5).invoke());

        // The stored resize mode is applied before the first frame.
        applyResizeMode();
        // keepPosition false starts fresh: retries are reset, and a saved position is loaded for
        // VOD and local files.
        playChannel(channelIndex, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The player is released in onStop; coming back plays the same item from where it was.
        if (player == null && !channels.isEmpty() && !suspended) {
            // keepPosition true keeps resumePosition, retryCount and sourceOverride from before
            // the stop.
            playChannel(channelIndex, true);
        }
    }

    @Override
    public final void onStop() {
        // The position is saved while the player still exists; after releasePlayer there is
        // nothing left to read.
        savePosition();
        if (player != null && streamType != StreamType.LIVE) {
            // Live is skipped because a live restart always begins at the default position.
            resumePosition = player.getCurrentPosition();
        }
        releasePlayer();
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // The pending tasks go first so that none of them runs against a released player or
        // destroyed views.
        handler.removeCallbacksAndMessages(null);
        if (frameRate != null) {
            frameRate.resetDisplayMode();
        }
        releasePlayer();
        super.onDestroy();
    }

    // ── Playback ────────────────────────────────────────────────────────

    /** Plays entry index of the queue; keepPosition restarts from resumePosition (retries). */
    public final void playChannel(int index, boolean keepPosition) {
        // An index outside the queue is ignored; callers such as nextChannel check the bound
        // first, and zapChannel wraps.
        if (index < 0 || index >= channels.size()) {
            return;
        }
        // Retry, up-next and pending zap tasks of the old item are dropped before anything
        // changes.
        handler.removeCallbacks(replayTask);
        handler.removeCallbacks(upNextTask);
        handler.removeCallbacks(pendingSwitchTask);
        nextCard.setVisibility(View.GONE);
        errorBox.setVisibility(View.GONE);
        // The old item's place is saved on a change of item or a fresh play. A retry of the same
        // item skips this, because resumePosition already holds the restart point.
        if (index != channelIndex || !keepPosition) {
            savePosition();
        }
        Channel ch = channels.get(index);
        channelIndex = index;
        pendingIndex = -1;
        seekPosition = -1L;
        // The type comes from the URL and decides resume, seeking and zapping for the whole item.
        streamType = typeOf(ch.getUrl());
        // A fresh play clears the retry state. A saved position of 95 000 ms, for example, starts
        // a film at 1:35.
        if (!keepPosition) {
            retryCount = 0;
            suspended = false;
            sourceOverride = null;
            resumePosition = 0L;
            if (streamType == StreamType.VOD || streamType == StreamType.LOCAL) {
                PlaybackPosition saved = ChannelStore.INSTANCE.getPosition(ch.getId());
                if (saved != null) {
                    resumePosition = saved.position;
                }
            }
        }
        // Remembered for the PLAY key of the main screen.
        ChannelStore.prefs.edit().putString("last", ch.getId()).apply();
        // History is updated on every call, retries included.
        ChannelStore.INSTANCE.addToHistory(ch);

        // Only one ExoPlayer exists at a time; the old one goes before the new one is built.
        releasePlayer();
        // The channel's own user agent wins over the app setting.
        String userAgent = ch.getUserAgent() != null ? ch.getUserAgent() : AppSettings.getUserAgent(this);
        OkHttpDataSource.Factory httpFactory = new OkHttpDataSource.Factory(httpClient).setUserAgent(userAgent);
        // DefaultDataSource sends http and https through the OkHttp factory and reads local file
        // and content URIs itself.
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, httpFactory);
        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .build();
        player.addListener(playerListener);
        // Audio and subtitle choices kept by the store (audio track menu, settings).
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                .setPreferredAudioLanguage(ChannelStore.prefs.getString("audio_lang", null))
                .setPreferredTextLanguage(ChannelStore.prefs.getString("sub_lang", null))
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, ChannelStore.prefs.getBoolean("subs_off", true))
                .build());
        // The detection state is reset for each player so that frame samples of the last stream
        // are not counted again.
        if (ChannelStore.INSTANCE.isAndroidTv()) {
            frameRate.detected = false;
            frameRate.sampleIndex = 0;
            frameRate.lastFrameTime = C.TIME_UNSET;
            player.setVideoFrameMetadataListener(frameRate);
        }
        // The view gets the PlayerCallbacks wrapper instead of the bare player; onKeyDown sends
        // next and previous through it.
        playerView.setPlayer(new PlayerCallbacks(this, player));
        // Live always starts at the default position (C.TIME_UNSET). A VOD item with
        // resumePosition 95 000 starts at 95 s; with 0 it starts at the default position.
        long start = streamType != StreamType.LIVE && resumePosition > 0L ? resumePosition : C.TIME_UNSET;
        try {
            player.setMediaItem(MediaItem.fromUri(streamUrl(ch)), start);
        } catch (IllegalStateException e) {
            // No HLS module on this build: an .m3u8 stream fails like any stream that cannot play.
            playerListener.onPlayerError(new PlaybackException(e.getMessage(), e,
                    PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED));
            // Returning skips prepare, the spinner and the banner; the listener handles the
            // failure as a playback error.
            return;
        }
        player.prepare();
        player.setPlayWhenReady(true);

        // The panel highlight follows the entry now playing.
        panelAdapter.setCurrentChannelId(ch.getId());
        bufferSpinner.setVisibility(View.VISIBLE);
        handler.removeCallbacks(saveTask);
        // The first position save comes 10 s into playback.
        handler.postDelayed(saveTask, 10_000L);
        refreshBanner(ch);
        updatePauseMark();
    }

    /**
     * The order decides ties: a URL that matches several tests takes the first type that matches,
     * and anything unmatched is VOD.
     */
    private StreamType typeOf(String url) {
        if (UrlUtils.isLocalFile(url)) return StreamType.LOCAL;
        if (UrlUtils.isTimeshift(url)) return StreamType.CATCHUP;
        if (UrlUtils.isLiveStream(url)) return StreamType.LIVE;
        return StreamType.VOD;
    }

    /** Live Xtream URLs get the extension on trial, else the one that last worked, else the setting. */
    private String streamUrl(Channel ch) {
        String url = ch.getUrl();
        // Only live URLs that match liveUrlRegex are rewritten. The trial extension wins over the
        // last working one, which wins over the setting.
        if (streamType == StreamType.LIVE && UrlUtils.liveUrlRegex.containsMatchIn(url)) {
            String ext = sourceOverride;
            if (ext == null) ext = UrlUtils.workingLiveExt;
            if (ext == null) ext = AppSettings.getXtreamLiveExt(this);
            url = UrlUtils.rewriteLiveExtension(url, ext);
        }
        return url;
    }

    /**
     * Cancels saving and detaches both listeners before release. Called with no player, it only
     * cancels saveTask.
     */
    public final void releasePlayer() {
        handler.removeCallbacks(saveTask);
        ExoPlayer p = player;
        if (p != null) {
            p.removeListener(playerListener);
            p.clearVideoFrameMetadataListener(frameRate);
            p.release();
            player = null;
            playerView.setPlayer(null);
        }
    }

    /**
     * Only VOD and local items past 3 s are saved. At 2 500 ms nothing is written, so an earlier
     * saved position stays. An unknown (negative) duration is stored as 0.
     */
    private void savePosition() {
        ExoPlayer p = player;
        if (p != null && (streamType == StreamType.VOD || streamType == StreamType.LOCAL)
                && channelIndex < channels.size()) {
            long pos = p.getCurrentPosition();
            long dur = p.getDuration();
            if (pos > 3_000L) {
                ChannelStore.INSTANCE.savePosition(channels.get(channelIndex), pos, dur >= 0 ? dur : 0L);
            }
        }
    }

    /** Zaps delta channels away (with wrap); the switch waits until the keys settle. */
    public final void zapChannel(int delta) {
        int size = channels.size();
        if (size == 0) return;
        // Starting from pendingIndex makes quick presses add up: from 3, three steps up give 4, 5
        // and 6, and only 6 is played.
        int base = pendingIndex >= 0 ? pendingIndex : channelIndex;
        // The double modulo keeps the result in range for negative steps: size 10, base 0, delta
        // -1 gives ((-1 % 10) + 10) % 10 = 9.
        int target = ((base + delta) % size + size) % size;
        pendingIndex = target;
        // The banner previews the target before the switch.
        refreshBanner(channels.get(target));
        handler.removeCallbacks(pendingSwitchTask);
        // Each step pushes the switch back, so it happens 700 ms after the last one.
        handler.postDelayed(pendingSwitchTask, 700L);
    }

    /** Next command: the next channel on live, the next item of the queue otherwise. */
    public final void nextChannel() {
        // On the last item of a non-live queue nothing happens.
        if (streamType == StreamType.LIVE) {
            zapChannel(1);
        } else if (channelIndex + 1 < channels.size()) {
            playNextChannel();
        }
    }

    /** Ends the up-next card and plays the following entry. */
    public final void playNextChannel() {
        handler.removeCallbacks(upNextTask);
        // The card fades over 200 ms, and playChannel starts the next entry at once without a
        // saved position.
        nextCard.animate().alpha(0.0f).setDuration(200L).withEndAction(new ViewTask(nextCard, 2)).start();
        playChannel(channelIndex + 1, false);
    }

    public final void togglePlayPause() {
        ExoPlayer p = player;
        if (p == null) return;
        // Flips play-when-ready; the banner then redraws, pause badge included.
        p.setPlayWhenReady(!p.getPlayWhenReady());
        refreshBanner();
    }

    /** Moves the pending seek target by a step that grows while a key is held. */
    public final void seekBy(int direction, int repeatCount, boolean fromKey) {
        ExoPlayer p = player;
        // Live streams and unseekable items ignore seeking.
        if (p == null || streamType == StreamType.LIVE || !p.isCurrentMediaItemSeekable()) return;
        // The step grows with the key repeat: repeat counts 0 to 4 give 10 s, 5 to 14 give 30 s,
        // and 15 or more give 60 s.
        long step = repeatCount < 5 ? 10_000L : repeatCount < 15 ? 30_000L : 60_000L;
        // A target not yet committed is the base, so steps taken in a row add up before the seek
        // runs.
        long base = seekPosition >= 0L ? seekPosition : p.getCurrentPosition();
        long target = Math.max(0L, base + direction * step);
        long duration = p.getDuration();
        // With a known duration the target stays 1 s short of the end: duration 600 000, base 595
        // 000 plus 10 000 gives 599 000.
        if (duration > 0L) {
            target = Math.min(target, Math.max(0L, duration - 1000L));
        }
        seekPosition = target;
        // The offset is counted from the playing position in whole seconds. Current 120 000 and
        // target 150 000 show "+0:30  ·  2:30".
        long delta = (target - p.getCurrentPosition()) / 1000L;
        seekBubble.setText((delta >= 0 ? "+" : "−") + formatTime(Math.abs(delta) * 1000L)
                + "  ·  " + formatTime(target));
        // A fade still running is cancelled, and the bubble comes back at full size.
        seekBubble.animate().cancel();
        seekBubble.setAlpha(1.0f);
        seekBubble.setScaleX(1.0f);
        seekBubble.setScaleY(1.0f);
        seekBubble.setVisibility(View.VISIBLE);
        handler.removeCallbacks(seekBubbleHideTask);
        handler.postDelayed(seekBubbleHideTask, 1200L);
        refreshBanner();
        handler.removeCallbacks(seekCommitTask);
        // Keys wait 700 ms and touch steps 400 ms before the seek is committed.
        handler.postDelayed(seekCommitTask, fromKey ? 700L : 400L);
    }

    /**
     * Whole seconds, with hours only from 3 600 s: 3 725 000 ms gives "1:02:05" and 65 000 ms
     * gives "1:05".
     */
    private static String formatTime(long ms) {
        long s = ms / 1000L;
        if (s >= 3600L) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600L, s / 60L % 60L, s % 60L);
        }
        return String.format(Locale.ROOT, "%d:%02d", s / 60L, s % 60L);
    }

    public final void applyResizeMode() {
        // Reads the same "resize" key that showResizeMenu checks, with fit as the default.
        playerView.setResizeMode(ChannelStore.prefs.getInt("resize", AspectRatioFrameLayout.RESIZE_MODE_FIT));
    }

    /** Display name of an audio language code; the code itself when unknown. */
    public final String languageName(String code) {
        // "und" is the ISO 639 code for an undetermined language; it, null and empty all give the
        // "unknown" string.
        if (code == null || code.isEmpty() || code.equals("und")) {
            return getString(R.string.audio_unknown);
        }
        // "fr", for example, gives « français ». A code that Locale cannot name comes back empty
        // or unchanged, and then the raw code is used.
        String name = new Locale(code).getDisplayLanguage(Locale.FRANCE);
        return name.isEmpty() || name.equals(code) ? code : name;
    }

    // ── Banner, panel and overlays ──────────────────────────────────────

    public final void refreshBanner() {
        // Needs a non-empty queue and a valid channelIndex.
        refreshBanner(channels.get(channelIndex));
    }

    /** Shows the banner for ch with the clock and its timeline, then folds it after a while. */
    public final void refreshBanner(Channel ch) {
        bannerName.setText(ch.getName());
        bannerClock.setText(timeFormat.format(new java.util.Date()));
        bannerHidden = false;
        bannerVisible = true;
        banner.animate().cancel();
        banner.setAlpha(1.0f);
        banner.setVisibility(View.VISIBLE);
        // Live and zap previews (ch is not the playing entry, compared by reference) show the
        // programme progress; other items show the media timeline.
        if (streamType == StreamType.LIVE || ch != channels.get(channelIndex)) {
            Pair<Programme, Programme> now = ChannelRepository.INSTANCE.getCurrentProgramme(ch);
            Programme current = now.getFirst();
            if (current != null) {
                // The programme progress is scaled by 10; updateBannerTimeline fills the same bar
                // in thousandths.
                bannerProgress.setProgress(current.progress(System.currentTimeMillis()) * 10);
            } else {
                bannerProgress.setProgress(0);
                // With no current programme, the bar goes to zero and a guide refresh is
                // requested, with PlayerAction code 0 as its callback.
                ChannelRepository.INSTANCE.refreshCurrentProgrammes(this, ch, scope, new PlayerAction(this, ch, 0));
            }
        } else {
            updateBannerTimeline();
        }
        // Rewrites the name set above and adds the pause mark when needed.
        updateBadge(ch);
        handler.removeCallbacks(clockTask);
        // clockTask comes 1 s later; the clock text is set just above.
        handler.postDelayed(clockTask, 1000L);
        scheduleControlsHide();
    }

    /** The pause state shows next to the name while the banner is up. */
    public final void updateBadge(Channel ch) {
        ExoPlayer p = player;
        // Only the playing entry can show as paused; a zap preview never does.
        boolean paused = p != null && !p.getPlayWhenReady() && ch == channels.get(channelIndex);
        bannerName.setText(paused ? "❚❚  " + ch.getName() : ch.getName());
    }

    public final void updateBannerTimeline() {
        ExoPlayer p = player;
        if (p == null) return;
        long duration = p.getDuration();
        // A pending seek target moves the bar before it is committed: position 300 000 of 1 200
        // 000 gives 250.
        long position = seekPosition >= 0L ? seekPosition : p.getCurrentPosition();
        // An unknown duration, which media3 reports as negative, leaves the bar empty.
        bannerProgress.setProgress(duration > 0L ? (int) (position * 1000L / duration) : 0);
    }

    public final void hideBannerView(View view) {
        // Folding the banner also fades the touch bar and cancels controlsHideTask. Any view fades
        // over 250 ms, with DispatchTask code 16 as its end action.
        if (view == banner) {
            bannerHidden = true;
            handler.removeCallbacks(controlsHideTask);
            if (touchBar.getVisibility() == View.VISIBLE) {
                touchBar.animate().alpha(0.0f).setDuration(250L).withEndAction(new app.phonelink.DispatchTask(16, touchBar, this)).start();
            }
        }
        view.animate().alpha(0.0f).setDuration(250L).withEndAction(new app.phonelink.DispatchTask(16, view, this)).start();
    }

    public final void scheduleControlsHide() {
        // Restarts the 5 s countdown from now.
        handler.removeCallbacks(controlsHideTask);
        handler.postDelayed(controlsHideTask, 5000L);
    }

    /** Touch use shows the touch bar and switches the hints to their touch wording. */
    public final void showTouchControls() {
        touchVisible = true;
        touchBar.animate().cancel();
        touchBar.setAlpha(1.0f);
        touchBar.setVisibility(View.VISIBLE);
        scheduleControlsHide();
    }

    public final void updatePauseMark() {
        ExoPlayer p = player;
        // Posting the hide task, instead of hiding the mark inline, lets the task's own hiding
        // run.
        handler.removeCallbacks(pauseMarkHideTask);
        // The mark shows only while paused by play-when-ready and not suspended.
        if (p != null && !p.getPlayWhenReady() && !suspended) {
            pauseMark.setVisibility(View.VISIBLE);
        } else {
            handler.post(pauseMarkHideTask);
        }
    }

    public final void updateStats() {
        ExoPlayer p = player;
        // With stats off or no player, the overlay is hidden.
        if (!statsVisible || p == null) {
            statsText.setVisibility(View.GONE);
            return;
        }
        // Line one holds the resolution, frame rate and video MIME type; line two the audio MIME
        // type and language; line three the display refresh rate. A part with no value is left
        // out.
        StringBuilder sb = new StringBuilder();
        Format video = p.getVideoFormat();
        if (video != null) {
            sb.append(video.width).append('×').append(video.height);
            if (video.frameRate > 0) sb.append(" · ").append(AppUtils.formatFrameRate(video.frameRate)).append(" i/s");
            if (video.sampleMimeType != null) sb.append(" · ").append(video.sampleMimeType);
        }
        Format audio = p.getAudioFormat();
        if (audio != null && audio.sampleMimeType != null) {
            sb.append('\n').append(audio.sampleMimeType).append(" · ").append(languageName(audio.language));
        }
        // getDisplay is null while the view is detached, which gives 0, and the Hz line is then
        // omitted.
        float display = getWindow().getDecorView().getDisplay() != null
                ? getWindow().getDecorView().getDisplay().getRefreshRate() : 0f;
        if (display > 0) sb.append('\n').append(AppUtils.formatFrameRate(display)).append(" Hz");
        statsText.setText(sb);
        statsText.setVisibility(View.VISIBLE);
    }

    public final void showChannelPanel() {
        panelAdapter.setCurrentChannelId(channels.get(channelIndex).getId());
        chPanel.setVisibility(View.VISIBLE);
        // Scrolls to the playing entry before the focus task runs from the queue.
        chPanelList.scrollToPosition(channelIndex);
        handler.post(chPanelFocusTask);
        handler.removeCallbacks(chPanelHideTask);
        handler.postDelayed(chPanelHideTask, 10_000L);
    }

    public final void hideChannelPanel() {
        handler.removeCallbacks(chPanelHideTask);
        chPanel.setVisibility(View.GONE);
        // Focus goes back to the player view, so the D-pad reaches onKeyDown's player keys again.
        playerView.requestFocus();
    }

    // ── Actions of the touch bar and the menus ──────────────────────────

    /** Touch bar: -1 back, 0 play/pause, 1 forward (channels on live). */
    public final void handleTouchAction(int direction) {
        showTouchControls();
        // Non-zero directions zap one channel on live; on other items they take a 10 s step
        // (repeat 0) with the 400 ms touch commit.
        if (direction == 0) {
            togglePlayPause();
        } else if (streamType == StreamType.LIVE) {
            zapChannel(direction);
        } else {
            seekBy(direction, 0, false);
        }
    }

    /** The menu button of the touch bar, once unlocked. */
    public final void performUnlockedAction() {
        showOptionsMenu();
    }

    /** Error box: try the current item again. */
    public final void performDefaultAction() {
        // Clears the suspended and retry state so that retries begin afresh. keepPosition restarts
        // from resumePosition and keeps sourceOverride.
        suspended = false;
        retryCount = 0;
        playChannel(channelIndex, true);
    }

    /** Menu entry « Chaînes ». */
    public final void onMenuAction() {
        showChannelPanel();
    }

    public final void showOptionsMenu() {
        Channel ch = channels.get(channelIndex);
        OptionsSheet sheet = new OptionsSheet(this, ch.getName(), ChannelRepository.playlistTitle);
        // Channels and guide only appear on live; the « next » entry only appears on a series
        // episode that has a following entry.
        if (streamType == StreamType.LIVE) {
            sheet.addItem(getString(R.string.player_opt_channels), null, null, false, new PlayerCallback(this, 1));
            sheet.addItem(getString(R.string.player_opt_guide), null, null, false, new PlayerAction(this, ch, 1));
        }
        if (ch.getSeriesId() != null && channelIndex + 1 < channels.size()) {
            sheet.addItem(getString(R.string.player_opt_next), channels.get(channelIndex + 1).getName(), null, false, new PlayerCallback(this, 5));
        }
        sheet.addChoice(getString(R.string.player_opt_favorite), ChannelStore.INSTANCE.isFavorite(ch.getId()), null, new PlayerAction(ch, this));
        sheet.addItem(getString(R.string.player_opt_audio), null, null, false, () -> {
            showAudioMenu();
            return kotlin.Unit.INSTANCE;
        });
        sheet.addItem(getString(R.string.player_opt_resize), null, null, false, () -> {
            showResizeMenu();
            return kotlin.Unit.INSTANCE;
        });
        sheet.addItem(getString(R.string.player_opt_sleep), null, null, false, () -> {
            showSleepMenu();
            return kotlin.Unit.INSTANCE;
        });
        if (player != null) {
            // Shown only with a player; its checked state is isAndroidTv.
            sheet.addChoice(getString(R.string.player_opt_afr), ChannelStore.INSTANCE.isAndroidTv(), null, new MultiTask(19, this, player));
        }
        sheet.addChoice(getString(R.string.player_opt_stats), statsVisible, null, new PlayerCallback(this, 2));
        sheet.addItem(getString(R.string.player_opt_lock), null, null, false, new PlayerCallback(this, 3));
        // The dismiss callback is PlayerCallback code 4.
        sheet.show(new PlayerCallback(this, 4));
    }

    private void showAudioMenu() {
        ExoPlayer p = player;
        if (p == null) return;
        OptionsSheet sheet = new OptionsSheet(this, getString(R.string.player_opt_audio), null);
        // Lists every supported track of all audio groups, labelled by its own label or its
        // language name. The selected tracks show as checked.
        for (Tracks.Group group : p.getCurrentTracks().getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO) continue;
            for (int i = 0; i < group.length; i++) {
                if (!group.isTrackSupported(i)) continue;
                Format format = group.getTrackFormat(i);
                String label = format.label != null ? format.label : languageName(format.language);
                sheet.addChoice(label, group.isTrackSelected(i), null, new AudioTrackAction(p, group, i, format, this));
            }
        }
        sheet.show(null);
    }

    private void showResizeMenu() {
        int current = ChannelStore.prefs.getInt("resize", AspectRatioFrameLayout.RESIZE_MODE_FIT);
        OptionsSheet sheet = new OptionsSheet(this, getString(R.string.player_opt_resize), null);
        // modes and labels are parallel arrays, kept in the same order.
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_ZOOM};
        int[] labels = {R.string.player_resize_fit, R.string.player_resize_fill, R.string.player_resize_zoom};
        for (int i = 0; i < modes.length; i++) {
            sheet.addChoice(getString(labels[i]), current == modes[i], null, new PlayerMenuAction(modes[i], this));
        }
        sheet.show(null);
    }

    private void showSleepMenu() {
        OptionsSheet sheet = new OptionsSheet(this, getString(R.string.player_opt_sleep), null);
        // « None » is checked only when no timer runs; the minute entries are never checked.
        sheet.addChoice(getString(R.string.player_sleep_none), sleepDeadline == 0L, null, new PlayerMenuAction(this, 0));
        for (int minutes : new int[]{15, 30, 60, 90, 120}) {
            sheet.addChoice(getString(R.string.player_sleep_minutes, minutes), false, null, new PlayerMenuAction(this, minutes));
        }
        sheet.show(null);
    }

    // ── Keys ────────────────────────────────────────────────────────────

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // While the panel is open its list takes the keys; each one pushes its auto-hide back.
        if (chPanel != null && chPanel.getVisibility() == View.VISIBLE && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Each key pressed while the panel is open restarts its 10 s auto-hide.
            handler.removeCallbacks(chPanelHideTask);
            handler.postDelayed(chPanelHideTask, 10_000L);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Read before any handling, so a key that opens the panel is still judged as panel closed.
        boolean panelOpen = chPanel.getVisibility() == View.VISIBLE;
        // Digits only count on live. The fifth digit of 12345 is dropped, but it still restarts
        // the commit delay.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && streamType == StreamType.LIVE) {
            if (numberInput.length() < 4) {
                // Key codes 0 to 9 are consecutive, so KEYCODE_7 minus KEYCODE_0 gives 7, which
                // becomes '7'.
                numberInput.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            }
            numEntry.setText(numberInput);
            numEntry.setVisibility(View.VISIBLE);
            handler.removeCallbacks(numberCommitTask);
            handler.postDelayed(numberCommitTask, 1500L);
            return true;
        }
        switch (keyCode) {
            // Media, channel and menu keys work even while the panel is open.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                // Through PlayerCallbacks, like the session's next and previous commands.
                if (playerView.getPlayer() != null) playerView.getPlayer().seekToNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (playerView.getPlayer() != null) playerView.getPlayer().seekToPrevious();
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                seekBy(1, event.getRepeatCount(), true);
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                seekBy(-1, event.getRepeatCount(), true);
                return true;
            case KeyEvent.KEYCODE_CHANNEL_UP:
                zapChannel(1);
                return true;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                zapChannel(-1);
                return true;
            case KeyEvent.KEYCODE_MENU:
                showOptionsMenu();
                return true;
            case KeyEvent.KEYCODE_INFO:
                refreshBanner();
                return true;
            case KeyEvent.KEYCODE_GUIDE:
                new PlayerAction(this, channels.get(channelIndex), 1).invoke();
                return true;
            default:
                break;
        }
        // With the panel open, the D-pad and Enter go to the default handling, so the list moves
        // its focus.
        if (panelOpen) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up zaps to the next channel, +1, and down to the previous one.
                if (streamType == StreamType.LIVE) {
                    zapChannel(keyCode == KeyEvent.KEYCODE_DPAD_UP ? 1 : -1);
                } else {
                    refreshBanner();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // On live, left and right open the panel instead of seeking.
                if (streamType == StreamType.LIVE) {
                    showChannelPanel();
                } else {
                    seekBy(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1, event.getRepeatCount(), true);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Priority: retry a suspended item, then start the up-next item, then open the
                // panel on live, else play or pause.
                if (suspended) {
                    performDefaultAction();
                } else if (nextCard.getVisibility() == View.VISIBLE) {
                    playNextChannel();
                } else if (streamType == StreamType.LIVE) {
                    showChannelPanel();
                } else {
                    togglePlayPause();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back closes the innermost layer first: the panel, then the up-next card (which also
        // leaves the player), then the banner, then the default handling.
        if (chPanel.getVisibility() == View.VISIBLE) {
            hideChannelPanel();
        } else if (nextCard.getVisibility() == View.VISIBLE) {
            // The countdown is cancelled before leaving so that it cannot start the next item.
            handler.removeCallbacks(upNextTask);
            nextCard.setVisibility(View.GONE);
            finish();
        } else if (bannerVisible && !bannerHidden) {
            hideBannerView(banner);
        } else {
            super.onBackPressed();
        }
    }
}
