/*
 * Checks how programme guide data is loaded for one channel, using a local provider server started
 * on a free port. Before each test the repository caches are cleared, the demo account logs in and
 * syncs, and one channel is picked by name from the synced list. The server stops after every
 * test. One test refreshes the current programmes in the background, and the other loads a whole
 * day.
 */
package app.ui2

import android.content.Context
import android.os.Looper
import bzh.fluxtv.player.Channel
import bzh.fluxtv.stubs.ProviderServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/** Guide des programmes : en cours et à suivre (get_short_epg), journée d'une chaîne (get_simple_data_table). */
@RunWith(RobolectricTestRunner::class)
class GuideDataTest {
    private lateinit var server: ProviderServer
    private lateinit var context: Context
    private lateinit var channel: Channel

    @Before
    fun setUp() = runBlocking {
        // Port 0 lets the server choose a free port. The data path is resolved against the working
        // directory.
        server = ProviderServer.start(0, Paths.get("../stubs/data"))
        context = RuntimeEnvironment.getApplication()
        // Clearing first means the test sees only what the sync below loads.
        ChannelRepository.clearCaches(context)
        IptvRepository.loginAndSync(context, Account("http://127.0.0.1:${server.port()}", "demo", "demo123"), true) {}
        channel = ChannelRepository.channels.first { it.name == "Breizh TV" }
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun nowAndNextComeFromTheShortEpg() {
        var updated = false
        // The update arrives asynchronously. The loop idles the Robolectric main looper so posted
        // work can run, checking every 20 ms for up to 10 s before the assertion.
        ChannelRepository.refreshCurrentProgrammes(context, channel, CoroutineScope(Dispatchers.IO)) { updated = true }
        val deadline = System.currentTimeMillis() + 10_000
        while (!updated && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(updated)
        val (now, next) = ChannelRepository.getCurrentProgramme(channel)
        assertNotNull(now)
        assertNotNull(next)
        assertTrue(now!!.isNow())
        // The next programme must start exactly where the current one stops.
        assertEquals(now.stop, next!!.start)
        // Les titres arrivent en Base64 et sont décodés.
        assertTrue(now.title.isNotBlank() && !now.title.endsWith("="))
    }

    @Test
    fun aChannelsDayComesFromTheDataTable() = runBlocking {
        val day = ChannelRepository.getProgrammes(context, channel)
        assertTrue(day.size > 4)
        // Comparing the day with a copy sorted by start proves it is already in ascending start
        // order.
        assertEquals(day.sortedBy { it.start }, day)
        assertEquals(1, day.count { it.isNow() })
        // La chaîne a 3 jours d'archive : les programmes passés peuvent être revus, pas les suivants.
        assertTrue(day.any { it.isPast() && it.hasArchive })
        assertTrue(day.none { !it.isPast() && it.hasArchive })
    }
}
