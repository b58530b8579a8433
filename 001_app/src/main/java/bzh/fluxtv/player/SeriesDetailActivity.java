package bzh.fluxtv.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.i_2;
import app.playback.q_2;

import j5.u_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import o5.InstallerConfig;

import q4.e_2;
import q4.f_2;
import q4.g_2;
import q4.o_2;

import app.ui2.ActivityLoader;
import app.ui2.AmbientBlur;
import app.ui2.Animations;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.ChannelAdapter;
import app.ui2.ChannelRepository;
import app.ui2.ChannelStore;
import app.ui2.ClickDispatcher;
import app.ui2.DownloadManager;
import app.ui2.GroupListAdapter;
import app.ui2.PlaybackPosition;
import app.ui2.SelectionSet;
import app.ui2.SeriesActionFactory;
import app.ui2.StatusKind;
import app.ui2.StreamKeys;
import app.ui2.ViewEffects;

import x5.d_2;

import y2.a_2;

/**
 * Series detail: cover, plot, season list, episode list and a play button.
 */
public final class SeriesDetailActivity extends BaseActivity {

    public String seriesId = "";
    public String seriesName = "";
    public String playEpisodeId;
    /** season number -> episodes. */
    public LinkedHashMap<Integer, List<Episode>> episodesBySeason = new LinkedHashMap<>();
    public GroupListAdapter seasonAdapter;
    public ChannelAdapter episodeAdapter;
    /** Episode channels of every season. */
    public Object channels = EmptyList.INSTANCE;
    public Map metadataMap = o_2.f;
    public TextView subtitleView;
    public TextView plotView;
    public ProgressBar progressBar;
    public TextView playButton;
    /**
     * Set once a forced reload is issued; after that, unforced loads are skipped.
     */
    public boolean backdropLoaded;

    public RecyclerView seasonList;
    public RecyclerView episodeList;

    /**
     * Registered in onStart and removed in onStop, so download updates arrive only while the
     * screen is visible.
     */
    public final SeriesActionFactory statusListener = new SeriesActionFactory(this, 0);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);

        seriesId = getIntent().getStringExtra("series_id");
        if (seriesId == null) seriesId = "";
        seriesName = getIntent().getStringExtra("series_name");
        if (seriesName == null) seriesName = getString(R.string.menu_series);
        playEpisodeId = getIntent().getStringExtra("play_episode");
        // With a blank series id there is nothing to load, so the activity closes before any other
        // view is bound.
        if (i_2.b0(seriesId)) { finish(); return; }

        ((TextView) findViewById(R.id.seriesTitle)).setText(seriesName);
        subtitleView = findViewById(R.id.seriesSubtitle);
        plotView = findViewById(R.id.seriesPlot);

        String plot = getIntent().getStringExtra("series_plot");
        plotView.setText(plot != null ? plot : "");
        subtitleView.setText(R.string.loading);

        String cover = getIntent().getStringExtra("series_cover");
        ImageView header = findViewById(R.id.seriesHeaderCover);
        ViewEffects.setRoundOutline(header);
        ViewEffects.setFocusShadow(header);
        {
            y2.h_2 headerLoader = a_2.a(header.getContext());
            i3.i_2 rb = new i3.i_2(header.getContext());
            rb.c = cover;
            rb.g(header);
            rb.e(R.drawable.placeholder_poster);
            rb.d(R.drawable.placeholder_poster);
            rb.b();
            headerLoader.b(rb.a());
        }
        loadBackdrop(cover, false);

        progressBar = findViewById(R.id.seriesProgress);
        playButton = findViewById(R.id.btnSeriesPlay);
        ViewEffects.setFocusScale(playButton, 1.05f, 10f);

        seasonList = findViewById(R.id.seasonList);
        episodeList = findViewById(R.id.episodeList);
        ViewEffects.bindOutlineOnLayout(seasonList);
        ViewEffects.bindOutlineOnLayout(episodeList);

        seasonAdapter = new GroupListAdapter(new SeriesActionFactory(this, 1));
        seasonList.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL));
        seasonList.setAdapter(seasonAdapter);
        episodeAdapter = new ChannelAdapter(new InstallerConfig(10, this), new SeriesActionFactory(this, 2), null, new SeriesActionFactory(this, 3), 12);
        episodeList.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL));
        episodeList.setAdapter(episodeAdapter);

        Animations.INSTANCE.applyRiseLayout(episodeList);
        Animations.INSTANCE.applyRiseLayout(seasonList);
        Animations.INSTANCE.animateCardEntrance(findViewById(R.id.seriesHeaderCover));
        Animations.INSTANCE.staggerFadeIn(Animations.INSTANCE, g_2.O(new View[]{findViewById(R.id.seriesTitle), subtitleView, plotView}), 140L, 70L, 24);

        progressBar.setVisibility(View.VISIBLE);
        ActivityLoader loader = new ActivityLoader(this, null, 3);
        u_2.k(scope, null, loader, 3);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Before the episodes have loaded there is nothing to refresh.
        if (((Collection) channels).isEmpty()) return;
        /* Refresh the play button and the episode rows. */
        updatePlayButton();
        episodeAdapter.refreshAll();
    }

    @Override
    public final void onStart() {
        super.onStart();
        DownloadManager.INSTANCE.addListener(statusListener);
    }

    @Override
    public final void onStop() {
        DownloadManager.INSTANCE.removeListener(statusListener);
        super.onStop();
    }

    /** The episode Play starts: series position → NEXT if finished →
     *  first episode if fresh. */
    public final Channel resolvePlayChannel() {
        String nowId = ChannelStore.INSTANCE.getSeriesEpisode(seriesId);
        int idx = -1;
        for (int index = 0; index < ((List) channels).size(); index += 1) {
            if (Intrinsics.areEqual(((Channel) ((List) channels).get(index)).getId(), nowId)) { idx = index; break; }
        }
        // The stored episode is missing or not in the list, so the choice falls to the whole list.
        if (idx < 0) return (Channel) f_2.Y((List) channels);
        Channel channel = ((Channel) ((List) channels).get(idx));
        PlaybackPosition position = ChannelStore.INSTANCE.getPosition(channel.getId());
        long positionMs = position != null ? position.position : 0L;
        // A watched episode with under 15 s saved counts as finished, e.g. 9000 ms and watched
        // moves on. On the last episode no next exists and the current one is kept.
        if (positionMs < 15_000L && ChannelStore.INSTANCE.isWatched(channel.getId())) {
            Channel next = (Channel) f_2.Z(idx + 1, (List) channels);
            if (next != null) return next;
        }
        return channel;
    }

    public final void updatePlayButton() {
        Channel channel = resolvePlayChannel();
        if (channel == null) { playButton.setVisibility(View.GONE); return; }
        String episodeLabel = channel.getName();
        // Keeps only the part before the first " · ", e.g. "S01E03 · Pilot" becomes "S01E03".
        int dot = i_2.Z(episodeLabel, " \u00b7 ", 0, false, 6);
        if (dot != -1) episodeLabel = episodeLabel.substring(0, dot);
        String nowId = ChannelStore.INSTANCE.getSeriesEpisode(seriesId);
        String label;
        // No stored episode for this series means a fresh start.
        if (nowId == null) {
            label = getString(R.string.series_start);
        } else {
            PlaybackPosition position = ChannelStore.INSTANCE.getPosition(channel.getId());
            long positionMs = position != null ? position.position : 0L;
            // At least 15 s saved resumes. Otherwise a channel other than the stored one was
            // advanced to, so it reads as next.
            if (positionMs >= 15_000L)
                label = getString(R.string.series_resume, episodeLabel);
            else if (!Intrinsics.areEqual(channel.getId(), nowId))
                label = getString(R.string.series_next, episodeLabel);
            else label = getString(R.string.series_resume, episodeLabel);
        }
        playButton.setText(label);
        playButton.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(new ClickDispatcher(5, this, channel));
    }

    /** Short episode title; falls back to the numbered label when nothing is left. */
    public static final String episodeLabel(SeriesDetailActivity activity, String rawName, Episode episode) {
        String name = i_2.p0(rawName).toString();
        // The series name is only stripped when the name starts with it.
        if (q_2.R(name, activity.seriesName, false))
            name = i_2.q0(i_2.g0(activity.seriesName, name), ' ', '-', '\u00b7', '\u2013');
        String replaced = i_2.q0(i_2.g0(episode.getLabel(), name), ' ', '-', '\u00b7', '\u2013');
        // If nothing is left after stripping, the numbered string is used instead.
        if (i_2.b0(replaced)) {
            String episodeName = activity.getString(R.string.episode_n, episode.getEpisodeNum());
            Intrinsics.checkNotNullExpressionValue(episodeName, "getString(...)");
            return episodeName;
        }
        return replaced;
    }

    public final void loadBackdrop(String url, boolean forceReload) {
        if (url == null || i_2.b0(url)) return;
        // Unforced loads run only until something has set the flag; a forced load always runs.
        if (backdropLoaded && !forceReload) return;
        if (forceReload) backdropLoaded = true;
        ImageView backdrop = (ImageView) findViewById(R.id.seriesBackdrop);
        Intrinsics.checkNotNull(backdrop);
        y2.h_2 loader = a_2.a(backdrop.getContext());
        i3.i_2 builder = new i3.i_2(backdrop.getContext());
        builder.c = url;
        builder.g(backdrop);
        builder.c(500);
        // Only the unforced load is downscaled and blurred; the forced load keeps full size.
        if (!forceReload) {
            /* downscale before blurring */
            builder.f(160, 160);
            builder.f = d_2.a0(e_2.l0(new AmbientBlur[]{new AmbientBlur()}));
        }
        builder.e = new SelectionSet(backdrop, forceReload, 1);
        loader.b(builder.a());
    }

    public final void showSeasonEpisodes(int season) {
        List<Episode> episodes = episodesBySeason.get(season);
        // A season with no entry shows an empty list.
        if (episodes == null) episodes = (List) EmptyList.INSTANCE;
        ArrayList arrayList = new ArrayList(q4.h_2.R(episodes));
        Iterator iterator = episodes.iterator();
        while (iterator.hasNext()) {
            arrayList.add(StreamKeys.episodeKey(((Episode) iterator.next()).getId()));
        }
        // Episode keys go into a set for lookup; the filter keeps the order of channels, not of
        // the season's episodes.
        Set ids = f_2.l0(arrayList);
        ArrayList filtered = new ArrayList();
        Iterator channelIterator = ((Iterable) channels).iterator();
        while (channelIterator.hasNext()) {
            Object item = channelIterator.next();
            if (ids.contains(((Channel) item).getId())) {
                filtered.add(item);
            }
        }
        episodeAdapter.setChannels(filtered);
        episodeList.a0();
        Animations.INSTANCE.rescheduleLayout(episodeList);
    }

    public static final Integer findSeasonNumber(SeriesDetailActivity activity, String streamUrl) {
        // Seasons are searched in insertion order, and the first one holding the key wins; no
        // match or a null URL gives null.
        if (streamUrl != null) {
            for (Map.Entry<Integer, List<Episode>> entry : activity.episodesBySeason.entrySet()) {
                int seasonNumber = entry.getKey().intValue();
                List<Episode> value = entry.getValue();
                if (value != null && value.isEmpty()) {
                    continue;
                }
                for (Episode episode : value) {
                    if (Intrinsics.areEqual(StreamKeys.episodeKey(episode.getId()), streamUrl))
                        return seasonNumber;
                }
            }
        }
        return null;
    }

    /** Hands the episode list and the chosen index to the player. */
    public final void playChannel(String channelId) {
        int idx = -1;
        for (int index = 0; index < ((List) channels).size(); index += 1) {
            if (Intrinsics.areEqual(((Channel) ((List) channels).get(index)).getId(), channelId)) { idx = index; break; }
        }
        // An id not among the channels does nothing.
        if (idx < 0) return;
        Object lastQuery = channels;
        Intrinsics.checkNotNullParameter(lastQuery, "<set-?>");
        // The player gets the full list across all seasons and an index into it, not just the
        // shown season.
        ChannelRepository.catalogEntries = (List) lastQuery;
        ChannelRepository.generation = idx;
        ChannelRepository.lastQuery = seriesName;
        startActivity(new Intent(this, PlayerActivity.class));
    }

    public final void downloadEpisode(Channel channel) {
        // An episode already downloading only gets a notice; no second download starts.
        if (DownloadManager.INSTANCE.isActive(channel.getId())) {
            String m = getString(R.string.dl_already);
            Intrinsics.checkNotNullExpressionValue(m, "getString(...)");
            BaseActivity.showNoticeWithDefaults(this, m, (StatusKind) null, 6);
            return;
        }
        // Permission is asked for before the download starts.
        requestNotificationPermission();
        AppUtils.startDownload(getApplicationContext(), channel);
        String title = getString(R.string.dl_title, channel.getName());
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        BaseActivity.showNoticeWithDefaults(this, title, StatusKind.SUCCESS, 4);
        // Rows are redrawn so the new download state shows.
        episodeAdapter.refreshAll();
    }

}
