package app.ui2

import app.ui2.BaseActivity.showNoticeWithDefaults
import android.content.Intent
import bzh.fluxtv.player.HubActivity
import bzh.fluxtv.player.PhoneSetupActivity
import bzh.fluxtv.player.R
import java.util.concurrent.CancellationException
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

/**
 * Chargement de la source déclarée au téléphone : login Xtream, ou
 * sauvegarde de la playlist M3U, puis rechargement du catalogue.
 *
 * Les réglages sont sauvegardés avant d'être modifiés et restaurés en cas
 * d'échec.
 */
suspend fun channelLoad(
    activity: PhoneSetupActivity,
    source: PhoneSource,
    connection: PhoneConnection
) {
    // Snapshot taken before any write, so every failure path can put the previous source back.
    val backup = AppSettings.getSettingsMap(activity)
    try {
        val account = source.account
        val loadedCount = if (account != null) {
            try {
                IptvRepository.loginAndSync(
                    activity,
                    account,
                    AppSettings.isVod(activity),
                    { activity.showProgress(activity.getString(R.string.setup_account_ok)) },
                )
            } catch (error: Exception) {
                // Source Xtream : l'échec est définitif. Sinon on retombe sur la playlist M3U,
                // sauf si l'écran a été quitté (annulation).
                if (source.xtream || error is CancellationException) throw error
                // Undo whatever the failed login changed before falling back to the M3U playlist;
                // -1 means no Xtream count.
                AppSettings.restoreSettings(activity, backup)
                -1
            }
        } else {
            -1
        }
        // A non-negative count means the Xtream login succeeded; -1 from either branch selects the
        // M3U path.
        val count = if (loadedCount >= 0) loadedCount else {
            val url = source.url
            val epg = source.epg
            AppSettings.setSource(activity, "m3u")
            IptvRepository.getPrefs(activity).edit()
                .putString("m3u_url", url.trim())
                .putString("m3u_epg", epg.trim())
                .apply()
            AppSettings.setPlaylist(activity, url)
            AppSettings.setEpg(activity, epg)
            ChannelRepository.refreshCatalog(activity)
        }
        // Vide les programmes et les caches EPG en mémoire.
        ChannelRepository.programmesByTvgId = emptyMap()
        // Both caches are cleared under the same ChannelRepository lock, so a reader holding that
        // lock never sees one emptied and the other stale.
        synchronized(ChannelRepository) {
            ChannelRepository.currentProgrammes.clear()
            ChannelRepository.programmeCache.clear()
        }
        ChannelRepository.clearSearchIndex(activity)
        connection.owner.setState(
            ConnectionState.CONNECTED,
            null,
        )
        // Runs ServerTask once, 12 000 ms after a successful load.
        try {
            connection.timerExecutor.schedule(
                ServerTask(connection, 0),
                12_000,
                TimeUnit.MILLISECONDS,
            )
        } catch (e: RejectedExecutionException) {
            // Exécuteur déjà arrêté : la connexion est fermée tout de suite.
            connection.close()
        }
        showNoticeWithDefaults(
            activity,
            activity.resources.getQuantityString(
                R.plurals.channels_loaded,
                count,
                count,
            ),
            StatusKind.SUCCESS,
            4,
        )
        // Ouvre le hub dans une nouvelle tâche.
        val hub = Intent(activity, HubActivity::class.java)
        // NEW_TASK with CLEAR_TASK makes the hub the root of a fresh task, so Back cannot return
        // to the setup screens.
        hub.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(hub)
        activity.finish()
    } catch (e: CancellationException) {
        // Must stay ahead of the Exception catch, which would otherwise swallow cancellation;
        // settings are restored, failure reported, then it is rethrown.
        AppSettings.restoreSettings(activity, backup)
        connection.owner.setState(
            ConnectionState.FAILED,
            activity.getString(R.string.phone_left_screen),
        )
        throw e
    } catch (e: Exception) {
        // La source précédente est remise en place.
        AppSettings.restoreSettings(activity, backup)
        val resource = if (source.xtream) R.string.setup_check_xtream
        else R.string.setup_check_m3u
        val message = activity.getString(resource, e.message ?: "")
        // Newlines are flattened for the connection owner; the screen below gets the message
        // unchanged.
        connection.owner.setState(
            ConnectionState.FAILED,
            message.replace('\n', ' ').trim(),
        )
        // Only the current session may update the screen; a superseded connection must not
        // overwrite it.
        if (connection === activity.session) {
            activity.updateState(
                PhoneSetupState.FAILED,
                message,
            )
        }
    } finally {
        // Reset on every exit: success, failure or cancellation.
        activity.finished = false
    }
}
