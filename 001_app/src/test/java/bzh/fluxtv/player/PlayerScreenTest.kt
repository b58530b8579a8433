/*
 * Exercises PlayerActivity against a local ProviderServer. The tests cover the URL a queue entry
 * loads, history order, retries after errors, and zapping by key, swipe and channel panel. They
 * also cover saved and clamped positions, the next-episode card, menu options, the touch lock and
 * audio track choice. setUp logs in and syncs the catalogue, so ChannelRepository.channels holds
 * the server's channels before any test runs. startPlayer sets the shared playlist and index
 * before creating the activity, because the activity reads them when it is created. Timed
 * behaviour is driven by advancing the main looper's clock, while real loads are awaited with
 * idleUntil.
 */
package bzh.fluxtv.player

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.media.AdtsExtractor
import app.playback.MultiTask
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.extractor.DefaultExtractorInput
import app.ui2.Account
import app.ui2.AudioTrackAction
import app.ui2.ChannelRepository
import app.ui2.ChannelStore
import app.ui2.IptvRepository
import app.ui2.PlayerCallback
import app.ui2.PlayerGestureListener
import app.ui2.PlayerListener
import app.ui2.PlayerMenuAction
import app.ui2.UrlUtils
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
import java.time.Duration
import java.util.Collections

/** Lecteur : lecture de la file, zapping et numéros, reprise, erreurs, épisode suivant, options. */
@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    private lateinit var server: ProviderServer
    private lateinit var context: Context
    private lateinit var host: String

    @Before
    fun setUp() {
        server = ProviderServer.start(0, Paths.get("../stubs/data"))
        // Base URL from which expected stream URLs such as "$host/live/demo/demo123/101.ts" are
        // built.
        host = "http://127.0.0.1:${server.port()}"
        context = RuntimeEnvironment.getApplication()
        IptvRepository.prefsCache = null
        ChannelRepository.clearCaches(context)
        // runBlocking waits until login and sync have finished. The true flag and the empty
        // progress lambda are passed as they stand.
        runBlocking { IptvRepository.loginAndSync(context, Account(host, "demo", "demo123"), true) {} }
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun adtsSniffingFollowsEachFrameLength() {
        // Cinq trames AAC ADTS de 100 octets (en-tête de 7 octets, longueur 100 sur 13 bits).
        val frame = ByteArray(100)
        intArrayOf(0xFF, 0xF1, 0x50, 0x80, 0x0C, 0x9F, 0xFC).forEachIndexed { i, b -> frame[i] = b.toByte() }
        // The fold appends one copy of the frame per step, giving 500 bytes of five identical
        // frames back to back.
        val stream = (1..5).fold(ByteArray(0)) { all, _ -> all + frame }.inputStream()
        // The lambda reads from the byte stream and maps its -1 at end of data to
        // C.RESULT_END_OF_INPUT. The input starts at position 0, with its length left as
        // C.LENGTH_UNSET.
        val input = DefaultExtractorInput({ buffer, offset, length ->
            stream.read(buffer, offset, length).let { if (it < 0) C.RESULT_END_OF_INPUT else it }
        }, 0, C.LENGTH_UNSET.toLong())
        assertTrue(AdtsExtractor(0).sniff(input))
    }

    /** Starts the player on entry index of queue, recording the URLs it loads from the stand-in. */
    private fun startPlayer(queue: List<Channel>, index: Int, loaded: MutableList<String>): PlayerActivity {
        ChannelRepository.playlist = queue
        ChannelRepository.playIndex = index
        val controller = Robolectric.buildActivity(PlayerActivity::class.java).create()
        val activity = controller.get()
        // The listener is attached after create but before start, so loads begun once playback
        // starts are caught. Both completed and cancelled loads are recorded, but only when some
        // bytes arrived.
        activity.player.addAnalyticsListener(object : AnalyticsListener {
            override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, info: LoadEventInfo, data: MediaLoadData) {
                if (info.bytesLoaded > 0) loaded += info.uri.toString()
            }
            override fun onLoadCanceled(eventTime: AnalyticsListener.EventTime, info: LoadEventInfo, data: MediaLoadData) {
                if (info.bytesLoaded > 0) loaded += info.uri.toString()
            }
        })
        controller.start().resume().visible()
        return activity
    }

    @Test
    fun liveChannelPlaysTheStreamOfTheStandIn() {
        val loaded = Collections.synchronizedList(ArrayList<String>())
        val activity = startPlayer(ChannelRepository.channels, 0, loaded)
        val channel = ChannelRepository.channels[0]
        // Right after start, the current media item's URI must be exactly the channel's stored
        // url.
        assertEquals(channel.url, activity.player.currentMediaItem!!.localConfiguration!!.uri.toString())
        idleUntil { loaded.isNotEmpty() }
        // Only the first recorded load is compared, since a live stream can be loaded more than
        // once.
        assertEquals(listOf("$host/live/demo/demo123/101.ts"), loaded.take(1))
        assertEquals(channel.name, activity.bannerName.text.toString())
        // La touche LECTURE de l'accueil rejoue la dernière chaîne.
        assertEquals(channel.id, ChannelStore.prefs.getString("last", null))
    }

    @Test
    fun playedItemsGoFirstInTheHistory() {
        val channel = ChannelRepository.channels[0]
        val film = Channel("vod:1002", "Vent d'Ouest", "$host/movie/demo/demo123/1002.mp4", null, "Aventure", null)
        val activity = startPlayer(listOf(channel, film), 0, ArrayList())
        // Playing the film and then the channel again puts the channel first and the film second.
        // The next line checks the channel is listed only once, even though it was played twice.
        activity.playChannel(1, false)
        activity.playChannel(0, false)
        assertEquals(listOf(channel.id, film.id), ChannelStore.historyChannels().map { it.id }.take(2))
        assertEquals(1, ChannelStore.historyChannels().count { it.id == channel.id })
    }

    @Test
    fun failedStreamIsReplayedNotLeftWithTheChannelPanel() {
        val activity = startPlayer(ChannelRepository.channels, 1, ArrayList())
        val listener = PlayerListener(activity)
        // The error is fed straight to a new PlayerListener rather than coming from a real failed
        // load. The player is released (set to null) and retryCount rises to 1.
        listener.onPlayerError(PlaybackException("x", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED))
        assertEquals(null, activity.player)
        assertEquals(1, activity.retryCount)
        // La reprise arrive après 900 ms sur la même chaîne.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertNotNull(activity.player)
        assertEquals(1, activity.channelIndex)
        assertEquals(View.GONE, activity.errorBox.visibility)
    }

    @Test
    fun streamThatFailsIsRetriedFiveTimesThenTheErrorBoxShows() {
        val loaded = Collections.synchronizedList(ArrayList<String>())
        // A channel whose stream number the server is not expected to serve, so every attempt
        // fails.
        val broken = Channel("live:999", "Chaîne absente", "$host/live/demo/demo123/999.ts", null, "Test", null)
        val activity = startPlayer(listOf(broken), 0, loaded)
        // The 60 s timeout allows for five attempts, each with its own load and delay, before the
        // activity reports suspended.
        idleUntil(60_000) { activity.suspended }
        assertTrue(activity.suspended)
        assertEquals(5, activity.retryCount)
        assertEquals(View.VISIBLE, activity.errorBox.visibility)
        // Dès le deuxième essai, la chaîne en direct est tentée en m3u8, que cette version ne lit pas.
        assertEquals(activity.getString(R.string.playback_error) + " (ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED)",
            activity.errorText.text.toString())
        // L'extension à l'essai n'est pas retenue quand les essais s'épuisent.
        assertEquals(null, UrlUtils.workingLiveExt)
    }

    @Test
    fun zapAndTypedNumberChooseTheChannel() {
        val activity = startPlayer(ChannelRepository.channels, 0, ArrayList())
        // zapChannel(-1) from index 0 asks for the previous channel.
        activity.zapChannel(-1)
        // Le changement attend que les touches se calment, puis boucle sur la liste.
        assertEquals(0, activity.channelIndex)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        // After the debounce, index 0 minus one wraps to 3, the last of the four channels, and
        // that channel's URL is loaded.
        assertEquals(3, activity.channelIndex)
        assertEquals(ChannelRepository.channels[3].url, activity.player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // The typed digit appears in numEntry at once. After 1600 ms of emulated time, the channel
        // whose num is 2 is chosen and the field is hidden.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2))
        assertEquals("2", activity.numEntry.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals(2, ChannelRepository.channels[activity.channelIndex].num)
        assertEquals(View.GONE, activity.numEntry.visibility)
    }

    @Test
    fun filmStartsAtItsSavedPosition() {
        val film = Channel("vod:1002", "Vent d'Ouest", "$host/movie/demo/demo123/1002.mp4", null, "Aventure", null)
        // A position of 120,000 ms out of 600,000 ms is saved before the player exists.
        ChannelStore.savePosition(film, 120_000L, 600_000L)
        ChannelRepository.playlist = listOf(film)
        ChannelRepository.playIndex = 0
        // Only create() is called. The saved position must already be applied to the player, with
        // no start or resume.
        val activity = Robolectric.buildActivity(PlayerActivity::class.java).create().get()
        assertEquals(120_000L, activity.resumePosition)
        assertEquals(120_000L, activity.player.currentPosition)
    }

    @Test
    fun seekForwardStopsOneSecondBeforeTheEnd() {
        val film = Channel("vod:1003", "Film", "$host/movie/demo/demo123/1003.mp4", null, "Comédie", null)
        val activity = startPlayer(listOf(film), 0, ArrayList())
        // Pausing keeps the short film from reaching its end and closing the player while the test
        // seeks.
        activity.player.playWhenReady = false
        idleUntil { activity.player.isCurrentMediaItemSeekable && activity.player.duration > 0 }
        val duration = activity.player.duration
        // A forward seek is expected to be clamped one second short of the end: for a 5,000 ms
        // film the target would be 4,000 ms. The bubble shows while the target waits in
        // seekPosition. After 800 ms the target is applied and seekPosition goes back to -1.
        activity.seekBy(1, 0, true)
        assertEquals(View.VISIBLE, activity.seekBubble.visibility)
        assertEquals(duration - 1000L, activity.seekPosition)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals(-1L, activity.seekPosition)
        assertEquals(duration - 1000L, activity.player.currentPosition)
    }

    @Test
    fun endOfAnEpisodeOffersTheNextOneThenPlaysIt() {
        // Both episodes carry the same last argument, "501", shared by the two entries of the
        // queue.
        val first = Channel("ep:50101", "La Relève", "$host/series/demo/demo123/50101.mp4", null, "Les Gardiens du Littoral", null,
            null, null, 0, 0, "501")
        val second = Channel("ep:50102", "Épisode 2", "$host/series/demo/demo123/50102.mp4", null, "Les Gardiens du Littoral", null,
            null, null, 0, 0, "501")
        val activity = startPlayer(listOf(first, second), 0, ArrayList())
        // La carte compte huit secondes, puis l'épisode suivant démarre.
        idleUntil(30_000) { activity.channelIndex == 1 }
        assertEquals("Épisode 2", activity.nextTitle.text.toString())
        // After the switch, the card's texts still show the next title and a count of 1.
        assertEquals(activity.getString(R.string.up_next_in, 1), activity.nextCountdown.text.toString())
        assertEquals(1, activity.channelIndex)
        assertEquals(second.url, activity.player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun sleepTimerAndResizeOptions() {
        val activity = startPlayer(ChannelRepository.channels, 0, ArrayList())
        // The resize option with value 4 must reach the player view and be saved under "resize".
        PlayerMenuAction(4, activity).invoke()
        assertEquals(4, activity.playerView.resizeMode)
        assertEquals(4, ChannelStore.prefs.getInt("resize", 0))
        // The constructor with the activity first starts the sleep timer, which sets
        // sleepDeadline. After 61 s of emulated time the activity is finishing.
        PlayerMenuAction(activity, 1).invoke()
        assertTrue(activity.sleepDeadline > 0L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61_000))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun channelPanelRowPlaysTheChosenChannel() {
        val activity = startPlayer(ChannelRepository.channels, 0, ArrayList())
        // idle() lets the list lay out its rows, so a view holder exists at adapter position 2.
        activity.showChannelPanel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.chPanel.visibility)
        val row = activity.chPanelList.findViewHolderForAdapterPosition(2)!!.itemView
        row.performClick()
        assertEquals(View.GONE, activity.chPanel.visibility)
        assertEquals(2, activity.channelIndex)
        assertEquals(ChannelRepository.channels[2].url, activity.player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun lockKeepsTouchActionsUntilALongPress() {
        val activity = startPlayer(ChannelRepository.channels, 0, ArrayList())
        // This callback turns the lock on. While locked, a tap on the touch menu only shows the
        // locked notice.
        PlayerCallback(activity, 3).invoke()
        assertTrue(activity.locked)
        activity.findViewById<View>(R.id.touchMenu)!!.performClick()
        assertEquals(activity.getString(R.string.locked_touch), activity.findViewById<TextView>(R.id.noticeText)!!.text.toString())
        // A long press at (10, 10) through a new PlayerGestureListener unlocks the player; 60f is
        // passed as it stands.
        val down = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        PlayerGestureListener(activity, activity.playerView, 60f).onLongPress(down)
        assertEquals(false, activity.locked)
        assertEquals(activity.getString(R.string.unlocked), activity.findViewById<TextView>(R.id.noticeText)!!.text.toString())
    }

    @Test
    fun autoFrameRateOptionTogglesTheSetting() {
        val activity = startPlayer(ChannelRepository.channels, 0, ArrayList())
        val before = ChannelStore.isAndroidTv()
        // The test compares before and after, so it passes whichever value the setting starts
        // with. The notice must match the new state.
        MultiTask(19, activity, activity.player).invoke()
        assertEquals(!before, ChannelStore.isAndroidTv())
        val expected = activity.getString(if (before) R.string.afr_off else R.string.afr_on)
        assertEquals(expected, activity.findViewById<TextView>(R.id.noticeText)!!.text.toString())
    }

    /** Swipes over the player view from fromY to toY, as a finger would. */
    private fun swipe(view: View, fromY: Float, toY: Float) {
        val x = view.width / 2f
        // Three events: down at fromY, move to the midpoint, up at toY. Their event times are 0,
        // 20 and 40 ms apart.
        val steps = listOf(MotionEvent.ACTION_DOWN to fromY, MotionEvent.ACTION_MOVE to (fromY + toY) / 2, MotionEvent.ACTION_UP to toY)
        steps.forEachIndexed { i, (action, y) ->
            val event = MotionEvent.obtain(0L, i * 20L, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    @Test
    fun flingUpAndDownZapsToTheNextAndPreviousChannel() {
        val activity = startPlayer(ChannelRepository.channels, 1, ArrayList())
        swipe(activity.playerView, 600f, 200f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals(2, activity.channelIndex)
        swipe(activity.playerView, 200f, 600f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals(1, activity.channelIndex)
        assertEquals(ChannelRepository.channels[1].url, activity.player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun choosingAnAudioTrackAppliesItToThePlayer() {
        // Un identifiant sans position enregistrée : la lecture part du début.
        val film = Channel("vod:1002-audio", "Vent d'Ouest", "$host/movie/demo/demo123/1002.mp4", null, "Aventure", null)
        val activity = startPlayer(listOf(film), 0, ArrayList())
        // Sans pause, la fin du court échantillon fermerait le lecteur.
        activity.player.playWhenReady = false
        // The audio group only exists once the file's tracks have been read, so the test waits for
        // it.
        idleUntil { activity.player.currentTracks.groups.any { it.type == C.TRACK_TYPE_AUDIO } }
        val player = activity.player
        val group = player.currentTracks.groups.first { it.type == C.TRACK_TYPE_AUDIO }
        val format = group.getTrackFormat(0)
        // Choosing track 0 must set a selection override for that group, save the track's language
        // under "audio_lang", and show the language in the notice.
        AudioTrackAction(player, group, 0, format, activity).invoke()
        assertEquals(TrackSelectionOverride(group.mediaTrackGroup, 0), player.trackSelectionParameters.overrides[group.mediaTrackGroup])
        assertEquals(format.language, ChannelStore.prefs.getString("audio_lang", null))
        assertEquals(activity.getString(R.string.audio_notice, activity.languageName(format.language)),
            activity.findViewById<TextView>(R.id.noticeText)!!.text.toString())
    }
}
