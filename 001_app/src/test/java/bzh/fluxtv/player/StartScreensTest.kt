/*
 * Covers the screens met at start-up: splash to language picker to setup, and the Xtream, M3U and
 * demo source forms with their checks and failure paths. It also covers a later start that reaches
 * the hub from the saved source and cache, and the crash screen with the uncaught-exception
 * handler that opens it. Most tests build an activity, act on its views, then read the intent it
 * queued. nextStarted and idleUntil keep the main looper running while saving a source loads in
 * the background. setUp resets the repositories' cached state so each test begins without a loaded
 * catalogue.
 */
package bzh.fluxtv.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import app.ui2.Account
import app.ui2.AppSettings
import app.ui2.ChannelRepository
import app.ui2.CrashHandler
import app.ui2.IptvRepository
import bzh.fluxtv.stubs.ProviderServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import java.time.Duration

/** Démarrage : splash, langue, configuration de la source, démo, écran de plantage. */
@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    private lateinit var server: ProviderServer
    private lateinit var context: Context
    private lateinit var host: String

    @Before
    fun setUp() {
        server = ProviderServer.start(0, Paths.get("../stubs/data"))
        host = "http://127.0.0.1:${server.port()}"
        context = RuntimeEnvironment.getApplication()
        // The repositories keep state at object level; clearing it keeps an earlier test's
        // catalogue from being used here.
        IptvRepository.prefsCache = null
        ChannelRepository.clearCaches(context)
    }

    @After
    fun tearDown() = server.stop()

    /** Laisse tourner le fil principal jusqu'à ce que l'activité en démarre une autre. */
    private fun nextStarted(activity: Activity, timeoutMs: Long = 15_000): Intent? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun fillXtream(setup: SetupActivity, user: String, pass: String) {
        // The Xtream type is selected first, so the fields filled next are the ones read on save.
        setup.requireViewById<RadioButton>(R.id.typeXtream).performClick()
        setup.requireViewById<EditText>(R.id.inputXtHost).setText(host)
        setup.requireViewById<EditText>(R.id.inputXtUser).setText(user)
        setup.requireViewById<EditText>(R.id.inputXtPass).setText(pass)
    }

    @Test
    fun firstStartGoesFromSplashToLanguageThenSetup() {
        // With no saved source, the splash opens the language picker with next = "setup" and
        // finishes.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val language = shadowOf(splash).nextStartedActivity
        assertEquals(LanguageActivity::class.java.name, language.component!!.className)
        assertEquals("setup", language.getStringExtra("next"))
        assertTrue(splash.isFinishing)

        val picker = Robolectric.buildActivity(LanguageActivity::class.java, language).setup().get()
        // Picking a language follows the "next" extra, here to SetupActivity, and finishes the
        // picker.
        picker.requireViewById<View>(R.id.langFr).performClick()
        val setup = shadowOf(picker).nextStartedActivity
        assertEquals(SetupActivity::class.java.name, setup.component!!.className)
        assertTrue(picker.isFinishing)
    }

    @Test
    fun languageForTheHubOpensTheHub() {
        val intent = Intent(context, LanguageActivity::class.java).putExtra("next", "hub")
        val picker = Robolectric.buildActivity(LanguageActivity::class.java, intent).setup().get()
        picker.requireViewById<View>(R.id.langEn).performClick()
        assertEquals(HubActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
        assertTrue(picker.isFinishing)
    }

    @Test
    fun xtreamSetupLoadsTheCatalogueAndOpensTheHub() {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        fillXtream(setup, "demo", "demo123")
        setup.requireViewById<Button>(R.id.btnSave).performClick()
        val hub = nextStarted(setup)
        assertNotNull(hub)
        assertEquals(HubActivity::class.java.name, hub!!.component!!.className)
        // The Xtream login fills the catalogue with four channels. The plural text for 4 is
        // expected both in the status line and in the notice.
        assertEquals(4, ChannelRepository.channels.size)
        val loaded = context.resources.getQuantityString(R.plurals.channels_loaded, 4, 4)
        assertEquals(loaded, setup.requireViewById<TextView>(R.id.setupStatus).text.toString())
        assertEquals(loaded, setup.requireViewById<TextView>(R.id.noticeText).text.toString())
    }

    @Test
    fun wrongPasswordKeepsTheSetupScreenWithTheMessage() {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        fillXtream(setup, "demo", "mauvais")
        val save = setup.requireViewById<Button>(R.id.btnSave)
        // The button is disabled while the load runs and re-enabled when it fails. No screen
        // opens, and the status wraps the denied message.
        save.performClick()
        assertFalse(save.isEnabled)
        idleUntil { save.isEnabled }
        assertTrue(save.isEnabled)
        assertNull(shadowOf(setup).nextStartedActivity)
        val expected = setup.getString(R.string.setup_check_xtream, setup.getString(R.string.err_xt_denied))
        assertEquals(expected, setup.requireViewById<TextView>(R.id.setupStatus).text.toString())
    }

    @Test
    fun emptyPasswordIsRefusedBeforeAnyLoad() {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        fillXtream(setup, "demo", "")
        // The empty password is refused synchronously: the fill-in message shows and the button
        // stays enabled, so no load starts.
        setup.requireViewById<Button>(R.id.btnSave).performClick()
        assertEquals(setup.getString(R.string.setup_fill_xtream),
            setup.requireViewById<TextView>(R.id.setupStatus).text.toString())
        assertTrue(setup.requireViewById<Button>(R.id.btnSave).isEnabled)
    }

    @Test
    fun m3uAddressMustBeHttp() {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        setup.requireViewById<RadioButton>(R.id.typeM3u).performClick()
        // An ftp address is refused, and the next assertion checks that no playlist was saved.
        setup.requireViewById<EditText>(R.id.inputPlaylist).setText("ftp://exemple/liste.m3u")
        setup.requireViewById<Button>(R.id.btnSave).performClick()
        assertEquals(setup.getString(R.string.setup_bad_url),
            setup.requireViewById<TextView>(R.id.setupStatus).text.toString())
        assertNull(AppSettings.getPlaylist(setup))
    }

    @Test
    fun failedM3uLoadRestoresThePreviousSourceAndKeepsTheScreen() {
        // An Xtream source is saved first, so there is a previous source to fall back on when the
        // M3U load fails.
        runBlocking { IptvRepository.loginAndSync(context, Account(host, "demo", "demo123"), true) {} }
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        setup.requireViewById<RadioButton>(R.id.typeM3u).performClick()
        setup.requireViewById<EditText>(R.id.inputPlaylist).setText("$host/absente.m3u")
        val save = setup.requireViewById<Button>(R.id.btnSave)
        save.performClick()
        idleUntil { save.isEnabled }
        assertNull(shadowOf(setup).nextStartedActivity)
        // Only the fixed part of the message is compared: the template formatted with an empty
        // argument and trimmed. The appended reason depends on the error.
        assertTrue(setup.requireViewById<TextView>(R.id.setupStatus).text.toString()
            .startsWith(setup.getString(R.string.setup_check_m3u, "").trim()))
        // La source Xtream d'avant est remise en place.
        assertTrue(AppSettings.isXtream(setup))
        assertEquals(host, AppSettings.getXtHost(setup))
    }

    @Test
    fun demoButtonSeedsTheDemoSourceThenOpensTheHubOrGivesTheButtonsBack() {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        val save = setup.requireViewById<Button>(R.id.btnSave)
        val demo = setup.requireViewById<TextView>(R.id.btnDemo)
        // The click saves "demo:fluxtv" as the playlist and disables both buttons synchronously.
        // The load's outcome is not fixed, so either result is accepted.
        demo.performClick()
        assertFalse(save.isEnabled)
        assertFalse(demo.isEnabled)
        assertEquals("demo:fluxtv", AppSettings.getPlaylist(setup))
        var hub: Intent? = null
        // Each pass stores the polled intent in hub. The loop stops on a started screen or on the
        // save button coming back.
        idleUntil { hub = shadowOf(setup).nextStartedActivity; hub != null || save.isEnabled }
        if (hub != null) {
            assertEquals(HubActivity::class.java.name, hub!!.component!!.className)
        } else {
            // Échec du chargement : les deux boutons reviennent et le statut dit pourquoi.
            assertTrue(demo.isEnabled)
            assertTrue(setup.requireViewById<TextView>(R.id.setupStatus).text.isNotEmpty())
        }
    }

    @Test
    fun laterStartLoadsTheCacheAndOpensTheHub() {
        // Une première configuration laisse la source et le cache du catalogue sur le disque.
        runBlocking { IptvRepository.loginAndSync(context, Account(host, "demo", "demo123"), true) {} }
        // With a saved source and cached catalogue, the splash goes straight to the hub instead of
        // the language picker.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val hub = nextStarted(splash)
        assertEquals(HubActivity::class.java.name, hub?.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun crashScreenShowsTheReportAndRestartsFromTheSplash() {
        val intent = Intent(context, CrashActivity::class.java).putExtra("text", "java.lang.IllegalStateException: essai")
        val crash = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
        val root = crash.window.decorView
        val texts = ArrayList<View>()
        // The report text from the "text" extra must appear in some view under the decor view.
        root.findViewsWithText(texts, "essai", View.FIND_VIEWS_WITH_TEXT)
        assertTrue(texts.isNotEmpty())
        val restart = ArrayList<View>()
        // The restart control is found by its label text, and the first match is clicked.
        root.findViewsWithText(restart, "Relancer FluxTV", View.FIND_VIEWS_WITH_TEXT)
        restart[0].performClick()
        val next = shadowOf(crash).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // Both flags must be set so the splash starts as the root of a fresh task; other flags are
        // ignored by the mask.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            next.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertTrue(crash.isFinishing)
    }

    @Suppress("DEPRECATION", "removal")
    @Test
    fun uncaughtExceptionOpensTheCrashScreenWithTheReport() {
        val app = context as FluxApp
        // checkExit throws, so any System.exit call from the handler fails with an exception
        // instead of ending the test JVM. checkPermission allows everything else.
        val guard = object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: java.security.Permission) {}
        }
        // Runtimes that no longer allow installing a SecurityManager throw
        // UnsupportedOperationException, and assumeTrue then skips the test instead of failing it.
        val installed = try { System.setSecurityManager(guard); true } catch (e: UnsupportedOperationException) { false }
        assumeTrue(installed)
        try {
            // The handler is built with the app and null, then called directly on the test thread
            // with a test exception.
            CrashHandler(app, null).uncaughtException(Thread.currentThread(), IllegalStateException("panne d'essai"))
        } finally {
            // The guard is always removed, even if the handler throws, so later tests run without
            // it.
            System.setSecurityManager(null)
        }
        // The crash screen is started from the application context, with the report containing the
        // exception's message.
        val crash = shadowOf(app).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, crash.component!!.className)
        assertTrue(crash.getStringExtra("text")!!.contains("panne d'essai"))
    }
}
