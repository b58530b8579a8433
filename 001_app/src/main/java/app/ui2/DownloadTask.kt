package app.ui2

import android.content.Context
import bzh.fluxtv.player.Channel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext
import okhttp3.Request

/** Reçoit la progression d'un téléchargement. */
fun interface ProgressListener {
    fun onProgress(progress: DownloadProgress)
}

/**
 * Transfert HTTP d'un film ou d'un épisode dans son fichier .part, repris à la longueur déjà
 * écrite (en-tête Range), puis renommé dans films/ par [DownloadManager.finalizeDownload].
 * S'arrête (PAUSED) dès que l'id quitte la file de [DownloadManager].
 */
class DownloadTask(
    private val context: Context,
    private val channel: Channel,
    private val listener: ProgressListener,
) {

    suspend fun run(): WorkResult {
        val part = DownloadManager.getPartFile(context, channel)
        val dest = File(DownloadManager.getFilmsDir(context),
            DownloadManager.sanitizeFileName(channel.id) + "." + DownloadManager.getFileExtension(channel.url))
        var written = if (part.exists()) part.length() else 0L
        var total = 0L
        val request = Request.Builder().url(channel.url)
            .header("User-Agent", channel.userAgent ?: AppSettings.getUserAgent(context))
        if (written > 0) request.header("Range", "bytes=$written-")
        try {
            AppModules.getModules().newCall(request.build()).execute().use { response ->
                // 416 : la partie couvre déjà tout le fichier.
                if (response.code == 416 && written > 0) return@use
                if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                val body = response.body ?: throw IOException("HTTP " + response.code)
                // Sans 206 le serveur renvoie le fichier entier : on repart de zéro.
                if (response.code != 206) written = 0L
                total = if (body.contentLength() > 0) written + body.contentLength() else 0L
                FileOutputStream(part, written > 0).use { out ->
                    val input = body.byteStream()
                    val buffer = ByteArray(64 * 1024)
                    var first = true
                    var lastReport = 0L
                    while (true) {
                        coroutineContext.ensureActive()
                        if (!DownloadManager.isDownloadingActive(channel.id)) {
                            DownloadManager.savePartial(context, channel, written, total, part)
                            listener.onProgress(DownloadProgress(channel.id, written, total, false, false, true, 0x30))
                            return WorkResult.PAUSED
                        }
                        val n = input.read(buffer)
                        if (n < 0) break
                        if (first && DownloadManager.isErrorPage(response.header("Content-Type"), buffer, n)) {
                            throw IOException(String(buffer, 0, minOf(n, 200), Charsets.UTF_8))
                        }
                        first = false
                        out.write(buffer, 0, n)
                        written += n
                        val now = System.currentTimeMillis()
                        if (now - lastReport >= 500L) {
                            lastReport = now
                            DownloadManager.savePartial(context, channel, written, total, part)
                            listener.onProgress(DownloadProgress(channel.id, written, total, false, false, false, 0x70))
                        }
                    }
                }
            }
        } catch (e: IOException) {
            DownloadManager.trimPartialFile(part)
            val kept = if (part.exists()) part.length() else 0L
            DownloadManager.savePartial(context, channel, kept, total, part)
            listener.onProgress(DownloadProgress(channel.id, kept, total, false, true, false, 0x60))
            return WorkResult.FAILED
        }
        DownloadManager.finalizeDownload(context, channel, part, dest) { listener.onProgress(it) }
        return WorkResult.DONE
    }
}
