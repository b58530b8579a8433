/*
 * Fetches the series and VOD category lists of an Xtream playlist, but only for lists still empty
 * in ChannelRepository, so repeated calls skip lists already loaded. Each list is loaded on the IO
 * dispatcher, stored in memory and written to its cache file, and a failed or empty load leaves
 * that list empty for the next call. Group maps are rebuilt and the repository version bumped
 * once, and only if a list changed.
 */
package app.ui2

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the series and VOD category lists of an Xtream playlist when they
// aren't cached yet. Returns whether any list was updated.
class CatalogPrefetchTask(private val context: Context) {
    suspend fun run(): Boolean {
        if (!AppSettings.isXtream(context)) return false
        var changed = false
        if (ChannelRepository.seriesGroups.isEmpty()) {
            try {
                // The DataLoadTask built with 3 supplies the series list; its untyped result is
                // cast to pairs, and any exception, including a failed cast, is swallowed.
                val groups = withContext(Dispatchers.IO, DataLoadTask(context, 3) as suspend CoroutineScope.() -> Any?) as List<Pair<String, String>>
                if (groups.isNotEmpty()) {
                    ChannelRepository.seriesGroups = groups
                    ChannelRepository.writePairs(ChannelRepository.getSercatsFile(context), groups)
                    changed = true
                }
            } catch (_: Exception) {
            }
        }
        // VOD categories are loaded only when VOD is enabled in the settings.
        if (ChannelRepository.vodGroups.isEmpty() && AppSettings.isVod(context)) {
            try {
                val groups = withContext(Dispatchers.IO, DataLoadTask(context, 4) as suspend CoroutineScope.() -> Any?) as List<Pair<String, String>>
                if (groups.isNotEmpty()) {
                    ChannelRepository.vodGroups = groups
                    ChannelRepository.writePairs(ChannelRepository.getVodCategoriesFile(context), groups)
                    changed = true
                }
            } catch (_: Exception) {
            }
        }
        // Bumping the version after rebuilding the maps means readers that see the new version
        // also see the new maps.
        if (changed) {
            ChannelRepository.rebuildGroupMaps()
            ChannelRepository.version++
        }
        return changed
    }
}
