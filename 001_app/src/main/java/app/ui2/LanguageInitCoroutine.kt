package app.ui2

import android.content.Context
import android.util.Log

/**
 * Recharge le catalogue puis réchauffe le cache ; un échec est seulement journalisé.
 */
suspend fun initLanguage(activity: Context) {
    try {
        val app = activity.applicationContext
        ChannelRepository.refreshCatalog(app)
        ChannelRepository.warmUpCache(app)
    } catch (e: Exception) {
        // Any failure from the refresh or the warm-up is logged and swallowed; callers never see
        // it.
        Log.w("Lang", "Démo non reconstruite", e)
    }
}

suspend fun rebuildLanguageIndex(activity: Context) {
    ChannelRepository.rebuildSearchIndex(activity)
}
