/*
 * Robolectric tests drive LauncherActivity, the TV home screen, against a local ProviderServer
 * that serves files from ../stubs/data. freshStart resets the shared repository singletons and
 * stores a language, so the home opens straight on its rows. Most tests call signIn before home,
 * because the rows shown depend on the synced account. home builds the activity from a MAIN/HOME
 * intent and waits for loading to end; settle advances the main looper and real time together.
 * cardView scrolls both RecyclerView levels so that a card's view exists before it is focused or
 * clicked, and results are read from activity fields, views, stores and the next started intent.
 */
package bzh.fluxtv.player

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui2.Account
import app.ui2.HomeActionItem
import app.ui2.AppSettings
import app.ui2.ChannelRepository
import app.ui2.ChannelStore
import app.ui2.IptvRepository
import app.ui2.LauncherRunnable
import app.ui2.LiveStreamKey
import bzh.fluxtv.stubs.ProviderServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.json.JSONObject
import java.nio.file.Paths
import java.time.Duration

/** Écran d'accueil TV (LauncherActivity) : rangées, cartes, numéro de chaîne, aperçu, veille. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class HomeScreenTest {

    /**
     * Started anew in each freshStart and stopped in stopServer; its port builds the account URL
     * and the test stream URLs.
     */
    private lateinit var server: ProviderServer
    /**
     * Set by home(), so it is only usable after home() has run; tests use it to send
     * windowFocusChanged to the same activity.
     */
    private lateinit var controller: ActivityController<LauncherActivity>

    @Before
    fun freshStart() {
        // Chaque test part d'une installation neuve : ni source ni catalogue en mémoire.
        IptvRepository.prefsCache = null
        AppSettings.configCached = false
        ChannelRepository.channels = emptyList()
        // Port 0 lets the server take any free port, which is read back through server.port().
        server = ProviderServer.start(0, Paths.get("../stubs/data"))
        // Sans langue enregistrée, l'accueil ouvre d'abord le choix de la langue.
        RuntimeEnvironment.getApplication().getSharedPreferences("fluxtv_lang", 0)
            .edit().putString("lang", "fr").commit()
    }

    @After
    fun stopServer() = server.stop()

    /** Laisse tourner le fil principal et les chargements en arrière-plan. */
    private fun settle(ms: Long) {
        // Works in 20 ms steps: each step runs main-looper tasks due within 20 ms of simulated
        // time, then sleeps 20 ms of real time so background loads can progress. For example,
        // settle(100) gives five steps, and settle(30) gives two because the loop runs while left
        // > 0.
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
            left -= 20
        }
    }

    /** Le compte Xtream du serveur de test, enregistré comme le fait l'écran de configuration. */
    private fun signIn() = runBlocking {
        // Blocks until the sync finishes, so the stored account and channel list exist before the
        // activity is built.
        IptvRepository.loginAndSync(
            RuntimeEnvironment.getApplication(),
            Account("http://127.0.0.1:" + server.port(), "demo", "demo123"), true
        ) {}
    }

    /** L'accueil tel que le lance la touche HOME. */
    private fun home(): LauncherActivity {
        // setup() takes the activity through create, start, resume and visible, so it is on screen
        // before the wait begins.
        controller = Robolectric.buildActivity(
            LauncherActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        ).setup()
        val activity = controller.get()
        var tries = 0
        // Polls in 40 ms slices until loading is false and at least one row exists. The
        // post-increment caps this at 150 passes, about 6 s; after that the test goes on with
        // whatever rows are present.
        while ((activity.loading || activity.rowsAdapter.rows.isEmpty()) && tries++ < 150) settle(40)
        // The extra 600 ms lets the rows bind and deferred UI work run after the data has arrived.
        settle(600)
        return activity
    }

    private fun rowIds(activity: LauncherActivity) = activity.rowsAdapter.rows.map { it.id }

    /** Carte n° [index] de la rangée n° [row], telle qu'affichée. */
    private fun cardView(activity: LauncherActivity, row: Int, index: Int): View {
        // The outer list is scrolled first so the row's holder exists, then that row's inner
        // rowList is scrolled. Each settle lets layout run, because
        // findViewHolderForAdapterPosition returns null for a position that is not laid out and
        // the !! would then fail.
        val rows = activity.findViewById<RecyclerView>(R.id.homeRows)!!
        rows.scrollToPosition(row)
        settle(100)
        val cards = rows.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<RecyclerView>(R.id.rowList)!!
        cards.scrollToPosition(index)
        settle(100)
        return cards.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun key(activity: LauncherActivity, code: Int) {
        // Sends a down event and then an up event, as a single remote press would.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    @Test
    fun withoutSourceTheHomeOffersSetupAndDemo() {
        val activity = home()
        assertEquals("start", rowIds(activity).first())
        // With no account, the first row holds exactly the setup and demo actions, in that order.
        assertEquals(listOf("setup", "demo"), activity.rowsAdapter.rows.first().cards.map { (it as HomeActionItem).id })
        // Le focus se pose sur la première carte et le billboard la décrit.
        assertEquals(activity.getString(R.string.home_start_setup), activity.findViewById<TextView>(R.id.bbTitle)!!.text.toString())
    }

    @Test
    fun rowsFollowTheCodesOrderAndTheBillboardFollowsFocus() {
        signIn()
        val activity = home()
        // Chaînes d'abord, catalogue ensuite (films et séries récents), raccourcis en dernier.
        assertEquals(listOf("live", "films", "series", "flux"), rowIds(activity))
        // Four cards, matching the four live channels that the stub data provides.
        assertEquals(4, activity.rowsAdapter.rows.first().cards.size)
        assertTrue(activity.findViewById<TextView>(R.id.homeClock)!!.text.isNotEmpty())
        assertTrue(activity.findViewById<TextView>(R.id.homeGreeting)!!.text.isNotEmpty())

        // Card 1 of row 0 is the second live channel; focusing it must update focusedCard, and the
        // billboard eyebrow must end in 002.
        cardView(activity, 0, 1).requestFocus()
        settle(300)
        val focused = activity.focusedCard as LiveStreamKey
        assertEquals("Armor Jeunesse", focused.channel.name)
        val eyebrow = activity.findViewById<TextView>(R.id.bbEyebrow)!!.text.toString()
        assertTrue(eyebrow, eyebrow.endsWith("002"))
    }

    @Test
    fun theChannelsRowIsFilledWithLiveChannelsOnly() {
        signIn()
        // Une liste de lecture mêle films et chaînes : seules les chaînes complètent la rangée.
        val film = Channel("m3u:film", "Le Gardien du Phare", "http://127.0.0.1:${server.port()}/movie/demo/demo123/1001.mkv",
            null, "Généralistes", null)
        // Prepending the film puts a non-live entry first; the row must skip it and keep the four
        // live channels in order.
        ChannelRepository.channels = listOf(film) + ChannelRepository.channels
        val activity = home()
        val row = activity.rowsAdapter.rows.first()
        assertEquals("live", row.id)
        assertEquals(listOf("Breizh TV", "Armor Jeunesse", "Flux Info", "Sport Ouest"),
            row.cards.map { (it as LiveStreamKey).channel.name })
    }

    @Test
    fun liveCardPlaysItsChannel() {
        signIn()
        val activity = home()
        val first = activity.rowsAdapter.rows.first().cards.first() as LiveStreamKey
        // The click must start PlayerActivity and leave the shared playlist position on the
        // clicked channel.
        cardView(activity, 0, 0).performClick()

        assertEquals(PlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(first.channel.id, ChannelRepository.playlist[ChannelRepository.playIndex].id)
    }

    @Test
    fun digitKeysTuneTheNumberedChannelAfterAPause() {
        signIn()
        val activity = home()
        // Pressing 3 shows the badge with channel 3's name at once, but nothing is started yet.
        key(activity, KeyEvent.KEYCODE_3)
        val badge = activity.findViewById<TextView>(R.id.homeNumber)!!
        assertEquals(View.VISIBLE, badge.visibility)
        assertTrue(badge.text.toString(), badge.text.toString().startsWith("3  ·  Flux Info"))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Validé 1,5 s après le dernier chiffre.
        settle(1700)
        // 1700 ms is past the 1.5 s delay, so the badge is hidden and PlayerActivity has been
        // started on Flux Info.
        assertEquals(View.GONE, badge.visibility)
        assertEquals(PlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("Flux Info", ChannelRepository.playlist[ChannelRepository.playIndex].name)
    }

    @Test
    fun backReturnsToTheFirstRowAndNeverLeavesHome() {
        signIn()
        val activity = home()
        val last = activity.rowsAdapter.rows.size - 1
        // The last row's first card is an action item, which gives a focus far from the first row.
        cardView(activity, last, 0).requestFocus()
        settle(300)
        assertTrue(activity.focusedCard is HomeActionItem)

        // The first BACK must move focus to the first card of the first row; cards are compared by
        // key().
        key(activity, KeyEvent.KEYCODE_BACK)
        settle(800)
        assertEquals(activity.rowsAdapter.rows.first().cards.first().key(), activity.focusedCard!!.key())

        // A second BACK, with focus already on the first row, must leave the activity running.
        key(activity, KeyEvent.KEYCODE_BACK)
        settle(300)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun focusedLiveCardStartsItsPreview() {
        signIn()
        val activity = home()
        // The window is given focus first, as a shown screen would have, before a card takes
        // focus.
        controller.windowFocusChanged(true)
        cardView(activity, 0, 1).requestFocus()
        // L'aperçu démarre 1,2 s après le focus, après le fondu du rideau.
        settle(1800)
        // After 1.8 s, which covers the 1.2 s delay, the stage preview must hold the focused
        // channel's id and a player.
        val channel = (activity.focusedCard as LiveStreamKey).channel
        assertEquals(channel.id, activity.stage.preview.channelId)
        assertNotNull(activity.stage.preview.player)
    }

    @Test
    fun screensaverCoversTheHomeAndTheNextKeyOnlyClosesIt() {
        signIn()
        val activity = home()
        controller.windowFocusChanged(true)
        // run() is called directly on the test thread instead of waiting for it to be scheduled;
        // ambient.view must then exist.
        LauncherRunnable(activity, 3).run()
        settle(100)
        assertNotNull(activity.ambient.view)

        // La touche qui réveille ferme l'écran de veille sans autre effet.
        key(activity, KeyEvent.KEYCODE_3)
        settle(400)
        assertNull(activity.ambient.view)
        // The digit that woke the screen must not reach the channel-number handling, so the badge
        // stays GONE.
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.homeNumber)!!.visibility)
    }

    /** Choisit la ligne [label] de la dernière feuille d'options ouverte. */
    private fun choose(label: String) {
        // Clicks the first sheetItems row whose optLabel equals label exactly; first throws when
        // no row matches, which fails the test.
        val items = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.sheetItems)!!
        (0 until items.childCount).map { items.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.optLabel)?.text?.toString() == label }
            .performClick()
        settle(300)
    }

    @Test
    fun liveCardMenuAddsTheFavouriteAndOpensTheGuide() {
        signIn()
        val activity = home()
        val channel = (activity.rowsAdapter.rows.first().cards[1] as LiveStreamKey).channel
        // The finally block removes the favourite even when an assertion fails, because
        // ChannelStore keeps it for later tests.
        try {
            cardView(activity, 0, 1).performLongClick()
            choose(activity.getString(R.string.fav_add))
            assertTrue(ChannelStore.isFavorite(channel.id))
            // Les favoris en direct remplacent la rangée des chaînes.
            assertEquals(activity.getString(R.string.home_row_my_channels), activity.rowsAdapter.rows.first().title)
            // The replaced row then holds only that one favourite.
            assertEquals(listOf(channel.id), activity.rowsAdapter.rows.first().cards.map { (it as LiveStreamKey).channel.id })

            // Card 0 is now the favourite itself; its menu must open GuideActivity with that id as
            // channel_id.
            cardView(activity, 0, 0).performLongClick()
            choose(activity.getString(R.string.home_channel_guide))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(GuideActivity::class.java.name, started.component?.className)
            assertEquals(channel.id, started.getStringExtra("channel_id"))
        } finally {
            if (ChannelStore.isFavorite(channel.id)) ChannelStore.toggleFavorite(channel)
        }
    }

    @Test
    fun resumeCardMenuRemovesTheCard() {
        signIn()
        // A one-film format 2 backup, with one history entry and a positions array of three
        // numbers for vod:1001, must make a resume row appear.
        val film = JSONObject().put("id", "vod:1001").put("name", "Le Gardien du Phare")
            .put("url", "{H}/movie/demo/demo123/1001.mkv").put("group", "vod:11")
        ChannelStore.importBackup(JSONObject().put("format", 2)
            .put("history", org.json.JSONArray().put(film))
            .put("positions", JSONObject().put("vod:1001",
                org.json.JSONArray().put(600_000L).put(2_700_000L).put(System.currentTimeMillis()))))
        try {
            val activity = home()
            val row = rowIds(activity).indexOf("resume")
            // indexOf gives -1 when the row is absent; row > 0 also requires that resume is not
            // the first row.
            assertTrue(rowIds(activity).toString(), row > 0)
            cardView(activity, row, 0).performLongClick()
            choose(activity.getString(R.string.home_resume_remove))
            assertNull(ChannelStore.getPosition("vod:1001"))
            assertFalse(rowIds(activity).contains("resume"))
        } finally {
            // The imported position is removed even on failure, since ChannelStore state outlives
            // the test.
            ChannelStore.removePosition("vod:1001")
        }
    }

    @Test
    fun appCardMenuPinsHidesAndOpensTheAppInfo() {
        // Une application TV installée, lancée depuis le lanceur Leanback.
        val component = ComponentName("bzh.meteo", "bzh.meteo.MainActivity")
        // Registers an activity with a MAIN/LEANBACK_LAUNCHER filter in Robolectric's package
        // manager before the home is built, so that the apps row can list it.
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.addActivityIfNotPresent(component)
        packages.addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER) })
        signIn()
        val activity = home()
        val row = rowIds(activity).indexOf("apps")
        assertTrue(rowIds(activity).toString(), row >= 0)
        val home = activity.getSharedPreferences("fluxtv_home", 0)

        cardView(activity, row, 0).performLongClick()
        choose(activity.getString(R.string.app_pin))
        // Pinning stores the package name in the pinned string set of fluxtv_home.
        assertEquals(setOf("bzh.meteo"), home.getStringSet("pinned", null))

        cardView(activity, row, 0).performLongClick()
        choose(activity.getString(R.string.app_hide))
        assertEquals(setOf("bzh.meteo"), home.getStringSet("hidden", null))
        // LauncherHelper lit un nom de préférences vide : l'application reste dans la rangée.
        assertTrue(rowIds(activity).contains("apps"))

        cardView(activity, row, 0).performLongClick()
        choose(activity.getString(R.string.app_info))
        val started = shadowOf(activity).nextStartedActivity
        // App info opens the system details screen with a package: URI for that package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.action)
        assertEquals("package:bzh.meteo", started.dataString)
    }
}
