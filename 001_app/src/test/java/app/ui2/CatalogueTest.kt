/*
 * Checks the catalogue read back after a login and sync against the local ProviderServer: live
 * groups and channels from the disk cache, then the VOD and series categories with the items of
 * one category each.
 */
package app.ui2

import android.content.Context
import bzh.fluxtv.stubs.ProviderServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.file.Paths

/** Catalogue : groupes et chaînes depuis le cache, catégories et titres des films et séries. */
@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private lateinit var server: ProviderServer
    private lateinit var context: Context

    @Before
    fun setUp() = runBlocking {
        server = ProviderServer.start(0, Paths.get("../stubs/data"))
        context = RuntimeEnvironment.getApplication()
        ChannelRepository.clearCaches(context)
        IptvRepository.loginAndSync(context, Account("http://127.0.0.1:${server.port()}", "demo", "demo123"), true) {}
        Unit
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun liveGroupsAndChannelsComeBackFromTheCache() {
        // Le cache disque seul suffit : la mémoire est vidée avant la relecture.
        ChannelRepository.setChannels(context, emptyList())
        // With memory emptied just before, the four channels counted next can only have been
        // reloaded from disk.
        assertTrue(ChannelRepository.loadCache(context))
        assertEquals(4, ChannelRepository.channels.size)
        // The three underscore keys come first, ahead of the provider's group names.
        assertEquals(listOf("__all__", "__fav__", "__history__", "Généralistes", "Info et sport"),
            ChannelRepository.getGroupsForTab(context, MainTab.TV))
        assertEquals(listOf("Flux Info", "Sport Ouest"),
            ChannelRepository.getVisibleChannels(context).filter { it.group == "Info et sport" }.map { it.name })
    }

    @Test
    fun vodAndSeriesCategoriesAndTheirItems() = runBlocking {
        assertEquals(listOf("11" to "Aventure", "12" to "Comédie"), ChannelRepository.vodGroups)
        assertEquals(listOf("21" to "Drames", "22" to "Documentaires"), ChannelRepository.seriesGroups)
        // A prefixed key such as vod:12 resolves to the category name, here Comédie.
        assertEquals("Comédie", ChannelRepository.getGroupLabel("vod:12"))

        val films = ChannelRepository.loadVodItems(context, "vod:11")
        assertEquals(listOf("Le Gardien du Phare", "Vent d'Ouest"), films.map { it.name })
        // Film ids are the stream id with a vod: prefix.
        assertEquals("vod:1001", films[0].id)
        assertTrue(films[0].url.endsWith("/movie/demo/demo123/1001.mkv"))
        // The item's group holds the category name Aventure rather than its id 11.
        assertEquals("Aventure", films[0].group)

        // Series categories are asked for with the ser: prefix here, while search hits in
        // CatalogueSearchTest carry series: item ids.
        val series = ChannelRepository.loadSeriesItems(context, "ser:22")
        assertEquals(listOf("Bretagne Sauvage"), series.map { it.name })
        assertEquals("502", series[0].seriesId)
    }
}
