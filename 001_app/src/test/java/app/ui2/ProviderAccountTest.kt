/*
 * Exercises provider login and sync against a local server, along with the settings that login
 * writes. Setup starts the server on a free port, builds its base address and clears the
 * repository caches, so each test logs in from scratch. Tests use the demo, wrong-password or
 * expired account. A successful login is checked for the saved source, the channel fields and the
 * days left. A failed login is checked for its error message, an empty channel list and the
 * expired state.
 */
package app.ui2

import android.content.Context
import bzh.fluxtv.player.R
import bzh.fluxtv.stubs.ProviderServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.nio.file.Paths

/** Compte fournisseur : connexion et synchronisation, erreurs, date d'expiration. */
@RunWith(RobolectricTestRunner::class)
class ProviderAccountTest {
    private lateinit var server: ProviderServer
    private lateinit var context: Context
    private lateinit var host: String

    @Before
    fun setUp() {
        server = ProviderServer.start(0, Paths.get("../stubs/data"))
        host = "http://127.0.0.1:${server.port()}"
        context = RuntimeEnvironment.getApplication()
        ChannelRepository.clearCaches(context)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun loginAndSyncSavesTheSourceAndCountsTheLiveChannels() = runBlocking {
        val count = IptvRepository.loginAndSync(context, Account(host, "demo", "demo123"), true) {}
        // The return value is the number of live channels, which equals the size of the name list
        // checked below.
        assertEquals(4, count)
        assertTrue(AppSettings.isXtream(context))
        assertEquals(host, AppSettings.getXtreamConfig(context)!!.host)
        assertEquals(listOf("Breizh TV", "Armor Jeunesse", "Flux Info", "Sport Ouest"), ChannelRepository.channels.map { it.name })
        // La catégorie devient le groupe, le numéro et l'archive sont repris.
        val first = ChannelRepository.channels[0]
        assertEquals("Généralistes", first.group)
        assertEquals(1, first.num)
        assertEquals(3, first.archiveDays)
        // A live stream address is the host, then live, user name, password and stream id followed
        // by .ts.
        assertEquals("$host/live/demo/demo123/101.ts", first.url)
    }

    @Test
    fun aReusedSettingsEditorDoesNotReplayItsEarlierBatch() {
        val prefs = EncryptedPreferences(context.getSharedPreferences("fluxtv", 0))
        // This editor is taken before any write so that the same instance can be used again after
        // another editor has written.
        val editor = prefs.edit()
        // Clearing through the first editor empties the preferences. The later putString on that
        // same editor must apply only the new key, leaving xt_user in place.
        editor.clear().apply()
        prefs.edit().putString("xt_user", "demo").apply()
        // Le second envoi du même éditeur ne vide pas de nouveau le cache.
        editor.putString("xt_tz", "Europe/Paris").apply()
        assertEquals("demo", prefs.getString("xt_user", null))
        assertEquals("Europe/Paris", prefs.getString("xt_tz", null))
    }

    @Test
    fun wrongPasswordGivesTheDeniedError() {
        val error = assertThrows(IOException::class.java) {
            runBlocking { IptvRepository.loginAndSync(context, Account(host, "demo", "mauvais"), true) {} }
        }
        // A refused login surfaces as an IOException carrying the err_xt_denied text, and no
        // channel is kept.
        assertEquals(context.getString(R.string.err_xt_denied), error.message)
        assertTrue(ChannelRepository.channels.isEmpty())
    }

    @Test
    fun accountExpiryIsShownAsDaysLeft() = runBlocking {
        IptvRepository.loginAndSync(context, Account(host, "demo", "demo123"), true) {}
        assertFalse(AppSettings.isExpired(context))
        // 45 jours annoncés par le serveur : 44 jours pleins restent après quelques secondes.
        assertTrue(AppSettings.getDaysRemaining(context) in 44..45)
    }

    @Test
    fun expiredAccountIsRefusedAndShownExpired() {
        val error = assertThrows(IOException::class.java) {
            runBlocking { IptvRepository.loginAndSync(context, Account(host, "expired", "expired123"), true) {} }
        }
        // The status reported by the server fills the format argument of err_xt_account, here
        // Expired.
        assertEquals(context.getString(R.string.err_xt_account, "Expired"), error.message)
        // Although login fails, the expired state is still recorded, and the days remaining read
        // 0.
        assertTrue(AppSettings.isExpired(context))
        assertEquals(0, AppSettings.getDaysRemaining(context))
    }
}
