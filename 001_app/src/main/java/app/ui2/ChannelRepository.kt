/*
 * Holds the app-wide catalog in memory as volatile fields on one singleton: live channels, VOD and
 * series categories, EPG data and the player queue. Fields are replaced as whole values rather
 * than changed in place. loadCache reads files from filesDir and hands the channels to
 * setChannels, which derives the id map and the hidden adult groups and bumps version; clearCaches
 * resets everything. EPG lookups key time-stamped caches by numericStreamId under the object's
 * monitor, while VOD and series lists are memoized per category in small LRU maps locked on
 * themselves. A gzip search index per Xtream account is built in the background by
 * ensureSearchIndex and rebuildSearchIndex.
 */
package app.ui2

import android.content.Context
import android.util.Log
import bzh.fluxtv.player.Channel
import bzh.fluxtv.player.FluxApp
import bzh.fluxtv.player.Programme
import bzh.fluxtv.player.R
import bzh.fluxtv.player.SeriesItem
import java.io.File
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.io.PushbackInputStream
import java.security.MessageDigest
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ChannelRepository {

    /**
     * The full, unfiltered list; callers wanting the adult filter go through getVisibleChannels
     * instead.
     */
    @JvmField @Volatile var channels: List<Channel> = emptyList()

    /**
     * Built with associateBy, so if two channels share an id the later one wins.
     */
    @JvmField @Volatile var channelsById: Map<String, Channel> = emptyMap()

    /**
     * Distinct channel groups whose label matches adultPattern, recomputed on every setChannels;
     * used by getVisibleChannels and the TV tab.
     */
    @JvmField @Volatile var hiddenGroups: Set<String> = emptySet()

    private val adultPattern = Regex(
        "(?i)(\\badult\\b|\\bxxx\\b|\\bporn|\\bsex\\b|\\bx-rated|18\\+|\\bnsfw\\b|hentai|\\bxx\\b)"
    )

    /**
     * Pairs of category id and display label read from vodcats.tsv; rebuildGroupMaps must run
     * after assigning this or seriesGroups, or getGroupLabel sees stale labels.
     */
    @JvmField @Volatile var vodGroups: List<Pair<String, String>> = emptyList()

    @JvmField @Volatile var seriesGroups: List<Pair<String, String>> = emptyList()

    @JvmField @Volatile var vodGroupNames: Map<String, String> = emptyMap()
    @JvmField @Volatile var seriesGroupNames: Map<String, String> = emptyMap()

    @Volatile var catalogEntries: List<Pair<String, String>> = emptyList()
        private set
    @Volatile private var lastQuery: String = ""
    /** File de lecture du lecteur : les chaînes, l'indice de départ et le titre de la liste. */
    @JvmField @Volatile var playlist: List<Channel> = emptyList()
    @JvmField @Volatile var playIndex: Int = 0
    @JvmField @Volatile var playlistTitle: String = ""
    @Volatile var searchGeneration: Int = 0
    /**
     * SupervisorJob keeps one failed index build from cancelling the scope, so later
     * ensureSearchIndex calls can still launch.
     */
    private val loader = CoroutineScope(
        SupervisorJob() + Dispatchers.IO
    )
    /**
     * Guards the start of catalogSource and writes to lastIndexBuild, so two callers cannot start
     * parallel index builds.
     */
    private val catalogLock = Any()
    /**
     * Access-ordered (third argument true), so a read moves an entry to the end; inserting a ninth
     * category evicts the least recently used one. The map does no locking itself, so every access
     * synchronizes on the map.
     */
    @JvmField val vodCache = object : LinkedHashMap<String, List<Channel>>(8, 0.75f, true) {
        override fun removeEldestEntry(e: MutableMap.MutableEntry<String, List<Channel>>) = size > 8
    }
    @JvmField val seriesCache = object : LinkedHashMap<String, List<SeriesItem>>(8, 0.75f, true) {
        override fun removeEldestEntry(
            e: MutableMap.MutableEntry<String, List<SeriesItem>>
        ) = size > 8
    }
    /**
     * The running or last index build: ensureSearchIndex reuses it while active, and
     * clearSearchIndex spares search.tmp while it runs.
     */
    @Volatile private var catalogSource: Deferred<*>? = null

    /**
     * Bumped by setChannels and clearCaches; comparing it with a saved value shows whether the
     * catalog changed.
     */
    @JvmField @Volatile var version: Int = 0

    /**
     * Keyed by trimmed, lowercased tvg-id; the EPG fallback when a channel has no Xtream stream
     * id.
     */
    @JvmField @Volatile var programmesByTvgId: Map<String, List<Programme>> = emptyMap()

    /**
     * Per stream id: recent and upcoming programmes with the fetch time; guarded by
     * synchronized(this) together with pendingRefreshes and programmeCache.
     */
    @JvmField val currentProgrammes = HashMap<String, TimedList>()
    /**
     * Stream ids with a current-EPG fetch in flight, so each id gets at most one concurrent fetch.
     */
    private val pendingRefreshes = HashSet<String>()

    /**
     * Full archive window per stream id, valid for 15 minutes; emptied completely once it holds
     * more than 60 ids.
     */
    @JvmField val programmeCache = HashMap<String, TimedList>()

    /** Séries par catégorie déjà chargées, et catégories en cours de chargement. */
    @JvmField val staticSeriesCache = HashMap<String, TimedList>()
    @JvmField val inflightSeries = HashSet<String>()

    @JvmStatic
    fun setChannels(context: Context, list: List<Channel>) {
        channels = list
        channelsById = list.associateBy { it.id }
        hiddenGroups = list.asSequence()
            .map { it.group }
            .distinct()
            .filter { isAdultGroup(it) }
            .toHashSet()
        // Bumped after all derived fields are assigned; favorites are then remapped against the
        // new list.
        version++
        ChannelStore.remapFavorites(context, list)
    }

    /**
     * Extrait le stream_id Xtream de la chaîne.
     * Utilisé pour retrouver l'EPG d'une chaîne. Renvoie null si l'id n'est pas déductible.
     */
    @JvmStatic
    fun numericStreamId(ch: Channel): String? {
        // Otherwise take the last URL path segment without query or extension:
        // ".../u/p/1234.ts?t=1" gives "1234". It is kept only if it is all digits and UrlUtils
        // sees a live stream; an empty segment gives null.
        if (ch.id.startsWith("live:")) return StreamKeys.extractNumericId(ch.id)
        val last = ch.url.substringAfterLast('/').substringBefore('?').substringBefore('.')
        val fromUrl = last.ifEmpty { null }?.takeIf { id -> id.all { it.isDigit() } }
        return if (fromUrl != null && UrlUtils.isLiveStream(ch.url)) fromUrl else null
    }

    @JvmStatic
    fun getVisibleChannels(context: Context): List<Channel> {
        // Returns the same list instance when filtering is off or nothing is hidden, avoiding a
        // copy.
        if (!AppSettings.isHideAdult(context) || hiddenGroups.isEmpty()) {
            return channels
        }
        return channels.filter { it.group !in hiddenGroups }
    }

    @JvmStatic
    fun getLiveFile(context: Context): File = File(context.filesDir, "live.tsv")
    @JvmStatic
    fun getVodCategoriesFile(context: Context): File = File(context.filesDir, "vodcats.tsv")
    @JvmStatic
    fun getSercatsFile(context: Context): File = File(context.filesDir, "sercats.tsv")

    @JvmStatic
    fun getPlaylistFile(context: Context): File {
        return File(context.filesDir, "playlist.m3u")
    }

    @JvmStatic
    fun getCurrentProgramme(ch: Channel): Pair<Programme?, Programme?> {
        val streamId = numericStreamId(ch)
        val cached = if (streamId != null) {
            synchronized(this) { currentProgrammes[streamId]?.list as List<Programme>? }
        } else {
            null
        }
        val current: List<Programme> = cached
            ?: ch.tvgId?.let { programmesByTvgId[it.trim().lowercase()] }
            ?: return Pair(null, null)

        val now = System.currentTimeMillis()
        // Expects the list sorted by start. idx points at the first programme not yet ended: with
        // 10:00–11:00 and 11:00–12:00 at 10:30, idx is 0, cur is the first and next is the second.
        val idx = current.indexOfFirst { now < it.stop }
        if (idx == -1) return Pair(null, null)

        // If the first unfinished programme has not started yet (a gap in the guide), there is no
        // current one and it becomes next instead.
        val cur = current[idx].let { if (it.start <= now) it else null }
        val next = if (cur != null) current.getOrNull(idx + 1) else current[idx]

        return Pair(cur, next)
    }

    @JvmStatic
    suspend fun getProgrammes(context: Context, channel: Channel): List<Programme> {
        val streamId = numericStreamId(channel)
        // Outside Xtream mode, or without a stream id, only the tvg-id map is available, with no
        // fetch.
        if (!AppSettings.isXtream(context) || streamId == null) {
            return channel.tvgId?.let { programmesByTvgId[it.trim().lowercase()] } ?: emptyList()
        }
        val cached = synchronized(this) {
            programmeCache[streamId]?.takeIf { System.currentTimeMillis() - it.timestamp < 900_000L }
        }
        if (cached != null) return cached.list as List<Programme>

        val now = System.currentTimeMillis()
        // archiveDays is at least 1, so a channel without archive still shows one day back;
        // programmes overlapping from up to now + 48 h are kept.
        val from = now - channel.archiveDays.coerceAtLeast(1) * 86_400_000L
        val all = withContext(Dispatchers.IO) { XtreamFetcher(context, streamId, null, 0).invokeSuspend(Unit) as List<Programme> }
        // Archive de la chaîne jusqu'à 48 h dans le futur
        val list = all.filter { it.stop >= from && it.start <= now + 172_800_000L }
        synchronized(this) {
            if (programmeCache.size > 60) programmeCache.clear()
            programmeCache[streamId] = TimedList(now, list)
            // The current-programme cache is refreshed from this fetch only if something is still
            // to end, keeping items that ended within the last hour.
            if (list.any { it.stop > now }) {
                currentProgrammes[streamId] = TimedList(now, list.filter { it.stop > now - 3_600_000L })
            }
        }
        return list
    }

    @JvmStatic
    fun refreshCurrentProgrammes(context: Context, ch: Channel, scope: CoroutineScope, onUpdated: () -> Unit) {
        if (!AppSettings.isXtream(context)) return
        val streamId = numericStreamId(ch) ?: return
        val cached = synchronized(this) {
            // Skip the fetch when the cached entry still has a programme ending in the future and
            // is at most 2_700_000 ms (45 min) old.
            currentProgrammes[streamId]?.takeIf { entry ->
                val now = System.currentTimeMillis()
                (entry.list as List<Programme>).any { it.stop > now } && now - entry.timestamp <= 2_700_000L
            }
        }
        if (cached != null) return
        // add returns false if a fetch for this id is already running, so this call does nothing.
        val added = synchronized(this) { pendingRefreshes.add(streamId) }
        if (added) {
            scope.launch(Dispatchers.IO) {
                try {
                    val list = XtreamFetcher(context, streamId, null, 3).invokeSuspend(Unit) as List<Programme>
                    synchronized(this@ChannelRepository) { currentProgrammes[streamId] = TimedList(System.currentTimeMillis(), list) }
                    // onUpdated runs on the main thread and only after a successful fetch;
                    // failures are logged without calling it.
                    withContext(Dispatchers.Main) { onUpdated() }
                } catch (e: Exception) {
                    Log.w("Repo", "EPG courant indisponible", e)
                } finally {
                    // Always cleared, so a later call can retry after a failure.
                    synchronized(this@ChannelRepository) { pendingRefreshes.remove(streamId) }
                }
            }
        }
    }

    @JvmStatic
    fun getGroupsForTab(context: Context, tab: MainTab): List<String> {
        val hideAdult = AppSettings.isHideAdult(context)
        return when (tab) {
            MainTab.TV -> {
                // Fixed entries come first; TV uses the precomputed hiddenGroups, while FILMS and
                // SERIES test each category label through isAdultGroup.
                listOf("__all__", "__fav__", "__history__") +
                channels.asSequence()
                    .filter { !hideAdult || it.group !in hiddenGroups }
                    .map { it.group }
                    .distinct()
                    .toList()
            }
            MainTab.FILMS -> {
                // The "vod:" and "ser:" prefixes are stripped again by getGroupLabel, loadVodItems
                // and loadSeriesItems.
                listOf("__fav__", "__downloads__") + vodGroups
                    .filter { !hideAdult || !isAdultGroup(it.second) }
                    .map { "vod:${it.first}" }
            }
            MainTab.SERIES -> {
                seriesGroups
                    .filter { !hideAdult || !isAdultGroup(it.second) }
                    .map { "ser:${it.first}" }
            }
            MainTab.ACCUEIL -> {
                listOf("__resume__", "__history__", "__fav__", "__downloads__")
            }
        }
    }

    @JvmStatic
    fun rebuildGroupMaps() {
        vodGroupNames = vodGroups.toMap()
        seriesGroupNames = seriesGroups.toMap()
    }

    @JvmStatic
    fun isAdultGroup(label: String): Boolean = adultPattern.containsMatchIn(label)

    @JvmStatic
    fun getGroupLabel(group: String): String {
        if (group.startsWith("vod:")) {
            // An unknown category id falls back to the generic tab name, or "" when no FluxApp
            // instance exists; other keys such as "__fav__" are returned unchanged.
            return vodGroupNames[group.removePrefix("vod:")]
                ?: FluxApp.instance?.getString(R.string.nav_films) ?: ""
        }
        if (group.startsWith("ser:")) {
            return seriesGroupNames[group.removePrefix("ser:")]
                ?: FluxApp.instance?.getString(R.string.nav_series) ?: ""
        }
        return group
    }

    private val whitespaceRegex = Regex("\\s+")

    @JvmStatic
    fun tokenizeQuery(query: String): List<String> {
        return SearchUtils.normalize(query)
            .split(whitespaceRegex)
            .filter { it.isNotEmpty() }
    }

    @JvmStatic
    fun hasSearchableQuery(context: Context, query: String): Boolean {
        if (!AppSettings.isXtream(context) || AppSettings.getXtreamConfig(context) == null) return false
        // Counts characters across tokens, so "a b" (2) qualifies while "a" (1) does not.
        return tokenizeQuery(query).sumOf { it.length } >= 2
    }

    @JvmStatic
    fun clearSearchIndex(context: Context) {
        // Resetting lastIndexBuild lifts the 15-minute throttle after a failure.
        synchronized(catalogLock) { lastIndexBuild = 0 }
        context.filesDir.listFiles { f ->
            (f.name.startsWith("search-") && f.name.endsWith(".tsv.gz")) || f.name == "search.tmp"
        }?.forEach { file ->
            if (file.name != "search.tmp" || catalogSource?.isActive != true) file.delete()
        }
    }

    @Volatile private var lastIndexBuild: Long = 0L

    @JvmStatic
    fun getSearchIndexFile(context: Context): File? {
        val config = AppSettings.getXtreamConfig(context) ?: return null

        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest("${config.host}\n${config.user}".toByteArray())

        // The first 6 bytes of the SHA-256 over host and user give 12 hex characters, so each
        // account gets its own index file name.
        val shortId = hashBytes.take(6).joinToString("") { "%02x".format(it) }
        return File(context.filesDir, "search-$shortId.tsv.gz")
    }

    @JvmStatic
    suspend fun rebuildSearchIndex(context: Context) {
        val index = getSearchIndexFile(context) ?: return
        val now = System.currentTimeMillis()

        // The range check treats a modification time in the future as not fresh, so that file gets
        // rebuilt.
        if (index.exists() && now - index.lastModified() in 0 until 86_400_000L) return
        // lastIndexBuild is set only when a build throws, so this only throttles retries after a
        // failure, for 15 minutes.
        if (now - lastIndexBuild in 0 until 900_000L) return

        val available = context.filesDir.usableSpace
        // Needs at least 104_857_600 bytes (100 MiB) free in filesDir before writing.
        if (available < 104_857_600L) return

        val tmp = File(context.filesDir, "search.tmp")

        try {
            val includeVod = AppSettings.isVod(context)
            val written = withContext(Dispatchers.IO) { StreamExportJob(context, tmp, includeVod, null).invokeSuspend(Unit) as Boolean }
            // If the account changed during the export, the index name differs and the result is
            // discarded instead of being stored under the wrong account.
            if (getSearchIndexFile(context) != index) { tmp.delete(); return }

            // Old indexes of every account are removed, so only the current one stays on disk.
            context.filesDir.listFiles { f ->
                (f.name.startsWith("search-") && f.name.endsWith(".tsv.gz")) || f.name == "search.tmp"
            }?.forEach { old -> if (old != tmp) old.delete() }

            if (tmp.renameTo(index)) {
                // Index incomplet : il expire 15 min plus tard
                if (!written) index.setLastModified(System.currentTimeMillis() - 85_500_000L)
            } else {
                tmp.delete()
            }
        } catch (e: Exception) {
            tmp.delete()
            synchronized(catalogLock) { lastIndexBuild = System.currentTimeMillis() }
            Log.w("Repo", "Index de recherche non construit", e)
        }
    }

    @JvmStatic
    fun ensureSearchIndex(context: Context): Job = synchronized(catalogLock) {
        // Returning the active job means concurrent callers share one build; the application
        // context is captured so no activity is held by the background task.
        catalogSource?.takeIf { it.isActive }?.let { return it }
        val appContext = context.applicationContext
        loader.async { rebuildSearchIndex(appContext) }.also { catalogSource = it }
    }

    /** Ouvre le flux en le décompressant s'il commence par l'en-tête gzip. */
    @Throws(IOException::class)
    @JvmStatic
    fun openMaybeGzip(stream: InputStream): FilterInputStream {
        // Peeks at two bytes and pushes them back, so both branches read from the first byte; an
        // empty stream (read returns -1) is returned as the plain pushback stream.
        val pushback = PushbackInputStream(stream, 2)
        val head = ByteArray(2)
        val read = pushback.read(head)
        if (read > 0) pushback.unread(head, 0, read)
        // 0x1f 0x8b is the gzip header.
        if (read == 2 && head[0] == 0x1f.toByte() && head[1] == 0x8b.toByte()) {
            return GZIPInputStream(pushback)
        }
        return pushback
    }

    @JvmStatic
    fun writePairs(file: File, list: List<Pair<String, String>>) {
        // One "id<TAB>label" per line; readPairs splits at the first tab, so labels may contain
        // tabs but ids may not.
        file.writeText(list.joinToString("\n") { "${it.first}\t${it.second}" })
    }

    @JvmStatic
    fun readPairs(file: File): List<Pair<String, String>> {
        if (!file.exists()) return emptyList()
        return file.readLines().mapNotNull { line ->
            val tab = line.indexOf('\t')
            // Lines without a tab, or with an empty id (tab at index 0), are dropped.
            if (tab <= 0) null else Pair(line.substring(0, tab), line.substring(tab + 1))
        }
    }

    @JvmStatic
    fun clearCaches(context: Context) {
        listOf(getPlaylistFile(context), getLiveFile(context), getVodCategoriesFile(context), getSercatsFile(context)).forEach {
            try { it.delete() } catch (e: Exception) {
                Log.w("Repo", "Cache non supprimé : ${it.name}", e)
            }
        }
        clearSearchIndex(context)
        // In-memory state is reset after the files so a reload cannot find the deleted data; each
        // cache is cleared under the same lock its readers use.
        channels = emptyList(); channelsById = emptyMap(); hiddenGroups = emptySet()
        vodGroups = emptyList(); seriesGroups = emptyList(); programmesByTvgId = emptyMap()
        vodGroupNames = emptyMap(); seriesGroupNames = emptyMap()
        synchronized(vodCache) { vodCache.clear() }
        synchronized(seriesCache) { seriesCache.clear() }
        synchronized(this) {
            currentProgrammes.clear()
            programmeCache.clear()
        }
        version++
    }

    @JvmStatic
    suspend fun refreshCatalog(context: Context): Int = withContext(Dispatchers.IO) {
        PlaylistRefreshTask(context).run()
    }

    @JvmStatic
    suspend fun isCatalogStale(ctx: Context): Boolean {
        val last = IptvRepository.getPrefs(ctx).getLong("catalog_at", 0L)
        // Returns false while the last refresh is less than 24 hours old; otherwise it runs the
        // refresh itself and reports true only if that refresh did not throw.
        if (System.currentTimeMillis() - last < 24 * 60 * 60 * 1000L) return false
        return try {
            refreshCatalog(ctx)
            true
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun addSearchMatch(out: ArrayList<Channel>, tokens: List<String>, seen: HashSet<String>, ch: Channel) {
        // Stops at 400 results; every token must occur in the normalized name, and seen drops ids
        // already added across calls.
        if (out.size >= 400) return
        val nameNorm = SearchUtils.normalize(ch.name)
        if (tokens.any { !nameNorm.contains(it, ignoreCase = false) }) return
        if (seen.add(ch.id)) out.add(ch)
    }

    @JvmStatic
    fun loadCache(context: Context): Boolean {
        var list: List<Channel> = emptyList()
        try {
            if (AppSettings.isXtream(context)) {
                if (getLiveFile(context).exists()) {
                    list = IptvRepository.readM3uChannels(context, getLiveFile(context))
                } else if (getPlaylistFile(context).exists()) {
                    // Falling back to the M3U in Xtream mode resets catalog_at to 0, so the next
                    // isCatalogStale call refreshes.
                    IptvRepository.getPrefs(context).edit().putLong("catalog_at", 0L).apply()
                    list = PlaylistParser.parseFile(
                        getPlaylistFile(context),
                        Pair(context.getString(R.string.group_other), context.getString(R.string.untitled))
                    )
                }
            } else if (getPlaylistFile(context).exists()) {
                list = PlaylistParser.parseFile(
                    getPlaylistFile(context),
                    Pair(context.getString(R.string.group_other), context.getString(R.string.untitled))
                )
            }
            // Categories are read and mapped before setChannels, so the version bump comes after
            // the labels are in place.
            vodGroups = readPairs(getVodCategoriesFile(context))
            seriesGroups = readPairs(getSercatsFile(context))
            rebuildGroupMaps()
            setChannels(context, list)
            // True only if at least one channel was loaded; an unreadable cache is logged and
            // reported as false.
            return list.isNotEmpty()
        } catch (e: Exception) {
            Log.w("Repo", "Cache illisible", e)
            return false
        }
    }

    @JvmStatic
    suspend fun warmUpCache(context: Context) {
        withContext(Dispatchers.IO) { loadCache(context) }
    }

    @JvmStatic
    suspend fun loadVodItems(context: Context, cat: String): List<Channel> {
        val key = cat.removePrefix("vod:")
        // An empty result is cached too, so a category with no items is not fetched again until
        // evicted or cleared.
        synchronized(vodCache) { vodCache[key] }?.let { return it }

        // getGroupLabel needs the prefixed key; the stripped key is used for the cache and the
        // fetch.
        val catName = getGroupLabel(cat)

        val items = withContext(Dispatchers.IO) {
            VodFetcher.fetchStreams(context, key, catName)
        }
        synchronized(vodCache) {
            vodCache[key] = items
        }
        return items
    }

    @JvmStatic
    suspend fun loadSeriesItems(context: Context, cat: String): List<SeriesItem> {
        val key = cat.removePrefix("ser:")
        synchronized(seriesCache) { seriesCache[key] }?.let { return it }
        // Same memoization as loadVodItems, keyed by the category id without "ser:".
        val items = withContext(Dispatchers.IO) { XtreamFetcher(context, key, null, 2).invokeSuspend(Unit) as List<SeriesItem> }
        synchronized(seriesCache) { seriesCache[key] = items }
        return items
    }
}
