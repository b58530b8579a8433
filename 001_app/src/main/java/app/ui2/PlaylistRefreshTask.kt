/*
 * Refreshes the playlist along one of two paths and returns the channel count held by
 * ChannelRepository afterwards. For Xtream accounts, live streams are streamed into live.tmp,
 * renamed into the live cache and read back as channels, then VOD and series categories are
 * reloaded, keeping the previous lists on failure. Otherwise an M3U is downloaded, or built from
 * DemoData for the demo URL, into playlist.tmp, parsed, renamed into the playlist cache, and may
 * fill an empty EPG setting from its header. Each path writes to a temp file first, so a failure
 * throws before the existing cache is replaced.
 */
package app.ui2

import android.content.Context
import bzh.fluxtv.player.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Request

// Downloads (or builds, in demo mode) the playlist, replaces the cached
// catalogs and returns the number of loaded channels.
class PlaylistRefreshTask(private val context: Context) {
    suspend fun run(): Int {
        if (AppSettings.isXtream(context)) {
            // Xtream: live channels first, then the VOD and series categories
            val tmp = File(context.filesDir, "live.tmp")
            val count = withContext(Dispatchers.IO) {
                // Liste des chaînes en direct, écrite en TSV avec le nom de leur catégorie.
                val creds = IptvRepository.requireCredentials(context)
                val categories = IptvRepository.fetchCategories(context, creds, "get_live_categories").toMap()
                // A null result from the writing block gives a count of 0, which the check below
                // treats like an empty list.
                IptvRepository.fetchUrl(context, IptvRepository.buildApiUrl(creds, "get_live_streams", "")).use { response ->
                    tmp.bufferedWriter().use { writer ->
                        IptvRepository.writeLiveStreams(InputStreamReader(response.body!!.byteStream(), Charsets.UTF_8), categories, writer)
                    }
                } ?: 0
            }
            // Throwing here, before the rename, leaves the previous live cache file intact.
            if (count == 0) {
                tmp.delete()
                throw IOException(context.getString(R.string.err_no_channels))
            }
            if (!tmp.renameTo(ChannelRepository.getLiveFile(context))) {
                throw IOException(context.getString(R.string.err_cache_write))
            }
            ChannelRepository.getPlaylistFile(context).delete() // M3U cache of a previous playlist, if any
            // Channels come from the renamed live file, not from the temp file.
            val channels = IptvRepository.readM3uChannels(context, ChannelRepository.getLiveFile(context))
            // With VOD disabled the list is cleared; with VOD enabled, a failed load keeps the
            // list held before this refresh.
            ChannelRepository.vodGroups = if (!AppSettings.isVod(context)) emptyList() else {
                try {
                    withContext(Dispatchers.IO, DataLoadTask(context, 4) as suspend CoroutineScope.() -> Any?) as List<Pair<String, String>>
                } catch (_: Exception) {
                    ChannelRepository.vodGroups
                }
            }
            ChannelRepository.seriesGroups = try {
                withContext(Dispatchers.IO, DataLoadTask(context, 3) as suspend CoroutineScope.() -> Any?) as List<Pair<String, String>>
            } catch (_: Exception) {
                ChannelRepository.seriesGroups
            }
            // Maps are rebuilt from the new lists before the cache files are rewritten and the
            // channels published.
            ChannelRepository.rebuildGroupMaps()
            ChannelRepository.writePairs(ChannelRepository.getVodCategoriesFile(context), ChannelRepository.vodGroups)
            ChannelRepository.writePairs(ChannelRepository.getSercatsFile(context), ChannelRepository.seriesGroups)
            // Each cache is cleared while holding its own lock, matching other code that
            // synchronizes on the same object.
            synchronized(ChannelRepository.vodCache) { ChannelRepository.vodCache.clear() }
            synchronized(ChannelRepository.seriesCache) { ChannelRepository.seriesCache.clear() }
            ChannelRepository.setChannels(context, channels)
        } else {
            // A missing playlist setting fails before any file is created.
            val url = AppSettings.getPlaylist(context) ?: throw IOException(context.getString(R.string.err_no_playlist_url))
            val tmp = File(context.filesDir, "playlist.tmp")
            // Only the exact demo URL skips the network; any other value is requested with the
            // configured user agent.
            if (url != "demo:fluxtv") {
                val request = Request.Builder().url(url).header("User-Agent", AppSettings.getUserAgent(context)).build()
                // A non-success status throws with its HTTP code, and the body passes through
                // openMaybeGzip before it is copied to the temp file.
                AppModules.getModules().newCall(request).execute().use { resp ->
                    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
                    val body = resp.body ?: throw IOException(context.getString(R.string.err_empty_response))
                    tmp.outputStream().use { out -> ChannelRepository.openMaybeGzip(body.byteStream()).copyTo(out) }
                }
            } else {
                // Demo mode: builds the M3U from the built-in channel table.
                val demoM3u = buildString {
                    append("#EXTM3U\n")
                    val demoLive = context.getString(R.string.demo_group_live)
                    val demoFilms = context.getString(R.string.demo_group_films)
                    val enLang = AppUtils.resolveLanguage(context) == "en"
                    for (ch in DemoData.demoChannels) {
                        // Each entry gets a -1 duration; tvg-id is written only when present and
                        // tvg-chno only for numbers above 0.
                        append("#EXTINF:-1")
                        if (ch.tvgId != null) append(" tvg-id=\"").append(ch.tvgId).append('"')
                        if (ch.number > 0) append(" tvg-chno=\"").append(ch.number).append('"')
                        // The English logo is used only when the resolved language is "en" and the
                        // channel has one.
                        append(" tvg-logo=\"file:///android_asset/demo/").append(if (enLang && ch.logoEn != null) ch.logoEn else ch.logo).append("\"")
                        append(" group-title=\"").append(if (ch.isLive) demoLive else demoFilms).append("\",")
                        // A nonzero resource id takes precedence over the literal text.
                        append(ch.name.resId.let { if (it != 0) context.getString(it) else ch.name.text }!!).append('\n')
                        append(ch.url).append('\n')
                    }
                }
                tmp.writeText(demoM3u)
            }
            // The temp file is parsed before the cached playlist is touched.
            val channels = PlaylistParser.parseFile(tmp, Pair(context.getString(R.string.group_other), context.getString(R.string.untitled)))
            // An empty parse deletes the temp file and keeps the old playlist cache.
            if (channels.isEmpty()) {
                tmp.delete()
                throw IOException(context.getString(R.string.err_not_m3u))
            }
            // The M3U cache is only replaced once the new file has been parsed.
            if (!tmp.renameTo(ChannelRepository.getPlaylistFile(context))) {
                throw IOException(context.getString(R.string.err_cache_write))
            }
            // Without a configured EPG URL, takes the first x-tvg-url (or
            // url-tvg) of the M3U header.
            val epgUrl = AppSettings.getEpg(context)
            if (epgUrl.isNullOrBlank()) {
                val headerEpg = ChannelRepository.getPlaylistFile(context).useLines { lines ->
                    val first = lines.firstOrNull { it.isNotBlank() } ?: return@useLines null
                    // A leading byte-order mark is stripped, and the first non-blank line must
                    // start with #EXTM3U in any case, or no EPG URL is taken.
                    if (!first.trim().removePrefix("\ufeff").trim().startsWith("#EXTM3U", ignoreCase = true)) return@useLines null
                    val attrs = LinkedHashMap<String, String>()
                    for (match in PlaylistParser.attributePattern.findAll(first)) {
                        // Keys are lowercased so X-TVG-URL matches; a repeated key keeps its last
                        // value.
                        attrs[match.groupValues[1].lowercase()] = match.groupValues[2]
                    }
                    (attrs["x-tvg-url"] ?: attrs["url-tvg"])?.split(',')?.firstOrNull()?.trim()?.takeIf { it.startsWith("http") }
                }
                // An empty or non-http header value leaves the EPG setting unchanged; for example
                // x-tvg-url="a.xml,b.xml" yields "a.xml", which is rejected.
                headerEpg?.let { AppSettings.setEpg(context, it) }
            }
            // Catalogs and caches of the previous playlist are dropped.
            ChannelRepository.seriesGroups = emptyList()
            ChannelRepository.vodGroups = emptyList()
            ChannelRepository.rebuildGroupMaps()
            ChannelRepository.getVodCategoriesFile(context).delete()
            ChannelRepository.getSercatsFile(context).delete()
            ChannelRepository.getLiveFile(context).delete() // live cache of a previous Xtream playlist, if any
            synchronized(ChannelRepository.vodCache) { ChannelRepository.vodCache.clear() }
            synchronized(ChannelRepository.seriesCache) { ChannelRepository.seriesCache.clear() }
            ChannelRepository.setChannels(context, channels)
        }
        // Both paths reach this line only after success, since every failure above throws first.
        IptvRepository.getPrefs(context).edit().putLong("catalog_at", System.currentTimeMillis()).apply()
        // The count is read from the repository after setChannels, not from the local list.
        return ChannelRepository.channels.size
    }
}
