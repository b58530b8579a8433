/*
 * Runs the main browsing screen: four tabs each pick a list of groups, and picking a group fills
 * the content list through reloadChannels. reloadChannels either starts a ContentLoadTask
 * coroutine (for "ser:" and "vod:" groups and for catalog search on the home tab) or builds the
 * list at once from ChannelRepository, ChannelStore or DownloadManager and hands it to
 * showChannels, which sorts it, filters it by the query, sets the count and picks the empty-state
 * text. The methods share mutable state: currentTab, currentGroup, searchQuery, requestId and
 * pendingJob. selectTab must run after onCreate has found the views and built the adapters, and it
 * always ends in reloadChannels. onResume rebuilds the screen when ChannelRepository.version has
 * moved since the last snapshot, and the download listener is attached in onStart and detached in
 * onStop.
 */
package bzh.fluxtv.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.Animations;
import app.ui2.AppSettings;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.ChannelAction;
import app.ui2.ChannelAdapter;
import app.ui2.ChannelItem;
import app.ui2.ChannelRepository;
import app.ui2.ChannelStore;
import app.ui2.ContentLoadTask;
import app.ui2.DownloadManager;
import app.ui2.DownloadProgress;
import app.ui2.GroupListAdapter;
import app.ui2.LauncherHelper;
import app.ui2.LongClickHandler;
import app.ui2.MainActionHandler;
import app.ui2.MainActivityRunnable;
import app.ui2.MainClickListener;
import app.ui2.MainTab;
import app.ui2.MainUpdateCoroutine;
import app.ui2.MenuActionHandler;
import app.ui2.OptionState;
import app.ui2.PendingDownload;
import app.ui2.PlaybackPosition;
import app.ui2.PosterAdapter;
import app.ui2.SearchTextWatcher;
import app.ui2.SearchUtils;
import app.ui2.StatusKind;
import app.ui2.UrlUtils;
import app.ui2.ViewEffects;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import settings.AutoUpdateToggle;

import app.sheet.OptionsSheet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;

/**
 * Fields are public so the numbered handler classes built with this activity (MainActionHandler,
 * MenuActionHandler, MainClickListener and others) can reach the views and state directly.
 */
public final class MainActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;

    public GroupListAdapter groupAdapter;
    public ChannelAdapter channelAdapter;
    public PosterAdapter posterAdapter;
    public RecyclerView channelList;
    public RecyclerView groupList;
    public TextView countView;
    public TextView contentTitle;
    public ProgressBar headerProgress;
    public EditText searchInput;
    public LinearLayout emptyState;
    public TextView emptyTitle;
    public TextView emptyHint;
    public TextView tabHome;
    public TextView tabTv;
    public TextView tabFilms;
    public TextView tabSeries;
    /**
     * Incremented by every reloadChannels call and handed to each ContentLoadTask started from
     * that call, so each launch carries its own number.
     */
    public int requestId;
    /**
     * Holds only the catalog-search coroutine; reloadChannels cancels it before doing anything
     * else, while the "ser:" and "vod:" launches are not stored here.
     */
    public Job pendingJob;
    /**
     * Set to true by refreshCatalog; while it is true, reloadChannels shows the header progress
     * bar before picking a branch.
     */
    public boolean loading;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MainActivityRunnable reloadRunnable = new MainActivityRunnable(this, 0);

    /**
     * Replaced by selectTab during onCreate, so this starting value is not what the first load
     * uses.
     */
    public MainTab currentTab = MainTab.TV;
    /**
     * Group keys come in three kinds: "__name__" sentinels handled in reloadChannels, "ser:" and
     * "vod:" prefixed keys loaded in the background, and plain group names compared with
     * Channel.getGroup.
     */
    public String currentGroup = "__all__";
    /**
     * Raw text as typed; reloadChannels trims and normalizes it before any comparison.
     */
    public String searchQuery = "";
    /**
     * Starts at -1 and is overwritten in onCreate with ChannelRepository.version; onResume
     * compares against it to detect a new catalog.
     */
    public int lastCatalogVersion = -1;
    /**
     * Maps a raw channel name to its normalized form for matchesSearch; cleared only in onResume
     * when the catalog version changes.
     */
    public final HashMap<String, String> normalizedCache = new HashMap<>();
    /**
     * Attached to DownloadManager in onStart and removed in onStop, so it only hears events while
     * the screen is visible.
     */
    public final MainActionHandler downloadListener = new MainActionHandler(this, 0);

    /**
     * Rebuilds the content area for currentGroup and searchQuery, choosing between a background
     * load for series or films, a home-tab search, and a list built synchronously from a sentinel
     * or plain group key.
     */
    public final void reloadChannels() {
        String group = currentGroup;
        int request = requestId + 1;
        requestId = request;
        // Trim first, then normalize: "  news " becomes the normalized form of "news", and an
        // all-space query becomes empty, which disables both search paths below.
        String normalizedQuery = SearchUtils.normalize(StringsKt.trim((CharSequence) searchQuery).toString());
        // Cancelling the previous catalog search first keeps an older query's coroutine from
        // running on after a newer call.
        Job job = pendingJob;
        if (job != null) {
            job.cancel((CancellationException) null);
        }
        // Later branches may force the bar visible again; here it only reflects whether a catalog
        // refresh is in progress.
        headerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        String title;
        // The search title uses the trimmed raw text, not the normalized form, so the user sees
        // what they typed.
        if (currentTab == MainTab.ACCUEIL && normalizedQuery.length() > 0) {
            title = getString(R.string.search_title, StringsKt.trim((CharSequence) searchQuery).toString());
        } else {
            title = GroupListAdapter.groupTitle(this, group);
        }
        Animations.animateTextChange(contentTitle, title, 1);
        // Series groups are cleared right away and filled by a coroutine; the empty state is
        // hidden so it does not flash while the load runs.
        if (group.startsWith("ser:")) {
            headerProgress.setVisibility(View.VISIBLE);
            posterAdapter.setItems(Collections.emptyList());
            emptyState.setVisibility(View.GONE);
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new ContentLoadTask(this, group, request, normalizedQuery, null, 0));
            return;
        }
        // Film groups clear their old posters the same way before the load.
        if (group.startsWith("vod:")) {
            headerProgress.setVisibility(View.VISIBLE);
            posterAdapter.setItems(Collections.emptyList());
            emptyState.setVisibility(View.GONE);
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new ContentLoadTask(this, group, request, normalizedQuery, null, 1));
            return;
        }
        // Home-tab search with a non-empty query: show local matches at once, then possibly
        // continue with a catalog search in the background.
        if (currentTab == MainTab.ACCUEIL && normalizedQuery.length() > 0) {
            // Tokens come from the raw searchQuery; a query that yields no tokens gives an empty
            // local result.
            List<String> tokens = ChannelRepository.tokenizeQuery(searchQuery);
            List<Channel> findLocal;
            if (tokens.isEmpty()) {
                findLocal = Collections.emptyList();
            } else {
                // Collect matches from visible channels, cached VOD lists, favourites and history.
                ArrayList<Channel> matches = new ArrayList<>(64);
                // One seen set is shared by all four sources, so addSearchMatch works against a
                // single set across visible channels, cached VOD lists, favourites and history.
                HashSet<String> seen = new HashSet<>();
                for (Channel channel : ChannelRepository.getVisibleChannels(this)) {
                    ChannelRepository.addSearchMatch(matches, tokens, seen, channel);
                }
                List<List<Channel>> cachedLists;
                // The cached lists are copied while holding the vodCache lock and walked after it
                // is released, so other threads holding that lock are not kept waiting during the
                // search.
                synchronized (ChannelRepository.vodCache) {
                    cachedLists = new ArrayList<>(ChannelRepository.vodCache.values());
                }
                for (List<Channel> vodList : cachedLists) {
                    for (Channel channel : vodList) {
                        ChannelRepository.addSearchMatch(matches, tokens, seen, channel);
                    }
                }
                for (Channel channel : ChannelStore.INSTANCE.favoriteChannels()) {
                    ChannelRepository.addSearchMatch(matches, tokens, seen, channel);
                }
                for (Channel channel : ChannelStore.INSTANCE.historyChannels()) {
                    ChannelRepository.addSearchMatch(matches, tokens, seen, channel);
                }
                findLocal = matches;
            }
            // Local matches are shown and counted before the background search starts.
            channelAdapter.setChannels(findLocal);
            countView.setText(getResources().getQuantityString(R.plurals.search_results, findLocal.size(), findLocal.size()));
            // The search index is only prepared when AppSettings.isXtream holds.
            if (AppSettings.isXtream(this)) {
                ChannelRepository.ensureSearchIndex(this);
            }
            boolean searchable = ChannelRepository.hasSearchableQuery(this, searchQuery);
            // The "no results" state shows only when nothing matched locally and the query is not
            // one the catalog can search; otherwise the pending search may still bring results.
            showEmptyState(R.string.empty_search_title, R.string.empty_search_hint, findLocal.isEmpty() && !searchable);
            if (searchable) {
                headerProgress.setVisibility(View.VISIBLE);
                // With no local matches the count line shows the catalog-search message instead of
                // a zero count while the task runs.
                if (findLocal.isEmpty()) {
                    countView.setText(getString(R.string.search_catalog));
                }
                // The task receives the raw query together with the local matches and this call's
                // request number.
                String queryVal = searchQuery;
                pendingJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new ContentLoadTask(this, queryVal, request, findLocal, null, 2));
            }
            return;
        }
        List<Channel> result;
        // Sentinel keys map to fixed sources; any other key is treated as a plain group name.
        switch (group) {
            case "__resume__":
                result = ChannelStore.INSTANCE.recentChannels();
                break;
            case "__downloads__":
                result = DownloadManager.INSTANCE.loadIndex(this);
                break;
            case "__all__":
                result = ChannelRepository.getVisibleChannels(this);
                break;
            // Of all the sentinels, only favourites are filtered by the current tab.
            case "__fav__": {
                ArrayList<Channel> filtered = new ArrayList<>();
                for (Channel ch : ChannelStore.INSTANCE.favoriteChannels()) {
                    // Tab ordinal 1 keeps live streams only, ordinal 2 keeps on-demand items only.
                    int ordinal = currentTab.ordinal();
                    boolean keep;
                    if (ordinal == 1) {
                        keep = UrlUtils.isLiveStream(ch.getUrl());
                    } else if (ordinal == 2) {
                        keep = !UrlUtils.isLiveStream(ch.getUrl());
                    } else {
                        keep = true;
                    }
                    if (keep) {
                        filtered.add(ch);
                    }
                }
                result = filtered;
                break;
            }
            case "__history__":
                result = ChannelStore.INSTANCE.historyChannels();
                break;
            // Plain group names pick channels whose group equals the key exactly; Objects.equals
            // avoids a crash when a channel's group is null.
            default: {
                ArrayList<Channel> grouped = new ArrayList<>();
                for (Channel channel : ChannelRepository.channels) {
                    if (Objects.equals(channel.getGroup(), group)) {
                        grouped.add(channel);
                    }
                }
                result = grouped;
                break;
            }
        }
        // Tab ordinal 0 counts with count_items, ordinal 2 with count_movies and any other ordinal
        // with count_channels; the normalized query is passed on for filtering.
        int ordinal = currentTab.ordinal();
        showChannels(result, ordinal != 0 ? (ordinal != 2 ? R.plurals.count_channels : R.plurals.count_movies) : R.plurals.count_items,
                normalizedQuery);
    }

    /**
     * Marks a refresh as running so reloadChannels keeps the progress bar visible, then hands the
     * work to MainUpdateCoroutine.
     */
    public final void refreshCatalog() {
        headerProgress.setVisibility(View.VISIBLE);
        loading = true;
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainUpdateCoroutine(this, null, 1));
    }

    /**
     * name is a raw name and query an already normalized query. Names are accent-stripped once and
     * cached under the raw name. A query without spaces is a single substring test. A query with
     * spaces needs every token somewhere in the name, in any order: "a b" matches a name
     * containing both "a" and "b". A query that yields no tokens matches everything.
     */
    public final boolean matchesSearch(String name, String query) {
        // The cache is keyed by the raw name, so two names that differ only in accents are each
        // normalized once.
        String normalizedName = normalizedCache.get(name);
        if (normalizedName == null) {
            normalizedName = SearchUtils.normalize(name);
            normalizedCache.put(name, normalizedName);
        }
        if (query.indexOf(' ') < 0) {
            return normalizedName.contains(query);
        }
        List<String> tokens = ChannelRepository.tokenizeQuery(query);
        if (!tokens.isEmpty()) {
            for (String token : tokens) {
                if (!normalizedName.contains(token)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Passes the series fields as extras under fixed keys; whatever reads them must use the same
     * key strings.
     */
    public final void openSeriesDetail(SeriesItem seriesItem) {
        Intent intent = new Intent(this, SeriesDetailActivity.class);
        intent.putExtra("series_id", seriesItem.getSeriesId());
        intent.putExtra("series_name", seriesItem.getName());
        intent.putExtra("series_cover", seriesItem.getCover());
        intent.putExtra("series_plot", seriesItem.getPlot());
        startActivity(intent);
    }

    /** Après un téléchargement terminé : la liste des téléchargements affichée est rechargée. */
    public final void refreshDownloads() {
        if ("__downloads__".equals(currentGroup)) {
            reloadChannels();
        }
    }

    /**
     * When hidden, the title and hint are left untouched, so callers may pass 0 for both resource
     * ids in that case.
     */
    public final void showEmptyState(int titleRes, int hintRes, boolean visible) {
        emptyState.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) return;
        emptyTitle.setText(titleRes);
        emptyHint.setText(hintRes);
    }

    /**
     * Builds an options sheet whose entries depend on whether the item is live, a favourite,
     * downloaded or downloading, has a trailer, has a saved position or is marked watched.
     */
    public final void showChannelMenu(Channel channel) {
        // Items whose id starts with "series:" get no menu at all.
        if (channel.getId().startsWith("series:")) return;

        boolean isLive = UrlUtils.isLiveStream(channel.getUrl());
        String name = channel.getName();
        OptionsSheet sheet = new OptionsSheet(this, name, ChannelRepository.getGroupLabel(channel.getGroup()));

        ChannelStore store = ChannelStore.INSTANCE;
        boolean isFavorite = store.isFavorite(channel.getId());
        String favLabel = getString(isFavorite ? R.string.fav_remove : R.string.fav_add);
        sheet.addItem(favLabel, null, isFavorite ? OptionState.CHECK : OptionState.NONE, false,
                new ChannelAction(this, channel, 0));

        if (isLive) {
            // The guide entry appears only for live streams, and only when AppSettings.isXtream
            // holds or programme data has been loaded; its label depends on whether replay is
            // available.
            if (AppSettings.isXtream(this) || !ChannelRepository.programmesByTvgId.isEmpty()) {
                String guideLabel = getString(channel.getHasReplay() ? R.string.guide_and_replay : R.string.guide_title);
                sheet.addItem(guideLabel, null, OptionState.MORE, false, new ChannelAction(this, channel, 1));
            }
        }

        DownloadManager dm = DownloadManager.INSTANCE;
        // Download entries are offered only for non-live items whose id does not start with
        // "tsh:".
        if (!isLive && !channel.getId().startsWith("tsh:")) {
            PendingDownload dl = dm.getDownloadState(this, channel.getId());
            // A local file or an item that has finished downloading gets only the delete entry;
            // anything else gets pause, resume or download depending on its state.
            if (!UrlUtils.isLocalFile(channel.getUrl()) && !dm.isDownloaded(this, channel.getId())) {
                if (dm.isDownloadingActive(channel.getId())) {
                    String pauseLabel = getString(R.string.dl_pause);
                    String id = channel.getId();
                    DownloadProgress progress;
                    // Progress is read while holding the DownloadManager lock; without a progress
                    // entry the pause item has no percentage subtitle.
                    synchronized (dm) {
                        progress = dm.getProgressById().get(id);
                    }
                    sheet.addItem(pauseLabel,
                            progress != null ? getString(R.string.percent, progress.percent()) : null, null, false,
                            new ChannelAction(this, channel, 3));
                } else if (dl != null) {
                    // A saved partial state with no active transfer offers both resume (showing
                    // the saved percent) and deletion of the partial file.
                    sheet.addItem(getString(R.string.dl_resume), getString(R.string.percent, dl.percent()),
                            OptionState.MORE, false, new ChannelAction(this, channel, 4));
                    sheet.addItem(getString(R.string.dl_delete_partial), null, null, true,
                            new ChannelAction(this, channel, 5));
                } else {
                    sheet.addItem(getString(R.string.download), null, OptionState.MORE, false,
                            new ChannelAction(this, channel, 6));
                }
            } else {
                sheet.addItem(getString(R.string.dl_delete), null, null, true, new ChannelAction(this, channel, 2));
            }
        }

        String trailer = channel.getTrailer();
        if (trailer != null && !StringsKt.isBlank(trailer)) {
            sheet.addItem(getString(R.string.trailer), null, OptionState.MORE, false, new ChannelAction(this, channel, 7));
        }

        PlaybackPosition posInfo = store.getPosition(channel.getId());
        // A missing position counts as 0, so only saved positions of 15000 or more get the forget
        // entry.
        if ((posInfo != null ? posInfo.position : 0L) >= 15000L) {
            sheet.addItem(getString(R.string.forget_resume), null, null, false, new ChannelAction(channel, this, 8));
        }

        // The unwatched entry is never shown for live streams.
        if (!isLive && store.isWatched(channel.getId())) {
            sheet.addItem(getString(R.string.mark_unwatched), null, null, false, new ChannelAction(channel, this, 9));
        }

        sheet.show(null);
    }

    /**
     * Builds the settings sheet in four sections: display, source, user data and app.
     */
    public final void showSettingsMenu() {
        String settingsTitle = getString(R.string.settings);
        int daysLeft = AppSettings.getDaysRemaining(this);
        // Subtitle choice: expired gives sub_expired; otherwise 3 remaining days gives the plural
        // text for 3, and a negative count such as -1 gives no subtitle.
        String pluralsDays = AppSettings.isExpired(this) ? getString(R.string.sub_expired)
                : daysLeft >= 0 ? getResources().getQuantityString(R.plurals.sub_days_left, daysLeft, daysLeft) : null;
        OptionsSheet sheet = new OptionsSheet(this, settingsTitle, pluralsDays);

        sheet.addSection(getString(R.string.menu_display));

        // Reads the same "sort" preference, default 0, that showChannels uses to order lists.
        String sortLabelStr = AppSettings.getSortLabel(this, ChannelStore.prefs.getInt("sort", 0));
        sheet.addItem(getString(R.string.sort_lists), sortLabelStr, OptionState.MORE, false, new MenuActionHandler(this, 0));

        // Any resolved language other than "fr" is labelled English.
        String languageLabel = AppUtils.resolveLanguage(this).equals("fr") ? "Français" : "English";
        sheet.addItem(getString(R.string.language_setting), languageLabel, OptionState.MORE, false, new MenuActionHandler(this, 2));

        sheet.addSection(getString(R.string.menu_source));

        sheet.addItem(getString(R.string.account_playlist), null, OptionState.MORE, false, new MenuActionHandler(this, 3));

        sheet.addItem(getString(R.string.refresh_catalog), null, OptionState.MORE, false, new MenuActionHandler(this, 4));

        sheet.addSection(getString(R.string.menu_my_data));

        sheet.addItem(getString(R.string.backup_save), null, OptionState.MORE, false, new MenuActionHandler(this, 5));

        sheet.addItem(getString(R.string.backup_restore), null, OptionState.MORE, false, new MenuActionHandler(this, 6));

        sheet.addSection(getString(R.string.menu_app));
        boolean homeEnabled = LauncherHelper.isHomeEntryEnabled(this);
        sheet.addItem(getString(R.string.sc_home), getString(homeEnabled ? R.string.home_on : R.string.home_off),
                OptionState.MORE, false, new MenuActionHandler(this, 7));

        boolean updateOn = AppSettings.isAutoUpdate(this);
        String updateLabel = getString(R.string.auto_update);
        String autoUpdateStr = getString(updateOn ? R.string.home_on : R.string.home_off);
        OptionState stateToggle = updateOn ? OptionState.ON : OptionState.OFF;
        // The toggle row is given the current auto-update state so its handler can flip it.
        sheet.addItem(updateLabel, autoUpdateStr, stateToggle, false, new AutoUpdateToggle(this, updateOn, 4));

        sheet.addItem(getString(R.string.check_update), "v8.3.0", OptionState.MORE, false, new MenuActionHandler(this, 8));

        sheet.addItem(getString(R.string.support_menu), getString(R.string.support_menu_hint), OptionState.MORE, false,
                new MenuActionHandler(this, 9));

        sheet.show(null);
    }

    /**
     * Starts or resumes a download and shows a notice describing which of those happened.
     */
    public final void startDownload(Channel channel) {
        DownloadManager downloadManager = DownloadManager.INSTANCE;
        // An item already downloading is not started a second time; only a notice is shown.
        if (downloadManager.isDownloadingActive(channel.getId())) {
            BaseActivity.showNoticeWithDefaults(this, getString(R.string.dl_already), null, 6);
            return;
        }

        // The saved state is checked before starting, since it decides whether the notice says
        // resuming.
        PendingDownload downloadState = downloadManager.getDownloadState(this, channel.getId());
        boolean resuming = downloadState != null;

        // Number of downloads already queued ahead of this one.
        int queueSize = 0;
        // The queue is read while holding the manager lock; size minus one, floored at 0, so a
        // queue of 3 gives 2 and an empty queue gives 0.
        synchronized (downloadManager) {
            int ahead = DownloadManager.queue.size() - 1;
            if (ahead >= 0) {
                queueSize = ahead;
            }
        }
        // The notification permission request comes before the download starts.
        requestNotificationPermission();

        Context appContext = getApplicationContext();
        // The application context is passed so the download is not tied to this activity.
        AppUtils.startChannelDownload(appContext, channel);

        String notice;
        // Resuming wins over queued, and queued over started; with 2 ahead the queued notice shows
        // 3.
        if (resuming) {
            notice = getString(R.string.dl_resuming, channel.getName());
        } else if (queueSize > 0) {
            notice = getString(R.string.dl_queued_notice, queueSize + 1);
        } else {
            notice = getString(R.string.dl_started, channel.getName());
        }
        BaseActivity.showNoticeWithDefaults(this, notice, StatusKind.SUCCESS, 4);
        // Rows are rebound so the new download state shows without a full reload.
        channelAdapter.refreshAll();
    }

    /**
     * Final stage for synchronously built lists: sort, filter by the normalized query, bind to the
     * adapter for the tab, then set the count and the empty state.
     */
    public final void showChannels(List<Channel> list, int countRes, String query) {
        // History and resume lists keep the order the store gives them; every other list follows
        // the "sort" preference.
        if (!Arrays.asList("__history__", "__resume__").contains(currentGroup)) {
            int sortIdx = ChannelStore.prefs.getInt("sort", 0);
            // Values 1 and 2 sort by name with sortCollated, passing false and true respectively;
            // 0 or any other value keeps the source order.
            if (sortIdx == 1) {
                list = SearchUtils.sortCollated(list, false, c -> ((Channel) c).getName());
            } else if (sortIdx == 2) {
                list = SearchUtils.sortCollated(list, true, c -> ((Channel) c).getName());
            }
        }

        // The query here is already normalized, as matchesSearch expects.
        if (query.length() != 0) {
            ArrayList<Channel> matched = new ArrayList<>();
            for (Channel ch : list) {
                if (matchesSearch(ch.getName(), query)) matched.add(ch);
            }
            list = matched;
        }

        // The films tab wraps each channel in a ChannelItem for the poster grid; every other tab
        // binds the plain list to channelAdapter.
        if (currentTab == MainTab.FILMS) {
            ArrayList<ChannelItem> items = new ArrayList<>(list.size());
            for (Channel ch : list) {
                items.add(new ChannelItem(ch));
            }
            posterAdapter.setItems(items);
        } else {
            channelAdapter.setChannels(list);
        }

        // The count uses the filtered size, so a search shows how many matched, not the group
        // size.
        countView.setText(getResources().getQuantityString(countRes, list.size(), list.size()));
        // An active query takes priority over the group when choosing empty-state text; unknown
        // groups fall back to the generic empty list text.
        if (list.isEmpty()) {
            if (query.length() > 0) {
                showEmptyState(R.string.empty_search_title, R.string.empty_search_hint, true);
            } else if ("__fav__".equals(currentGroup)) {
                showEmptyState(R.string.empty_fav_title, R.string.empty_fav_hint, true);
            } else if ("__history__".equals(currentGroup)) {
                showEmptyState(R.string.empty_history_title, R.string.empty_history_hint, true);
            } else if ("__resume__".equals(currentGroup)) {
                showEmptyState(R.string.empty_resume_title, R.string.empty_resume_hint, true);
            } else if ("__downloads__".equals(currentGroup)) {
                showEmptyState(R.string.empty_downloads_title, R.string.empty_downloads_hint, true);
            } else {
                showEmptyState(R.string.empty_list_title, R.string.empty_list_hint, true);
            }
        } else {
            showEmptyState(0, 0, false);
        }
    }

    /**
     * Updates tab highlights, swaps the layout and adapter, reloads the group list and then
     * reloads content for the tab's first group.
     */
    public final void selectTab(MainTab mainTab) {
        currentTab = mainTab;
        tabHome.setSelected(mainTab == MainTab.ACCUEIL);
        tabTv.setSelected(mainTab == MainTab.TV);
        tabFilms.setSelected(mainTab == MainTab.FILMS);
        tabSeries.setSelected(mainTab == MainTab.SERIES);

        // Series and films use a 4-column grid of posters; the other tabs use a vertical list of
        // channel rows.
        if (mainTab != MainTab.SERIES && mainTab != MainTab.FILMS) {
            channelList.setLayoutManager(new LinearLayoutManager(this));
            channelList.setAdapter(channelAdapter);
        } else {
            channelList.setLayoutManager(new GridLayoutManager(this, 4));
            channelList.setAdapter(posterAdapter);
        }

        List<String> groups = ChannelRepository.getGroupsForTab(this, mainTab);
        groupAdapter.setItems(groups);
        Animations.rescheduleLayout(groupList);
        Animations.rescheduleLayout(channelList);

        // The first group becomes current; with no groups, "__all__" is used.
        String group = groups.isEmpty() ? null : groups.get(0);
        currentGroup = group == null ? "__all__" : group;
        reloadChannels();
    }

    /**
     * Films and series tabs are visible only when AppSettings.isXtream holds and their group list
     * is non-empty; the home and TV tabs are never hidden here.
     */
    public final void updateTabVisibility() {
        boolean xtream = AppSettings.isXtream(this);
        tabFilms.setVisibility(xtream && !ChannelRepository.vodGroups.isEmpty() ? View.VISIBLE : View.GONE);
        tabSeries.setVisibility(xtream && !ChannelRepository.seriesGroups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Order matters: views are found and adapters built before selectTab runs, since selectTab and
     * reloadChannels use them directly.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        groupList = findViewById(R.id.groupList);
        channelList = findViewById(R.id.channelList);

        ViewEffects.bindOutlineOnLayout(groupList);
        ViewEffects.bindOutlineOnLayout(channelList);

        countView = findViewById(R.id.channelCount);
        contentTitle = findViewById(R.id.contentTitle);
        headerProgress = findViewById(R.id.headerProgress);
        searchInput = findViewById(R.id.searchInput);
        emptyState = findViewById(R.id.emptyState);
        emptyTitle = findViewById(R.id.emptyTitle);
        emptyHint = findViewById(R.id.emptyHint);
        tabHome = findViewById(R.id.tabHome);
        tabTv = findViewById(R.id.tabTv);
        tabFilms = findViewById(R.id.tabFilms);
        tabSeries = findViewById(R.id.tabSeries);

        groupAdapter = new GroupListAdapter(new MainActionHandler(this, 1));
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupList.setAdapter(groupAdapter);
        Animations.applyRiseLayout(groupList);

        channelAdapter = new ChannelAdapter(new MenuActionHandler(this, 1), new MainActionHandler(this, 2), scope);
        posterAdapter = new PosterAdapter(true, new MainActionHandler(this, 3), new MainActionHandler(this, 4), null);
        channelList.setLayoutManager(new LinearLayoutManager(this));
        channelList.setAdapter(channelAdapter);
        Animations.applyRiseLayout(channelList);

        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setHint(getString(R.string.search_all));

        tabHome.setOnClickListener(new MainClickListener(this, 1));
        tabTv.setOnClickListener(new MainClickListener(this, 2));
        tabFilms.setOnClickListener(new MainClickListener(this, 3));
        tabSeries.setOnClickListener(new MainClickListener(this, 4));

        for (TextView tv : new TextView[]{tabHome, tabTv, tabFilms, tabSeries}) {
            ViewEffects.setFocusScale(tv, 1.06f, 6f);
        }

        for (int id : new int[]{R.id.btnRefresh, R.id.btnSettings}) {
            ViewEffects.setFocusScale(findViewById(id), 1.1f, 8f);
        }
        ((ImageButton) findViewById(R.id.btnRefresh)).setOnClickListener(new MainClickListener(this, 5));
        ((ImageButton) findViewById(R.id.btnSettings)).setOnClickListener(new MainClickListener(this, 0));
        ((ImageButton) findViewById(R.id.btnSettings)).setOnLongClickListener(new LongClickHandler(this));

        if (AppSettings.isExpired(this)) {
            showNotice(getString(R.string.sub_expired), StatusKind.ERROR, true);
        } else {
            int days = AppSettings.getDaysRemaining(this);
            Integer num = days;
            // Only 0 to 7 remaining days produce a notice: 0 gives the "expires today" text, 5
            // gives the plural text for 5, and 8 or a negative value gives none.
            if (days < 0 || days >= 8) {
                num = null;
            }
            if (num != null) {
                int daysLeft = num;
                String notice = daysLeft == 0 ? getString(R.string.sub_expires_today)
                        : getResources().getQuantityString(R.plurals.sub_expires_in, daysLeft, daysLeft);
                BaseActivity.showNoticeWithDefaults(this, notice, null, 2);
            }
        }

        updateTabVisibility();
        Intent startIntent = getIntent();
        // A missing or unknown "tab" extra makes valueOf throw, so the home tab is used.
        String tabName = startIntent != null ? startIntent.getStringExtra("tab") : null;
        MainTab mainTab;
        try {
            mainTab = MainTab.valueOf(tabName == null ? "" : tabName);
        } catch (Throwable e) {
            mainTab = MainTab.ACCUEIL;
        }
        selectTab(mainTab);

        // Taken after selectTab so the onResume that follows onCreate sees no version change and
        // does not rebuild again.
        lastCatalogVersion = ChannelRepository.version;

        Intent intent = getIntent();
        // View.post defers the runnable until the view is attached and the current main-thread
        // work is done; which view is used depends on the "search" extra.
        if (intent != null && intent.getBooleanExtra("search", false)) {
            searchInput.post(new MainActivityRunnable(this, 1));
        } else {
            channelList.post(new MainActivityRunnable(this, 2));
        }

        // A background update runs when AppSettings.isXtream holds and either the series or the
        // VOD group list is still empty.
        if (AppSettings.isXtream(this) && (ChannelRepository.seriesGroups.isEmpty() || ChannelRepository.vodGroups.isEmpty())) {
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainUpdateCoroutine(this, null, 2));
        }

        // Programme data is loaded only when none is held and an EPG setting is present and not
        // blank.
        if (ChannelRepository.programmesByTvgId.isEmpty()) {
            String epg = AppSettings.getEpg(this);
            if (epg != null && !StringsKt.isBlank(epg)) {
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainUpdateCoroutine(this, null, 3));
            }
        }
    }

    /**
     * The menu key opens settings; play keys restart the last played item when it can still be
     * found.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSettingsMenu();
            return true;
        }
        // Play keys restart the last played channel.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            ChannelStore store = ChannelStore.INSTANCE;
            // With no stored "last" id, the key goes to the default handling.
            String lastId = ChannelStore.prefs.getString("last", null);
            if (lastId == null) {
                return super.onKeyDown(keyCode, event);
            }
            // The catalog map is tried first, then history, so items no longer in the catalog can
            // still be replayed.
            Channel channel = ChannelRepository.channelsById.get(lastId);
            if (channel == null) {
                for (Channel recent : store.historyChannels()) {
                    if (Objects.equals(recent.getId(), lastId)) {
                        channel = recent;
                        break;
                    }
                }
            }
            if (channel != null) {
                // A live stream is placed in the full visible list so next and previous work
                // across channels; if it is not in that list, playback starts at index 0.
                if (UrlUtils.isLiveStream(channel.getUrl())) {
                    List<Channel> visible = ChannelRepository.getVisibleChannels(this);
                    ChannelRepository.playlist = visible;
                    int index = -1;
                    for (int i = 0; i < visible.size(); i++) {
                        if (Objects.equals(visible.get(i).getId(), channel.getId())) {
                            index = i;
                            break;
                        }
                    }
                    ChannelRepository.playIndex = index >= 0 ? index : 0;
                    ChannelRepository.playlistTitle = getString(R.string.group_all);
                } else {
                    // Anything else plays as a one-item playlist; playlistTitle is left as it was.
                    ChannelRepository.playlist = CollectionsKt.listOf(channel);
                    ChannelRepository.playIndex = 0;
                }
                startActivity(new Intent(this, PlayerActivity.class));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the search text and its state, then applies the "tab" and "search" extras of the new
     * intent the same way onCreate does.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        searchQuery = "";
        searchInput.setText("");
        updateTabVisibility();
        String tabName = intent != null ? intent.getStringExtra("tab") : null;
        MainTab mainTab;
        try {
            mainTab = MainTab.valueOf(tabName != null ? tabName : "");
        } catch (Throwable e) {
            mainTab = MainTab.ACCUEIL;
        }
        selectTab(mainTab);

        if (intent != null && intent.getBooleanExtra("search", false)) {
            searchInput.post(new MainActivityRunnable(this, 1));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A new catalog clears the name cache, rechecks tab visibility and re-runs selectTab,
        // which also resets the group to the tab's first one.
        if (lastCatalogVersion != ChannelRepository.version) {
            lastCatalogVersion = ChannelRepository.version;
            normalizedCache.clear();
            updateTabVisibility();
            selectTab(currentTab);
            return;
        }
        // Off the home tab, and outside favourites and history, rows are only rebound in place,
        // which keeps the current list and scroll.
        if (currentTab != MainTab.ACCUEIL && !"__fav__".equals(currentGroup) && !"__history__".equals(currentGroup)) {
            channelAdapter.refreshAll();
            posterAdapter.notifyItemRangeChanged(0, posterAdapter.items.size());
            return;
        }
        // Home, favourites and history are reloaded, since playback may have changed their
        // contents.
        reloadChannels();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with the removal in onStop so the activity receives download events only while
        // started.
        DownloadManager.INSTANCE.addListener(downloadListener);
    }

    @Override
    public final void onStop() {
        // Removed before super.onStop so no event arrives during the rest of the stop.
        DownloadManager.INSTANCE.removeListener(downloadListener);
        super.onStop();
    }
}
