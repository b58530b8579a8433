package app.ui2

import android.content.Context
import android.util.Log
import bzh.fluxtv.player.Channel
import bzh.fluxtv.player.R
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Téléchargement des films/épisodes pour la lecture hors‑ligne : index des
 * fichiers terminés (films/index.json), état des téléchargements partiels
 * (films/pending.json) et progression des téléchargements en cours.
 */
object DownloadManager {

    @Volatile var running = false
    val lock = Mutex()

    // ---- État de progression ----
    val progressById = HashMap<String, DownloadProgress>()
    private val listeners = mutableListOf<(DownloadProgress) -> Unit>()
    /** Téléchargements réservés : celui en cours et ceux qui attendent le verrou. */
    @JvmField val queue = HashSet<String>()
    val finishedIds = HashSet<String>()

    @Synchronized fun addListener(l: (DownloadProgress) -> Unit) { listeners.add(l) }
    @Synchronized fun removeListener(l: (DownloadProgress) -> Unit) { listeners.remove(l) }

    /** Mémorise la progression courante d'un téléchargement. */
    fun updateProgress(progress: DownloadProgress) {
        val current = synchronized(this) { progressById[progress.id] = progress; listeners.toList() }
        // Chaque écran abonné repasse lui-même sur son fil principal.
        current.forEach { it(progress) }
    }

    // ---- Index des films téléchargés (source de vérité du groupe "Téléchargés") ----
    @Volatile private var indexCache: List<Channel>? = null
    @Volatile private var cachedIds: Set<String> = emptySet()

    /** Anciens noms du groupe des téléchargements, remplacés par le libellé localisé. */
    private val downloadGroupNames = setOf("Téléchargés", "Downloaded")

    /** Dossier des films téléchargés (stockage externe de l'application, sinon interne). */
    fun getFilmsDir(context: Context): File {
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "films")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /** Renvoie les téléchargements finis, lus depuis films/index.json (mis en cache). */
    fun loadIndex(c: Context): List<Channel> {
        // The fast path reads the volatile cache without locking. The second check inside the lock
        // keeps two callers from both parsing the file.
        indexCache?.let { return it }
        synchronized(this) {
            indexCache?.let { return it }
            val f = File(getFilmsDir(c), "index.json")
            // A missing or unparsable file yields an empty list. That list is cached, so the file
            // is not read again until saveIndex runs.
            val list = if (!f.exists()) emptyList() else try {
                val arr = org.json.JSONArray(f.readText())
                val out = mutableListOf<Channel>()
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    val path = o.optString("file").ifEmpty { o.optString("url").removePrefix("file://") }
                    if (path.isEmpty()) continue
                    var grp = o.optString("group")
                    // An empty group or a legacy group name is replaced by the localized downloads
                    // label.
                    if (grp.isEmpty() || downloadGroupNames.contains(grp)) grp = c.getString(R.string.group_downloads)
                    // An entry without an id is skipped like one without a file, so it does not
                    // take the other entries with it; a missing name reads as empty.
                    val id = o.optString("id")
                    if (id.isEmpty()) continue
                    out.add(Channel(id, o.optString("name"), "file://$path",
                        o.optString("logo").ifEmpty { null }, grp, null, seriesId = o.optString("series").ifEmpty { null }))
                }
                out
            } catch (e: Exception) { emptyList() }
            indexCache = list
            cachedIds = list.map { it.id }.toSet()
            return list
        }
    }

    /** Réécrit films/index.json depuis [list] (et met à jour le cache). */
    @Synchronized fun saveIndex(context: Context, list: List<Channel>) {
        val arr = org.json.JSONArray()
        for (ch in list) {
            arr.put(org.json.JSONObject()
                .put("id", ch.id).put("name", ch.name).put("file", ch.url.removePrefix("file://"))
                .put("logo", ch.logo ?: "").put("group", ch.group).putOpt("series", ch.seriesId))
        }
        File(getFilmsDir(context), "index.json").writeText(arr.toString())
        indexCache = list
        cachedIds = list.map { it.id }.toSet()
    }

    /** Vrai si l'id figure dans l'index des téléchargements terminés. */
    fun isDownloaded(c: Context, id: String): Boolean = isInIndex(c, id)
    fun isInIndex(c: Context, id: String): Boolean {
        // cachedIds is only filled once loadIndex has run.
        if (indexCache == null) loadIndex(c)
        return cachedIds.contains(id)
    }

    // ---- Reprise ----
    private const val PENDING_FILE = "pending.json"
    @Volatile private var pendingCache: MutableMap<String, JSONObject>? = null

    @Synchronized fun getPending(context: Context): MutableMap<String, JSONObject> {
        pendingCache?.let { return it }
        val map = mutableMapOf<String, JSONObject>()
        val f = File(getFilmsDir(context), PENDING_FILE)
        if (f.exists()) {
            try {
                val arr = JSONArray(f.readText())
                // Les anciens ids hexadécimaux sont remplacés par la clé dérivée de l'URL (l'ancien id reste dans "legacy"),
                // puis les identifiants sont retirés de l'URL mémorisée.
                val cfgCur = AppSettings.getXtreamConfig(context)
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    val rawUrl = o.optString("url")
                    // Entries with a hex id and a URL are re-keyed by the URL-derived key. The old
                    // id is kept in "legacy" so getPartFile can still find a .part file named
                    // after it.
                    if (StreamKeys.isHexId(o.optString("id")) && rawUrl.isNotEmpty()) {
                        o.put("legacy", o.optString("id"))
                        o.put("id", StreamKeys.cacheKeyFor(rawUrl))
                    }
                    if (rawUrl.isNotEmpty()) o.put("url", AppUtils.maskCredentials(rawUrl, cfgCur))
                    // Entries are keyed by their id after migration. If two entries share an id,
                    // the last one wins.
                    map[o.optString("id")] = o
                }
            } catch (_: Exception) {}
        }
        // The map is cached even after a parse failure. Migrated entries only reach disk on the
        // next savePending.
        pendingCache = map
        return map
    }

    @Synchronized fun savePending(context: Context) {
        // Nothing is written until getPending has loaded the map.
        val map = pendingCache ?: return
        val arr = JSONArray()
        for (o in map.values) arr.put(o)
        File(getFilmsDir(context), PENDING_FILE).writeText(arr.toString())
    }

    /** Fichier .part de cette chaîne. */
    @Synchronized fun getPartFile(context: Context, channel: Channel): File {
        val stored = getPending(context)[channel.id]?.optString("file").orEmpty()
        // The stored path is used only if that file still exists.
        if (stored.isNotEmpty()) File(stored).takeIf { it.exists() }?.let { return it }
        // Repli : fichier .part nommé d'après l'ancien id hexadécimal.
        val legacyHex = getPending(context)[channel.id]?.optString("legacy").orEmpty()
        if (legacyHex.isNotEmpty()) File(getFilmsDir(context), legacyHex + "." + getFileExtension(channel.url) + ".part").takeIf { it.exists() }?.let { return it }
        // For example, id "a/b:1" with a URL ending "movie.mkv?x=1" gives "a_b_1.mkv.part".
        return File(getFilmsDir(context), sanitizeFileName(channel.id) + "." + getFileExtension(channel.url) + ".part")
    }

    /** État d'un téléchargement partiel mémorisé, identifiants réinjectés dans l'URL. */
    @Synchronized fun getDownloadState(c: Context, id: String): PendingDownload? {
        val p = getPending(c)[id] ?: return null
        val rawUrl = p.getString("url")
        val cfg = AppSettings.getXtreamConfig(c)
        // The {H}, {U} and {P} placeholders are filled from the current Xtream config. Without a
        // config, or with no '{' in the URL, the URL is returned as stored.
        val url = if (cfg != null && rawUrl.indexOf('{') >= 0)
            rawUrl.replace("{H}", cfg.host).replace("{U}", cfg.user).replace("{P}", cfg.pass)
        else rawUrl
        return PendingDownload(
            Channel(p.getString("id"), p.getString("name"), url,
                p.optString("logo").ifEmpty { null }, p.optString("group").ifEmpty { c.getString(R.string.nav_films) },
                null, userAgent = p.optString("ua").ifEmpty { null }, seriesId = p.optString("series").ifEmpty { null }),
            p.optLong("partial", 0L), p.optLong("total", 0L))
    }

    /**
     * Mémorise l'état d'un téléchargement partiel ; [written] ≤ 0 efface l'entrée.
     */
    @Synchronized fun savePartial(context: Context, channel: Channel, written: Long, total: Long, partFile: File) {
        // A position of zero or less means there is nothing to resume, so the entry is dropped.
        if (written <= 0) { removePending(context, channel.id); return }
        getPending(context)[channel.id] = org.json.JSONObject()
            .put("id", channel.id).put("name", channel.name)
            .put("url", AppUtils.maskCredentials(channel.url, AppSettings.getXtreamConfig(context)))
            .put("logo", channel.logo ?: "").put("group", channel.group)
            .putOpt("series", channel.seriesId)
            .put("ua", channel.userAgent ?: "").put("file", partFile.absolutePath)
            .put("partial", written).put("total", total)
        savePending(context)
    }

    @Synchronized fun removePending(context: Context, id: String) {
        if (getPending(context).remove(id) != null) savePending(context)
    }

    /**
     * Finalise un téléchargement : renomme la partie en fichier définitif, l'ajoute
     * à films/index.json (base du groupe « Téléchargés ») et notifie [callback].
     */
    fun finalizeDownload(context: Context, channel: Channel, partFile: File, destFile: File, callback: (DownloadProgress) -> Unit) {
        if (destFile.exists()) destFile.delete()
        // If the rename fails, the pending entry stays and the download can be resumed.
        if (!partFile.renameTo(destFile)) throw IOException(context.getString(R.string.dl_finalize_failed))
        removePending(context, channel.id)

        // Index des téléchargements (source du groupe "Téléchargés") : ajoute la chaîne.
        val dl = channel.copy(url = "file://" + destFile.absolutePath,
            group = if (channel.seriesId != null) channel.group else context.getString(R.string.group_downloads))
        synchronized(this) {
            // Any entry with the same id is replaced, and the new entry goes at the end.
            val current = ArrayList(loadIndex(context).filter { it.id != dl.id })
            current.add(dl)
            saveIndex(context, current)
        }
        removeProgress(channel.id)
        // The final file length is reported as both the downloaded size and the total.
        callback(DownloadProgress(channel.id, destFile.length(), destFile.length(), true, false, false, 0x70))
    }

    @Synchronized fun removeProgress(id: String) { progressById.remove(id) }

    /** Supprime le fichier local et la chaîne de l'index (épisode supprimé de l'onglet séries). */
    @Synchronized fun deleteChannelFiles(context: Context, id: String) {
        val kept = ArrayList<Channel>()
        for (ch in loadIndex(context)) {
            if (ch.id == id) {
                try { File(ch.url.removePrefix("file://")).delete() } catch (e: Exception) {
                    Log.w("Downloads", "Suppression du fichier impossible", e)
                }
            } else kept.add(ch)
        }
        saveIndex(context, kept)
    }

    /** Suppression d'un téléchargement : .part orphelin + entrée de reprise. */
    fun deletePartial(context: Context, ch: Channel) {
        try { getPartFile(context, ch).delete() } catch (e: Exception) {
            Log.w("Downloads", "Suppression du fichier partiel impossible", e)
        }
        removePending(context, ch.id)
    }

    // ---- Téléchargement ----
    /** Exécute le téléchargement de [channel] sur le dispatcher IO. */
    suspend fun startDownload(context: Context, channel: Channel, sink: ProgressListener) =
        withContext(Dispatchers.IO) { DownloadTask(context, channel, sink).run() }

    /**
     * Annule un téléchargement en cours : oublie son état et sa progression
     * (le fichier .part n'est pas supprimé).
     */
    fun cancelDownload(id: String) {
        // The .part file and its pending entry are kept, so the download can still be resumed.
        synchronized(this) {
            queue.remove(id)
            finishedIds.remove(id)
            progressById.remove(id)
        }
    }

    /** Détecte une réponse HTTP qui est en fait une page d'erreur (texte/HTML/JSON). */
    val errorMarkers = listOf(
        "DNS resolution failure",
        "Bad Gateway",
        "Service Unavailable",
        "<html",
        "<!DOCTYPE",
        "Access denied",
        "error code"
    )

    fun isErrorPage(contentType: String?, header: ByteArray, headerLen: Int): Boolean {
        val ct = contentType?.lowercase() ?: ""
        // A text, HTML or JSON content type is treated as an error page without scanning the body.
        if (ct.startsWith("text/") || ct.contains("html") || ct.contains("json")) return true
        // The body is scanned only for a header of 1 to 4096 bytes.
        if (headerLen in 1..4096) {
            val txt = String(header, 0, headerLen, Charsets.UTF_8)
            if (errorMarkers.any { txt.contains(it, ignoreCase = true) }) return true
        }
        return false
    }

    fun getFileExtension(url: String): String {
        val u = url.substringBefore('?')
        val ext = u.substringAfterLast('.', "mp4")
        return if (ext.length in 2..4) ext else "mp4"
    }

    /**
     * For example, "ser:12/3" becomes "ser_12_3".
     */
    fun sanitizeFileName(id: String) = id.replace(Regex("[^A-Za-z0-9_-]"), "_")

    /** Tronque [partFile] au premier marqueur d'erreur trouvé dans ses 4 derniers Ko. */
    fun trimPartialFile(partFile: File) {
        // Files under 8 bytes are left untouched.
        if (partFile.length() < 8) return
        try {
            val tailSize = minOf(4096L, partFile.length()).toInt()
            val tail = ByteArray(tailSize)
            RandomAccessFile(partFile, "rw").use { raf ->
                raf.seek(partFile.length() - tailSize)
                raf.readFully(tail)
                // One char per byte, so an index in the string is an offset in the file.
                val str = String(tail, Charsets.ISO_8859_1)
                // The earliest marker in the tail is used, so "<html>…Bad Gateway" is cut at "<html".
                val errorStart = errorMarkers.map { str.indexOf(it, ignoreCase = true) }.filter { it >= 0 }.minOrNull()
                // For example, in a 10000-byte file the tail starts at 5904. A marker at index 100
                // cuts the file to 6004 bytes.
                if (errorStart != null) raf.setLength(maxOf(0L, partFile.length() - tailSize + errorStart))
            }
        } catch (_: Exception) {}
    }

    /**
     * Completion is recorded only for ids that are currently active.
     */
    @Synchronized fun markCompleted(id: String) { if (queue.contains(id)) finishedIds.add(id) }
    @Synchronized fun isDownloadingActive(id: String) = queue.contains(id)
}
