/*
 * Runs the main screen's background jobs for Java callers. The kind value picks an update check, a
 * user-requested catalog refresh, a reload after a sync change, or a cache warm-up. The update
 * check runs AccountUpdateCoroutine on IO and then opens the update screen or posts a notice. The
 * refresh reloads the catalog, resets the activity's cached state and reselects the current tab.
 * The sync reload touches the tabs only when CatalogPrefetchTask reports a change.
 */
package app.ui2

import app.ui2.BaseActivity.showNoticeWithDefaults
import bzh.fluxtv.player.MainActivity
import bzh.fluxtv.player.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** Bloc que les appelants Java passent à `launch` : exécute la fonction que nomme [kind]. */
class MainUpdateCoroutine(private val activity: MainActivity, cont: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    /**
     * Kinds 0 to 2 each name one function, and any other value, negative ones included, runs
     * warmUpChannels.
     */
    override suspend fun invoke(scope: CoroutineScope) = when (kind) {
        0 -> checkForUpdates(activity)
        1 -> refreshChannels(activity)
        2 -> reloadIfSyncChanged(activity)
        else -> warmUpChannels(activity)
    }
}

/** Vérification manuelle des mises à jour. */
suspend fun checkForUpdates(activity: MainActivity) {
    showNoticeWithDefaults(
        activity,
        activity.getString(R.string.update_searching),
        null,
        6
    )

    val result = withContext(Dispatchers.IO,
        AccountUpdateCoroutine(activity, true, null, 0) as suspend CoroutineScope.() -> Any?) as UpdateResult
    // An available update wins: the update activity opens and no error or up-to-date notice is
    // shown.
    if (result.available) {
        IptvRepository.launchUpdateActivity(activity, result, false)
        return
    }

    val error = result.error
    if (error != null) {
        showNoticeWithDefaults(
            activity,
            activity.getString(R.string.update_check_failed, error),
            StatusKind.ERROR,
            4
        )
    } else {
        showNoticeWithDefaults(
            activity,
            activity.getString(R.string.update_up_to_date, "8.3.0"),
            StatusKind.SUCCESS,
            4
        )
    }
}

/**
 * Rechargement du catalogue demandé par l'utilisateur ; le résultat annonce
 * le nombre de chaînes chargées.
 */
suspend fun refreshChannels(activity: MainActivity) {
    try {
        val count = ChannelRepository.refreshCatalog(activity)
        ChannelRepository.clearSearchIndex(activity)
        // On success the flag is already false here, so the finally block does nothing. On failure
        // it keeps its earlier value, and if that was true the finally block clears it and hides
        // the header progress.
        activity.loading = false
        // Saving the repository version lets the activity tell later whether the catalog has
        // changed since this refresh.
        activity.lastCatalogVersion = ChannelRepository.version
        activity.normalizedCache.clear()
        activity.updateTabVisibility()
        activity.selectTab(activity.currentTab)
        showNoticeWithDefaults(
            activity,
            activity.resources.getQuantityString(R.plurals.channels_loaded, count, count),
            StatusKind.SUCCESS,
            4,
        )
    } catch (error: Exception) {
        showNoticeWithDefaults(
            activity,
            activity.getString(R.string.refresh_failed, error.message),
            StatusKind.ERROR,
            4,
        )
    } finally {
        if (activity.loading) {
            activity.loading = false
            activity.headerProgress.visibility = android.view.View.GONE
        }
    }
}

/**
 * Recharge les onglets si la synchronisation a changé ; l'onglet courant est
 * resélectionné sauf s'il s'agit de la TV.
 */
suspend fun reloadIfSyncChanged(activity: MainActivity) {
    val appContext = activity.applicationContext
    // The prefetch task runs off the main thread, and its boolean result alone decides whether the
    // tabs are updated.
    if (withContext(Dispatchers.IO) { CatalogPrefetchTask(appContext).run() }) {
        activity.updateTabVisibility()
        if (activity.currentTab !== MainTab.TV) activity.selectTab(activity.currentTab)
    }
}

suspend fun warmUpChannels(activity: MainActivity) {
    // A failed warm-up returns at once, so the channel list is refreshed only after a successful
    // warm-up.
    try {
        ChannelRepository.warmUpCache(activity.applicationContext)
    } catch (e: Exception) {
        return
    }
    try {
        activity.channelAdapter.refreshAll()
    } catch (e: Exception) {
        // Échec ignoré : l'adaptateur garde son contenu actuel.
    }
}
