/*
 * Shows one movie's details page, built from intent extras: poster, blurred backdrop, title,
 * group, and play/resume, restart, favourite, download and trailer buttons. When a numeric stream
 * id is found, plot and cast are fetched in a coroutine. onCreate builds the Channel, wires each
 * button to a MovieActionListener by index and calls refreshButtons. refreshButtons recomputes
 * labels, icons and the focused caption from ChannelStore and DownloadManager state, and onResume
 * runs it again. dataListener is registered with DownloadManager only between onStart and onStop.
 */
package bzh.fluxtv.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import app.ui2.ActivityTaskCoroutine;
import app.ui2.AmbientBlur;
import app.ui2.Animations;
import app.ui2.AppSettings;
import app.ui2.BaseActivity;
import app.ui2.CaptionAlignListener;
import app.ui2.ChannelRepository;
import app.ui2.ChannelStore;
import app.ui2.DelayedFocusRunnable;
import app.ui2.DownloadManager;
import app.ui2.FocusChangeHandler;
import app.ui2.MovieActionListener;
import app.ui2.MovieDetailAction;
import app.ui2.PendingDownload;
import app.ui2.PlaybackPosition;
import app.ui2.SelectionSet;
import app.ui2.StreamKeys;
import app.ui2.ViewEffects;

public final class MovieDetailActivity extends BaseActivity {
    /** Lu par les appelants pour initialiser la classe ; sans autre usage. */
    public static int defaultFlags;
    /**
     * Built once in onCreate from the extras. Its id falls back to "" and is the key for the
     * position, favourite and download lookups in refreshButtons.
     */
    public Channel channel;
    public TextView btnPlay, btnRestart, btnFav, btnDownload, caption;
    /**
     * Becomes true once a full (video) backdrop has been requested; from then on, preview loads
     * are ignored.
     */
    public boolean backdropLoaded;
    /**
     * -1 means no percentage is known, and refreshButtons then shows the busy label without a
     * number.
     */
    public int downloadPercent = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);

        Intent intent = getIntent();
        String id = intent.getStringExtra("id"), name = intent.getStringExtra("name");
        if (name == null) {
            name = "";
        }
        String url = intent.getStringExtra("url");
        if (url == null) {
            url = "";
        }
        String logo = intent.getStringExtra("logo");
        String group = intent.getStringExtra("group");
        if (group == null) {
            group = getString(R.string.nav_films);
        }
        String trailer = intent.getStringExtra("trailer");
        channel = new Channel(id != null ? id : "", name, url, logo, group, null, null, trailer, 0, 0, null);
        // A blank URL ends the activity here, before any view is wired, so the rest of onCreate
        // and every later method run only with a non-blank URL.
        if (StringsKt.isBlank(channel.getUrl())) {
            finish();
            return;
        }

        TextView title = findViewById(R.id.movieTitle);
        title.setText(channel.getName());
        ((TextView) findViewById(R.id.movieGroup)).setText(ChannelRepository.INSTANCE.getGroupLabel(channel.getGroup()));

        // Downsized, blurred backdrop from the logo until a full image is loaded
        loadBackdrop(channel.getLogo(), false);

        ImageView poster = findViewById(R.id.moviePoster);
        poster.setContentDescription(channel.getName());
        ViewEffects.setRoundOutline(poster);
        ViewEffects.setFocusShadow(poster);

        // The poster uses the same logo as the preview backdrop, with the placeholder shown both
        // while loading and on failure.
        String posterSource = channel.getLogo();
        ImageLoader loader = Coil.imageLoader(poster.getContext());
        ImageRequest.Builder posterRequest = new ImageRequest.Builder(poster.getContext());
        posterRequest.data(posterSource);
        posterRequest.target(poster);
        posterRequest.placeholder(R.drawable.placeholder_poster);
        posterRequest.error(R.drawable.placeholder_poster);
        posterRequest.crossfade(true);
        loader.enqueue(posterRequest.build());

        btnPlay = findViewById(R.id.btnPlay);
        btnRestart = findViewById(R.id.btnRestart);
        btnFav = findViewById(R.id.btnFav);
        btnDownload = findViewById(R.id.btnDownload);
        TextView btnTrailer = findViewById(R.id.btnTrailer);

        caption = findViewById(R.id.btnCaption);

        ViewEffects.setFocusScale(btnPlay, 1.05f, 10f);
        for (TextView button : CollectionsKt.listOf(new TextView[]{btnRestart, btnFav, btnDownload, btnTrailer})) {
            ViewEffects.setFocusScale(button, 1.1f, 10f);
        }
        for (TextView button : CollectionsKt.listOf(new TextView[]{btnPlay, btnRestart, btnFav, btnDownload, btnTrailer})) {
            // Whatever focus listener the button already has is passed in as the inner one, so it
            // stays in the chain instead of being overwritten.
            final View.OnFocusChangeListener inner = button.getOnFocusChangeListener();
            button.setOnFocusChangeListener(
                    new FocusChangeHandler(inner, this, 2));
        }

        btnPlay.setOnClickListener(new MovieActionListener(this, 0));
        btnRestart.setOnClickListener(new MovieActionListener(this, 1));
        btnFav.setOnClickListener(new MovieActionListener(this, 2));
        btnDownload.setOnClickListener(new MovieActionListener(this, 3));

        // Trailer button only when a trailer is set
        String trailerSource = channel.getTrailer();
        // Visibility only decides whether the button can be reached; the click listener below is
        // attached in both cases.
        btnTrailer.setVisibility(trailerSource != null && !StringsKt.isBlank(trailerSource) ? View.VISIBLE : View.GONE);
        btnTrailer.setOnClickListener(new MovieActionListener(this, 4));

        // btnPlay gets a second wrapper around the one set in the loop, so its focus changes pass
        // through both handlers.
        final FocusChangeHandler outerPlay = new FocusChangeHandler(btnPlay.getOnFocusChangeListener(), new MovieDetailAction(this, 1), 1);
        btnPlay.setOnFocusChangeListener(outerPlay);

        refreshButtons();
        // Posted to the button's queue instead of run directly, so it runs after onCreate has
        // returned.
        btnPlay.post(new DelayedFocusRunnable(this, 1));

        // Plot / cast, looked up by the numeric stream id (from the id or the last URL segment)
        String numeric = StreamKeys.extractNumericId(channel.getId());
        if (numeric == null) {
            // Example: ".../12345.mkv?token=x" keeps "12345.mkv?token=x" after the last slash,
            // then "12345.mkv", then "12345", which is all digits and is kept. "abc.mkv" or an
            // empty segment gives null. A missing delimiter keeps the whole string.
            String streamUrl = channel.getUrl();
            String segment = StringsKt.substringAfterLast(streamUrl, '/', streamUrl);
            segment = StringsKt.substringBefore(segment, '?', segment);
            numeric = StringsKt.substringBefore(segment, '.', segment);
            if (numeric.length() > 0) {
                int charIndex = 0;
                while (true) {
                    if (charIndex >= numeric.length()) {
                        break;
                    } else if (!Character.isDigit(numeric.charAt(charIndex))) {
                        numeric = null;
                        break;
                    } else {
                        charIndex++;
                    }
                }
            } else {
                numeric = null;
            }
        }
        // The lookup needs both a numeric id and the isXtream setting; otherwise the plot and cast
        // views keep their layout content.
        if (numeric != null && AppSettings.isXtream(this)) {
            TextView plot = findViewById(R.id.moviePlot), cast = findViewById(R.id.movieCast);
            ActivityTaskCoroutine activityTaskCoroutine = new ActivityTaskCoroutine(this, numeric, plot, cast, null, 1);
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, activityTaskCoroutine);
        }

        // Staggered entrance
        Animations animations = Animations.INSTANCE;
        Animations.animateCardEntrance(poster);
        Animations.staggerFadeIn(animations, CollectionsKt.listOf(new View[]{
                findViewById(R.id.movieGroup), findViewById(R.id.movieTitle),
                findViewById(R.id.movieChips), findViewById(R.id.moviePlot), findViewById(R.id.movieCast)}), 160L, 70L, 24);
        Animations.staggerFadeIn(animations, CollectionsKt.listOf(btnPlay), 480L, 0L, 28);
        // Only visible buttons are collected so hidden ones leave no gap in the pop-in timing.
        // With restart gone and the other three visible, the delays are 560, 630 and 700 ms.
        List<TextView> visibleButtons = new ArrayList<>();
        for (TextView button : CollectionsKt.listOf(new TextView[]{btnRestart, btnFav, btnDownload, btnTrailer})) {
            if (button.getVisibility() == View.VISIBLE) {
                visibleButtons.add(button);
            }
        }
        for (int index = 0; index < visibleButtons.size(); index++) {
            Animations.popIn(visibleButtons.get(index), index * 70L + 560L);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so dataListener gets download updates only while the
        // activity is started.
        DownloadManager.INSTANCE.addListener(dataListener);
    }

    @Override
    public final void onStop() {
        DownloadManager.INSTANCE.removeListener(dataListener);
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-run on every resume so the labels pick up position, favourite and download state
        // changed while this screen was hidden.
        refreshButtons();
    }

    /** Loads the backdrop; a preview is downsized and blurred and never replaces a full image. */
    public final void loadBackdrop(String source, boolean video) {
        // Null or blank sources are ignored. A preview (video false) is also dropped once a full
        // backdrop has been requested, so it cannot cover it.
        if (source == null || StringsKt.isBlank(source) || (backdropLoaded && !video)) {
            return;
        }
        if (video) {
            // Set before the request is enqueued, so a preview call made while this load is still
            // running already returns early.
            backdropLoaded = true;
        }
        ImageView backdrop = findViewById(R.id.movieBackdrop);
        ImageLoader loader = Coil.imageLoader(backdrop.getContext());
        ImageRequest.Builder request = new ImageRequest.Builder(backdrop.getContext());
        request.data(source);
        request.target(backdrop);
        request.crossfade(500);
        if (!video) {
            // Previews are decoded at 160x160 and blurred. The full image keeps its natural size
            // and is not blurred.
            request.size(160, 160);
            request.transformations(new AmbientBlur());
        }
        SelectionSet listener = new SelectionSet(backdrop, video, 0);
        request.listener(listener);
        loader.enqueue(request.build());
    }

    public final void playChannel() {
        // Playback gets a one-entry queue holding this movie, with the index reset to 0.
        ChannelRepository.playlist = CollectionsKt.listOf(channel);
        ChannelRepository.playIndex = 0;
        startActivity(new Intent(this, PlayerActivity.class));
    }

    /**
     * Centres the caption under the focused button, kept within the button row.
     * Jumps instead of sliding while the caption is hidden or not yet measured.
     */
    public final void alignCaptionTo(View target) {
        // Until the caption has a valid layout its width is unknown, so alignment is retried from
        // a layout-change listener.
        if (!caption.isLaidOut() || caption.isLayoutRequested()) {
            caption.addOnLayoutChangeListener(new CaptionAlignListener(target, this));
            return;
        }
        ViewParent viewParent = target.getParent();
        View row = viewParent instanceof View ? (View) viewParent : null;
        if (row == null) {
            return;
        }
        int left = row.getLeft();

        // Example: row left 100, target left 40, width 200 gives centre 240. A 120-wide caption
        // gives targetX 180, which is clamped between 100 and row right minus 120. Subtracting the
        // caption's own left gives the translation.
        float viewCenter = target.getLeft() + left + target.getWidth() / 2.0f;
        float targetX = viewCenter - caption.getWidth() / 2.0f;
        float offset = kotlin.ranges.RangesKt.coerceIn(targetX, (float) row.getLeft(), (float) row.getRight() - caption.getWidth()) - caption.getLeft();
        // A caption that is unmeasured or fully transparent jumps to the offset, so it does not
        // slide in from its previous spot.
        if (caption.getWidth() != 0 && caption.getAlpha() != 0.0f) {
            caption.animate().translationX(offset).setDuration(180L).start();
            return;
        }
        caption.setTranslationX(offset);
    }

    public final void refreshButtons() {
        ChannelStore store = ChannelStore.INSTANCE;
        PlaybackPosition saved = store.getPosition(channel.getId());
        // A missing saved entry counts as position 0.
        long position = saved != null ? saved.position : 0L;
        // Resume starts at 15000 ms. For example, 5,400,000 ms gives 90 minutes, so 1 h 30 and the
        // hour form. 45,000 ms gives 0 hours and 0 minutes, so the minute-only form shows 0.
        // Anything below 15000 shows plain Play and hides Restart.
        if (position >= 15000) {
            long totalMinutes = position / 60000;
            long hours = totalMinutes / 60;
            long mins = totalMinutes % 60;
            String label = hours > 0 ? getString(R.string.duration_hm, Long.valueOf(hours), Long.valueOf(mins)) : getString(R.string.duration_m, Long.valueOf(mins));
            btnPlay.setText(getString(R.string.resume_at, label));
            btnRestart.setVisibility(View.VISIBLE);
        } else {
            btnPlay.setText(R.string.play);
            btnRestart.setVisibility(View.GONE);
        }

        boolean fav = store.isFavorite(channel.getId());

        btnFav.setContentDescription(getString(fav ? R.string.fav_remove : R.string.fav_add));
        btnFav.setCompoundDrawablesRelativeWithIntrinsicBounds(fav ? R.drawable.ic_star : R.drawable.ic_star_outline, 0, 0, 0);

        DownloadManager manager = DownloadManager.INSTANCE;
        PendingDownload pending = manager.getDownloadState(this, channel.getId());
        // Made visible first so the branches below only have to hide it in the indexed case.
        btnDownload.setVisibility(View.VISIBLE);
        boolean downloadRunning = manager.isDownloadingActive(channel.getId());
        String description;
        // An indexed download hides the button with an empty description. A running one shows
        // busy, with downloadPercent when it is at least 0. Otherwise a pending entry shows its
        // resume percentage, and no entry shows the plain download label.
        if (manager.isInIndex(this, channel.getId())) {
            btnDownload.setVisibility(View.GONE);
            description = "";
        } else if (downloadRunning) {
            description = downloadPercent >= 0 ? getString(R.string.dl_busy_percent, Integer.valueOf(downloadPercent)) : getString(R.string.dl_busy);
        } else {
            description = pending != null ? getString(R.string.dl_resume_percent, Integer.valueOf(pending.percent())) : getString(R.string.download);
        }
        btnDownload.setContentDescription(description);
        btnDownload.setCompoundDrawablesRelativeWithIntrinsicBounds(downloadRunning ? R.drawable.ic_pause : R.drawable.ic_download, 0, 0, 0);
        View currentFocus = getCurrentFocus();
        // Only favourite, download and restart refresh the caption here, since only their
        // descriptions change in this method.
        if (currentFocus != null && ((currentFocus == btnFav || currentFocus == btnDownload || currentFocus == btnRestart))) {
            caption.setText(currentFocus.getContentDescription());
            alignCaptionTo(currentFocus);
        }
    }

    /**
     * The same instance is added in onStart and removed in onStop, so it must stay one final
     * object for the removal to match.
     */
    public final MovieDetailAction dataListener = new MovieDetailAction(this, 0);
}
