package app.ui2

import bzh.fluxtv.player.HubActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Startup work for the hub: catalog load and update check.
 */
internal object HubStartupTask {
    /**
     * Uses the application context for the IO load. Rows are built after withContext returns, back
     * on the caller's dispatcher.
     */
    suspend fun loadCatalog(activity: HubActivity) {
        val app = activity.applicationContext
        withContext(Dispatchers.IO) {
            // Load the catalog off the main thread before the rows are built.
            ChannelRepository.loadCache(app)
        }
        activity.loadCatalogRows(activity.syncVersion)
    }

    suspend fun checkForUpdates(activity: HubActivity) {
        val app = activity.applicationContext
        IptvRepository.refreshAccountIfStale(app)
        activity.updateStatus()
        val isStale = ChannelRepository.isCatalogStale(app)
        // Reloads only when the catalog is stale and the activity is not finishing.
        if (isStale && !activity.isFinishing) {
            activity.reloadIfSyncChanged()
        }
        IptvRepository.checkUpdatesOnStart(activity)
    }
}
