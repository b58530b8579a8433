/*
 * Keeps an in-memory copy of favorites, history, playback positions, watched ids and the last
 * episode per series. loadAll fills it from SharedPreferences, and each change writes back the
 * matching key through an apply()'d editor; saveAll rewrites every key at once. Mutators such as
 * savePosition and toggleFavorite lock on the object. Older data (URL-md5 keys, pos_/dur_ pairs)
 * enters through importLegacy and waits in the legacy collections until remapFavorites can match
 * it against a catalogue. appContext and prefs are lateinit and must be set before any other call.
 */
package app.ui2

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import bzh.fluxtv.player.Channel
import bzh.fluxtv.player.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Store local persistant.
 */
object ChannelStore {
    lateinit var appContext: Context
    lateinit var prefs: SharedPreferences
    @JvmField @Volatile var ready = false
    /**
     * Only prefsListener increments this, so it changes when a stored key outside the setting keys
     * changes.
     */
    @JvmField @Volatile var version = 0

    /**
     * Keyed by channel id and kept in insertion order; favoriteChannels reverses it, so the most
     * recently added favorite comes first.
     */
    internal val favorites = LinkedHashMap<String, JSONObject>()
    /**
     * Newest entry first; addToHistory and importBackup trim it to 40 entries from the end.
     */
    internal val history = mutableListOf<JSONObject>()
    internal val positions = HashMap<String, PlaybackPosition>()      // clé = cacheKey
    internal val legacyPositions = HashMap<String, PlaybackPosition>() // ancienne clé md5 d'URL
    internal val legacyFavorites = HashSet<String>()                   // anciens md5 d'URL
    /**
     * Oldest id first; markWatched moves a replayed id to the end and trims from the front.
     */
    internal val watched = LinkedHashSet<String>()
    internal val seriesEpisodes = HashMap<String, String>()            // seriesId → channel.id

    /**
     * Keys of the old preference layout; isSettingKey also accepts any pos_ or dur_ key.
     */
    private val settingKeys = setOf(
        "favs", "fav_vod", "history", "audio_lang", "sub_lang", "subs_off", "sort", "last"
    )

    /**
     * A null key is ignored, as is any setting key. So a write to "history" leaves version alone,
     * while "favorites" or "p:x" bumps it.
     */
    @JvmField internal val prefsListener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key != null && !isSettingKey(key)) {
            version++
        }
    }

    /**
     * The setting setters write straight to prefs and touch no in-memory state, so they are not
     * synchronized.
     */
    fun setAudioLang(lang: String) {
        prefs.edit().putString("audio_lang", lang).apply()
    }

    fun setSort(sort: Int) {
        prefs.edit().putInt("sort", sort).apply()
    }

    fun setSubLang(lang: String) {
        prefs.edit().putString("sub_lang", lang).apply()
    }

    fun setSubsOff(off: Boolean) {
        prefs.edit().putBoolean("subs_off", off).apply()
    }

    /**
     * Returns the live repository instance when the id is known, so a stored entry without a url
     * still resolves. Otherwise a url is required, and the missing name and group fall back to
     * localized strings.
     */
    internal fun toChannel(json: JSONObject): Channel? {
        val id = json.optString("id")
        if (id.isEmpty()) return null
        val memory = ChannelRepository.channelsById[id]
        if (memory != null) return memory
        val url = json.optString("url")
        if (url.isEmpty()) return null
        val name = json.optString("name").ifEmpty { appContext.getString(R.string.untitled) }
        // URL stockée sans identifiants : reconstitution avec les identifiants courants
        val creds = AppSettings.getXtreamConfig(appContext)
        // Placeholders are filled only when credentials exist and the url holds a '{'. With no
        // credentials the url keeps its {H}/{U}/{P} text.
        val finalUrl = if (creds != null && url.indexOf('{') >= 0)
            url.replace("{H}", creds.host).replace("{U}", creds.encodedUser).replace("{P}", creds.encodedPass)
        else url
        return Channel(
            id = id, name = name, url = finalUrl,
            logo = json.optString("logo").ifEmpty { null },
            group = json.optString("group").ifEmpty { appContext.getString(R.string.group_other) },
            tvgId = json.optString("tvg").ifEmpty { null },
            userAgent = json.optString("ua").ifEmpty { null },
            trailer = json.optString("trailer").ifEmpty { null },
            num = json.optInt("num", 0),
            archiveDays = json.optInt("arch", 0),
            seriesId = json.optString("series").ifEmpty { null }
        )
    }

    /** Construit un [Channel] depuis un ancien enregistrement. Met à jour [idMap]. */
    internal fun parseChannel(idMap: HashMap<String, String>, json: JSONObject): Channel? {
        val url = json.optString("url")
        if (url.isEmpty()) return null
        val oldId = json.optString("id")
        // Local files keep their old id; every other url gets a new id from
        // StreamKeys.cacheKeyFor.
        val id = when {
            UrlUtils.isLocalFile(url) && oldId.isNotEmpty() -> oldId
            else -> StreamKeys.cacheKeyFor(url)
        }
        // Records old id → new id so that importLegacy can translate legacy favs, pos_ keys and
        // "last" that reference the old id.
        if (oldId.isNotEmpty()) idMap[oldId] = id
        return Channel(
            id = id,
            name = json.optString("name").ifEmpty { appContext.getString(R.string.untitled) },
            url = url,
            logo = json.optString("logo").ifEmpty { null },
            group = json.optString("group").ifEmpty { appContext.getString(R.string.group_other) },
            tvgId = json.optString("tvg").ifEmpty { null }
        )
    }

    /**
     * Ces listes peuvent arriver comme [Set], comme [JSONArray] ou comme
     * autre [Collection].
     */
    internal fun toStringList(value: Any?): List<String> = when (value) {
        is Collection<*> -> value.map { it.toString() }
        is JSONArray -> (0 until value.length()).map { i -> value.optString(i) }
        else -> emptyList()
    }

    /** "position,durée,at" → [PlaybackPosition] ; null si malformé. */
    internal fun parsePosition(s: String): PlaybackPosition? {
        // Example: "120000,3600000,42" gives (120000, 3600000, 42), and "120000,abc" gives
        // (120000, 0, 0). "5000" is rejected for having one part, and "x,1" because the position
        // is not a number.
        val parts = s.split(',')
        if (parts.size < 2) return null
        val position = parts[0].toLongOrNull() ?: return null
        return PlaybackPosition(
            position, parts[1].toLongOrNull() ?: 0L, parts.getOrNull(2)?.toLongOrNull() ?: 0L
        )
    }

    /**
     * Inverse of parsePosition, used for the "p:" and "lp:" preference values.
     */
    internal fun formatPosition(p: PlaybackPosition): String = "${p.position},${p.duration},${p.at}"

    /**
     * Ne conserve que les champs utiles au [Channel]. Une URL qui contient des
     * identifiants Xtream ou un stream protégé est retirée de la sauvegarde.
     */
    internal fun filterChannelFields(json: JSONObject): JSONObject {
        val out = JSONObject()
        for (key in channelFields) if (json.has(key)) out.put(key, json.get(key))
        val url = out.optString("url")
        if (url.isNotEmpty() && !url.startsWith("{H}")) {
            // URL réelle non portable : retirée.
            if (streamUrlPattern.containsMatchIn(url)) out.remove("url")
        }
        return out
    }

    /**
     * Same keys channelToJson writes and toChannel reads.
     */
    private val channelFields = listOf(
        "id", "name", "url", "logo", "group", "tvg", "ua", "trailer", "num", "arch", "series"
    )

    /**
     * Three alternatives: a /live, /movie or /series segment followed by two segments and digits;
     * a password= value; or a host followed by two segments and digits. Segments exclude '{', so
     * placeholder urls do not match.
     */
    private val streamUrlPattern =
        Regex("/(live|movie|series)/[^/{]+/[^/{]+/\\d+|password=[^&{]+|^https?://[^/]+/[^/{]+/[^/{]+/\\d+")

    /**
     * Réglage « afr » ; activé par défaut sur Android TV, hors Fire TV.
     */
    fun isAndroidTv(): Boolean {
        // Returns the stored "afr" flag. The feature checks only supply the default when the flag
        // has never been written.
        return prefs.getBoolean(
            "afr",
            appContext.packageManager.hasSystemFeature("android.software.leanback") &&
                !appContext.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
        )
    }

    /**
     * Subtitles count as off until a value is stored.
     */
    internal fun areSubsOff(): Boolean = prefs.getBoolean("subs_off", true)

    internal fun isSettingKey(key: String): Boolean =
        key in settingKeys || key.startsWith("pos_") || key.startsWith("dur_")

    /**
     * Appends to the collections without clearing them, so a second call would duplicate history
     * entries. Favorites with an empty id are dropped.
     */
    @JvmStatic fun loadAll() {
        for (j in parseJsonList(prefs.getString("favorites", null))) {
            val id = j.optString("id")
            if (id.isNotEmpty()) favorites[id] = j
        }
        history += parseJsonList(prefs.getString("history", null))

        val all = prefs.all
        for ((k, v) in all) {
            // Only string values can hold positions; other pref types are skipped before the
            // prefix check.
            val s = v as? String ?: continue
            when {
                k.startsWith("p:") -> parsePosition(s)?.let { positions[k.substring(2)] = it }
                k.startsWith("lp:") -> parsePosition(s)?.let { legacyPositions[k.substring(3)] = it }
            }
        }
        prefs.getStringSet("legacy_favs", null)?.let { legacyFavorites += it }
        // Watched ids are stored newline-separated; empty lines are ignored.
        prefs.getString("watched", null)?.split('\n')
            ?.filter { it.isNotEmpty() }?.forEach { watched.add(it) }
        prefs.getString("series", null)?.let { s ->
            try {
                val o = JSONObject(s)
                for (k in o.keys()) seriesEpisodes[k] = o.optString(k)
            } catch (e: Exception) { Log.w("Store", "Séries illisibles ignorées", e) }
        }
    }

    internal fun markWatched(
        channel: Channel,
        editor: android.content.SharedPreferences.Editor
    ) {
        // Removing then re-adding moves the id to the end of the set. Example: with 4000 ids, a
        // new one makes 4001 and the oldest is dropped. The caller must apply the editor.
        watched.remove(channel.id); watched.add(channel.id)
        while (watched.size > 4000) watched.remove(watched.first())
        editor.putString("watched", watched.joinToString("\n"))
    }

    /**
     * putOpt skips nulls, so absent optional fields come back as null or defaults in toChannel.
     */
    internal fun channelToJson(channel: Channel): JSONObject = JSONObject()
        .put("id", channel.id)
        .put("name", channel.name)
        .put(
            "url",
            // URL enregistrée sans les identifiants Xtream.
            AppUtils.maskCredentials(channel.url, AppSettings.getXtreamConfig(appContext))
        )
        .putOpt("logo", channel.logo)
        .put("group", channel.group)
        .putOpt("tvg", channel.tvgId)
        .putOpt("ua", channel.userAgent)
        .putOpt("trailer", channel.trailer)
        .put("num", channel.num)
        .put("arch", channel.archiveDays)
        .putOpt("series", channel.seriesId)

    /**
     * null or empty input gives an empty list; array elements that are not objects are skipped.
     * Invalid JSON is logged and treated as empty.
     */
    internal fun parseJsonList(s: String?): List<JSONObject> {
        if (s.isNullOrEmpty()) return emptyList()
        return try {
            val a = JSONArray(s)
            val out = mutableListOf<JSONObject>()
            for (i in 0 until a.length()) a.optJSONObject(i)?.let { out.add(it) }
            out
        } catch (e: Exception) {
            Log.w("Store", "Liste illisible ignorée", e)
            emptyList()
        }
    }

    /**
     * Not locked itself; importLegacy and importBackup call it inside their lock. It writes p:/lp:
     * keys for current entries but removes none.
     */
    internal fun saveAll() {
        prefs.edit().apply {
            putString("favorites", JSONArray(favorites.values).toString())
            putString("history", JSONArray(history).toString())
            for ((k, p) in positions) putString("p:$k", formatPosition(p))
            for ((k, p) in legacyPositions) putString("lp:$k", formatPosition(p))
            putStringSet("legacy_favs", HashSet(legacyFavorites))
            putString("watched", watched.joinToString("\n"))
            putString("series", JSONObject(seriesEpisodes as Map<*, *>).toString())
            apply()
        }
    }

    // ── Positions de lecture ───────────────────────────────────────

    /** seuils : avant 15 s rien n'est mis de côté, au-delà de 95 % = "vu". */
    @Synchronized
    fun savePosition(channel: Channel, position: Long, duration: Long) {
        // Ids with this prefix never get a position, history entry or series link.
        if (channel.id.startsWith("tsh:")) return            // jamais enregistré
        // Example: position 95000 of duration 100000 gives exactly 0.95 and counts as watched. A
        // duration of 0 or below never does.
        val watchedAlmost = duration > 0 && position.toFloat() / duration >= 0.95f
        val editor = prefs.edit()
        // Example: at 14999 ms this branch is skipped and the else branch clears any saved
        // position.
        if (!watchedAlmost && position >= 15_000L) {
            val pos = PlaybackPosition(position, if (duration < 0) 0L else duration, System.currentTimeMillis())
            val isNew = positions.put(channel.id, pos) == null
            editor.putString("p:${channel.id}", formatPosition(pos))
            // Pruning runs only when an insert pushes the size past 500. Example: 501 entries
            // sorted newest first keep 450, and 51 are removed from memory and prefs.
            if (isNew && positions.size > 500) {
                positions.entries.sortedByDescending { it.value.at }
                    .drop(450).map { it.key }
                    .forEach { positions.remove(it); editor.remove("p:$it") }
            }
        } else {
            if (positions.remove(channel.id) != null) editor.remove("p:${channel.id}")
            if (watchedAlmost) markWatched(channel, editor)
        }
        // Remembers the last episode played per series; the whole map is rewritten only when the
        // episode changes.
        channel.seriesId?.let {
            if (seriesEpisodes[it] != channel.id) { seriesEpisodes[it] = channel.id
                editor.putString("series", JSONObject(seriesEpisodes as Map<*, *>).toString()) }
        }
        editor.apply()
    }

    /** Puts a played item first in the history, cut to 40; "tsh:" ids are never recorded. */
    @Synchronized
    fun addToHistory(ch: Channel) {
        if (ch.id.startsWith("tsh:")) return
        // Removing any entry with the same id keeps ids unique; the oldest entries are cut from
        // the end.
        history.removeAll { it.optString("id") == ch.id }
        history.add(0, channelToJson(ch))
        while (history.size > 40) history.removeAt(history.size - 1)
        prefs.edit().putString("history", JSONArray(history).toString()).apply()
    }

    @Synchronized
    fun getSeriesEpisode(seriesId: String): String? = seriesEpisodes[seriesId]

    @Synchronized
    fun unmarkWatched(id: String) {
        watched.remove(id)
        prefs.edit().putString("watched", watched.joinToString("\n")).apply()
    }

    // ── Favoris ─────────────────────────────────────────────────────
    @Synchronized
    fun toggleFavorite(ch: Channel): Boolean {
        // Returns the new state. Re-adding puts the id at the end of the map, which
        // favoriteChannels shows first.
        val now = if (favorites.remove(ch.id) != null) false
        else { favorites[ch.id] = channelToJson(ch); true }
        prefs.edit().putString("favorites", JSONArray(favorites.values).toString()).apply()
        return now
    }

    /**
     * Importe un ancien instantané SharedPreferences ; renvoie le nombre
     * d'éléments repris.
     */
    fun importLegacy(all: Map<String, Any?>): Int = synchronized(this) {
        var count = 0
        val idMap = HashMap<String, String>()
        val now = System.currentTimeMillis()

        // Favoris VOD : JSON complet, passé au format courant
        for (s in toStringList(all["fav_vod"])) {
            try {
                val ch = parseChannel(idMap, JSONObject(s)) ?: continue
                if (favorites.containsKey(ch.id)) continue
                favorites[ch.id] = channelToJson(ch); count++
            } catch (e: Exception) { Log.w("Store", "Favori illisible ignoré", e) }
        }
        // Historique : JSON, dédoublonné dans le même ordre
        (all["history"] as? String)?.let { raw ->
            try {
                val a = JSONArray(raw)
                for (i in 0 until a.length()) {
                    val j = a.optJSONObject(i) ?: continue
                    val ch = parseChannel(idMap, j) ?: continue
                    // Appended after existing history until 40 entries, skipping ids already
                    // present.
                    if (history.none { it.optString("id") == ch.id } && history.size < 40) {
                        history.add(channelToJson(ch)); count++
                    }
                }
            } catch (e: Exception) { Log.w("Store", "Historique illisible ignoré", e) }
        }
        // Favoris live : md5 de l'URL seul, réconciliés plus tard
        for (s in toStringList(all["favs"])) {
            // An old id already seen in fav_vod or history is skipped. Other hex ids wait in
            // legacyFavorites until remapFavorites can match them.
            if (idMap[s] == null && StreamKeys.isHexId(s)) { legacyFavorites.add(s); count++ }
        }
        // Positions : clé md5 + reprise pos_/dur_
        for ((k, v) in all) {
            if (!k.startsWith("pos_")) continue
            val key = k.removePrefix("pos_")
            val position = (v as? Number)?.toLong() ?: continue
            val duration = (all["dur_$key"] as? Number)?.toLong() ?: 0L
            val p = PlaybackPosition(position, duration, now)
            idMap[key]?.let { positions[it] = p } ?: run { legacyPositions[key] = p }
            count++
        }
        (all["audio_lang"] as? String)?.let { setAudioLang(it) }
        (all["sub_lang"] as? String)?.let { setSubLang(it) }
        (all["subs_off"] as? Boolean)?.let { setSubsOff(it) }
        (all["sort"] as? Number)?.let { setSort(it.toInt()) }
        (all["last"] as? String)?.let { prefs.edit().putString("last", idMap[it] ?: it).apply() }
        // Writes the merged collections; the setting setters above already wrote their keys.
        saveAll()
        count
    }

    /**
     * Convertit les anciens identifiants md5 d'URL des favoris et positions en
     * [Channel.id] à mesure que la catalogue devient disponible. Réconcilie
     * aussi les téléchargements déjà importés. Idempotent.
     */
    fun remapFavorites(c: Context, channels: List<Channel>) {
        // Checked under the lock, while the md5 map is built outside it. Local files are left out
        // because their ids were kept during import.
        val hasLegacyStore = synchronized(this) { legacyFavorites.isNotEmpty() || legacyPositions.isNotEmpty() }
        val downloadsNeedRemap = DownloadManager.loadIndex(c).any { StreamKeys.isHexId(it.id) }
        if (!hasLegacyStore && !downloadsNeedRemap) return
        // Chaînes indexées par leur ancienne clé d'URL.
        val byUrlKey = HashMap<String, Channel>(channels.size)
        for (ch in channels) if (!UrlUtils.isLocalFile(ch.url)) {
            byUrlKey[StreamKeys.md5Hex(ch.url)] = ch
        }

        if (hasLegacyStore) synchronized(this) {
            var dirty = false
            val e = prefs.edit()
            val favIt = legacyFavorites.iterator()
            while (favIt.hasNext()) {
                // Unmatched md5 keys stay for a later call with a larger catalogue; matched ones
                // are removed even when the favorite already existed.
                val ch = byUrlKey[favIt.next()] ?: continue
                if (!favorites.containsKey(ch.id)) favorites[ch.id] = channelToJson(ch)
                favIt.remove(); dirty = true
            }
            val posIt = legacyPositions.iterator()
            while (posIt.hasNext()) {
                val (key, p) = posIt.next()
                val ch = byUrlKey[key] ?: continue
                // An existing position is not overwritten; the lp: key goes once the key matches a
                // channel.
                if (!positions.containsKey(ch.id)) { positions[ch.id] = p
                    e.putString("p:${ch.id}", formatPosition(p)) }
                e.remove("lp:$key"); posIt.remove()
            }
            // Only favorite changes set dirty; the position edits are applied either way.
            if (dirty) {
                e.putString("favorites", JSONArray(favorites.values).toString())
                e.putStringSet("legacy_favs", HashSet(legacyFavorites))
            }
            e.apply()
        }

        if (downloadsNeedRemap) synchronized(DownloadManager) {
            // The index is reloaded under the DownloadManager lock. A matched entry takes the
            // channel id and, when the channel has one, its seriesId.
            val index = DownloadManager.loadIndex(c)
            var dirty = false
            val out = index.map { d ->
                val ch = if (StreamKeys.isHexId(d.id)) byUrlKey[d.id] else null
                ch?.let { dirty = true; d.copy(id = it.id, seriesId = it.seriesId ?: d.seriesId) } ?: d
            }
            if (dirty) DownloadManager.saveIndex(c, out)
        }
    }

    @Synchronized
    fun removePosition(id: String) {
        if (positions.remove(id) != null) prefs.edit().remove("p:$id").apply()
    }

    /** Marque [ch] comme vu et efface sa position. */
    @Synchronized
    fun clearPosition(ch: Channel) {
        // Clears the saved position and moves the id to the end of watched in one editor.
        prefs.edit().also { e ->
            if (positions.remove(ch.id) != null) e.remove("p:${ch.id}")
            markWatched(ch, e); e.apply()
        }
    }

    // ── Migration ── reprend les anciennes préférences puis les efface
    fun migrateLegacyPrefs() {
        val legacy = LegacyPrefs.open(appContext)
        val all = legacy.all
        // An empty old store means there is nothing to migrate.
        if (all.isEmpty()) return
        val count = importLegacy(all)
        val editor = legacy.edit()
        // Only setting keys and pos_/dur_ keys are removed. Other keys stay, so later runs call
        // importLegacy again and find nothing it reads.
        for (key in all.keys) if (isSettingKey(key)) editor.remove(key)
        editor.apply()
        Log.i("Store", "Migration 7.2 : $count éléments repris")
    }

    /**
     * "exported" is in seconds, while "at" in each [position, duration, at] array keeps the stored
     * value. Channels pass through filterChannelFields.
     */
    fun exportJson(): JSONObject = synchronized(this) {
        JSONObject()
            .put("app", "FluxTV").put("format", 2)
            .put("exported", System.currentTimeMillis() / 1000)
            .put("favorites", JSONArray().apply { favorites.values.forEach { put(filterChannelFields(it)) } })
            .put("history", JSONArray().apply { history.forEach { put(filterChannelFields(it)) } })
            .put("positions", JSONObject().also { o ->
                positions.forEach { (k, p) ->
                    o.put(k, JSONArray().put(p.position).put(p.duration).put(p.at)) } })
            .put("watched", JSONArray(watched.toList()))
            .put("series", JSONObject(seriesEpisodes as Map<*, *>))
            .put("settings", JSONObject()
                .putOpt("audio_lang", prefs.getString("audio_lang", null))
                .putOpt("sub_lang", prefs.getString("sub_lang", null))
                .put("subs_off", areSubsOff()).put("sort", prefs.getInt("sort", 0)))
    }

    /**
     * Importe une sauvegarde ; l'ancien format (< 2) passe par [importLegacy].
     * Renvoie le nombre d'éléments repris.
     */
    fun importBackup(json: JSONObject): Int {
        // A missing format counts as 1, and only setting keys are passed to importLegacy.
        if (json.optInt("format", 1) < 2) {
            val legacy = HashMap<String, Any?>()
            for (key in json.keys()) if (isSettingKey(key)) legacy[key] = json.opt(key)
            return importLegacy(legacy)
        }
        return synchronized(this) {
            var count = 0
            json.optJSONArray("favorites")?.let { a ->
                for (i in 0 until a.length()) {
                    val j = a.optJSONObject(i) ?: continue
                    val id = j.optString("id")
                    // Unlike importLegacy, an imported favorite replaces one with the same id.
                    if (id.isNotEmpty()) { favorites[id] = filterChannelFields(j); count++ }
                }
            }
            json.optJSONArray("history")?.let { a ->
                val imported = ArrayList<JSONObject>()
                for (i in 0 until a.length()) a.optJSONObject(i)?.let { imported.add(filterChannelFields(it)) }
                val ids = imported.map { it.optString("id") }.toSet()
                // Les entrées importées remplacent celles de même id, en tête
                history.removeAll { it.optString("id") in ids }
                history.addAll(0, imported)
                while (history.size > 40) history.removeAt(history.size - 1)
                // Counts every imported entry, even those trimmed. Example: 50 imported add 50 to
                // the count, but history keeps 40.
                count += imported.size
            }
            json.optJSONObject("positions")?.let { o ->
                for (key in o.keys()) {
                    val a = o.optJSONArray(key) ?: continue
                    // Missing array elements become 0; existing positions are overwritten.
                    positions[key] = PlaybackPosition(a.optLong(0), a.optLong(1), a.optLong(2))
                    count++
                }
            }
            json.optJSONArray("watched")?.let { a ->
                for (i in 0 until a.length()) watched.add(a.optString(i))
            }
            json.optJSONObject("series")?.let { o ->
                for (key in o.keys()) seriesEpisodes[key] = o.optString(key)
            }
            json.optJSONObject("settings")?.let { s ->
                if (s.has("audio_lang")) setAudioLang(s.optString("audio_lang"))
                if (s.has("sub_lang")) setSubLang(s.optString("sub_lang"))
                if (s.has("subs_off")) setSubsOff(s.optBoolean("subs_off", true))
                if (s.has("sort")) setSort(s.optInt("sort", 0))
            }
            saveAll()
            count
        }
    }

    // ── Accesseurs ──

    @Synchronized
    fun isFavorite(id: String): Boolean = favorites.containsKey(id)

    /**
     * Copied under the lock and converted outside it. Entries that toChannel cannot rebuild are
     * dropped.
     */
    fun favoriteChannels(): List<Channel> = synchronized(this) { favorites.values.toList() }
        .reversed().mapNotNull { toChannel(it) }

    /**
     * Keeps history channels with a saved position of at least 15 s; each getPosition call takes
     * the lock.
     */
    fun recentChannels(): List<Channel> = historyChannels().filter {
        (getPosition(it.id)?.position ?: 0L) >= 15_000L
    }

    @Synchronized
    fun getPosition(id: String): PlaybackPosition? = positions[id]

    @Synchronized
    fun isWatched(id: String): Boolean = id in watched

    /**
     * Newest first, as stored; entries toChannel rejects are dropped.
     */
    fun historyChannels(): List<Channel> = synchronized(this) { history.toList() }
        .mapNotNull { toChannel(it) }

}
