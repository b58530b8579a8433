/*
 * Shows one series. onCreate reads the id, name, plot, cover and optional episode from the intent,
 * finishes if the id is blank, loads the cover and a blurred backdrop, wires a season list and an
 * episode list, then launches an ActivityLoader on the activity's scope. episodesBySeason and
 * channels link the two lists: showSeasonEpisodes keeps the channels whose ids equal
 * StreamKeys.episodeKey of a season's episode ids, and findSeasonNumber does the reverse lookup.
 * The play button follows ChannelStore's saved series episode and position. A download listener is
 * registered only between onStart and onStop.
 */
package bzh.fluxtv.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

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

/**
 * Series detail: cover, plot, season list, episode list and a play button.
 */
public final class SeriesDetailActivity extends BaseActivity {
    /** Lu par les appelants pour initialiser la classe ; sans autre usage. */
    public static int DEFAULT_INDEX;

    public String seriesId = "";
    public String seriesName = "";
    /**
     * Id from the "play_episode" extra. It is null when the extra is absent.
     */
    public String playEpisodeId;
    /** season number -> episodes. */
    public LinkedHashMap<Integer, List<Episode>> episodesBySeason = new LinkedHashMap<>();
    public GroupListAdapter seasonAdapter;
    public ChannelAdapter episodeAdapter;
    /** Episode channels of every season. */
    public List<Channel> channels = (List) EmptyList.INSTANCE;
    public Map<String, String> metadataMap = MapsKt.emptyMap();
    public TextView subtitleView;
    public TextView plotView;
    public ProgressBar progressBar;
    public TextView playButton;
    /**
     * Set only by a forced reload in loadBackdrop. Once it is true, later non-forced loads return
     * early.
     */
    public boolean backdropLoaded;

    public RecyclerView seasonList;
    public RecyclerView episodeList;

    /**
     * The same instance is added in onStart and removed in onStop, so the removal matches the
     * registration.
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
        // The blank check runs after the extras are read but before any view is bound, so
        // finishing here leaves every view field unset.
        if (StringsKt.isBlank(seriesId)) { finish(); return; }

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
            ImageLoader headerLoader = Coil.imageLoader(header.getContext());
            ImageRequest.Builder headerRequest = new ImageRequest.Builder(header.getContext());
            headerRequest.data(cover);
            headerRequest.target(header);
            headerRequest.placeholder(R.drawable.placeholder_poster);
            headerRequest.error(R.drawable.placeholder_poster);
            headerRequest.crossfade(true);
            headerLoader.enqueue(headerRequest.build());
        }
        // A non-forced load, so the cover is downscaled and blurred for the backdrop. A null or
        // blank cover skips it.
        loadBackdrop(cover, false);

        progressBar = findViewById(R.id.seriesProgress);
        playButton = findViewById(R.id.btnSeriesPlay);
        ViewEffects.setFocusScale(playButton, 1.05f, 10f);

        seasonList = findViewById(R.id.seasonList);
        episodeList = findViewById(R.id.episodeList);
        ViewEffects.bindOutlineOnLayout(seasonList);
        ViewEffects.bindOutlineOnLayout(episodeList);

        seasonAdapter = new GroupListAdapter(new SeriesActionFactory(this, 1));
        seasonList.setLayoutManager(new LinearLayoutManager(this));
        seasonList.setAdapter(seasonAdapter);
        // A click on an episode row plays that row's channel by id. The position argument is not
        // used.
        episodeAdapter = new ChannelAdapter((ch, position) -> { playChannel(ch.getId()); return kotlin.Unit.INSTANCE; },
                new SeriesActionFactory(this, 2), null, false, false, new SeriesActionFactory(this, 3));
        episodeList.setLayoutManager(new LinearLayoutManager(this));
        episodeList.setAdapter(episodeAdapter);

        Animations.INSTANCE.applyRiseLayout(episodeList);
        Animations.INSTANCE.applyRiseLayout(seasonList);
        Animations.INSTANCE.animateCardEntrance(findViewById(R.id.seriesHeaderCover));
        Animations.INSTANCE.staggerFadeIn(Animations.INSTANCE, CollectionsKt.listOf(new View[]{findViewById(R.id.seriesTitle), subtitleView, plotView}), 140L, 70L, 24);

        progressBar.setVisibility(View.VISIBLE);
        ActivityLoader loader = new ActivityLoader(this, null, 3);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, loader);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // channels stays empty until the loader fills it, so there is nothing to refresh before
        // then.
        if (channels.isEmpty()) return;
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
        // nowId may be null or match no channel. In both cases the first channel is returned, or
        // null if the list is empty.
        String nowId = ChannelStore.INSTANCE.getSeriesEpisode(seriesId);
        int idx = -1;
        for (int index = 0; index < channels.size(); index += 1) {
            if (Intrinsics.areEqual(channels.get(index).getId(), nowId)) { idx = index; break; }
        }
        if (idx < 0) return (Channel) CollectionsKt.firstOrNull((List) channels);
        Channel channel = channels.get(idx);
        PlaybackPosition position = ChannelStore.INSTANCE.getPosition(channel.getId());
        long positionMs = position != null ? position.position : 0L;
        // Example: if the saved episode at index 2 is marked watched with 3,000 ms saved, index 3
        // is returned. If index 2 is the last episode, index 2 itself is returned. A position of
        // 15 s or more always keeps the saved episode.
        if (positionMs < 15_000L && ChannelStore.INSTANCE.isWatched(channel.getId())) {
            Channel next = (Channel) CollectionsKt.getOrNull((List) channels, idx + 1);
            if (next != null) return next;
        }
        return channel;
    }

    public final void updatePlayButton() {
        Channel channel = resolvePlayChannel();
        if (channel == null) { playButton.setVisibility(View.GONE); return; }
        String episodeLabel = channel.getName();
        // The label is cut at the first " · ", so "S01E02 · Pilot" becomes "S01E02".
        int dot = episodeLabel.indexOf(" \u00b7 ");
        if (dot != -1) episodeLabel = episodeLabel.substring(0, dot);
        String nowId = ChannelStore.INSTANCE.getSeriesEpisode(seriesId);
        String label;
        // The rules are: no saved episode gives "start"; 15 s or more saved gives "resume"; a
        // resolved channel that differs from the saved one gives "next"; otherwise "resume". If
        // the saved id matches no channel, the first channel is resolved and usually gets "next".
        if (nowId == null) {
            label = getString(R.string.series_start);
        } else {
            PlaybackPosition position = ChannelStore.INSTANCE.getPosition(channel.getId());
            long positionMs = position != null ? position.position : 0L;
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
        // Example: with series name "Dark", raw name "Dark - S01E01 · Secrets" and label "S01E01",
        // the series prefix is removed, then the label, and trimming of spaces, '-', '·' and '–'
        // at both ends leaves "Secrets". The prefix match is case-sensitive.
        String name = StringsKt.trim((CharSequence) rawName).toString();
        if (StringsKt.startsWith(name, activity.seriesName, false))
            name = StringsKt.trim(StringsKt.removePrefix(name, activity.seriesName), ' ', '-', '\u00b7', '\u2013');
        String replaced = StringsKt.trim(StringsKt.removePrefix(name, episode.getLabel()), ' ', '-', '\u00b7', '\u2013');
        if (StringsKt.isBlank(replaced)) {
            String episodeName = activity.getString(R.string.episode_n, episode.getEpisodeNum());
            Intrinsics.checkNotNullExpressionValue(episodeName, "getString(...)");
            return episodeName;
        }
        return replaced;
    }

    public final void loadBackdrop(String url, boolean forceReload) {
        if (url == null || StringsKt.isBlank(url)) return;
        // A forced call always loads and sets the flag. A non-forced call is skipped once the flag
        // is set.
        if (backdropLoaded && !forceReload) return;
        if (forceReload) backdropLoaded = true;
        ImageView backdrop = findViewById(R.id.seriesBackdrop);
        Intrinsics.checkNotNull(backdrop);
        ImageLoader loader = Coil.imageLoader(backdrop.getContext());
        ImageRequest.Builder builder = new ImageRequest.Builder(backdrop.getContext());
        builder.data(url);
        builder.target(backdrop);
        builder.crossfade(500);
        // Only a non-forced load is shrunk to 160×160 and blurred. A forced load keeps the full
        // size and no blur.
        if (!forceReload) {
            /* downscale before blurring */
            builder.size(160, 160);
            builder.transformations(new AmbientBlur());
        }
        builder.listener(new SelectionSet(backdrop, forceReload, 1));
        loader.enqueue(builder.build());
    }

    public final void showSeasonEpisodes(int season) {
        List<Episode> episodes = episodesBySeason.get(season);
        // An unknown season shows an empty list.
        if (episodes == null) episodes = (List) EmptyList.INSTANCE;
        ArrayList episodeKeys = new ArrayList(episodes.size());
        Iterator iterator = episodes.iterator();
        while (iterator.hasNext()) {
            episodeKeys.add(StreamKeys.episodeKey(((Episode) iterator.next()).getId()));
        }
        // The filter keeps the order of channels, not the order of the season's episode list.
        Set ids = CollectionsKt.toSet(episodeKeys);
        ArrayList filtered = new ArrayList();
        Iterator channelIterator = ((Iterable) channels).iterator();
        while (channelIterator.hasNext()) {
            Object item = channelIterator.next();
            if (ids.contains(((Channel) item).getId())) {
                filtered.add(item);
            }
        }
        episodeAdapter.setChannels(filtered);
        // Each season switch starts the list at the top.
        episodeList.scrollToPosition(0);
        Animations.INSTANCE.rescheduleLayout(episodeList);
    }

    /** Montre la saison de l'épisode demandé (play_episode) et lui donne le focus. */
    public final void focusEpisode(String episodeId) {
        Integer season = findSeasonNumber(this, episodeId);
        if (season == null) return;
        // The season's place in the map's insertion order is used as the row index to select.
        int index = new ArrayList<>(episodesBySeason.keySet()).indexOf(season);
        if (index >= 0) {
            seasonAdapter.selectedIndex = index;
            seasonAdapter.notifyDataSetChanged();
        }
        showSeasonEpisodes(season);
        updatePlayButton();
        // Rang de l'épisode dans la saison affichée (même ordre que showSeasonEpisodes).
        int position = 0;
        // If episodeId is not found, position ends as the count of every channel in that season.
        for (Channel channel : channels) {
            if (channel.getId().equals(episodeId)) break;
            if (season.equals(findSeasonNumber(this, channel.getId()))) position++;
        }
        final int target = position;
        episodeList.scrollToPosition(target);
        // Focusing is deferred to a posted runnable so that the scrolled row can be laid out
        // first. If no holder exists at that point, nothing is focused.
        episodeList.post(() -> {
            RecyclerView.ViewHolder holder = episodeList.findViewHolderForAdapterPosition(target);
            if (holder != null) holder.itemView.requestFocus();
        });
    }

    public static final Integer findSeasonNumber(SeriesDetailActivity activity, String streamUrl) {
        if (streamUrl != null) {
            for (Map.Entry<Integer, List<Episode>> entry : activity.episodesBySeason.entrySet()) {
                int seasonNumber = entry.getKey().intValue();
                List<Episode> value = entry.getValue();
                if (value != null && value.isEmpty()) {
                    continue;
                }
                // Each episode id is mapped through StreamKeys.episodeKey and compared with the
                // given id. The first match in the map's insertion order wins.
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
        // An id not in channels starts nothing.
        int idx = -1;
        for (int index = 0; index < channels.size(); index += 1) {
            if (Intrinsics.areEqual(channels.get(index).getId(), channelId)) { idx = index; break; }
        }
        if (idx < 0) return;
        Object allEpisodes = channels;
        Intrinsics.checkNotNullParameter(allEpisodes, "<set-?>");
        // The whole list across all seasons is handed over, so playIndex counts across seasons and
        // not within the displayed one.
        ChannelRepository.playlist = (List) allEpisodes;
        ChannelRepository.playIndex = idx;
        ChannelRepository.playlistTitle = seriesName;
        startActivity(new Intent(this, PlayerActivity.class));
    }

    public final void downloadEpisode(Channel channel) {
        // An episode already downloading only shows a notice and starts nothing.
        if (DownloadManager.INSTANCE.isDownloadingActive(channel.getId())) {
            String notice = getString(R.string.dl_already);
            Intrinsics.checkNotNullExpressionValue(notice, "getString(...)");
            BaseActivity.showNoticeWithDefaults(this, notice, null, 6);
            return;
        }
        // Notification permission is requested before the download starts, and the rows are
        // refreshed afterwards so they reflect the new status.
        requestNotificationPermission();
        AppUtils.startChannelDownload(getApplicationContext(), channel);
        String title = getString(R.string.dl_title, channel.getName());
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        BaseActivity.showNoticeWithDefaults(this, title, StatusKind.SUCCESS, 4);
        episodeAdapter.refreshAll();
    }

}
