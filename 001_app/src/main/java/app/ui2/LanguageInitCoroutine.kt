package app.ui2

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Bloc que les appelants Java passent à `launch` : exécute la fonction que nomme [kind]. */
class LanguageInitCoroutine(private val activity: Context, cont: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = when (kind) {
        0 -> initLanguage(activity)
        else -> rebuildLanguageIndex(activity)
    }
}

/**
 * Recharge le catalogue puis réchauffe le cache ; un échec est seulement journalisé.
 */
suspend fun initLanguage(activity: Context) {
    try {
        val app = activity.applicationContext
        ChannelRepository.refreshCatalog(app)
        ChannelRepository.warmUpCache(app)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any failure from the refresh or the warm-up is logged and swallowed; callers never see
        // it. A cancellation goes on to the caller.
        Log.w("Lang", "Démo non reconstruite", e)
    }
}

suspend fun rebuildLanguageIndex(activity: Context) {
    ChannelRepository.rebuildSearchIndex(activity)
}
