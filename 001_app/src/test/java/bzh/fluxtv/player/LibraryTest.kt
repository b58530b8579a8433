/*
 * Robolectric tests drive the library in MainActivity: tabs and groups, search, a channel's option
 * sheet and the settings sheet. setUp starts the local ProviderServer, clears the caches and
 * favourites, resets the sort and signs in, because ChannelStore and the repositories keep state
 * across tests. start opens MainActivity on a tab through the tab extra. tapInSheet finds a text
 * in the latest dialog, clicks its nearest clickable ancestor, then runs the main looper until
 * idle so the next assertion sees the action's effects.
 */
package bzh.fluxtv.player

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.ui2.Account
import app.ui2.AppSettings
import app.ui2.ChannelItem
import app.ui2.ChannelRepository
import app.ui2.ChannelStore
import app.ui2.IptvRepository
import app.ui2.MainActionHandler
import app.ui2.MainTab
import app.ui2.MenuActionHandler
import app.ui2.SeriesItemWrapper
import bzh.fluxtv.stubs.ProviderServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Paths

/** Bibliothèque : onglets et groupes, recherche, menu d'une chaîne, menu des réglages. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private lateinit var server: ProviderServer
    private lateinit var context: Context

    @Before
    fun setUp() {
        server = ProviderServer.start(0, Paths.get("../stubs/data"))
        context = RuntimeEnvironment.getApplication()
        IptvRepository.prefsCache = null
        ChannelRepository.clearCaches(context)
        // ChannelStore garde ses données en mémoire d'un test à l'autre.
        ChannelStore.favoriteChannels().forEach { ChannelStore.toggleFavorite(it) }
        // Reset so that a sort chosen in another test does not reorder the expected names.
        ChannelStore.setSort(0)
        runBlocking {
            IptvRepository.loginAndSync(context, Account("http://127.0.0.1:${server.port()}", "demo", "demo123"), true) {}
        }
    }

    @After
    fun tearDown() = server.stop()

    private fun start(tab: MainTab): MainActivity {
        val intent = Intent(context, MainActivity::class.java).putExtra("tab", tab.name)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun names(main: MainActivity) = main.channelAdapter.channels.map { it.name }

    /** Touche la ligne de la feuille ouverte qui affiche [text]. */
    private fun tapInSheet(text: String) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        var v = find(dialog.window!!.decorView, text) ?: throw AssertionError("pas de ligne « $text »")
        // The matching view may not take clicks itself, so the loop climbs the parents until it
        // reaches one that does.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tabsAndGroupsListChannelsAndPosters() {
        val main = start(MainTab.TV)
        // The groups start with the all, favourites and history entries; the TV tab lists four
        // channels.
        assertEquals(listOf("__all__", "__fav__", "__history__"), (main.groupAdapter.items as List<*>).take(3))
        assertEquals(4, main.channelAdapter.itemCount)
        assertTrue(main.channelList.adapter === main.channelAdapter)

        // Un groupe vide montre son état vide.
        MainActionHandler(main, 1).invoke("__fav__")
        assertEquals(0, main.channelAdapter.itemCount)
        assertEquals(View.VISIBLE, main.emptyState.visibility)
        assertEquals(main.getString(R.string.empty_fav_title), main.emptyTitle.text.toString())

        // Films : grille d'affiches, une catégorie du fournisseur.
        main.selectTab(MainTab.FILMS)
        // The Films tab swaps the list's adapter to posterAdapter.
        assertTrue(main.channelList.adapter === main.posterAdapter)
        MainActionHandler(main, 1).invoke("vod:11")
        // The vod:11 category holds two films once it has loaded.
        idleUntil { main.posterAdapter.itemCount == 2 }
        val films = main.posterAdapter.items.map { (it as ChannelItem).channel.name }
        assertTrue(films.toString(), films.contains("Le Gardien du Phare"))

        // Séries : le premier groupe est chargé avec l'onglet.
        main.selectTab(MainTab.SERIES)
        idleUntil { main.posterAdapter.items.firstOrNull() is SeriesItemWrapper }
        assertEquals("Les Gardiens du Littoral", (main.posterAdapter.items[0] as SeriesItemWrapper).series.name)
    }

    @Test
    fun searchListsChannelsThenTheCatalogue() {
        val main = start(MainTab.ACCUEIL)
        main.findViewById<EditText>(R.id.searchInput)!!.setText("breizh")
        // The search first narrows the live channels to a single match.
        idleUntil(3_000) { names(main) == listOf("Breizh TV") }
        assertEquals(listOf("Breizh TV"), names(main))

        main.findViewById<EditText>(R.id.searchInput)!!.setText("gardien")
        // A term that no channel contains must bring up catalogue titles in the same list.
        idleUntil { names(main).contains("Le Gardien du Phare") }
        assertTrue(names(main).toString(), names(main).contains("Le Gardien du Phare"))
    }

    @Test
    fun channelMenuTogglesTheFavourite() {
        val main = start(MainTab.TV)
        val channel = main.channelAdapter.channels.first { it.name == "Flux Info" }
        assertFalse(ChannelStore.isFavorite(channel.id))
        main.showChannelMenu(channel)
        // Once the channel is a favourite, the menu offers fav_remove in place of fav_add.
        tapInSheet(main.getString(R.string.fav_add))
        assertTrue(ChannelStore.isFavorite(channel.id))

        main.showChannelMenu(channel)
        tapInSheet(main.getString(R.string.fav_remove))
        assertFalse(ChannelStore.isFavorite(channel.id))
    }

    @Test
    fun channelMenuForgetsTheResumeAndMarksUnwatched() {
        val main = start(MainTab.FILMS)
        val film = runBlocking { ChannelRepository.loadVodItems(context, "vod:11") }.first()
        // 600 000 of 5 400 000 ms leaves a resume position, which forget_resume then clears.
        ChannelStore.savePosition(film, 600_000L, 5_400_000L)
        main.showChannelMenu(film)
        tapInSheet(main.getString(R.string.forget_resume))
        assertEquals(null, ChannelStore.getPosition(film.id))

        // 5 300 000 of 5 400 000 ms, about 98%, counts as watched until mark_unwatched is chosen.
        ChannelStore.savePosition(film, 5_300_000L, 5_400_000L)
        assertTrue(ChannelStore.isWatched(film.id))
        main.showChannelMenu(film)
        tapInSheet(main.getString(R.string.mark_unwatched))
        assertFalse(ChannelStore.isWatched(film.id))
    }

    @Test
    fun settingsEntriesOpenTheirScreens() {
        val main = start(MainTab.TV)
        for ((label, screen) in listOf(R.string.account_playlist to SetupActivity::class.java,
                R.string.sc_home to HomeSetupActivity::class.java,
                R.string.support_menu to SupportActivity::class.java)) {
            // The sheet is opened again for each entry, and each entry must start its own screen.
            main.findViewById<View>(R.id.btnSettings)!!.performClick()
            tapInSheet(main.getString(label))
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun sortFromTheSettingsOrdersNamesZToA() {
        val main = start(MainTab.TV)
        MenuActionHandler(main, 0).invoke()
        // The label for sort 2 must give the Z-to-A order shown below.
        tapInSheet(AppSettings.getSortLabel(main, 2))
        assertEquals(listOf("Sport Ouest", "Flux Info", "Breizh TV", "Armor Jeunesse"), names(main))
        // Reset here as well as in setUp, so the sort does not leak into later tests.
        ChannelStore.setSort(0)
    }

    @Test
    fun backupThenRestoreBringsTheFavouritesBack() {
        val main = start(MainTab.TV)
        val channel = main.channelAdapter.channels.first()
        ChannelStore.toggleFavorite(channel)
        MenuActionHandler(main, 5).invoke()
        // The backup is written under the external files dir, or under filesDir when that dir is
        // null.
        val file = File(main.getExternalFilesDir(null) ?: main.filesDir, "fluxtv-sauvegarde.json")
        assertTrue(file.exists())
        tapInSheet(main.getString(R.string.backup_warning))

        ChannelStore.toggleFavorite(channel)
        assertFalse(ChannelStore.isFavorite(channel.id))
        // After the favourite is removed, restoring the file must bring it back.
        MenuActionHandler(main, 6).invoke()
        tapInSheet(main.getString(R.string.restore))
        assertTrue(ChannelStore.isFavorite(channel.id))
    }
}
