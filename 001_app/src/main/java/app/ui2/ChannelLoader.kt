/*
 * Two suspend helpers fetch data off the main path and then publish it. loadChannelIntoStage
 * fetches channel info and applies it to the stage only if nothing has changed in the meantime.
 * loadSeriesItems resolves a series on the IO dispatcher, caches it in ChannelRepository, clears
 * the in-flight marker under the same lock and then runs the callback on Main.
 */
package app.ui2

import android.content.Context
import bzh.fluxtv.player.Channel
import bzh.fluxtv.player.LauncherActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** Bloc que les appelants Java passent à `launch` : exécute la fonction que nomme [kind]. */
class ChannelLoader(private val owner: Any, private val arg1: Any, private val arg2: Any, cont: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) = when (kind) {
        0 -> loadChannelIntoStage(owner as LauncherActivity, arg1 as Channel, arg2 as HomeItem)
        else -> loadSeriesItems(owner as Context, arg1 as String, arg2 as () -> Unit)
    }
}

suspend fun loadChannelIntoStage(activity: LauncherActivity, channel: Channel, item: HomeItem) {
        // A null fetch result ends the call silently and leaves the stage unchanged.
        val info = ChannelDetails.fetchChannelInfo(activity.applicationContext, channel) ?: return
        val overview = info.backdrop
        // Only touch the stage while the item is still the hovered one
        if (activity.focusedCard?.key() != item.key() || activity.isFinishing) return
        activity.bindBillboardFor(item, false)
        if (!overview.isNullOrBlank()) activity.stage.showArt(overview, channel.logo)
    }

suspend fun loadSeriesItems(context: Context, categoryId: String, thunk: () -> Unit) {
    try {
        val items = withContext(Dispatchers.IO) {
            XtreamFetcher(context, categoryId).seriesOfCategory()
        }
        synchronized(ChannelRepository) {
            val cache = ChannelRepository.staticSeriesCache
            // The cache is not trimmed entry by entry: once it holds more than 800 series it is
            // emptied completely before the new entry goes in.
            if (cache.size > 800) cache.clear()
            cache[categoryId] = TimedList(System.currentTimeMillis(), items)
            ChannelRepository.inflightSeries.remove(categoryId)
        }
        withContext(Dispatchers.Main) { thunk() }
    } catch (e: Exception) {
        // On failure the in-flight marker is still removed, so a later request can retry, but the
        // cache is left unchanged and thunk is never called.
        synchronized(ChannelRepository) {
            ChannelRepository.inflightSeries.remove(categoryId)
        }
    }
}
