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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun installFluxApp(app: FluxApp) {
        Catalog.load(app)
        // The catalog is loaded before it is refreshed, and the two calls run in that order.
        Catalog.refresh(app)
    }

suspend fun installHelper(activity: HomeSetupActivity) {
        val err = withContext(Dispatchers.IO) {
            InstallerConfig(activity, "bzh.fluxtv.firehome", false, { activity.onInstallProgress(it) }, "helper")
                .installFromPlay()
        }
        // The button is enabled again on both success and failure. A non-null err is the failure
        // text that the error status shows.
        activity.install.isEnabled = true
        if (err != null) {
            activity.status(activity.getString(R.string.hs_install_failed, err), MessageType.ERROR, true)
        }
    }

suspend fun loadApps(activity: LauncherActivity) {
        val fresh = withContext(Dispatchers.IO) { activity.launcherApps() }
        // Rows are rebuilt only when the new list is not equal to the current one, which avoids
        // redundant refreshes.
        if (fresh != activity.apps) {
            activity.apps = fresh
            activity.refreshRows()
        }
    }

suspend fun loadSeriesDetails(activity: SeriesDetailActivity) {
        try {
            val info = withContext(Dispatchers.IO) {
                XtreamFetcher(activity, activity.seriesId).seriesInfo()
            }
            activity.progress.visibility = View.GONE
            val cover = info.cover
            val backdrop = info.backdrop
            val plot = info.plot
            activity.seasons = info.seasons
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
                activity.showArtwork(backdrop, true)
            } else if (!cover.isNullOrBlank()) {
                activity.showArtwork(cover, false)
            }
            // With no seasons, the method returns before plots, episodes, the playlist or the
            // adapter are set.
            if (activity.seasons.isEmpty()) {
                activity.subtitle.text = activity.getString(R.string.series_none_yet)
                return
            }
            // Episode plots with collapsed whitespace, keyed by normalized episode id
            activity.plots = activity.seasons.values.flatten().mapNotNull { episode ->
                val text = episode.plot?.let { Regex("\\s+").replace(it, " ").trim() }?.takeIf { it.isNotEmpty() }
                if (text != null) IdNormalizer.normalize(episode.id) to text else null
            }.toMap()
            activity.episodes = activity.seasons.values.flatten().map { episode ->
                Catalog.episodeChannel(activity, activity.seriesId, activity.seriesName, episode)
                    .copy(name = episode.label + " \u00b7 " + activity.displayTitle(episode.title, episode))
            }
            PlaylistStore.put(activity.applicationContext, activity.episodes)
            val episodeCount = activity.episodes.size
            // listOfNotNull omits a missing year or genre. The season and episode counts are
            // always included.
            val parts = listOfNotNull(
                info.year,
                info.genre,
                activity.resources.getQuantityString(
                    R.plurals.count_seasons, activity.seasons.size, activity.seasons.size),
                activity.resources.getQuantityString(R.plurals.count_episodes, episodeCount, episodeCount)
            )
            activity.subtitle.text = MetaLine.build(activity, parts, info.rating)
            val adapter = activity.seasonAdapter
            adapter.seasons = activity.seasons.keys.toList()
            adapter.selected = 0
            adapter.notifyDataSetChanged()
            // The pending focus is consumed once. If it matches an episode id, that episode gets
            // focus and the default season selection is skipped.
            val pending = activity.pendingFocus
            activity.pendingFocus = null
            if (pending != null) {
                if (activity.episodes.any { it.id == pending }) {
                    activity.focusEpisode(pending)
                    return
                }
            }
            // The season of the last played episode is used, otherwise the first season. first()
            // cannot hit an empty map here because of the earlier return.
            val season = activity.seasonOf(activity.lastPlayed()?.id) ?: activity.seasons.keys.first()
            val seasonAdapter = activity.seasonAdapter
            val index = activity.seasons.keys.indexOf(season)
            if (index >= 0 && index < seasonAdapter.seasons.size) {
                val previous = seasonAdapter.selected
                seasonAdapter.selected = index
                // Both the old and the new positions are notified so that each one redraws its
                // selection state.
                seasonAdapter.notifyItemChanged(previous)
                seasonAdapter.notifyItemChanged(index)
            }
            activity.showSeason(season)
            activity.refreshPlayButton()
            ViewEffects.fadeIn(activity.btnPlay, 0L)
            // post defers the focus request until the queued view work has run.
            activity.btnPlay.post { activity.btnPlay.requestFocus() }
        } catch (e: Exception) {
            // Any exception hides the progress view and shows the error message both in the
            // subtitle and as a message.
            activity.progress.visibility = View.GONE
            activity.subtitle.text = activity.getString(R.string.series_unavailable, e.message)
            showMessage(activity, activity.getString(R.string.series_unavailable, e.message),
                MessageType.ERROR, 4)
        }
    }

suspend fun checkSupport(activity: SupportActivity) {
        val fresh = withContext(Dispatchers.IO) { fetch() } ?: return
        // A response that is not JSON, or that lacks the "crypto" key, is ignored. Nothing is
        // saved or shown.
        val lacksCrypto = try { !JSONObject(fresh).has("crypto") } catch (e: Exception) { true }
        if (lacksCrypto) return
        activity.getSharedPreferences("fluxtv_soutien", Context.MODE_PRIVATE).edit()
            .putString("dons", fresh).apply()
        activity.populate(fresh)
    }

suspend fun runUpdate(activity: UpdateActivity) {
        try {
            // lastPercent is captured by the callback so that repeated values are skipped. For
            // example, 5, 5, 6 leads to two showProgress calls.
            var lastPercent = -1
            val appContext = activity.applicationContext
            val force = activity.force
            val onProgress = { percent: Int ->
                if (percent != lastPercent) {
                    lastPercent = percent
                    activity.showProgress(percent)
                }
            }
            val info = withContext(Dispatchers.IO) {
                downloadUpdate(appContext, force, onProgress)
            }
            activity.show(info)
        } catch (e: Exception) {
            // If the exception has no message, the generic update_failed string is shown instead.
            activity.failed(e.message ?: activity.getString(R.string.update_failed))
        }
    }
