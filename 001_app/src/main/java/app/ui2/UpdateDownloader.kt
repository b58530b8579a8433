package app.ui2

import android.content.Context
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale

/** Télécharge l'APK d'une mise à jour dans files/ota, vérifie son SHA-256 et l'enregistre dans "fluxtv_update". */
object UpdateDownloader {
    /** [onProgress] reçoit le pourcentage téléchargé quand la taille est connue. */
    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class)
    fun download(context: Context, info: UpdateResult, onProgress: ((Int) -> Unit)? = null): File {
        val dir = File(context.filesDir, "ota")
        dir.mkdirs()
        val tmp = File(dir, "update.tmp")
        val digest = MessageDigest.getInstance("SHA-256")
        IptvRepository.fetchUrl(context, info.apkUrl).use { response ->
            val body = response.body ?: throw IOException(context.getString(bzh.fluxtv.player.R.string.err_empty_response))
            val total = body.contentLength()
            var done = 0L
            body.byteStream().use { input ->
                tmp.outputStream().use { out ->
                    val buffer = ByteArray(65536)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        digest.update(buffer, 0, n)
                        out.write(buffer, 0, n)
                        done += n
                        if (onProgress != null && total > 0) onProgress((100 * done / total).toInt())
                    }
                }
            }
        }
        val sha = IptvRepository.toHex(digest.digest()).lowercase(Locale.ROOT)
        if (info.sha256.isNotBlank() && sha != info.sha256) {
            tmp.delete()
            throw IOException("SHA-256 incorrect")
        }
        val file = File(dir, "fluxtv-${info.versionCode}.apk")
        dir.listFiles()?.forEach { if (it != tmp) it.delete() }
        if (!tmp.renameTo(file)) throw IOException(context.getString(bzh.fluxtv.player.R.string.err_cache_write))
        context.getSharedPreferences("fluxtv_update", 0).edit()
            .putInt("code", info.versionCode).putString("path", file.absolutePath)
            .putString("name", info.versionName).putString("notes", info.notes)
            .remove("needs_user").remove("error").apply()
        return file
    }
}
