/*
 * Builds the extra home rows for films and series. It first refetches both catalogs on the IO
 * dispatcher when either is empty. It then picks one category from each through the activity,
 * loads up to 24 items and wraps them as row keys. The load is dropped once
 * ChannelRepository.version no longer equals kind or the activity's loadCounter no longer equals
 * sectionId. Otherwise it replaces activity.extraRows and calls rebuildRows.
 */
package app.ui2

import bzh.fluxtv.player.LauncherActivity
import bzh.fluxtv.player.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Charge les lignes « films » et « séries » de l'accueil : recharge les catalogues
 * s'ils sont vides, puis publie les lignes si le chargement est toujours d'actualité.
 */
class CatalogLoader(
    private val activity: LauncherActivity,
    private val kind: Int,
    private val sectionId: Int,
) {
    suspend operator fun invoke() {
        val context = activity.applicationContext
        if (ChannelRepository.vodGroups.isEmpty() || ChannelRepository.seriesGroups.isEmpty()) {
            // Échec du rechargement : on continue avec ce qui est déjà en cache.
            try { withContext(Dispatchers.IO) { CatalogPrefetchTask(context).run() } } catch (e: Exception) {}
        }
        val hideAdult = AppSettings.isHideAdult(context)
        val extras = ArrayList<HomeRow>(2)
        val approxCount = 24

        activity.pickNewCategory(ChannelRepository.vodGroups, hideAdult)?.let { (groupKey, groupName) ->
            val vods = try { ChannelRepository.loadVodItems(context, "vod:$groupKey") } catch (e: Exception) { emptyList() }
            if (vods.isNotEmpty()) extras.add(HomeRow("films", activity.getString(R.string.nav_films), ChannelRepository.getGroupLabel(groupName), vods.take(approxCount).map { MovieStreamKey(it) }))
        }
        // Stops before the series lookup if a newer load has started, so a stale load does no more
        // work.
        if (kind != ChannelRepository.version || sectionId != activity.loadCounter) return
        activity.pickNewCategory(ChannelRepository.seriesGroups, hideAdult)?.let { (groupKey, groupName) ->
            val series = try { ChannelRepository.loadSeriesItems(context, "ser:$groupKey") } catch (e: Exception) { emptyList() }
            if (series.isNotEmpty()) extras.add(HomeRow("series", activity.getString(R.string.nav_series), ChannelRepository.getGroupLabel(groupName), series.take(approxCount).map { SeriesResumeKey(it) }))
        }
        // Checked again after the series load, now with isFinishing too, before anything is
        // published.
        if (kind != ChannelRepository.version || sectionId != activity.loadCounter || activity.isFinishing) return
        activity.extraRows = extras
        activity.rebuildRows()
    }
}
