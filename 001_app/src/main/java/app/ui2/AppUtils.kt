/*
 * Holds stateless helpers used across the app, reached through a companion object whose members
 * are JVM statics. The language is stored under the "lang" preference: setLanguage writes it, and
 * wrapWithLocale, resolveLanguage and nextScreenIntent read it, so the first screen is chosen by
 * whether a valid value is already saved. openChannel writes ChannelRepository playlist fields
 * before it starts the player, and the intent itself carries no channel. For the phone link,
 * startPhoneLinkServer binds a socket through bindServerSocket; incoming bytes are meant for
 * parseRequestHead, and replies are built by httpResponse with htmlEscape and jsonQuote. The rest
 * covers XMLTV guide parsing, frame-rate snapping and formatting, QR bitmaps, update dialogs and
 * the splash animation.
 */
package app.ui2

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Build
import android.os.LocaleList
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import bzh.fluxtv.player.Channel
import bzh.fluxtv.player.DownloadService
import bzh.fluxtv.player.FluxApp
import bzh.fluxtv.player.HubActivity
import bzh.fluxtv.player.LanguageActivity
import bzh.fluxtv.player.MovieDetailActivity
import bzh.fluxtv.player.PlayerActivity
import bzh.fluxtv.player.Programme
import bzh.fluxtv.player.R
import bzh.fluxtv.player.SeriesDetailActivity
import bzh.fluxtv.player.SetupActivity
import bzh.fluxtv.player.SplashFxView
import bzh.fluxtv.player.UpdateJob

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import http.RequestHead

import java.io.FilterInputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

// 🎯 UTILS — helpers transverses
@Suppress("UNUSED_PARAMETER", "NOTHING_TO_INLINE", "LOCAL_VARIABLE_EVALUATION_ORDER", "REDUNDANT_ELSE_IN_WHEN", "UNNECESSARY_ELVIS", "UNCHECKED_CAST")
abstract class AppUtils {

    companion object {

        /** Cadences d'image standard (images/s) vers lesquelles on aligne une cadence mesurée. */
        @JvmField
        val FRAME_RATES = floatArrayOf(23.976f, 24.0f, 25.0f, 29.97f, 30.0f, 47.952f, 48.0f, 50.0f, 59.94f, 60.0f)

        /**
         * Volatile, so a write on one thread is seen by readers on other threads; it starts as
         * null.
         */
        @Volatile
        @JvmField
        var instance: AppUtils? = null

        /**
         * Resolves the stored or system language, makes it the process default locale, and returns
         * either the same context or a new configuration context limited to that one locale.
         */
        @JvmStatic
        fun wrapWithLocale(context: Context): Context {
            val code = resolveLanguage(context)
            val locale = code.toLocale()
            // The default locale is set even on the early return below, so code that formats with
            // Locale.getDefault() follows the chosen language.
            Locale.setDefault(locale)
            // Works on a copy so the context's own Configuration object is not modified.
            val config = Configuration(context.resources.configuration)
            // If the first locale already matches, no new context is created and the caller keeps
            // the original one.
            if (config.locales.size() > 0 && config.locales[0] == locale) return context

            config.setLocales(LocaleList(locale))
            return context.createConfigurationContext(config)
        }

        /** Locale du système si sa langue correspond au code, sinon la locale par défaut de ce code. */
        @JvmStatic
        fun String.toLocale(): Locale {
            // When the system's first locale has the same language, it is returned whole, so its
            // country or region part is kept.
            val system = Resources.getSystem().configuration.locales[0]
            if (system.language == this) return system
            // Otherwise one specific code maps to Locale.FRANCE and every other code maps to
            // Locale.US.
            return if (this == "") Locale.FRANCE else Locale.US
        }

        /** Code langue enregistré (SharedPreferences), sinon celui du téléviseur. */
        @JvmStatic
        fun resolveLanguage(c: Context): String {
            // Null means no language was ever saved. A saved value is returned only when it passes
            // the check on the next line.
            val saved = c.getSharedPreferences("", Context.MODE_PRIVATE).getString("lang", null)
            if (saved != null && (saved == "" || saved == "")) return saved
            // Walks the system locales in the user's priority order. The first one that meets one
            // of the two tests decides the result: one test returns that code, the other stops the
            // scan so the default below applies.
            val sys = Resources.getSystem().configuration.locales
            for (i in 0 until sys.size()) {
                val language = sys[i].language
                if (language == "") return ""
                if (language == "") break
            }
            // Reached when no saved value qualified and the scan found no returning match.
            return ""
        }

        /** Enregistre la langue et bascule immédiatement les ressources de toute l'application. */
        @JvmStatic
        fun setLanguage(context: Context, code: String) {
            // apply() writes to disk asynchronously but updates the in-memory preferences at once,
            // so a following resolveLanguage in the same process already sees the new code.
            context.getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("lang", code).apply()
            // The default locale changes immediately. Resources are refreshed only when the
            // application context is a FluxApp; the safe cast skips the refresh otherwise.
            Locale.setDefault(code.toLocale())
            (context.applicationContext as? FluxApp)?.refreshResources()
        }

        /** Route la première sortie vers le choix de langue, sauf s'il a déjà eu lieu. */
        @JvmStatic
        fun nextScreenIntent(context: Context, target: String): Intent {
            // Uses the same validity test as resolveLanguage. The trailing == true turns a missing
            // value (null) into false.
            val hasLanguage = context.getSharedPreferences("", Context.MODE_PRIVATE)
                .getString("lang", null)?.let { it == "" || it == "" } == true
            return if (hasLanguage) {
                // The "setup" target goes to SetupActivity, and any other target string goes to
                // HubActivity.
                val next = if (target == "setup") SetupActivity::class.java else HubActivity::class.java
                Intent(context, next)
            } else {
                // The original target travels as the "next" extra, so the language screen receives
                // the same destination.
                Intent(context, LanguageActivity::class.java).putExtra("next", target)
            }
        }

        /**
         * Planifie la vérification périodique des mises à jour (JobScheduler). Le job est annulé si les
         * mises à jour sont coupées ou si aucune adresse n'est configurée.
         */
        @JvmStatic
        fun scheduleUpdateJob(context: Context) {
            // Without a JobScheduler service the method does nothing.
            val scheduler = context.getSystemService(JobScheduler::class.java) ?: return
            if (!AppSettings.isAutoUpdate(context)) {
                // Id 7401 is shared by the cancel, lookup and schedule calls below. Changing it in
                // one place requires changing it in every place.
                scheduler.cancel(7401)
                return
            }
            // A null URL and a blank URL both become the empty string, so one blank check covers
            // both.
            val catalogue = AppSettings.getOtaUrl(context)?.takeIf { it.isNotBlank() }.orEmpty()
            if (catalogue.isBlank()) {
                scheduler.cancel(7401)
                return
            }
            // Inutile de recréer le job s'il existe déjà avec l'intervalle voulu.
            val existing = scheduler.getPendingJob(7401)
            // A pending job with a different interval falls through and is rescheduled. Scheduling
            // with the same id replaces the existing job.
            if (existing != null && existing.intervalMillis == UpdateJob.INTERVAL_MILLIS) return
            // The job needs a network connection of any kind. Its one-hour flex lets it run
            // anywhere in the last hour of each interval, and setPersisted keeps it across
            // reboots.
            val job = JobInfo.Builder(7401, ComponentName(context, UpdateJob::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(UpdateJob.INTERVAL_MILLIS, TimeUnit.HOURS.toMillis(1L))
                .setPersisted(true)
                .build()
            // Scheduling errors are only logged, so callers never receive an exception from this
            // method.
            try {
                scheduler.schedule(job)
            } catch (e: Exception) {
                Log.w("UpdateJob", "Programmation impossible", e)
            }
        }

        /** Lance le téléchargement d'une chaîne via le [DownloadService] (au premier plan à partir d'Android 8). */
        @JvmStatic
        fun startChannelDownload(context: Context, ch: Channel) {
            // From API 26, background apps must start services with startForegroundService, and
            // the service then has to call startForeground shortly after. Both branches build the
            // same intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(Intent(context, DownloadService::class.java).apply {
                    action = ""
                    putExtra("", ch.id)
                    putExtra("name", ch.name)
                    putExtra("url", ch.url)
                    // A null logo and a null seriesId are sent as empty strings, so these extras
                    // are never null.
                    putExtra("logo", ch.logo ?: "")
                    putExtra("group", ch.group)
                    putExtra("series", ch.seriesId ?: "")
                })
            } else {
                context.startService(Intent(context, DownloadService::class.java).apply {
                    action = ""
                    putExtra("", ch.id)
                    putExtra("name", ch.name)
                    putExtra("url", ch.url)
                    putExtra("logo", ch.logo ?: "")
                    putExtra("group", ch.group)
                    putExtra("series", ch.seriesId ?: "")
                })
            }
        }

        /**
         * Clears the entry from the shared download state first, then asks the service to stop it.
         */
        @JvmStatic
        fun cancelDownload(context: Context, id: String) {
            // Retire d'abord le téléchargement de l'état commun, puis demande l'arrêt au service.
            DownloadManager.cancelDownload(id)
            // Failures to reach the service are swallowed. The shared state has already been
            // updated at that point either way.
            try {
                context.startService(Intent(context, DownloadService::class.java).apply {
                    action = ""
                    putExtra("", id)
                })
            } catch (e: Exception) { /* ignoré */ }
        }

        /**
         * Ouvre une entrée : un épisode de série ouvre sa fiche de série, une chaîne en direct ou un flux
         * lisible directement ouvre le lecteur, tout le reste ouvre la fiche du film.
         */
        @JvmStatic
        fun openChannel(activity: Activity, ch: Channel) {
            // A seriesId routes to the series screen only for non-local URLs. A local-file episode
            // falls through to the local-file branch below.
            if (ch.seriesId != null && !UrlUtils.isLocalFile(ch.url)) {
                activity.startActivity(Intent(activity, SeriesDetailActivity::class.java).apply {
                    putExtra("series_id", ch.seriesId)
                    putExtra("series_name", ch.group)
                    putExtra("series_cover", ch.logo)
                    // Lecture immédiate de l'épisode choisi
                    putExtra("play_episode", ch.id)
                })
                return
            }
            if (UrlUtils.isLiveStream(ch.url)) {
                // When the channel is among the visible ones, the player gets the whole visible
                // list positioned on it. For example, a channel found at index 4 of 50 gives
                // playIndex 4.
                val all = ChannelRepository.getVisibleChannels(activity)
                val idx = all.indexOfFirst { it.id == ch.id }
                if (idx >= 0) {
                    ChannelRepository.playlist = all
                    ChannelRepository.playIndex = idx
                    ChannelRepository.playlistTitle = activity.getString(R.string.group_all)
                } else {
                    // A channel that is not in the visible list plays alone. playlistTitle is not
                    // assigned in this branch.
                    ChannelRepository.playlist = listOf(ch)
                    ChannelRepository.playIndex = 0
                }
                // The repository fields are written before this call, because the intent carries
                // no channel data.
                activity.startActivity(Intent(activity, PlayerActivity::class.java))
                return
            }
            // A local file that is not a live stream plays as a one-item playlist.
            if (UrlUtils.isLocalFile(ch.url)) {
                ChannelRepository.playlist = listOf(ch)
                ChannelRepository.playIndex = 0
                activity.startActivity(Intent(activity, PlayerActivity::class.java))
                return
            }
            // Reached only for non-episode, non-live, non-local entries.
            activity.startActivity(buildMovieDetailIntent(activity, ch))
        }

        /**
         * Builds the detail intent without starting it. Unlike startChannelDownload, a null logo
         * or null trailer is passed through as a null extra.
         */
        @JvmStatic
        fun buildMovieDetailIntent(c: Context, ch: Channel): Intent {
            val detailsIntent = Intent(c, MovieDetailActivity::class.java)
            return detailsIntent.apply {
                putExtra("", ch.id)
                putExtra("name", ch.name)
                putExtra("url", ch.url)
                putExtra("logo", ch.logo)
                putExtra("group", ch.group)
                putExtra("trailer", ch.trailer)
            }
        }

        /** Récupère l'adresse IP de l'interface réseau Wi-Fi ou Ethernet active du téléviseur. */
        @JvmStatic
        fun getLocalIpAddress(context: Context): String? {
            // Source prioritaire : la première adresse IPv4 privée du réseau actif.
            try {
                // The safe cast and null-safe chain mean that a missing manager, network or link
                // properties simply skips to the interface scan.
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                val props = cm?.activeNetwork?.let { cm.getLinkProperties(it) }
                // The return inside let exits the whole function with the first private IPv4
                // address of the active network.
                props?.linkAddresses
                    ?.map { it.address }
                    ?.filterIsInstance<java.net.Inet4Address>()
                    ?.map { it.hostAddress as String }
                    ?.firstOrNull { isPrivateIpv4(it) }
                    ?.let { return it }
            } catch (e: Exception) {
                // After logging, execution continues to the fallback scan.
                Log.w("PhoneLinkServer", "Adresse de la connexion active introuvable", e)
            }

            // Secours : on récolte les interfaces une à une, puis on choisit selon une règle lisible.
            return try {
                // getNetworkInterfaces may return null; that case becomes an empty list, which
                // yields a null result.
                val interfaces = java.net.NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                // Keeps only up, non-loopback, non-virtual interfaces and pairs each private IPv4
                // address with its interface name.
                interfaces
                    .filter { it.isUp && !it.isLoopback && !it.isVirtual }
                    .flatMap { iface ->
                        iface.inetAddresses.toList()
                            .filterIsInstance<java.net.Inet4Address>()
                            .map { iface.name to it.hostAddress as String }
                    }
                    .filter { (_, ip) -> isPrivateIpv4(ip) }
                    .let { addresses ->
                        // Préférence selon le préfixe du nom d'interface, puis « wlan », sinon la première adresse privée.
                        addresses.firstOrNull { (name, _) -> name.startsWith("") }?.second
                            ?: addresses.firstOrNull { (name, _) -> name.startsWith("wlan") }?.second
                            ?: addresses.firstOrNull()?.second
                    }
            } catch (e: Exception) {
                // Any exception during the scan gives null, so callers must handle a missing
                // address.
                null
            }
        }

        /** Convertit une valeur en dp en pixels. */
        @JvmStatic
        fun dp(activity: Activity, value: Int): Int {
            // The result is truncated, not rounded. For example, 10 dp at density 1.5 gives 15 px,
            // and at 1.33 it gives 13 px.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), activity.resources.displayMetrics).toInt()
        }

        /** Affiche la fenêtre de mise à jour (téléchargement ou installation si l'APK est prêt). */
        @JvmStatic
        fun showUpdateDialog(activity: Activity, version: String, notes: String, ready: Boolean, onConfirm: () -> Unit) {
            // Showing a dialog on a finishing or destroyed activity would fail with a bad window
            // token, so the method returns early.
            if (activity.isFinishing || activity.isDestroyed) return
            val dialog = Dialog(activity, R.style.FluxPopup)
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null)
            // The !! operators throw if the layout lacks any of these ids.
            view.findViewById<TextView>(R.id.popupTitle)!!.text =
                activity.getString(if (ready) R.string.update_popup_ready else R.string.update_title, version)
            val notesView = view.findViewById<TextView>(R.id.popupNotes)!!
            notesView.text = if (notes.isBlank()) activity.getString(R.string.update_notes_default) else notes
            val goButton = view.findViewById<TextView>(R.id.btnPopupGo)!!
            val laterButton = view.findViewById<TextView>(R.id.btnPopupLater)!!
            goButton.setText(if (ready) R.string.update_install else R.string.download)
            goButton.setOnClickListener(ClickDispatcher(8, dialog, onConfirm))
            laterButton.setOnClickListener { dialog.dismiss() }
            for (button in listOf(goButton, laterButton)) {
                // Both buttons grow slightly when they receive focus, which makes the focused
                // button visible during D-pad navigation.
                ViewEffects.setFocusScale(button, 1.05f, 8.0f)
            }
            // The content view is set before the window is sized, and both happen before show().
            dialog.setContentView(view)
            val metrics = activity.resources.displayMetrics
            val window = dialog.window
            if (window != null) {
                val density = metrics.density
                // The width is the smaller of 560 dp and the screen width minus a 32 dp margin. At
                // density 2 on a 1920 px screen that is min(1120, 1856) = 1120; on a 1000 px
                // screen it is min(1120, 936) = 936.
                window.setLayout(
                    min((560 * density).toInt(), metrics.widthPixels - (32 * density).toInt()),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            dialog.show()
            // Posting delays the focus request until the shown dialog's views are attached.
            goButton.post { goButton.requestFocus() }
        }

        /** Démarre le serveur local de liaison avec le téléphone ; il s'arrête seul après 15 minutes. */
        @JvmStatic
        @Throws(IOException::class)
        fun startPhoneLinkServer(host: String?, secure: Boolean): PhoneConnection? {
            // A null host returns null without opening any socket.
            if (host == null) return null
            val session = SetupServer(secure)
            // For a literal IP address, getByName parses it without a DNS lookup.
            val address = InetAddress.getByName(host)
            // Only an IOException on the usual port triggers the fallback to port 0. A failure of
            // the second bind propagates to the caller.
            val socket = try {
                bindServerSocket(address, 8765)
            } catch (e: IOException) {
                // Port habituel occupé : port libre choisi par le système.
                bindServerSocket(address, 0)
            }
            val server = PhoneConnection(session, socket, "http://" + host + ":" + socket.localPort + "/" + session.pairingCode)
            val thread = Thread(ServerTask(server, 1), "FluxTV-telephone-ecoute")
            // As a daemon thread, the listener does not keep the process alive by itself.
            thread.isDaemon = true
            thread.start()
            // The timeout handle is stored while holding server.lock, so code that synchronizes on
            // the same lock sees the assigned task.
            synchronized(server.lock) {
                server.timeoutTask = server.timerExecutor.schedule(ServerTask(server, 2), 900000L, TimeUnit.MILLISECONDS)
            }
            return server
        }

        /**
         * Creates an unbound socket, enables address reuse so a recently closed port can be bound
         * again, and binds with a backlog of 16. On failure it closes the socket so the descriptor
         * does not leak, then rethrows the original exception.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun bindServerSocket(address: InetAddress, port: Int): ServerSocket {
            val socket = ServerSocket()
            try {
                socket.reuseAddress = true
                socket.bind(InetSocketAddress(address, port), 16)
                return socket
            } catch (e: IOException) {
                try {
                    socket.close()
                } catch (ignored: IOException) {
                }
                throw e
            }
        }

        /** Valeur localisée d'un champ JSON si demandée et non vide, sinon la valeur de base. */
        @JvmStatic
        fun optLocalized(json: JSONObject, key: String, localized: Boolean): String {
            // optString returns an empty string for a missing key, so a missing or blank localized
            // value falls back to the base key. When localized is false, the base key is always
            // used.
            val value = if (localized) json.optString(key + "") else ""
            return if (value.isBlank()) json.optString(key) else value
        }

        /**
         * Analyse l'en-tête d'une requête HTTP reçue dans les [length] premiers octets de [buffer].
         * Renvoie null tant que l'en-tête n'est pas complet.
         */
        @JvmStatic
        @Throws(BadRequestException::class)
        fun parseRequestHead(length: Int, buffer: ByteArray): RequestHead? {
            // Fin de l'en-tête : première séquence CRLF CRLF
            var headerEnd = -1
            // Starting at index 3 keeps i - 3 in range. The loop looks for bytes 13, 10, 13, 10
            // ending at i. For "GET / HTTP/1.1\r\n\r\n" (18 bytes), the match ends at i = 17, so
            // headerEnd is 18.
            for (i in 3 until length) {
                if (buffer[i].toInt() == 10 && buffer[i - 1].toInt() == 13 && buffer[i - 2].toInt() == 10 && buffer[i - 3].toInt() == 13) {
                    headerEnd = i + 1
                    break
                }
            }
            if (headerEnd < 0) {
                // Once 8192 or more bytes arrive without a header end, the request is rejected.
                // Below that, null tells the caller to read more bytes and call again.
                if (length >= 8192) throw BadRequestException("en-tête trop long")
                return null
            }
            // Subtracting 4 drops the final blank line. ISO-8859-1 maps each byte to exactly one
            // char, so string positions match byte positions.
            val head = String(buffer, 0, headerEnd - 4, Charsets.ISO_8859_1)
            val lines = head.split("\r\n")
            // The request line must split into exactly three parts: method, target, and a version
            // beginning with HTTP/1.
            val requestLine = lines[0].split(*charArrayOf())
            if (requestLine.size != 3 || !requestLine[2].startsWith("HTTP/1.")) {
                throw BadRequestException("ligne de requête invalide")
            }
            val target = requestLine[1]
            // The query part is stripped from the path and is not kept in the RequestHead.
            val queryStart = target.indexOf('?')
            val requestPath = if (queryStart >= 0) target.substring(0, queryStart) else target
            if (!requestPath.startsWith("/")) throw BadRequestException("chemin invalide")
            val headers = HashMap<String, String>()
            // Header names are trimmed and lowercased, so the content-length lookup is
            // case-insensitive. Lines with no colon, or with a colon at position 0, are ignored,
            // and a repeated header keeps its last value.
            for (i in 1 until lines.size) {
                val colon = lines[i].indexOf(':')
                if (colon > 0) {
                    val name = lines[i].substring(0, colon).trim().lowercase(Locale.ROOT)
                    headers[name] = lines[i].substring(colon + 1).trim()
                }
            }
            val contentLength = headers["content-length"]
            val length = if (contentLength == null) {
                0
            } else {
                // Only unsigned digit strings of at most 9 characters pass, so toInt cannot
                // overflow, since 999999999 is below Int.MAX_VALUE. Signs and spaces are rejected.
                if (contentLength.isEmpty() || !contentLength.all { it in '0'..'9' } || contentLength.length > 9) {
                    throw BadRequestException("longueur invalide")
                }
                val parsed = contentLength.toInt()
                // Bodies larger than 16384 bytes are rejected before any body bytes are read.
                if (parsed > 16384) throw BadRequestException("corps trop long")
                parsed
            }
            // The method is uppercased but not checked against a list here.
            val requestMethod = requestLine[0].uppercase(Locale.ROOT)
            return RequestHead().apply {
                method = requestMethod
                path = requestPath
                bodyLength = length
                // headerLength includes the closing CRLF CRLF, so the body starts at
                // buffer[headerLength], and a complete request spans headerLength + bodyLength
                // bytes.
                headerLength = headerEnd
            }
        }

        /** Génère le QR code de [text] sous forme de bitmap carré d'environ [size] pixels. */
        @JvmStatic
        fun qrBitmap(text: String, size: Int): Bitmap {
            // Uses error-correction level M and a quiet-zone margin of one module.
            val hints = mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M, EncodeHintType.MARGIN to 1)
            // Dimensions 0 : la matrice garde sa taille native, agrandie ensuite d'un facteur entier.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints)
            // The scale is a whole number so every module becomes an equal square. For example,
            // size 300 with a 23-module matrix gives scale 13 and 299 px. When size is smaller
            // than the matrix, scale stays 1 and the bitmap is larger than requested.
            val scale = max(1, size / matrix.width)
            val dim = matrix.width * scale
            val pixels = IntArray(dim * dim)
            for (y in 0 until dim) {
                for (x in 0 until dim) {
                    // Dark modules use one fixed opaque color, and light modules use -1, which is
                    // opaque white.
                    pixels[y * dim + x] = if (matrix.get(x / scale, y / scale)) 0xFF15122E.toInt() else -1
                }
            }
            // The pixel array is row-major (y * dim + x), which matches what createBitmap expects.
            return Bitmap.createBitmap(pixels, dim, dim, Bitmap.Config.ARGB_8888)
        }

        /** Rapport de plantage : version, appareil, date, puis les 60 premières lignes de la pile. */
        @JvmStatic
        @Throws(IOException::class)
        fun buildCrashReport(app: FluxApp, error: Throwable): String {
            val writer = StringWriter()
            // The full stack trace, including causes, is written into the string buffer first.
            error.printStackTrace(PrintWriter(writer))
            // The date uses a fixed French pattern and locale, independent of the app language.
            val date = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE).format(Date())
            val header = "FluxTV 8.3.0 (46, publique)\n" + Build.MANUFACTURER + " " + Build.MODEL +
                " \u00b7 Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n" + date + "\n\n"
            // lineSequence splits the trace lazily, and only its first 60 lines are kept after the
            // header.
            return header + writer.toString().lineSequence().take(60).joinToString("\n")
        }

        /**
         * Null or empty input gives an empty string. The initial capacity of length + 16 leaves
         * room for a few replacements.
         */
        @JvmStatic
        fun htmlEscape(text: String?): String {
            if (text.isNullOrEmpty()) return ""
            val builder = StringBuilder(text.length + 16)
            for (ch in text) {
                // Each of the five listed characters is replaced by the text in its branch; every
                // other character is copied unchanged.
                when (ch) {
                    '"' -> builder.append("&quot;")
                    '<' -> builder.append("")
                    '>' -> builder.append("")
                    '&' -> builder.append("")
                    '\'' -> builder.append("&#39;")
                    else -> builder.append(ch)
                }
            }
            return builder.toString()
        }

        /** Vrai pour une adresse IPv4 privée (10/8, 172.16/12, 192.168/16). */
        @JvmStatic
        fun isPrivateIpv4(address: String?): Boolean {
            // The input must yield exactly four parts; null input is treated like an empty string
            // and fails this check.
            val parts = (address ?: "").split(*charArrayOf())
            if (parts.size != 4) return false
            val octets = IntArray(4)
            for (i in 0 until 4) {
                val part = parts[i]
                // Each part needs 1 to 3 digits and a value of at most 255. Leading zeros are
                // accepted, so "010" reads as 10.
                if (part.isEmpty() || part.length > 3) return false
                if (!part.all { it in '0'..'9' }) return false
                octets[i] = part.toInt()
                if (octets[i] > 255) return false
            }
            val first = octets[0]
            if (first == 10) return true
            if (first == 172 && octets[1] in 16..31) return true
            return first == 192 && octets[1] == 168
        }

        /** Chaîne JSON entre guillemets, ou "null". */
        @JvmStatic
        fun jsonQuote(value: String?): String {
            // A null value produces the unquoted literal null, not a quoted string.
            if (value == null) return "null"
            val builder = StringBuilder("\"")
            for (ch in value) {
                // Quotes and backslashes are escaped with a preceding backslash.
                if (ch == '"' || ch == '\\') {
                    builder.append('\\')
                    builder.append(ch)
                } else if (ch.code >= 32 && ch != '<' && ch != '>' && ch != '&') {
                    builder.append(ch)
                } else {
                    builder.append("")
                    builder.append(String.format(Locale.ROOT, "", ch.code))
                }
            }
            return builder.append('"').toString()
        }

        /** Remplace chaque passage repéré par son premier groupe, mis en valeur par une [PillSpan]. */
        @JvmStatic
        fun highlightSpans(c: Context, text: String): SpannableStringBuilder {
            // The result is rebuilt from pieces. Text between matches is copied as is, and each
            // match is replaced by its first group wrapped in a PillSpan.
            val builder = SpannableStringBuilder()
            var last = 0
            for (match in Regex("").findAll(text)) {
                builder.append(text, last, match.range.first)
                val start = builder.length
                builder.append(match.groupValues[1])
                builder.setSpan(PillSpan(c), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // range.last is inclusive, so last moves just past the match. A match over 5..9
                // copies 0 to 5, then sets last to 10.
                last = match.range.last + 1
            }
            // Copies the tail after the final match. With no matches, the whole text is copied
            // without spans.
            builder.append(text, last, text.length)
            return builder
        }

        /** Cadence affichable : entière si proche d'un entier, sinon sans zéros ni séparateur final. */
        @JvmStatic
        fun formatFrameRate(fps: Float): String {
            // Values within 0.01 of an integer print as that integer, so 24.004 gives "24". 29.97
            // does not qualify.
            if (abs(fps - fps.roundToInt()) < 0.01f) {
                return fps.roundToInt().toString()
            }
            // The default locale may use a comma as the decimal separator, so both separators are
            // trimmed. Text such as 29.970 trims to 29.97, and 30.0 would trim to 30.
            return String.format(Locale.getDefault(), "", fps).trimEnd('0').trimEnd(',', '.')
        }

        /** Ligne d'infos (éléments non vides) suivie de la note en doré si elle existe. */
        @JvmStatic
        fun buildMetaLine(context: Context, parts: List<String>, rating: String?): SpannableStringBuilder {
            // Blank parts are dropped before joining, so missing fields leave no empty separators
            // behind.
            val text = parts.filter { !it.isBlank() }.joinToString("")
            val builder = SpannableStringBuilder(text)
            // A blank rating or "0" counts as no rating.
            val score = rating?.trim()?.takeIf { it.isNotEmpty() && it != "0" }
            if (score != null) {
                if (builder.isNotEmpty()) {
                    // The spacing is added only when info text precedes the rating.
                    builder.append("     ")
                }
                val start = builder.length
                builder.append("").append(score)
                // The gold span covers both the prefix and the score, not the info text.
                builder.setSpan(
                    ForegroundColorSpan(context.getColor(R.color.gold)), start, builder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return builder
        }

        /** Cadence standard la plus proche (écart relatif ≤ 1,5 %), sinon 0. */
        @JvmStatic
        fun snapFrameRate(fps: Float): Float {
            // Zero, negative and NaN rates return 0. An infinite rate never falls within tolerance
            // and also returns 0.
            if (fps <= 0.0f || fps.isNaN()) return 0.0f
            var best = FRAME_RATES[0]
            // The error is relative to the candidate rate. The strict comparison keeps the earlier
            // entry on a tie.
            var bestError = abs(best - fps) / best
            for (i in 1..FRAME_RATES.lastIndex) {
                val rate = FRAME_RATES[i]
                val error = abs(rate - fps) / rate
                if (bestError > error) {
                    best = rate
                    bestError = error
                }
            }
            // Worked cases: 25.3 is closest to 25 with an error of 0.012, so it returns 25. For 26
            // the closest rate is 25 with an error of 0.04, which exceeds 0.015, so it returns 0.
            return if (abs(best - fps) / best <= 0.015f) best else 0.0f
        }

        /** Masque le serveur et les identifiants du compte dans une adresse de flux. */
        @JvmStatic
        fun maskCredentials(url: String, account: XtCredentials?): String {
            // Without an account, the URL is returned unchanged.
            var result = url
            if (account != null) {
                val password = account.pass
                val username = account.user
                val server = account.host
                if (result.isNotEmpty()) {
                    // A URL starting with the account host loses that prefix, and the text after
                    // the host is kept behind the literal on the next line.
                    if (result.startsWith(server)) {
                        result = "" + result.substring(server.length)
                    }
                    // Replaces the path-style user/password segment and the query form. The query
                    // form matches only when username comes directly before password.
                    result = result.replace("/$username/$password/", "")
                        .replace("username=$username&password=$password", "username={U}&password={P}")
                }
            }
            return result
        }

        /**
         * Lit un guide XMLTV et regroupe par chaîne (identifiant en minuscules) les programmes des chaînes
         * demandées, triés dans chaque liste.
         */
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun parseEpg(stream: FilterInputStream, channelIds: Set<String>): HashMap<String, MutableList<Programme>> {
            // The wanted ids are trimmed and lowercased the same way as the channel attribute
            // below, so matching ignores case and surrounding spaces.
            val wanted = HashSet<String>()
            for (id in channelIds) {
                wanted.add(id.trim().lowercase(Locale.ROOT))
            }
            val result = HashMap<String, MutableList<Programme>>()
            val parser = Xml.newPullParser()
            parser.setFeature("", false)
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(stream, null)
            // Both formats are created once per call and shared across all programmes.
            // SimpleDateFormat is not thread-safe, so keeping them local avoids sharing between
            // calls.
            val format = SimpleDateFormat("", Locale.US)
            val fallbackFormat = SimpleDateFormat("", Locale.US)
            fallbackFormat.timeZone = TimeZone.getTimeZone("UTC")
            val now = System.currentTimeMillis()
            var title = StringBuilder()
            var desc = StringBuilder()
            var event = parser.eventType
            var keep = false
            // Fenêtre retenue : programmes finis depuis moins de 3 h et commençant dans moins de 36 h.
            val latestStart = now + 129600000L
            // Both bounds come from the single now snapshot taken above, so every programme is
            // judged against the same instant.
            val earliestStop = now - 10800000L
            var start = 0L
            var stop = 0L
            var channel: String? = null
            var titleCount = 0
            var descCount = 0
            var tag = ""
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        tag = parser.name ?: ""
                        when (tag) {
                            "programme" -> {
                                channel = parser.getAttributeValue(null, "channel")?.trim()?.lowercase(Locale.ROOT)
                                start = parseXmltvTime(parser.getAttributeValue(null, "start"), format, fallbackFormat)
                                stop = parseXmltvTime(parser.getAttributeValue(null, "stop"), format, fallbackFormat)
                                // A programme is kept only for a wanted channel that overlaps the
                                // window and has a parsed start. An unreadable start parses to 0
                                // and is dropped, so a show that ended 2 hours ago stays while one
                                // that ended 4 hours ago does not.
                                keep = channel != null && wanted.contains(channel) && stop >= earliestStop &&
                                    start <= latestStart && start > 0L
                                // Resetting the buffers and counters at each programme start keeps
                                // text from one programme out of the next.
                                title = StringBuilder()
                                desc = StringBuilder()
                                descCount = 0
                                titleCount = 0
                            }
                            "title" -> titleCount++
                            "desc" -> descCount++
                        }
                    }
                    // Clearing tag at every end tag stops text that follows a closing title or
                    // desc from being appended.
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "programme") {
                            val titleText = title.toString().trim()
                            // A kept programme with an empty title is still discarded. An empty
                            // description is stored as null.
                            if (keep && titleText.isNotEmpty() && channel != null) {
                                val list = result.getOrPut(channel) { ArrayList() }
                                val description = desc.toString().trim()
                                list.add(Programme(start, stop, titleText, description.ifEmpty { null }))
                            }
                            keep = false
                        }
                        tag = ""
                    }
                    XmlPullParser.TEXT -> {
                        if (keep) {
                            // Seul le premier titre et la première description de chaque programme comptent.
                            if (tag == "title" && titleCount == 1) {
                                // One element's text can arrive in several TEXT events, so the
                                // pieces are appended rather than assigned.
                                title.append(parser.text)
                            } else if (tag == "desc" && descCount == 1) {
                                desc.append(parser.text)
                            }
                        }
                    }
                }
                event = parser.next()
            }
            // Only lists with more than one entry need sorting.
            for (list in result.values) {
                if (list.size > 1) {
                    list.sortWith(SortComparator(0))
                }
            }
            // Channels with no kept programme get no key in the map.
            return result
        }

        /** Heure XMLTV en millisecondes ; repli sur les 14 premiers caractères en UTC ; 0 si illisible. */
        @JvmStatic
        fun parseXmltvTime(value: String?, format: SimpleDateFormat, fallbackFormat: SimpleDateFormat): Long {
            // The primary format is tried first. SimpleDateFormat.parse throws rather than
            // returning null on bad input, so the fallback runs only after an exception.
            var time = 0L
            if (value != null && !value.isBlank()) {
                try {
                    val date = format.parse(value)
                    if (date != null) {
                        return date.time
                    }
                } catch (e: Exception) {
                    try {
                        // The fallback reads the first 14 characters in UTC, ignoring any offset
                        // written after them. If it also fails, the result stays 0.
                        val date = fallbackFormat.parse(value.take(14))
                        if (date != null) {
                            time = date.time
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
            return time
        }

        /** Joue l'animation de l'écran de démarrage et renvoie sa durée minimale d'affichage (ms). */
        @JvmStatic
        fun animateSplash(root: View): Long {
            val context = root.context
            val fx = root.findViewById<SplashFxView>(R.id.splashFx)!!
            val mark = root.findViewById<View>(R.id.splashMark)!!
            val word = root.findViewById<LinearLayout>(R.id.splashWord)!!
            val tagline = root.findViewById<TextView>(R.id.splashTagline)!!
            val track = root.findViewById<View>(R.id.splashTrack)!!
            val bar = root.findViewById<View>(R.id.splashBar)!!
            val shimmer = root.findViewById<View>(R.id.splashShimmer)!!
            val status = root.findViewById<View>(R.id.splashStatus)!!
            val credit = root.findViewById<View>(R.id.splashCredit)!!
            val density = root.resources.displayMetrics.density
            // The long mode lengthens the progress bar animation and the returned duration.
            val longSplash = Animations.needsLongSplash(context)

            // Posting defers this animator until the mark has been laid out.
            mark.post(SplashFxAnimator(mark, fx))
            // Scaling the camera distance with density keeps the rotationY flip from distorting on
            // dense screens.
            mark.cameraDistance = 9000.0f * density
            mark.alpha = 0.0f
            mark.scaleX = 0.35f
            mark.scaleY = 0.35f
            mark.rotationY = -100.0f
            mark.outlineProvider = SplashOutlineProvider()
            mark.clipToOutline = true
            // The mark grows and turns into place after 150 ms over 800 ms. When it ends, a second
            // SplashFxAnimator runs with its arguments swapped.
            mark.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).rotationY(0.0f).setStartDelay(150L).setDuration(800L)
                .setInterpolator(OvershootInterpolator(1.3f)).withEndAction(SplashFxAnimator(fx, mark)).start()

            // Nom de l'application lettre par lettre, en dégradé de couleur.
            val name = context.getString(R.string.app_name)
            val startColor = context.getColor(R.color.text)
            val endColor = context.getColor(R.color.violet_bright)
            name.forEachIndexed { index, letterChar ->
                val letter = TextView(context)
                letter.text = letterChar.toString()
                letter.textSize = 58.0f
                letter.letterSpacing = -0.02f
                // Spreads the gradient from 0 at the first letter to 1 at the last. For a 6-letter
                // name the fractions are 0, 0.2, 0.4, 0.6, 0.8 and 1. coerceAtLeast avoids
                // division by zero for a one-letter name.
                val fraction = index / (name.length - 1.0f).coerceAtLeast(1.0f)
                letter.setTextColor(ArgbEvaluator().evaluate(fraction, startColor, endColor) as Int)
                FontCache.applyFont(letter, R.font.sora_bold)
                letter.setShadowLayer(18.0f * density, 0.0f, 0.0f, 1718439157)
                letter.alpha = 0.0f
                letter.translationY = -46.0f * density
                letter.rotationX = 75.0f
                letter.cameraDistance = 6000.0f * density
                word.addView(letter)
                // Letters are staggered 70 ms apart after 780 ms, so letter 0 starts at 780 ms and
                // letter 3 at 990 ms.
                letter.animate().alpha(1.0f).translationY(0.0f).rotationX(0.0f).setStartDelay(index * 70L + 780L)
                    .setDuration(620L).setInterpolator(OvershootInterpolator(1.8f)).start()
            }

            tagline.alpha = 0.0f
            val fade = ValueAnimator.ofFloat(0.0f, 1.0f)
            fade.startDelay = 1250L
            fade.duration = 900L
            fade.interpolator = Animations.standardInterpolator
            // The update listener copies each animated value straight into the tagline's alpha.
            fade.addUpdateListener { tagline.alpha = it.animatedValue as Float }
            fade.start()

            track.alpha = 0.0f
            status.alpha = 0.0f
            credit.alpha = 0.0f
            // The track, status and credit fade in at 1350, 1500 and 1700 ms. The credit fade ends
            // at 2400 ms.
            track.animate().alpha(1.0f).setStartDelay(1350L).setDuration(400L).start()
            status.animate().alpha(1.0f).setStartDelay(1500L).setDuration(500L).start()
            credit.animate().alpha(1.0f).setStartDelay(1700L).setDuration(700L).start()

            // With the pivot on the left edge, scaling grows the bar rightward, from 4 % to 85 %
            // of its width.
            bar.pivotX = 0.0f
            bar.scaleX = 0.04f
            bar.animate().scaleX(0.85f).setStartDelay(1400L).setDuration(if (longSplash) 1500L else 900L)
                .setInterpolator(DecelerateInterpolator(1.6f)).start()
            // Posting lets the widths be read after layout. The shimmer starts one full shimmer
            // width to the left and slides across the track's width.
            track.post {
                shimmer.translationX = -shimmer.width.toFloat()
                shimmer.animate().translationX(track.width.toFloat()).setStartDelay(1400L).setDuration(900L).start()
            }
            // The returned values are 2400 ms in long mode and 1500 ms otherwise.
            return if (longSplash) 2400L else 1500L
        }

        /** Exécute de façon bloquante, sur le pool d'E/S, la tâche de démarrage quand le mode l'exige. */
        @JvmStatic
        fun runStartupTask(context: Context) {
            // Runs only in one playlist mode. runBlocking blocks the calling thread until the
            // coroutine on Dispatchers.IO finishes.
            if (AppSettings.getPlaylist(context) == "") {
                runBlocking(Dispatchers.IO, LanguageInitCoroutine(context, null, 0))
            }
        }

        /** Réponse HTTP complète (en-têtes de sécurité compris) avec un corps UTF-8. */
        @JvmStatic
        fun httpResponse(status: Int, contentType: String, body: String): ByteArray {
            // The body is encoded first so that Content-Length counts bytes, not characters; for
            // example, "é" counts as 2 bytes.
            val bodyBytes = body.toByteArray(Charsets.UTF_8)
            // Only 200, 404 and 405 have their own reason phrase; every other status uses "Bad
            // Request".
            val reason = when (status) {
                200 -> ""
                404 -> "Not Found"
                405 -> "Method Not Allowed"
                else -> "Bad Request"
            }
            // The headers forbid caching, MIME sniffing, framing and referrers. The CSP allows
            // only inline styles and scripts plus same-origin fetches and form posts. Connection:
            // close limits each connection to one response.
            val head = ("HTTP/1.1 " + status + " " + reason +
                "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + bodyBytes.size +
                "\r\nCache-Control: no-store\r\nX-Content-Type-Options: nosniff\r\nX-Frame-Options: DENY\r\nReferrer-Policy: no-referrer\r\nContent-Security-Policy: default-src 'none'; style-src 'unsafe-inline'; script-src 'unsafe-inline'; connect-src 'self'; form-action 'self'\r\nConnection: close\r\n\r\n")
                .toByteArray(Charsets.US_ASCII)
            // The ASCII header bytes and the UTF-8 body are joined into one array for a single
            // write.
            return head + bodyBytes
        }
    }
}
