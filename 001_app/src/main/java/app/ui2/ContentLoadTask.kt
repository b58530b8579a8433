/*
 * Loads one category's content inside a suspend block launched by MainActivity, then writes the
 * results into the activity's views and adapters. The mode value picks one of three paths: series,
 * VOD films or search. Each path loads its items, handles a failure, and then drops the result if
 * activity.requestId no longer equals the generation captured at construction, so only the latest
 * request updates the screen. Series are filtered and sorted here and sent to posterAdapter, films
 * go through showChannels, and search results are appended to the channels already listed.
 */
package app.ui2

import android.view.View
import bzh.fluxtv.player.Channel
import bzh.fluxtv.player.MainActivity
import bzh.fluxtv.player.R
import bzh.fluxtv.player.SeriesItem
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContentLoadTask(
    private val activity: MainActivity,
    private val categoryId: String,
    private val generation: Int,
    private val argument: Any?,
    cont: Continuation<*>?,
    private val mode: Int,
) : suspend (CoroutineScope) -> Unit {
    // Bloc passé à launch par MainActivity.
    override suspend fun invoke(scope: CoroutineScope) = execute()

    // mode 0 = séries (argument = query)
    // mode 1 = VOD films (argument = query)
    // mode 2 = recherche (argument = List<Channel> déjà affichées)
    suspend fun execute() {
        // Any mode other than 0 or 1 takes the search path.
        when (mode) {
            0 -> {
                var seriesItems = emptyList<SeriesItem>()
                try {
                    seriesItems = ChannelRepository.loadSeriesItems(activity, categoryId)
                } catch (e: Exception) {
                    // After a failed load, seriesItems stays empty, so the steps below still run
                    // and show the empty state.
                    activity.showNotice(
                        activity.getString(R.string.category_unavailable, e.message),
                        StatusKind.ERROR,
                    )
                }
                // A newer request changes activity.requestId, so a stale result returns before
                // touching any view, including headerProgress.
                if (generation != activity.requestId) return

                activity.headerProgress.visibility = View.GONE
                val query = argument as String
                if (query.isNotEmpty()) {
                    seriesItems = seriesItems.filter { activity.matchesSearch(it.name, query) }
                }
                // A "sort" preference of 1 or 2 calls sortCollated with its flag set to false or
                // true; any other value keeps the loaded order.
                seriesItems = when (ChannelStore.prefs.getInt("sort", 0)) {
                    1 -> SearchUtils.sortCollated(seriesItems, false) { (it as SeriesItem).name } as List<SeriesItem>
                    2 -> SearchUtils.sortCollated(seriesItems, true) { (it as SeriesItem).name } as List<SeriesItem>
                    else -> seriesItems
                }
                activity.posterAdapter.setItems(seriesItems.map { SeriesItemWrapper(it) })
                activity.countView.text = activity.resources.getQuantityString(
                    R.plurals.count_series, seriesItems.size, seriesItems.size
                )
                activity.showEmptyState(
                    if (query.isEmpty()) R.string.empty_list_title else R.string.empty_search_title,
                    if (query.isEmpty()) R.string.empty_list_hint else R.string.empty_search_hint,
                    seriesItems.isEmpty(),
                )
            }
            1 -> {
                var vodItems = emptyList<Channel>()
                try {
                    vodItems = ChannelRepository.loadVodItems(activity, categoryId)
                } catch (e: Exception) {
                    activity.showNotice(
                        activity.getString(R.string.category_unavailable, e.message),
                        StatusKind.ERROR,
                    )
                }
                if (generation != activity.requestId) return

                activity.headerProgress.visibility = View.GONE
                activity.showChannels(vodItems, R.plurals.count_movies, argument as String)
            }
            else -> {
                // Recherche : les résultats du catalogue sont ajoutés aux chaînes
                // déjà listées, dédupliqués par id, chaînes en tête.
                var extras = emptyList<Channel>()
                // The catalogue search runs on Dispatchers.IO with the application context.
                // Cancellation is rethrown so the coroutine still stops, while any other exception
                // leaves extras empty.
                try {
                    val ctx = activity.applicationContext
                    extras = withContext(Dispatchers.IO) { ChannelSearchTask(ctx, categoryId).run() }
                } catch (e: CancellationException) { throw e }
                catch (_: Exception) { } // catalogue facultatif : chaînes suffisent
                if (generation != activity.requestId) return
                // The header spinner is left visible while the activity reports that it is still
                // loading.
                if (!activity.loading) activity.headerProgress.visibility = View.GONE

                val liveChannels = argument as List<Channel>
                val seen = HashSet<String>()
                liveChannels.forEach { seen.add(it.id) }
                // seen.add returns false for ids it already holds, so this drops both listed ids
                // and repeats within extras. For example, listed a,b with extras b,c,c gives
                // newItems c and items a,b,c.
                val newItems = extras.filter { seen.add(it.id) }
                val items = liveChannels + newItems
                // Ne met la liste à jour que si le catalogue a ajouté des résultats.
                if (items.size != liveChannels.size) activity.channelAdapter.setChannels(items)
                activity.countView.text = activity.resources.getQuantityString(
                    R.plurals.search_results, items.size, items.size
                )
                // The empty state is shown only when neither the listed channels nor the catalogue
                // produced any result.
                activity.showEmptyState(R.string.empty_search_title, R.string.empty_search_hint, items.isEmpty())
            }
        }
    }
}
