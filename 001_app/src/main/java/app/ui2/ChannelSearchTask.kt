/*
 * Searches a gzip-compressed, tab-separated search index for titles whose key contains every query
 * token, and turns each matching line into a movie or series channel. run rejects unsearchable
 * input or a missing Xtream config, waits for the index job, then reads the file once, filtering
 * by the VOD and adult settings. It sorts the hits by rank and key length and keeps the best 200.
 */
package app.ui2

import android.content.Context
import android.util.Log

import bzh.fluxtv.player.Channel
import bzh.fluxtv.player.FluxApp
import bzh.fluxtv.player.R

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class ChannelSearchTask(
    private val context: Context,
    private val input: String,
) {
    suspend fun run(): List<Channel> {
        // An empty list is returned both for unusable input and when there is no Xtream config,
        // since movie URLs are built from that config's host and credentials.
        if (!ChannelRepository.hasSearchableQuery(context, input)) return emptyList()
        val query = ChannelRepository.tokenizeQuery(input)
        val config = AppSettings.getXtreamConfig(context) ?: return emptyList()
        // Attend le catalogue avant d'interroger l'index de recherche.
        ChannelRepository.ensureSearchIndex(context).join()
        val index = ChannelRepository.getSearchIndexFile(context)
            ?.takeIf { it.exists() }
            ?: return emptyList()
        val hideAdult = AppSettings.isHideAdult(context)
        val vodDeliberative = AppSettings.isVod(context)
        val vodGroups = ChannelRepository.vodGroupNames
        val seriesGroups = ChannelRepository.seriesGroupNames
        // Only the first token affects ranking; the other tokens only have to match.
        val first = query[0]
        val hits = ArrayList<Triple<Int, Int, Channel>>()
        try {
            // The file is closed here when its gzip header cannot be read; useLines closes it after.
            val file = FileInputStream(index)
            val reader = try {
                BufferedReader(InputStreamReader(GZIPInputStream(file), Charsets.UTF_8), 8192)
            } catch (e: IOException) { file.close(); throw e }
            reader.useLines { lines ->
                // Ligne : « <type>\t<clé>\t<id>\t<nom>\t<logo>\t<extension>\t<catégorie>[\t…] » ;
                // les termes sont cherchés dans la clé, entre l'index 2 et la tabulation suivante.
                var scanned = 0
                for (line in lines) {
                    // Checks for cancellation once every 1024 lines, when (scanned and 1023) == 0,
                    // so a cancelled search stops soon without a check on every line.
                    if (++scanned and 1023 == 0) currentCoroutineContext().ensureActive()
                    // Skips lines too short to hold a type, a tab and a key, and lines whose
                    // second character is not the tab after the one-character type.
                    if (line.length < 4 || line[1] != '\t') continue
                    val nameEnd = line.indexOf('\t', 2)
                    if (nameEnd < 0) continue
                    val matchesAll = query.all { token ->
                        val at = line.indexOf(token, 2)
                        // A token matches only if its first occurrence at or after index 2 ends at
                        // or before nameEnd; an indexOf result of -1 falls outside the range.
                        at in 2..nameEnd - token.length
                    }
                    if (!matchesAll) continue
                    val entry = line.split('\t')
                    if (entry.size < 7 || entry[2].isEmpty()) continue
                    val isMovie = entry[0] == "M"
                    if (isMovie && !vodDeliberative) continue
                    val groupNames = if (isMovie) vodGroups else seriesGroups
                    val groupTitle = groupNames[entry[6]]
                    // When adult content is hidden, an entry is dropped if its group is adult, and
                    // every entry of that kind is dropped while its group-name map is empty.
                    if (hideAdult && (groupNames.isEmpty() || groupTitle?.let(ChannelRepository::isAdultGroup) == true)) continue
                    // Rank 0 when the key starts with the first token, 1 when the token follows a
                    // space inside the key, and 2 for any other match.
                    val rank = when {
                        line.startsWith(first, 2) -> 0
                        line.indexOf(" $first", 2).let { it >= 2 && it + first.length < nameEnd } -> 1
                        else -> 2
                    }
                    val channel = if (isMovie) {
                        val streamId = entry[2]
                        Channel(
                            id = "vod:$streamId",
                            name = entry[3],
                            url = "${config.host}/movie/${config.encodedUser}/${config.encodedPass}/$streamId.${entry[5].ifEmpty { "mp4" }}",
                            logo = entry[4].takeIf { it.isNotEmpty() },
                            group = groupTitle ?: FluxApp.instance?.getString(R.string.nav_films).orEmpty(),
                            tvgId = null,
                            year = entry.getOrNull(7)?.takeIf { it.isNotEmpty() },
                        )
                    } else {
                        Channel(
                            id = "series:${entry[2]}",
                            name = entry[3],
                            url = "fluxtv://series/${entry[2]}",
                            logo = entry[4].takeIf { it.isNotEmpty() },
                            group = FluxApp.instance?.getString(R.string.nav_series).orEmpty(),
                            tvgId = null,
                            seriesId = entry[2],
                        )
                    }
                    // The second value is the key length, so shorter keys sort first within a
                    // rank.
                    hits += Triple(rank, nameEnd - 2, channel)
                    // Scanning stops at 800 candidates, so sorting orders only those lines, not
                    // the whole index.
                    if (hits.size >= MAX_CANDIDATES) break
                }
            }
        } catch (cause: IOException) {
            Log.w("Repo", "Index de recherche illisible", cause)
            // An unreadable index is deleted; hits gathered before the error are still sorted and
            // returned.
            index.delete()
        }
        return hits.sortedWith(TOP_RANKS)
            .take(200)
            .map { it.third }
    }

    private companion object {
        private const val MAX_CANDIDATES = 800
        private val TOP_RANKS = compareBy<Triple<Int, Int, Channel>>({ it.first }, { it.second })
    }
}
