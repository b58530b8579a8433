/*
 * Checks catalogue search against the local ProviderServer: each test starts from cleared caches
 * and a fresh login and sync, then runs ChannelSearchTask and compares the hit ids and fields with
 * the items the server provides.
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

/** Recherche du catalogue : l'index est construit depuis le fournisseur, une requête trouve un film et une série. */
@RunWith(RobolectricTestRunner::class)
class CatalogueSearchTest {
    private lateinit var server: ProviderServer
    private lateinit var context: Context

    @Before
    fun setUp() = runBlocking {
        // Port 0 lets the server take any free port, and the account URL below reads it back
        // through port().
        server = ProviderServer.start(0, Paths.get("../stubs/data"))
        context = RuntimeEnvironment.getApplication()
        ChannelRepository.clearCaches(context)
        IptvRepository.loginAndSync(context, Account("http://127.0.0.1:${server.port()}", "demo", "demo123"), true) {}
        // Ending on Unit makes the runBlocking block yield Unit whatever loginAndSync returns, so
        // setUp compiles to a void method as JUnit requires.
        Unit
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun aQueryFindsAFilmAndASeries() = runBlocking {
        val hits = ChannelSearchTask(context, "Gardien").run()
        // The search index file is on disk once a query has run.
        assertTrue(ChannelRepository.getSearchIndexFile(context)!!.exists())
        assertEquals(setOf("vod:1001", "series:501"), hits.map { it.id }.toSet())
        val film = hits.first { it.id == "vod:1001" }
        assertEquals("Le Gardien du Phare", film.name)
        assertTrue(film.url.endsWith("/movie/demo/demo123/1001.mkv"))
        assertEquals("Aventure", film.group)
        assertEquals("501", hits.first { it.id == "series:501" }.seriesId)
    }

    @Test
    fun accentsAndCaseAreIgnoredAndEveryWordMustMatch() = runBlocking {
        assertEquals(listOf("vod:1003"), ChannelSearchTask(context, "CREPE parfaite").run().map { it.id })
        // No item holds both words, so a query with one matching and one unmatched word returns
        // nothing.
        assertTrue(ChannelSearchTask(context, "crêpe gardien").run().isEmpty())
    }
}
