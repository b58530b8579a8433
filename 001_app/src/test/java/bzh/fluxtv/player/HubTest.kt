/*
 * Robolectric tests drive HubActivity after a real sync against the local ProviderServer. setUp
 * clears the repository caches and all favourites before signing in, so that every test sees the
 * same catalogue. layOut gives the view tree an exact 1920×1080 layout, because RecyclerViews only
 * create holders for positions that are laid out. Provider rows arrive in the background, so the
 * tests wait for a row id before they touch that row.
 */
package bzh.fluxtv.player

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui2.Account
import app.ui2.ActionItem
import app.ui2.ChannelItem
import app.ui2.ChannelRepository
import app.ui2.ChannelStore
import app.ui2.IptvRepository
import app.ui2.SeriesItemWrapper
import bzh.fluxtv.stubs.ProviderServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/** Accueil : rangées (navigation, favoris, catalogue du fournisseur), hero et ouverture des cartes. */
@RunWith(RobolectricTestRunner::class)
class HubTest {
    private lateinit var server: ProviderServer
    private lateinit var context: Context

    @Before
    fun setUp() {
        server = ProviderServer.start(0, Paths.get("../stubs/data"))
        context = RuntimeEnvironment.getApplication()
        IptvRepository.prefsCache = null
        // Clears cached data so the sync below loads the catalogue again for this test.
        ChannelRepository.clearCaches(context)
        // ChannelStore garde ses données en mémoire d'un test à l'autre.
        ChannelStore.favoriteChannels().forEach { ChannelStore.toggleFavorite(it) }
        runBlocking {
            IptvRepository.loginAndSync(context, Account("http://127.0.0.1:${server.port()}", "demo", "demo123"), true) {}
        }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Uses EXACTLY specs and a layout at 0,0 so the tree gets a size without a real window.
     */
    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1920, 1080)
    }

    /** La carte [position] de la rangée [row], après mise en page. */
    private fun card(hub: HubActivity, row: Int, position: Int): View {
        hub.rowsView.scrollToPosition(row)
        layOut(hub.window.decorView)
        // The first layout binds the row's holder; the second lays out its rowList so the card at
        // position can be found.
        val list = hub.rowsView.findViewHolderForAdapterPosition(row)!!.itemView
            .findViewById<RecyclerView>(R.id.rowList)!!
        layOut(hub.window.decorView)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun startHub(): HubActivity {
        val hub = Robolectric.buildActivity(HubActivity::class.java).setup().get()
        layOut(hub.window.decorView)
        return hub
    }

    /** Clicks the first card of row [id] once the row has arrived; gives its item and the screen it starts. */
    private fun openFirstCard(hub: HubActivity, id: String): Pair<Any?, Intent> {
        idleUntil { hub.rowsAdapter.rows.any { it.id == id } }
        val row = hub.rowsAdapter.rows.indexOfFirst { it.id == id }
        card(hub, row, 0).performClick()
        return hub.rowsAdapter.rows[row].items[0] to shadowOf(hub).nextStartedActivity
    }

    @Test
    fun hubShowsItsRowsAndATileOpensTheLibraryTab() {
        val hub = startHub()
        // Les catégories films et séries du fournisseur arrivent en arrière-plan.
        idleUntil { hub.rowsAdapter.rows.any { it.id.startsWith("ser:") } }
        val ids = hub.rowsAdapter.rows.map { it.id }
        assertEquals("nav", ids[0])
        // Provider categories show up as rows whose ids are prefixed by kind, such as vod:11 and
        // ser:21; nav always comes first.
        assertTrue(ids.toString(), ids.contains("vod:11") && ids.contains("ser:21"))
        val nav = hub.rowsAdapter.rows[0].items.map { (it as ActionItem).id }
        assertEquals(listOf("tv", "guide", "films", "series", "lib", "set"), nav)

        // Card 2 of nav is films, which opens MainActivity with the tab extra FILMS.
        card(hub, 0, 2).performClick()
        val next = shadowOf(hub).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("FILMS", next.getStringExtra("tab"))
    }

    @Test
    fun aFavouriteGetsItsRowAndItsFocusedCardFillsTheHero() {
        val channel = ChannelRepository.channels.first()
        // The favourite is set before the hub starts, so that the fav row is present from the
        // first build.
        ChannelStore.toggleFavorite(channel)
        val hub = startHub()
        val favRow = hub.rowsAdapter.rows.indexOfFirst { it.id == "fav" }
        assertTrue(favRow > 0)
        assertEquals(channel.id, (hub.rowsAdapter.rows[favRow].items[0] as ChannelItem).channel.id)

        val card = card(hub, favRow, 0)
        // The focus listener is called directly rather than by requesting focus; the hero title
        // fills in later, hence the wait.
        card.onFocusChangeListener.onFocusChange(card, true)
        idleUntil(2_000) { hub.findViewById<TextView>(R.id.heroTitle)!!.text.toString() == channel.name }
        assertEquals(channel.name, hub.findViewById<TextView>(R.id.heroTitle)!!.text.toString())
    }

    @Test
    fun aFilmCardOpensTheFilmPage() {
        val (item, next) = openFirstCard(startHub(), "vod:11")
        val film = (item as ChannelItem).channel
        assertEquals(MovieDetailActivity::class.java.name, next.component!!.className)
        // The film page receives the film's url as an extra.
        assertEquals(film.url, next.getStringExtra("url"))
    }

    @Test
    fun aSeriesCardOpensTheSeriesScreen() {
        val (item, next) = openFirstCard(startHub(), "ser:21")
        val series = (item as SeriesItemWrapper).series
        assertNotNull(next)
        assertEquals(SeriesDetailActivity::class.java.name, next.component!!.className)
        // The series screen receives the seriesId as its series_id extra.
        assertEquals(series.seriesId, next.getStringExtra("series_id"))
    }
}
