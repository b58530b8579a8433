/*
 * Tests the user's own data in the channel store without any server: resume positions, favourites
 * and the JSON backup. Films are built on the fly with vod ids and example addresses. setUp only
 * loads the application, then requires the store to be ready. Positions are saved as a played time
 * and a total duration in milliseconds. The tests check when a position is kept, when it is
 * dropped as watched, when it is trimmed, and that an exported backup restores both favourites and
 * positions.
 */
package app.ui2

import bzh.fluxtv.player.Channel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Données de l'utilisateur : favoris, positions de reprise (15 s, 95 %, 500 au plus) et sauvegarde JSON. */
@RunWith(RobolectricTestRunner::class)
class UserDataTest {
    /**
     * Film n gets the id vod:n, so its position can later be looked up by that same string.
     */
    private fun film(n: Int) = Channel("vod:$n", "Film $n", "http://films.example/$n.mp4", null, "Films", null)

    @Before
    fun setUp() {
        // Once the application exists, the store must report ready; the tests below use it with no
        // further setup.
        RuntimeEnvironment.getApplication()
        assertTrue(ChannelStore.ready)
    }

    @Test
    fun resumePositionsFollowTheThresholds() {
        val ch = film(1)
        // 14 s of 100 s is under the 15 s threshold, so nothing is stored, while 15 s is the first
        // value kept.
        ChannelStore.savePosition(ch, 14_000L, 100_000L)
        assertNull(ChannelStore.getPosition(ch.id))
        ChannelStore.savePosition(ch, 15_000L, 100_000L)
        assertEquals(15_000L, ChannelStore.getPosition(ch.id)!!.position)
        // À 95 % le film est vu : la position disparaît.
        ChannelStore.savePosition(ch, 95_000L, 100_000L)
        assertNull(ChannelStore.getPosition(ch.id))
        assertTrue(ChannelStore.isWatched(ch.id))
    }

    @Test
    fun positionsAreTrimmedPast500() {
        // 501 films, ids 1000 to 1500, are saved at 60 s of 600 s, which is 10 %, so each is
        // eligible to be kept. The last one must survive, and between 450 and 500 remain after
        // trimming.
        for (n in 1000 until 1501) ChannelStore.savePosition(film(n), 60_000L, 600_000L)
        assertNotNull(ChannelStore.getPosition("vod:1500"))
        val kept = (1000 until 1501).count { ChannelStore.getPosition("vod:$it") != null }
        assertTrue(kept in 450..500)
    }

    @Test
    fun favoritesToggle() {
        val ch = film(2)
        // toggleFavorite returns the new state: true when the film is added, false when it is
        // removed.
        assertTrue(ChannelStore.toggleFavorite(ch))
        assertTrue(ChannelStore.isFavorite(ch.id))
        assertEquals(ch.id, ChannelStore.favoriteChannels().first().id)
        assertFalse(ChannelStore.toggleFavorite(ch))
        assertFalse(ChannelStore.isFavorite(ch.id))
    }

    @Test
    fun backupJsonIsReadBackByTheRestore() {
        val ch = film(3)
        ChannelStore.toggleFavorite(ch)
        ChannelStore.savePosition(ch, 42_000L, 100_000L)
        val backup = ChannelStore.exportJson().toString()
        assertEquals("FluxTV", JSONObject(backup).getString("app"))

        ChannelStore.toggleFavorite(ch)
        ChannelStore.removePosition(ch.id)
        assertFalse(ChannelStore.isFavorite(ch.id))

        // At least two entries come back: the favourite and the position.
        assertTrue(ChannelStore.importBackup(JSONObject(backup)) >= 2)
        assertTrue(ChannelStore.isFavorite(ch.id))
        assertEquals(42_000L, ChannelStore.getPosition(ch.id)!!.position)
        assertEquals("Film 3", ChannelStore.favoriteChannels().first { it.id == ch.id }.name)
    }
}
