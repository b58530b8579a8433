/*
 * Suspend loaders for individual screens. Each one does its slow work through
 * withContext(Dispatchers.IO) and then updates the activity's views after the switch returns.
 * Failures either show a message, return early or leave state untouched, depending on the screen.
 * loadSeriesDetails works in a fixed order: parse the info, then build plots and episodes, then
 * the playlist, subtitle and season adapter, and only then set focus.
 */
package app.ui2

import android.content.Context
import android.view.View
import bzh.fluxtv.player.FluxApp
import bzh.fluxtv.player.HomeSetupActivity
import bzh.fluxtv.player.LauncherActivity
import bzh.fluxtv.player.R
import bzh.fluxtv.player.SeriesDetailActivity
import bzh.fluxtv.player.SupportActivity
import bzh.fluxtv.player.UpdateActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.coroutines.Continuation

/** Bloc que les appelants Java passent à `launch` : exécute la fonction que nomme [kind]. */
class ActivityLoader(private val owner: Any, cont: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = when (kind) {
        0 -> installFluxApp(owner as FluxApp)
        1 -> installHelper(owner as HomeSetupActivity)
        2 -> loadApps(owner as LauncherActivity)
        3 -> loadSeriesDetails(owner as SeriesDetailActivity)
        4 -> checkSupport(owner as SupportActivity)
        else -> runUpdate(owner as UpdateActivity)
    }
}

suspend fun installFluxApp(app: FluxApp) {
        ChannelRepository.loadCache(app)
        // The catalog is loaded before it is refreshed, and the two calls run in that order.
        ChannelRepository.refreshCatalog(app)
    }

suspend fun installHelper(activity: HomeSetupActivity) {
        val err = withContext(Dispatchers.IO) {
            ApkInstaller.install(activity, "bzh.fluxtv.firehome", false,
                { activity.assets.open("fluxtv-home-helper.apk") }, "helper")
        }
        // The button is enabled again on both success and failure. A non-null err is the failure
        // text that the error status shows.
        activity.install.isEnabled = true
        if (err != null) {
            activity.showNotice(activity.getString(R.string.hs_install_failed, err), StatusKind.ERROR, true)
        }
    }

suspend fun loadApps(activity: LauncherActivity) {
        val fresh = withContext(Dispatchers.IO) { LauncherHelper.getLaunchableApps(activity) as List<AppEntry> }
        // Rows are rebuilt only when the new list is not equal to the current one, which avoids
        // redundant refreshes.
        if (fresh != activity.apps) {
            activity.apps = fresh
            activity.rebuildRows()
        }
    }

suspend fun loadSeriesDetails(activity: SeriesDetailActivity) {
        try {
            val info = withContext(Dispatchers.IO) {
                XtreamFetcher(activity, activity.seriesId).seriesInfo()
            }
            activity.progressBar.visibility = View.GONE
            val cover = info.cover
            val backdrop = info.backdrop
            val plot = info.plot
            activity.episodesBySeason = info.seasons
            if (plot != null) {
                // A fetched plot fills the view only when it is blank, so text that is already
                // shown is kept.
                if (activity.plotView.text.isNullOrBlank()) {
                    activity.plotView.text = plot
                }
            }
            // A backdrop takes precedence over a cover. The second argument is true for a backdrop
            // and false for a cover.
            if (!backdrop.isNullOrBlank()) {
                activity.loadBackdrop(backdrop, true)
            } else if (!cover.isNullOrBlank()) {
                activity.loadBackdrop(cover, false)
            }
            // With no seasons, the method returns before plots, episodes, the playlist or the
            // adapter are set.
            if (activity.episodesBySeason.isEmpty()) {
                activity.subtitleView.text = activity.getString(R.string.series_none_yet)
                return
            }
            // Episode plots with collapsed whitespace, keyed by normalized episode id
            activity.metadataMap = activity.episodesBySeason.values.flatten().mapNotNull { episode ->
                val text = episode.plot?.let { Regex("\\s+").replace(it, " ").trim() }?.takeIf { it.isNotEmpty() }
                if (text != null) StreamKeys.episodeKey(episode.id) to text else null
            }.toMap()
            activity.channels = activity.episodesBySeason.values.flatten().map { episode ->
                IptvRepository.buildEpisodeChannel(activity, activity.seriesId, activity.seriesName, episode)
                    .copy(name = episode.label + " \u00b7 " + SeriesDetailActivity.episodeLabel(activity, episode.title, episode))
            }
            ChannelStore.remapFavorites(activity.applicationContext, activity.channels)
            val episodeCount = activity.channels.size
            // listOfNotNull omits a missing year or genre. The season and episode counts are
            // always included.
            val parts = listOfNotNull(
                info.year,
                info.genre,
                activity.resources.getQuantityString(
                    R.plurals.count_seasons, activity.episodesBySeason.size, activity.episodesBySeason.size),
                activity.resources.getQuantityString(R.plurals.count_episodes, episodeCount, episodeCount)
            )
            activity.subtitleView.text = AppUtils.buildMetaLine(activity, parts, info.rating)
            val adapter = activity.seasonAdapter
            adapter.items = activity.episodesBySeason.keys.toList()
            adapter.selectedIndex = 0
            adapter.notifyDataSetChanged()
            // The pending focus is consumed once. If it matches an episode id, that episode gets
            // focus and the default season selection is skipped.
            val pending = activity.playEpisodeId
            activity.playEpisodeId = null
            if (pending != null) {
                if (activity.channels.any { it.id == pending }) {
                    activity.focusEpisode(pending)
                    return
                }
            }
            // The season of the last played episode is used, otherwise the first season. first()
            // cannot hit an empty map here because of the earlier return.
            val season = SeriesDetailActivity.findSeasonNumber(activity, activity.resolvePlayChannel()?.id) ?: activity.episodesBySeason.keys.first()
            val seasonAdapter = activity.seasonAdapter
            val index = activity.episodesBySeason.keys.indexOf(season)
            if (index >= 0 && index < (seasonAdapter.items as List<*>).size) {
                val previous = seasonAdapter.selectedIndex
                seasonAdapter.selectedIndex = index
                // Both the old and the new positions are notified so that each one redraws its
                // selection state.
                seasonAdapter.notifyItemChanged(previous)
                seasonAdapter.notifyItemChanged(index)
            }
            activity.showSeasonEpisodes(season)
            activity.updatePlayButton()
            Animations.fadeIn(activity.playButton, 0L)
            // post defers the focus request until the queued view work has run.
            activity.playButton.post { activity.playButton.requestFocus() }
        } catch (e: Exception) {
            // Any exception hides the progress view and shows the error message both in the
            // subtitle and as a message.
            activity.progressBar.visibility = View.GONE
            activity.subtitleView.text = activity.getString(R.string.series_unavailable, e.message)
            BaseActivity.showNoticeWithDefaults(activity, activity.getString(R.string.series_unavailable, e.message),
                StatusKind.ERROR, 4)
        }
    }

suspend fun checkSupport(activity: SupportActivity) {
        val fresh = withContext(Dispatchers.IO, DonationsFetcher(null) as suspend CoroutineScope.() -> Any?) as String? ?: return
        // A response that is not JSON, or that lacks the "crypto" key, is ignored. Nothing is
        // saved or shown.
        val lacksCrypto = try { !JSONObject(fresh).has("crypto") } catch (e: Exception) { true }
        if (lacksCrypto) return
        activity.getSharedPreferences("fluxtv_soutien", Context.MODE_PRIVATE).edit()
            .putString("dons", fresh).apply()
        activity.afficherDons(fresh)
    }

suspend fun runUpdate(activity: UpdateActivity) {
        try {
            // lastPercent is captured by the callback so that repeated values are skipped. For
            // example, 5, 5, 6 leads to two showProgress calls.
            var lastPercent = -1
            val appContext = activity.applicationContext
            val update = activity.updateInfo
            val onProgress = { percent: Int ->
                if (percent != lastPercent) {
                    lastPercent = percent
                    activity.showProgress(percent)
                }
            }
            val file = withContext(Dispatchers.IO) {
                UpdateDownloader.download(appContext, update, onProgress)
            }
            activity.show(ReadyResult(update.versionCode, update.versionName, update.notes, file, false))
        } catch (e: Exception) {
            // If the exception has no message, the generic update_failed string is shown instead.
            activity.failed(e.message ?: activity.getString(R.string.update_failed))
        }
    }
