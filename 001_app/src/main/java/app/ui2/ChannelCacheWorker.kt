/*
 * Runs one channel download so that only one runs at a time and each channel id is handled by at
 * most one worker. The worker reserves the id in `DownloadManager.queue` and waits on
 * `DownloadManager.lock`. Once it holds the lock it checks again for a finished download or a
 * pause, then runs `DownloadTask` on the IO dispatcher. Progress goes to the `ProgressListener`.
 * The `finally` block frees the reservation on every exit after the reservation succeeds.
 */
package app.ui2

import android.content.Context
import bzh.fluxtv.player.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ChannelCacheWorker(
    private val context: Context,
    private val channel: Channel,
    private val listener: ProgressListener,
) {

    suspend fun run(): WorkResult {
        if (DownloadManager.isDownloaded(context, channel.id)) {
            listener.onProgress(DownloadProgress(channel.id, 1, 1, true, false, false, 0x70))
            return WorkResult.DONE
        }

        // The add and the later `contains` check lock on the same `DownloadManager` monitor, so
        // they cannot interleave with other threads that also lock on it.
        val reserved = synchronized(DownloadManager) {
            DownloadManager.queue.add(channel.id)
        }
        // This return comes before the `try`, so a duplicate worker never runs the `finally` and
        // never removes the first worker's reservation.
        if (!reserved) return WorkResult.DUPLICATE

        try {
            // `isLocked` is only a snapshot. When another download holds the lock, the worker
            // reports the bytes already in its part file before it suspends in `withLock`.
            if (DownloadManager.lock.isLocked) {
                val partFile = DownloadManager.getPartFile(context, channel)
                val downloaded = if (partFile.exists()) partFile.length() else 0L
                DownloadManager.updateProgress(
                    DownloadProgress(channel.id, downloaded, 0, false, false, false, 0x70),
                )
                // The `!!` relies on `updateProgress` having stored this entry under `channel.id`.
                listener.onProgress(DownloadManager.progressById[channel.id]!!)
            }

            DownloadManager.lock.withLock {
                // This check is repeated because another worker may have finished the same channel
                // while this one waited for the lock.
                if (DownloadManager.isDownloaded(context, channel.id)) {
                    listener.onProgress(DownloadProgress(channel.id, 1, 1, true, false, false, 0x70))
                    return WorkResult.DONE
                }

                // Pausing takes the id out of the queue (cancelDownload) while this worker waited.
                val wasPaused = synchronized(DownloadManager) {
                    !DownloadManager.queue.contains(channel.id)
                }
                if (wasPaused) {
                    listener.onProgress(DownloadProgress(channel.id, 0, 0, false, false, true, 0x30))
                    return WorkResult.PAUSED
                }

                // The task runs while the lock is still held, so a second `DownloadTask` cannot
                // start through these workers until this one returns.
                return withContext(Dispatchers.IO) {
                    DownloadTask(context, channel, listener).run()
                }
            }
        } finally {
            // This runs on DONE, PAUSED, a normal result, an exception or cancellation, so the id
            // can always be reserved again.
            DownloadManager.cancelDownload(channel.id)
        }
    }
}
