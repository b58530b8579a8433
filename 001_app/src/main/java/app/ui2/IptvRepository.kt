/*
 * Talks to an Xtream-style player_api.php server and turns its JSON replies (categories, live and
 * VOD streams, short EPG) into Channel and Programme objects or tab-separated catalogue rows, and
 * drives the app's update and helper installation flow. Network reads go through fetchUrl and
 * executeGet. The streaming parsers share lenientReader, readValueString and sanitizeField, so
 * every TSV row keeps one-line fields. writeLiveStreams writes the seven-column file that
 * readM3uChannels reads back, so the column order in both must stay in step. Update state lives in
 * the "fluxtv_update" preferences: it is timestamped before each check and read back by
 * loadPendingUpdate. Account settings use the encrypted preferences that getPrefs builds once per
 * process.
 */
package app.ui2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import android.util.Log

import bzh.fluxtv.player.Channel
import bzh.fluxtv.player.Episode
import bzh.fluxtv.player.FluxApp
import bzh.fluxtv.player.Programme
import bzh.fluxtv.player.R
import bzh.fluxtv.player.UpdateActivity

import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.json.JSONArray
import org.json.JSONObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import app.media.MultiRoleHolder
import androidx.security.crypto.EncryptedSharedPreferences
import kotlinx.coroutines.CoroutineScope

/** Accès à l'API Xtream (catégories, flux, EPG), préférences chiffrées et mises à jour de l'application. */
object IptvRepository {
    /** Met à jour en silence l'assistant d'accueil installé quand l'APK embarqué est plus récent (Android 12+). */
    suspend fun ensureHomeHelper(context: Context) {
        // Silent installation is only attempted on API 31 (S) and above; older releases return
        // without touching the helper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        // A positive FluxApp.generation stops here, the same gate installPendingUpdate applies
        // before a silent self-install.
        if (FluxApp.generation > 0) return
        val installed = LauncherHelper.getAppVersionCode(context)
        // A negative code from LauncherHelper.getAppVersionCode ends the method, so only a
        // non-negative installed version can lead to an install.
        if (installed < 0) return
        // Opening and closing the asset only probes that it is bundled; an IOException means there
        // is nothing to compare and the method returns quietly.
        try { context.assets.open("fluxtv-home-helper.apk").close() } catch (e: IOException) { return }
        val bundled = withContext(Dispatchers.IO) { ApkInstaller.assetVersionCode(context, "fluxtv-home-helper.apk") }
        // Example: installed 12 and bundled 14 goes on to install, while installed 14 and bundled
        // 14 returns.
        if (installed >= bundled) return
        // The install lambda reopens the asset, so the installer reads a fresh stream rather than
        // the one closed by the probe above.
        withContext(Dispatchers.IO) {
            ApkInstaller.install(context, "bzh.fluxtv.firehome", true,
                { context.assets.open("fluxtv-home-helper.apk") }, "helper")
        }
    }

    /** Enregistre le compte Xtream choisi, vérifie le compte, puis reconstruit le catalogue. */
    @Throws(IOException::class)
    @JvmStatic
    suspend fun loginAndSync(context: Context, account: Account, vod: Boolean, thunk: () -> Unit): Int {
        // Captured before the settings are overwritten, because after setXtreamCredentials the
        // stored host would always equal the new one.
        val sameHost = account.host == AppSettings.getXtHost(context)
        AppSettings.setSource(context, "xtream")
        AppSettings.INSTANCE.setXtreamCredentials(context, account.host, account.user, account.pass)
        // Mémorise si le VOD (films/séries) est activé pour ce compte.
        getPrefs(context).edit().putBoolean("vod", vod).apply()
        // User and password are URL-encoded into the playlist URL, so a user "a b" becomes "a+b".
        AppSettings.setPlaylist(context, account.host + "/player_api.php?username=" + URLEncoder.encode(account.user, "UTF-8") +
            "&password=" + URLEncoder.encode(account.pass, "UTF-8"))
        AppSettings.setEpg(context, "")
        // The live extension is reset to "ts" and the cached workingLiveExt cleared only when
        // switching to a different host; re-logging into the same host keeps the extension found
        // earlier.
        if (!sameHost) {
            AppSettings.setXtreamLiveExt(context, "ts")   // défaut pour un serveur nouvellement choisi
            UrlUtils.workingLiveExt = null
        }
        // Account verification runs on the IO dispatcher and its result is cast to String?. A
        // non-null value is an error message and becomes an IOException, so thunk and the
        // catalogue rebuild are skipped, while the settings written above stay saved.
        val error = withContext(Dispatchers.IO, AccountUpdateCoroutine(context, false, null, 1) as suspend CoroutineScope.() -> Any?) as String?
        if (error != null) throw IOException(error)
        // thunk runs only after verification succeeds and before the catalogue is rebuilt.
        thunk()
        // The Int returned to the caller is whatever refreshCatalog reports.
        return ChannelRepository.refreshCatalog(context)
    }

    /** Cherche une mise à jour et la télécharge, puis tente l'installation silencieuse et celle de l'assistant. */
    suspend fun runUpdateCheck(context: Context) {
        // Both the auto-update switch and a non-blank OTA URL are required; otherwise nothing is
        // checked or recorded.
        if (!AppSettings.isAutoUpdate(context)) return
        val url = AppSettings.getOtaUrl(context)
        if (url.isNullOrBlank()) return
        // The timestamp is written before the network check, so a check that later fails still
        // counts as done.
        context.getSharedPreferences("fluxtv_update", 0).edit()
            .putLong("checked_at", System.currentTimeMillis()).apply()
        // Une mise à jour déjà téléchargée n'est pas retéléchargée.
        if (IptvRepository.loadPendingUpdate(context) == null) {
            // Here the background work's result is cast to UpdateResult, not String, unlike in
            // loginAndSync.
            val result = withContext(Dispatchers.IO, AccountUpdateCoroutine(context, false, null, 0) as suspend CoroutineScope.() -> Any?) as UpdateResult
            if (!result.available) return
            // A download failure is logged and ends the run, so neither installPendingUpdate nor
            // the helper check happens until the next call.
            try { withContext(Dispatchers.IO) { UpdateDownloader.download(context, result) } } catch (e: Exception) {
                Log.w("Updater", "Téléchargement impossible", e); return
            }
        }
        // Reached both for an update found earlier and for one just downloaded;
        // installPendingUpdate reloads the stored state itself.
        installPendingUpdate(context)
        ensureHomeHelper(context)
    }

    /**
     * Installe en silence la mise à jour téléchargée, si la mise à jour automatique est active (Android 12+).
     * En cas de refus, l'erreur est mémorisée et l'installation attend l'utilisateur.
     */
    suspend fun installPendingUpdate(context: Context) {
        // With no valid pending update, loadPendingUpdate has already cleared any leftover files
        // and state.
        val pending = IptvRepository.loadPendingUpdate(context) ?: return
        if (!AppSettings.isAutoUpdate(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        if (pending.needsUser) return   // installation déjà refusée : elle attend l'utilisateur
        // Same generation gate as ensureHomeHelper.
        if (FluxApp.generation > 0) return
        Log.i("Updater", "Installation silencieuse de la version ${pending.name} (${pending.code})")
        val failure = withContext(Dispatchers.IO) {
            // The stream is opened lazily from the downloaded file; a non-null return value is the
            // failure text.
            ApkInstaller.install(context, context.packageName, true, { FileInputStream(pending.file) }, "self")
        }
        // Storing needs_user makes later calls return early at the needsUser check and shows up as
        // ReadyResult.needsUser. The file stays in place for the manual prompt offered by
        // checkUpdatesOnStart.
        if (failure != null) {
            Log.w("Updater", "Installation refusée : $failure")
            context.getSharedPreferences("fluxtv_update", 0).edit()
                .putBoolean("needs_user", true).putString("error", failure).apply()
        }
    }

    /**
     * Propose une mise à jour déjà téléchargée, sinon cherche une nouvelle version
     * (une tentative par processus). Une obligatoire ouvre directement l'écran de mise à jour ;
     * une optionnelle attend l'accord de l'utilisateur.
     */
    suspend fun checkUpdatesOnStart(activity: Activity) {
        // The flag is set before the first suspension point, so a second call made during the
        // check returns at once.
        if (updateChecked) return
        updateChecked = true
        // The application context is used for preferences and the background check, so that work
        // does not hold the activity.
        val context = activity.applicationContext
        val url = AppSettings.getOtaUrl(context)
        if (url.isNullOrBlank()) return

        // An already downloaded update wins over a new check; its dialog goes straight to the
        // system install prompt for the stored file.
        val pending = IptvRepository.loadPendingUpdate(context)
        if (pending != null) {
            AppUtils.showUpdateDialog(activity, pending.name, pending.notes, true) {
                ApkInstaller.promptInstall(activity, pending.file)
            }
            return
        }

        // Horodate la vérification avant de la lancer.
        context.getSharedPreferences("fluxtv_update", 0).edit()
            .putLong("checked_at", System.currentTimeMillis()).apply()
        // Runs the check on the IO dispatcher; the result arrives after a suspension, so the
        // activity is checked again below.
        val result = withContext(Dispatchers.IO, AccountUpdateCoroutine(context, false, null, 0) as suspend CoroutineScope.() -> Any?) as UpdateResult
        // isFinishing is tested after the network call because the activity may have closed while
        // it ran.
        if (!result.available || activity.isFinishing) return
        // A forced update opens UpdateActivity with start=false without asking. An optional one
        // waits for the dialog and then passes start=true.
        if (result.force) launchUpdateActivity(activity, result, false)
        else AppUtils.showUpdateDialog(activity, result.versionName, result.notes, false) {
            launchUpdateActivity(activity, result, true)
        }
    }

    /**
     * Rafraîchit le compte Xtream si le dernier rafraîchissement date de plus de 6 h.
     * Les échecs sont ignorés.
     */
    suspend fun refreshAccountIfStale(context: Context) {
        if (!AppSettings.isXtream(context) || AppSettings.getXtreamConfig(context) == null) return
        // 21,600,000 ms is 6 hours. A missing acct_at reads as 0, so an account never refreshed
        // always counts as stale.
        if (System.currentTimeMillis() - getPrefs(context).getLong("acct_at", 0L) < 21_600_000L) return
        // Every exception is swallowed, so a failed refresh leaves the earlier account data in
        // place and the caller sees no error.
        try { withContext(Dispatchers.IO, AccountUpdateCoroutine(context, true, null, 1) as suspend CoroutineScope.() -> Any?) } catch (e: Exception) {}
    }

    /** Préférences chiffrées (créées une seule fois), avec repli en clair si le chiffrement est indisponible. */
    @JvmStatic
    fun getPrefs(c: Context): SharedPreferences {
        // Fast path without the lock; the volatile field makes a published instance visible to
        // every thread.
        prefsCache?.let { return it }
        synchronized(this) {
            // Checked again under the lock, so two threads racing on the first call build only one
            // instance.
            prefsCache?.let { return it }
            // The application context is cached instead of the caller's, so the preferences object
            // never holds an activity.
            val appContext = c.applicationContext
            val secure: SharedPreferences = try {
                val holder = MultiRoleHolder(appContext)
                holder.setKeyScheme()
                // AES256_SIV encrypts key names deterministically so entries can still be looked
                // up by name; values use AES256_GCM.
                val p = EncryptedSharedPreferences.create(appContext, "fluxtv_secure", holder.buildKeyset(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
                // Migration runs on the raw encrypted preferences before they are wrapped in
                // EncryptedPreferences.
                migratePlainPrefs(appContext, p); EncryptedPreferences(p)
            } catch (e: Exception) {
                // Any failure while building the encrypted store falls back to the plain "fluxtv"
                // file. That fallback is cached too, so encryption is not retried for the rest of
                // the process.
                Log.w("SecurePrefs", "Chiffrement indisponible, repli en clair", e)
                appContext.getSharedPreferences("fluxtv", 0)
            }
            return secure.also { prefsCache = it }
        }
    }

    /**
     * Read without the lock by the getPrefs fast path and written only inside its synchronized
     * block.
     */
    @JvmField @Volatile var prefsCache: SharedPreferences? = null

        /** Vérification de mise à jour déjà faite dans ce processus. */
        @JvmField @Volatile var updateChecked = false

        /**
         * All four fields point at this same object, so callers that go through any of them reach
         * the same members.
         */
        @JvmField val accounts = this
        @JvmField val instance = this
        @JvmField val updates = this
        @JvmField val settings = this

        /** Lit un tableau JSON de chaînes en direct et écrit une ligne TSV par chaîne ; null si ce n'est pas un tableau. */
        @JvmStatic
        @Throws(IOException::class)
        fun writeLiveStreams(reader: InputStreamReader, categories: Map<String, String>, writer: BufferedWriter): Int? {
            // use closes the JsonReader and the underlying stream on every exit, including the
            // early null return for a reply that is not an array.
            lenientReader(reader).use { json ->
                if (json.peek() != JsonToken.BEGIN_ARRAY) return null
                json.beginArray()
                var count = 0
                while (json.hasNext()) {
                    // A non-object element is skipped rather than failing, so one stray value does
                    // not drop the rest of the list.
                    if (json.peek() != JsonToken.BEGIN_OBJECT) {
                        json.skipValue()
                        continue
                    }
                    json.beginObject()
                    // Fields absent from an entry stay null and later become empty TSV fields
                    // through sanitizeField.
                    var archive = false
                    var archiveDays = 0
                    var streamId: String? = null
                    var number: String? = null
                    var name: String? = null
                    var icon: String? = null
                    var epgId: String? = null
                    var categoryId: String? = null
                    while (json.hasNext()) {
                        when (json.nextName()) {
                            "stream_id" -> streamId = readValueString(json)
                            "num" -> number = readValueString(json)
                            "name" -> name = readValueString(json)
                            "tv_archive_duration" -> archiveDays = readValueString(json)?.toIntOrNull() ?: 0
                            "category_id" -> categoryId = readValueString(json)
                            "epg_channel_id" -> epgId = readValueString(json)
                            "stream_icon" -> icon = readValueString(json)
                            "tv_archive" -> archive = readValueString(json) == "1"
                            else -> json.skipValue()
                        }
                    }
                    json.endObject()
                    // Entries without a non-blank stream_id are neither written nor counted.
                    if (streamId != null && !streamId.isBlank()) {
                        // Une chaîne avec archive garde au moins 1 jour de catch-up.
                        if (archive) {
                            // Example: tv_archive "1" with duration "0" writes 1, while tv_archive
                            // "0" with duration 7 writes 0.
                            if (archiveDays < 1) archiveDays = 1
                        } else {
                            archiveDays = 0
                        }
                        // Column order is stream id, number, name, icon, EPG id, category name,
                        // archive days, matching f[0] to f[6] in readM3uChannels.
                        writer.write(sanitizeField(streamId))
                        writer.write("\t")
                        writer.write(sanitizeField(number))
                        writer.write("\t")
                        writer.write(sanitizeField(name))
                        writer.write("\t")
                        writer.write(sanitizeField(icon))
                        writer.write("\t")
                        writer.write(sanitizeField(epgId))
                        writer.write("\t")
                        // The category id is mapped to its name. An unknown or missing id gives
                        // null and so an empty field, which readM3uChannels shows as the "other"
                        // group.
                        writer.write(sanitizeField(categories[categoryId]))
                        writer.write("\t")
                        writer.write(archiveDays.toString())
                        writer.write("\n")
                        count++
                    }
                }
                // The returned count covers only rows actually written, not skipped entries.
                json.endArray()
                return count
            }
        }

        /** Lit un tableau JSON de films ([movies]) ou de séries et écrit une ligne TSV par titre. */
        @JvmStatic
        @Throws(IOException::class)
        fun writeVodStreams(reader: InputStreamReader, movies: Boolean, writer: BufferedWriter): Int {
            // Unlike writeLiveStreams, a reply that is not an array is consumed and reported as 0
            // rather than null.
            lenientReader(reader).use { json ->
                if (json.peek() != JsonToken.BEGIN_ARRAY) {
                    json.skipValue()
                    return 0
                }
                json.beginArray()
                var count = 0
                while (json.hasNext()) {
                    if (json.peek() != JsonToken.BEGIN_OBJECT) {
                        json.skipValue()
                        continue
                    }
                    json.beginObject()
                    var name: String? = null
                    var id: String? = null
                    var image: String? = null
                    var ext: String? = null
                    var categoryId: String? = null
                    var trailer: String? = null
                    // Movies take stream_id, stream_icon and trailer, while series take series_id
                    // and cover. The other set is skipped, so a series' stream_icon cannot
                    // overwrite its cover.
                    while (json.hasNext()) {
                        when (json.nextName()) {
                            "container_extension" -> ext = readValueString(json)
                            "trailer" -> {
                                if (movies) trailer = readValueString(json) else json.skipValue()
                            }
                            "series_id" -> {
                                if (!movies) id = readValueString(json) else json.skipValue()
                            }
                            "stream_id" -> {
                                if (movies) id = readValueString(json) else json.skipValue()
                            }
                            "name" -> name = readValueString(json)
                            "cover" -> {
                                if (!movies) image = readValueString(json) else json.skipValue()
                            }
                            "category_id" -> categoryId = readValueString(json)
                            "stream_icon" -> {
                                if (movies) image = readValueString(json) else json.skipValue()
                            }
                            else -> json.skipValue()
                        }
                    }
                    json.endObject()
                    // Name and id are sanitized first, so the emptiness test below applies to the
                    // trimmed values.
                    val title = sanitizeField(name)
                    val streamId = sanitizeField(id)
                    // Example: a name of "\t " sanitizes to "" and the entry is dropped without
                    // being counted.
                    if (streamId.length == 0 || title.length == 0) continue
                    // Column order is type letter (M or S), normalized title, id, title, image,
                    // extension, category id and trailer, which is always empty for series.
                    writer.write(if (movies) "M" else "S")
                    writer.write("\t")
                    // The output of SearchUtils.normalize goes through sanitizeField again, so it
                    // stays a single field.
                    writer.write(sanitizeField(SearchUtils.normalize(title)))
                    writer.write("\t")
                    writer.write(streamId)
                    writer.write("\t")
                    writer.write(title)
                    writer.write("\t")
                    writer.write(sanitizeField(image))
                    writer.write("\t")
                    writer.write(sanitizeField(ext))
                    writer.write("\t")
                    writer.write(sanitizeField(categoryId))
                    writer.write("\t")
                    writer.write(sanitizeField(trailer))
                    writer.write("\n")
                    count++
                }
                json.endArray()
                return count
            }
        }

        /**
         * Encodes as UTF-8 form data, so a space becomes "+".
         */
        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun urlEncode(s: String): String = URLEncoder.encode(s, "UTF-8")

        /** Première URL http(s) d'une chaîne ou d'un tableau JSON de chaînes. */
        @JvmStatic
        fun firstHttpUrl(o: Any?): String? {
            if (o is JSONArray) {
                // Each element goes through optString; the match is a plain prefix test on "http",
                // which also accepts https, and the first match wins.
                val values = (0 until o.length()).map { o.optString(it) }
                return values.firstOrNull { it.startsWith("http") }
            }
            // Any type other than JSONArray or String yields null.
            if (o is String) return if (o.startsWith("http")) o else null
            return null
        }

        /** Programmes de la réponse "epg_listings" (titres et descriptions en Base64), triés et sans doublon de début. */
        @JvmStatic
        fun parseShortEpg(s: String): List<Programme> {
            // Malformed JSON gives an empty list instead of throwing.
            val json = try { JSONObject(s) } catch (e: Exception) { null }
            val listings = json?.optJSONArray("epg_listings") ?: return emptyList()
            val programmes = ArrayList<Programme>(listings.length())
            for (i in 0 until listings.length()) {
                val item = listings.optJSONObject(i) ?: continue
                // optString also turns numeric JSON values into text; entries with a missing or
                // non-numeric start or stop are skipped.
                val start = item.optString("start_timestamp").toLongOrNull() ?: continue
                val stop = item.optString("stop_timestamp").toLongOrNull() ?: continue
                val title = decodeBase64(item.optString("title")).trim()
                // Entries with a blank title or a stop not after the start are dropped.
                if (title.length == 0 || stop <= start) continue
                val description = decodeBase64(item.optString("description")).trim()
                // Accepts has_archive both as the string "1" and as the number 1.
                val hasArchive = item.optString("has_archive") == "1" || item.optInt("has_archive", 0) == 1
                // Timestamps arrive in seconds and are stored in milliseconds: 1700000000 becomes
                // 1700000000000.
                programmes.add(Programme(start * 1000L, stop * 1000L, title,
                    if (description.length == 0) null else description, hasArchive))
            }
            // The sort is stable, so among programmes with equal starts the one listed first stays
            // first.
            if (programmes.size > 1) programmes.sortWith(compareBy { it.start })
            val seen = HashSet<Long>()
            // seen.add returns false for a repeated start, so only the first programme for each
            // start time survives, e.g. two entries starting at 100 keep the first.
            return programmes.filter { seen.add(it.start) }
        }

        /** Catégories (id, nom) renvoyées par l'action [action] de l'API Xtream. */
        @JvmStatic
        @Throws(IOException::class)
        fun fetchCategories(context: Context, creds: XtCredentials, action: String): ArrayList<Pair<String, String>> {
            val categories = ArrayList<Pair<String, String>>()
            // use closes the Response on every exit; response.body!! throws if the response has no
            // body.
            fetchUrl(context, buildApiUrl(creds, action, "")).use { response ->
                lenientReader(InputStreamReader(response.body!!.byteStream(), Charsets.UTF_8)).use { json ->
                    if (json.peek() != JsonToken.BEGIN_ARRAY) {
                        // A reply that is not an array (for example an error object) is skipped
                        // and gives an empty list.
                        json.skipValue()
                        return categories
                    }
                    json.beginArray()
                    while (json.hasNext()) {
                        if (json.peek() != JsonToken.BEGIN_OBJECT) {
                            json.skipValue()
                            continue
                        }
                        json.beginObject()
                        var id: String? = null
                        var name: String? = null
                        while (json.hasNext()) {
                            when (json.nextName()) {
                                "category_id" -> id = readValueString(json)
                                "category_name" -> name = readValueString(json)
                                else -> json.skipValue()
                            }
                        }
                        json.endObject()
                        // Both id and name must be non-blank for a category to be kept.
                        if (id != null && !id.isBlank() && name != null && !name.isBlank()) {
                            categories.add(Pair(id, name))
                        }
                    }
                    json.endArray()
                }
            }
            return categories
        }

        /** Première URL http(s) d'une valeur JSON chaîne ou tableau ; toute autre valeur est ignorée. */
        @JvmStatic
        @Throws(IOException::class)
        fun readHttpUrl(reader: JsonReader): String? {
            // Unlike firstHttpUrl, every branch consumes the value from the reader, so the
            // caller's parse stays positioned on the next token.
            return when (reader.peek()) {
                JsonToken.BEGIN_ARRAY -> {
                    var url: String? = null
                    reader.beginArray()
                    while (reader.hasNext()) {
                        if (reader.peek() == JsonToken.STRING) {
                            val value = reader.nextString()
                            // The loop keeps reading after the first match, because endArray needs
                            // the rest of the array consumed.
                            if (url == null && value.startsWith("http")) url = value
                        } else {
                            reader.skipValue()
                        }
                    }
                    reader.endArray()
                    url
                }
                JsonToken.STRING -> {
                    val value = reader.nextString()
                    if (value.startsWith("http")) value else null
                }
                else -> {
                    // Numbers, booleans, null and objects are skipped so the stream stays in sync.
                    reader.skipValue()
                    null
                }
            }
        }

        /** URL de player_api.php avec les identifiants, l'action facultative et le suffixe [extra]. */
        @JvmStatic
        fun buildApiUrl(creds: XtCredentials, action: String, extra: String): String {
            // An empty action leaves out the parameter. Example: action "get_live_categories" with
            // extra "" gives host/player_api.php?username=U&password=P&action=get_live_categories.
            // Action and extra are appended without encoding.
            val actionPart = if (action.length == 0) "" else "&action=" + action
            return creds.host + "/player_api.php?username=" + creds.encodedUser + "&password=" + creds.encodedPass +
                actionPart + extra
        }

        /** Décode un texte Base64 ; renvoie le texte tel quel s'il n'est pas décodable, "" s'il est vide. */
        @JvmStatic
        fun decodeBase64(s: String?): String {
            // Null or blank input returns "".
            if (s != null && !s.isBlank()) {
                return try {
                    // On a decode error the input is returned unchanged rather than failing the
                    // whole listing.
                    String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8)
                } catch (e: Exception) {
                    s
                }
            }
            return ""
        }

        /**
         * Missing Xtream settings surface as an IOException with a localized message, the same
         * type the network calls throw.
         */
        @JvmStatic
        fun requireCredentials(context: Context): XtCredentials =
            AppSettings.getXtreamConfig(context) ?: throw IOException(context.getString(R.string.err_xt_creds))

        /**
         * Builds host/series/user/pass/id.ext from the stored credentials. The series name serves
         * as the group, and tvgId is null.
         */
        @JvmStatic
        fun buildEpisodeChannel(context: Context, seriesId: String,
                                seriesName: String, ep: Episode): Channel {
            val creds = requireCredentials(context)
            return Channel(id = StreamKeys.episodeKey(ep.id),
                name = "$seriesName · ${ep.label}",
                url = creds.host + "/series/" + creds.encodedUser + "/" + creds.encodedPass + "/" + ep.id + "." + ep.ext,
                logo = ep.cover, group = seriesName, tvgId = null, seriesId = seriesId)
        }

        /**
         * Formatting a Byte with %02x treats it as unsigned, so -1 becomes "ff" and 10 becomes
         * "0a".
         */
        @JvmStatic
        fun toHex(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02x", it) }

        /**
         * Lenient mode lets JsonReader accept non-standard JSON such as unquoted strings. Closing
         * the returned reader also closes the wrapped stream.
         */
        @JvmStatic
        fun lenientReader(reader: InputStreamReader): JsonReader {
            val json = JsonReader(reader)
            json.isLenient = true
            return json
        }

        /** URL du flux direct d'une chaîne. */
        @JvmStatic
        fun buildLiveStreamUrl(creds: XtCredentials, streamId: String, extension: String) =
            "${creds.host}/live/${creds.encodedUser}/${creds.encodedPass}/$streamId.$extension"

        /** Migre une fois les réglages en clair "fluxtv" vers les préférences chiffrées, puis vide l'ancien fichier.
         *  L'indicateur __migrated_from_plain rend la migration idempotente. */
        @JvmStatic
        fun migratePlainPrefs(context: Context, secure: SharedPreferences) {
            // The flag lives in the encrypted store, so after one migration the plain file is
            // never read again.
            if (secure.getBoolean("__migrated_from_plain", false)) return
            val plain = context.getSharedPreferences("fluxtv", 0)
            val all = plain.all
            secure.edit().apply {
                // Only String, Int, Long, Float, Boolean and Set values are copied; set elements
                // are converted with toString.
                for ((k, v) in all) when (v) {
                    is String -> putString(k, v)
                    is Int -> putInt(k, v)
                    is Long -> putLong(k, v)
                    is Float -> putFloat(k, v)
                    is Boolean -> putBoolean(k, v)
                    is Set<*> -> putStringSet(k, v.map { it.toString() }.toSet())
                }
                // The flag is written in the same editor as the data, so both are applied
                // together.
                putBoolean("__migrated_from_plain", true)
            }.apply()
            // The plain file is cleared only when it held entries; its values now live in the
            // encrypted store.
            if (all.isNotEmpty()) plain.edit().clear().apply()
        }

        /**
         * Uses the shared OkHttpClient returned by AppModules.getModules().
         */
        @JvmStatic
        fun fetchUrl(context: Context, url: String): Response =
            executeGet(context, url, AppModules.getModules())

        /** GET avec le User-Agent de l'app ; IOException si le code HTTP n'indique pas un succès. */
        @JvmStatic
        fun executeGet(context: Context, url: String, client: OkHttpClient): Response {
            // Every request carries the User-Agent currently configured in AppSettings.
            val request = Request.Builder().apply {
                url(url); header("User-Agent", AppSettings.getUserAgent(context))
            }.build()
            // execute blocks the calling thread until the response headers arrive.
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                // The response is closed before throwing so its connection is released. On success
                // the caller owns the response and must close it, as fetchCategories does with
                // use.
                val code = response.code; response.close()
                throw IOException("HTTP $code")
            }
            return response
        }

        @JvmStatic
        fun launchUpdateActivity(activity: Activity, info: UpdateResult, start: Boolean) {
            // Nothing is started for an unavailable update or a finishing activity.
            if (info.available && !activity.isFinishing) {
                val intent = Intent(activity, UpdateActivity::class.java)
                intent.putExtra("version_code", info.versionCode)
                intent.putExtra("version_name", info.versionName)
                intent.putExtra("apk_url", info.apkUrl)
                intent.putExtra("notes", info.notes)
                intent.putExtra("force", info.force)
                intent.putExtra("sha256", info.sha256)
                // Every UpdateResult field travels as an extra; start is false for a forced update
                // and true after the user accepts the dialog.
                intent.putExtra("start", start)
                activity.startActivity(intent)
            }
        }

        /** Chaînes en direct lues depuis le fichier TSV écrit par [writeLiveStreams]. */
        @JvmStatic
        @Throws(IOException::class)
        fun readM3uChannels(c: Context, file: File): ArrayList<Channel> {
            val creds = requireCredentials(c)
            val liveExt = AppSettings.getXtreamLiveExt(c)
            val untitled = c.getString(R.string.untitled)
            val groupOther = c.getString(R.string.group_other)
            // 8192 only pre-sizes the list; it does not limit it.
            val channels = ArrayList<Channel>(8192)
            file.bufferedReader().use { reader ->
                for (line in reader.lineSequence()) {
                    val f = line.split('\t')
                    // Kotlin's split keeps trailing empty fields, so a row ending in empty archive
                    // days still has seven parts; shorter rows or rows with an empty id are
                    // skipped.
                    if (f.size < 7 || f[0].isEmpty()) continue
                    // The URL is rebuilt with the current live extension, so changing the
                    // extension applies on the next read without rewriting the file. Empty name
                    // and group fall back to localized strings, and a non-numeric number or
                    // archive field becomes 0.
                    channels.add(Channel(
                        id = "live:${f[0]}",
                        name = f[2].ifEmpty { untitled },
                        url = buildLiveStreamUrl(creds, f[0], liveExt),
                        logo = f[3].ifEmpty { null },
                        group = f[5].ifEmpty { groupOther },
                        tvgId = f[4].ifEmpty { null },
                        num = f[1].toIntOrNull() ?: 0,
                        archiveDays = f[6].toIntOrNull() ?: 0))
                }
            }
            return channels
        }

        /** Valeur JSON en texte : null pour null, objet ou tableau (ignorés), "1" pour true, null pour false. */
        @JvmStatic
        @Throws(IOException::class)
        fun readValueString(reader: JsonReader): String? {
            // Numbers come back as text through nextString, so "stream_id": 12 reads as "12".
            return when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    null
                }
                JsonToken.BEGIN_ARRAY, JsonToken.BEGIN_OBJECT -> {
                    reader.skipValue()
                    null
                }
                // true becomes "1", which matches the tv_archive == "1" test in writeLiveStreams.
                JsonToken.BOOLEAN -> if (reader.nextBoolean()) "1" else null
                else -> reader.nextString()
            }
        }

        /** Mise à jour téléchargée dont le code de version dépasse 46 ; sinon vide le dossier "ota" et l'état. */
        @JvmStatic
        fun loadPendingUpdate(c: Context): ReadyResult? {
            val prefs = c.getSharedPreferences("fluxtv_update", 0)
            val code = prefs.getInt("code", 0)
            // A stored code of 0 (or none at all) returns null without deleting anything.
            if (code == 0) return null
            // A missing path becomes File(""), which is never a file and so leads to the cleanup
            // below.
            val file = File(prefs.getString("path", null) ?: "")
            // Example: code 50 with its file present returns a ReadyResult, while code 40, or a
            // deleted file, clears everything.
            if (code > 46 && file.isFile) {
                return ReadyResult(code, prefs.getString("name", "") ?: "", prefs.getString("notes", "") ?: "",
                    file, prefs.getBoolean("needs_user", false))
            }
            // listFiles returns null when the ota folder does not exist, in which case nothing is
            // deleted.
            val files = File(c.filesDir, "ota").listFiles()
            if (files != null) {
                for (f in files) f.delete()
            }
            // Clears the whole update preferences file, including checked_at and any stored error.
            c.getSharedPreferences("fluxtv_update", 0).edit().clear().apply()
            return null
        }

        /** Empreintes SHA-256 (hexadécimal) des certificats de signature du paquet. */
        @JvmStatic
        @Throws(IOException::class, NoSuchAlgorithmException::class)
        fun signerDigests(info: PackageInfo?): Set<String> {
            if (info != null) {
                val signers: Array<Signature>?
                if (Build.VERSION.SDK_INT >= 28) {
                    val signingInfo = info.signingInfo ?: return emptySet()
                    signers = if (signingInfo.hasMultipleSigners()) signingInfo.apkContentsSigners
                    else signingInfo.signingCertificateHistory
                } else {
                    signers = info.signatures
                }
                // One MessageDigest is shared, since digest() resets it after each certificate.
                val digest = MessageDigest.getInstance("SHA-256")
                if (signers != null) {
                    // Identical certificates collapse into one entry; a null info or signer array
                    // yields an empty set.
                    return signers.map { toHex(digest.digest(it.toByteArray())) }.toSet()
                }
            }
            return emptySet()
        }

        /** Champ TSV : tabulations et sauts de ligne remplacés par des espaces, puis espaces de bord retirés. */
        @JvmStatic
        fun sanitizeField(s: String?): String =
            (s ?: "").replace('\t', ' ').replace('\n', ' ').replace('\r', ' ').trim()

}
