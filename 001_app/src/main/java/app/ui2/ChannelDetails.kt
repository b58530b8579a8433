package app.ui2

import android.content.Context

import bzh.fluxtv.player.Channel
import bzh.fluxtv.player.R

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Détails d'un titre (résumé, année, durée, note) : catalogue de démo d'abord, puis Xtream
 * à la demande, avec un cache en mémoire.
 */
internal object ChannelDetails {
    /**
     * Every read and write of this cache goes through synchronized(cache).
     */
    private val cache = object : LinkedHashMap<String, ChannelInfo>(64, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ChannelInfo>) = size > 64
    }

    /**
     * Détails connus localement : film de démo correspondant à l'URL, sinon le cache.
     */
    @JvmStatic fun findChannelInfo(context: Context, channel: Channel): ChannelInfo? {
        val demo = DemoData.demoChannels.filterIsInstance<CatalogEntry>().firstOrNull {
            // Only non-live demo entries with a plot resource can match.
            !it.isLive && it.url == channel.url && it.plotRes != 0
        }
        return demo?.let {
            val year = Regex("""\((\d{4})\)""").find(it.name.text)?.groupValues?.get(1)
            // Details built from the demo catalogue never have a rating.
            ChannelInfo(
                context.getString(it.plotRes), context.getString(it.genreRes), year,
                context.getString(R.string.home_minutes, it.minutes), null,
                it.backdrop?.let { backdrop -> "file:///android_asset/demo/$backdrop" },
            )
        } ?: synchronized(cache) { cache[channel.id] }
    }

    /**
     * Durée lisible : « H:MM » (ou « H:MM:SS ») ou un nombre de minutes ; toute autre valeur
     * est rendue telle quelle.
     */
    private fun formatDuration(context: Context, raw: String?): String? {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty()) return null
        // Seconds are ignored and minutes are not range-checked. "1:45" gives 1 h 45, "1:75" gives
        // 2 h 15, and "0:00" gives null.
        val timedRuntime = Regex("""^(\d{1,2}):(\d{2})(?::(\d{2}))?$""").find(value)
        if (timedRuntime != null) {
            val groups = timedRuntime.groupValues
            val totalMillis = groups[1].toLong() * 3_600_000L + groups[2].toLong() * 60_000L
            if (totalMillis <= 0L) return null
            val hours = totalMillis / 3_600_000L
            val minutes = (totalMillis % 3_600_000L) / 60_000L
            return if (hours > 0L) {
                context.getString(R.string.duration_hm, hours, minutes)
            } else {
                context.getString(R.string.duration_m, minutes)
            }
        }
        // A plain number counts as minutes, so "135" gives 2 h 15. Zero or negative values give
        // null, and any other text is returned unchanged.
        val minutes = value.toLongOrNull() ?: return value
        if (minutes <= 0L) return null
        val totalMillis = minutes * 60_000L
        val hours = totalMillis / 3_600_000L
        val rest = (totalMillis % 3_600_000L) / 60_000L
        return if (hours > 0L) {
            context.getString(R.string.duration_hm, hours, rest)
        } else {
            context.getString(R.string.duration_m, rest)
        }
    }

    /**
     * Note sur 10 : seule la partie avant « / » compte ; une valeur au-delà de 10 est divisée
     * par 10.
     */
    @JvmStatic fun formatRating(raw: String?): String? {
        val cleaned = raw?.substringBefore('/')?.trim().orEmpty()
        val value = cleaned.replace(',', '.').toDoubleOrNull()
        if (value == null || value <= 0.0) return null
        // The value is divided by 10 only once. "75" gives 7.5 and "150" gives 15.0. The decimal
        // separator follows the default locale.
        val normalized = if (value > 10.0) value / 10.0 else value
        return "%.1f".format(Locale.getDefault(), normalized)
    }

    @JvmStatic fun parseTitleYear(name: String): Pair<String, String?> {
        // Matches "Title (1999)" or "Title - 1999", with a hyphen or en dash followed by
        // whitespace. Only years 19xx or 20xx are recognised.
        val trailingYear = Regex("""^(.+?)\s*(?:\(((?:19|20)\d{2})\)|[-–]\s+((?:19|20)\d{2}))\s*$""")
            .find(name.trim())
        return if (trailingYear != null) {
            val year = trailingYear.groupValues[2].ifEmpty { trailingYear.groupValues[3] }
            trailingYear.groupValues[1].trim() to year
        } else {
            name to null
        }
    }

    suspend fun fetchChannelInfo(context: Context, channel: Channel): ChannelInfo? {
        // Local d'abord, puis l'API Xtream si elle est configurée.
        findChannelInfo(context, channel)?.let { return it }
        if (!AppSettings.isXtream(context)) return null
        if (UrlUtils.isLiveStream(channel.url) || channel.seriesId != null) return null

        // From a URL ending in ".../123.mp4?x" the id is "123". Anything that is not all digits
        // gives null.
        val streamId = StreamKeys.extractNumericId(channel.id) ?: channel.url
            .substringAfterLast('/').substringBefore('?').substringBefore('.')
            .takeIf { it.isNotEmpty() && it.all(Char::isDigit) } ?: return null

        val info = try {
            // XtreamFetcher mode 4 is get_vod_info.
            withContext(Dispatchers.IO) { XtreamFetcher(context, streamId, null, 4).invokeSuspend(Unit) } as? MovieInfo
        } catch (cause: Exception) {
            // Failures are not cached, so a later call retries the request.
            return null
        }
        val mapped = try {
            info?.let {
                ChannelInfo(
                    it.plot,
                    it.genre,
                    it.releaseDate?.take(4),
                    formatDuration(context, it.duration),
                    it.rating,
                    it.backdrop,
                )
            } ?: ChannelInfo(null, null, null, null, null, null)
        } catch (cause: Exception) {
            return null
        }
        synchronized(cache) { cache[channel.id] = mapped }
        return mapped
    }
}
