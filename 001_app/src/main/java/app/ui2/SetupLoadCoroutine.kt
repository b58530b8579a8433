/*
 * Applies a new channel source from setup, then opens HubActivity. It first tries an account login
 * and sync, and falls back to an M3U playlist when there is no account or a non-Xtream sync fails.
 * Settings are snapshotted before any write, so each failure path can roll them back. After
 * loading, the programme caches and the search index are cleared.
 */
package app.ui2

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import app.playback.MultiTask
import bzh.fluxtv.player.HubActivity
import bzh.fluxtv.player.R
import bzh.fluxtv.player.SetupActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Bloc que les appelants Java passent à `launch` : exécute [loadSetup]. */
class SetupLoadCoroutine(private val activity: SetupActivity, private val config: Account?, private val useLiveTv: CheckBox, private val isXtream: Boolean, private val status: TextView, private val m3u: String, private val epg: String, private val actionButton: Button, cont: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = loadSetup(activity, config, useLiveTv, isXtream, status, m3u, epg, actionButton)

    private suspend fun loadSetup(activity: SetupActivity, config: Account?, useLiveTv: CheckBox, isXtream: Boolean, status: TextView, m3u: String, epg: String, actionButton: Button) {
        // This snapshot is restored by both catch blocks.
        val backup = AppSettings.getSettingsMap(activity)
        // -1 means no account sync has succeeded yet. It stays so when config is null, which sends
        // control to the M3U branch.
        var channelCount = -1
        try {
            if (config != null) {
                try {
                    channelCount = IptvRepository.accounts.loginAndSync(activity, config, useLiveTv.isChecked, MultiTask(20, status, activity))
                } catch (e: Exception) {
                    // An Xtream failure goes straight to the outer catch. Other account types
                    // restore settings and continue with M3U.
                    if (isXtream) throw e
                    AppSettings.restoreSettings(activity, backup)
                    status.text = activity.getString(R.string.setup_downloading)
                }
            }
            if (channelCount < 0) {
                AppSettings.setSource(activity, "m3u")
                IptvRepository.settings.getPrefs(activity).edit()
                    .putString("m3u_url", m3u.trim())
                    .putString("m3u_epg", epg.trim())
                    .apply()
                AppSettings.setPlaylist(activity, m3u)
                AppSettings.setEpg(activity, epg)
                channelCount = ChannelRepository.refreshCatalog(activity)
            }
            ChannelRepository.programmesByTvgId = emptyMap()
            // Both caches are cleared while holding the ChannelRepository monitor.
            synchronized(ChannelRepository) {
                ChannelRepository.currentProgrammes.clear()
                ChannelRepository.programmeCache.clear()
            }
            ChannelRepository.clearSearchIndex(activity)
            // The plural form follows the count, so 1 selects the singular string.
            status.text = activity.resources.getQuantityString(R.plurals.channels_loaded, channelCount, channelCount)
            BaseActivity.showNoticeWithDefaults(activity, activity.resources.getQuantityString(R.plurals.channels_loaded, channelCount, channelCount), StatusKind.SUCCESS, 4)
            val intent = Intent(activity, HubActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            activity.finish()
        } catch (e: Exception) {
            AppSettings.restoreSettings(activity, backup)
            // The count is formatted into the message, and re-enabling the button allows another
            // attempt.
            status.text = activity.getString(if (isXtream) R.string.setup_check_xtream else R.string.setup_check_m3u, e.message)
            actionButton.isEnabled = true
        }
    }
}
