/*
 * Shows a TV guide: a focusable column of channels on the left and, on the right, the programmes
 * of the channel that has focus. onCreate binds the views, builds both adapters and then picks the
 * first channel list, so the views and adapters must exist before loadChannels runs. Focus moves
 * feed selectChannel through the handler, and each selection clears the programme list and
 * launches loadGuideDay with a fresh request number. Playback passes its list through
 * ChannelRepository.playlist, playIndex and playlistTitle before starting PlayerActivity;
 * loadChannels reads the same fields when the guide opens. While the screen is resumed, a clock
 * updates itself once a minute.
 */
package bzh.fluxtv.player

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sheet.OptionsSheet
import kotlinx.coroutines.launch
import app.ui2.Animations
import app.ui2.AppSettings
import app.ui2.BaseActivity
import app.ui2.ChannelAdapter
import app.ui2.ChannelRepository
import app.ui2.GuideAdapter
import app.ui2.ChannelStore
import app.ui2.IptvRepository
import app.ui2.StatusKind
import app.ui2.StreamKeys
import app.ui2.UrlUtils
import app.ui2.ViewEffects
import app.ui2.loadGuideDay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Guide TV : colonne des chaînes du groupe à gauche, grille des émissions à droite.
 */
class GuideActivity : BaseActivity() {

    companion object {
        /** Lu par les appelants pour initialiser la classe ; sans autre usage. */
        const val NONE = 0
    }

    lateinit var channelList: RecyclerView
    lateinit var programmeList: RecyclerView
    lateinit var programmeEmpty: TextView
    lateinit var programmeLoading: ProgressBar
    lateinit var channelName: TextView
    lateinit var channelInfo: TextView
    lateinit var groupButton: TextView
    lateinit var clock: TextView
    lateinit var date: TextView

    lateinit var channelAdapter: ChannelAdapter
    val programmeAdapter = GuideAdapter(this)

    var channels: List<Channel> = emptyList()
    /**
     * Holds "__all__", "__fav__" or a group name, and the group picker uses it to mark the current
     * choice. A null key in showChannels leaves it unchanged.
     */
    var groupKey = "__all__"
    var currentChannel: Channel? = null

    /**
     * Compteur de requêtes : permet d'ignorer la réponse d'une requête obsolète.
     */
    var requestCount = 0

    /**
     * Main-thread handler shared by the clock and the focus selection, so onDestroy can clear both
     * at once.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Fixed 24-hour "HH:mm", whatever the device's 12/24-hour setting.
     */
    val timeFormat = SimpleDateFormat("HH:mm", Locale.FRANCE)
    val dateFormat = SimpleDateFormat(
        DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEdMMMM"),
        Locale.getDefault()
    )

    /** Position de la chaîne ayant le focus dans la colonne de gauche. */
    var selectedPosition = RecyclerView.NO_POSITION

    /** Affiche les émissions de la chaîne ayant le focus. */
    val selectFocusedChannel = Runnable {
        // getOrNull also covers NO_POSITION (-1) from a detached child, so nothing is selected
        // then.
        channels.getOrNull(selectedPosition)?.let { selectChannel(it) }
    }

    /** Horloge mise à jour à chaque minute via un [Runnable] réarmé à chaque minute. */
    val clockRunnable = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            clock.text = timeFormat.format(Date(now))
            date.text = dateFormat.format(Date(now))
            // The delay lands on the next minute boundary: at 42,500 ms into the minute it waits
            // 17,500 ms, so the display changes on the minute.
            handler.postDelayed(this, 60_000L - now % 60_000L)
        }
    }

    /** Libellé du jour : hier, aujourd'hui, demain ou la date en toutes lettres. */
    fun dayLabel(time: Long): String {
        val day = Calendar.getInstance()
        day.timeInMillis = time
        val today = Calendar.getInstance()
        // Les deux dates sont ramenées à midi pour ne comparer que les jours.
        day.set(Calendar.HOUR_OF_DAY, 12)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        today.set(Calendar.HOUR_OF_DAY, 12)
        today.set(Calendar.MINUTE, 0)
        today.set(Calendar.SECOND, 0)
        today.set(Calendar.MILLISECOND, 0)
        // Rounding absorbs days of 23 or 25 hours around clock changes. A 23-hour gap gives 0.958,
        // which rounds to 1, so the label still reads "tomorrow".
        val diff = Math.round((day.timeInMillis - today.timeInMillis) / 86_400_000.0).toInt()
        return when (diff) {
            -1 -> getString(R.string.day_yesterday)
            0 -> getString(R.string.day_today)
            1 -> getString(R.string.day_tomorrow)
            else -> dateFormat.format(Date(time)).replaceFirstChar { it.uppercase() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        // The order matters: setupAdapters and loadChannels use the lateinit views, so touching
        // them before bindViews throws.
        bindViews()
        setupAdapters()
        loadChannels()
    }

    private fun bindViews() {
        // The !! throws if the layout lacks this id, so every id here must exist in
        // activity_guide.
        channelList = findViewById(R.id.guideChannels)!!
        programmeList = findViewById(R.id.guideProgrammes)!!
        ViewEffects.bindOutlineOnLayout(channelList)
        ViewEffects.bindOutlineOnLayout(programmeList)
        programmeEmpty = findViewById(R.id.guideEmpty)!!
        programmeLoading = findViewById(R.id.guideLoading)!!
        channelName = findViewById(R.id.guideChannelName)!!
        channelInfo = findViewById(R.id.guideChannelInfo)!!
        groupButton = findViewById(R.id.guideGroup)!!
        clock = findViewById(R.id.guideClock)!!
        date = findViewById(R.id.guideDate)!!
    }

    private fun setupAdapters() {
        // A click on a channel starts playback. The second callback brings the list back to its
        // first channel.
        channelAdapter = ChannelAdapter(
            { channel, _ -> playChannel(channel) },
            { resetChannelList() },
            scope,
            false
        )
        channelList.layoutManager = LinearLayoutManager(this)
        channelList.adapter = channelAdapter
        // Pas d'animation des éléments.
        channelList.itemAnimator = null

        programmeList.layoutManager = LinearLayoutManager(this)
        programmeList.adapter = programmeAdapter
        programmeList.itemAnimator = null
        Animations.applyRiseLayout(programmeList)
        Animations.applyRiseLayout(channelList)

        ViewEffects.setFocusScale(groupButton, 1.04f, 6.0f)
        groupButton.setOnClickListener { showGroupPicker() }
        // Une chaîne qui prend le focus dans la colonne de gauche affiche ses émissions.
        window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocus ->
            if (newFocus != null && newFocus.parent === channelList) {
                selectedPosition = channelList.getChildAdapterPosition(newFocus)
                // Removing the pending runnable before posting a new one merges several focus
                // moves in the same loop pass into one selectChannel for the last position.
                handler.removeCallbacks(selectFocusedChannel)
                handler.post(selectFocusedChannel)
            }
        }
    }

    /** Arrête le défilement et revient à la première chaîne de la liste. */
    fun resetChannelList() {
        channelList.stopScroll()
        // The scroll is posted so it runs after any pending layout pass. An empty list scrolls but
        // selects nothing.
        channelList.post { channelList.scrollToPosition(0) }
        channels.firstOrNull()?.let { selectChannel(it) }
    }

    /**
     * Charge les chaînes : la liste transmise par l'accueil si elle contient la chaîne
     * demandée et n'a que des chaînes en direct, sinon les favoris ou toutes les chaînes.
     */
    private fun loadChannels() {
        val target = intent.getStringExtra("channel_id")
        val transmitted = ChannelRepository.playlist.takeIf { entries ->
            target != null &&
                entries.any { it.id == target } &&
                entries.all { UrlUtils.isLiveStream(it.url) }
        }
        if (transmitted != null) {
            val query = ChannelRepository.playlistTitle.ifBlank { getString(R.string.home_all_channels) }
            showChannels(query, null, transmitted)
        } else {
            val favorites = ChannelStore.favoriteChannels().filter { UrlUtils.isLiveStream(it.url) }
            // Favorites are used only when no channel was requested. If the requested channel is
            // not in a valid transmitted list, the guide falls back to all visible channels so
            // that channel can still be found.
            if (favorites.isNotEmpty() && target == null) {
                showChannels(getString(R.string.group_fav), "__fav__", favorites)
            } else {
                showChannels(getString(R.string.group_all), "__all__",
                    ChannelRepository.getVisibleChannels(this))
            }
        }
        // Pré-sélectionne la chaîne demandée.
        val pos = channels.indexOfFirst { it.id == target }.takeIf { it >= 0 } ?: 0
        if (channels.isNotEmpty()) {
            val lm = channelList.layoutManager as LinearLayoutManager
            // The 160 px offset keeps the chosen row away from the top edge.
            lm.scrollToPositionWithOffset(pos, 160)
            // The view holder exists only after layout, so focus is requested in a posted block.
            channelList.post {
                channelList.findViewHolderForAdapterPosition(pos)?.itemView?.requestFocus()
            }
            selectChannel(channels[pos])
        }
    }

    fun showChannels(query: String, key: String?, entries: List<Channel>) {
        channels = entries
        // With a null key, a transmitted playlist keeps the previous groupKey ("__all__" by
        // default) for the picker.
        if (key != null) groupKey = key
        groupButton.text = query
        channelAdapter.setChannels(entries)
    }

    fun selectChannel(channel: Channel) {
        // The same channel is reloaded only while its programme list is empty, for example when an
        // earlier load returned nothing.
        if (currentChannel?.id == channel.id && programmeAdapter.items.size > 0) return
        currentChannel = channel

        Animations.animateTextChange(channelName, channel.name, 1)
        channelInfo.text = if (channel.hasReplay)
            // archiveDays picks the plural form and is also the first format argument; the group
            // name is the second.
            resources.getQuantityString(R.plurals.guide_replay_days, channel.archiveDays, channel.archiveDays, channel.group)
        else
            channel.group
        channelInfo.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (channel.hasReplay) R.drawable.ic_history else 0, 0, 0, 0)
        channelInfo.compoundDrawableTintList = ColorStateList.valueOf(
            getColor(R.color.accent_bright))

        // The old programmes are cleared and the spinner is shown at once, so the previous
        // channel's grid never stays beside the new name.
        programmeAdapter.items = emptyList()
        programmeAdapter.notifyDataSetChanged()
        programmeEmpty.visibility = View.GONE
        programmeLoading.visibility = View.VISIBLE

        // Pre-incrementing gives each selection a new number, so the first selection sends 1.
        val request = ++requestCount
        scope.launch {
            // A newer selection has started, so this older result is dropped and cannot replace
            // the current channel's programmes (day headers, scrolled to the one on air).
            loadGuideDay(channel, request)
        }
    }

    fun playChannel(channel: Channel) {
        // Ne transmet au lecteur que les chaînes en direct du groupe affiché.
        val live = channels.filter { UrlUtils.isLiveStream(it.url) }
        ChannelRepository.playlist = live
        val idx = live.indexOfFirst { it.id == channel.id }
        // If the clicked channel is not a live stream, it is missing from the filtered list, and
        // playback starts at index 0.
        ChannelRepository.playIndex = if (idx >= 0) idx else 0
        // Saved so that loadChannels can show the same title when the guide is reopened with this
        // playlist.
        ChannelRepository.playlistTitle = groupButton.text.toString()
        startActivity(Intent(this, PlayerActivity::class.java))
    }

    fun playReplay(channel: Channel, programme: Programme) {
        val xt = AppSettings.getXtreamConfig(this)
        var replay: Channel? = null
        if (xt != null) {
            // Identifiant du flux : connu, sinon le nom de fichier numérique de l'URL.
            val streamId = StreamKeys.extractNumericId(channel.id)
                ?: channel.url.substringAfterLast('/').substringBefore('?').substringBefore('.')
                    .takeIf { id -> id.isNotEmpty() && id.all { it.isDigit() } }
            if (streamId != null) {
                // The provider time zone comes from "xt_tz" when it is stored, otherwise from the
                // device.
                val zoneId = IptvRepository.getPrefs(this).getString("xt_tz", null)
                val zone = zoneId?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
                val format = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US)
                format.timeZone = zone
                // The duration is rounded down to whole minutes, with a minimum of 1. A programme
                // from 20:00 to 21:30 gives 90.
                val minutes = ((programme.stop - programme.start) / 60000L).coerceAtLeast(1L)
                val url = xt.host + "/timeshift/" + xt.user + "/" + xt.pass + "/" + minutes +
                    "/" + format.format(Date(programme.start)) + "/" + streamId + ".ts"
                // The id joins the stream id and the start time in seconds, so each programme's
                // replay gets a distinct id.
                replay = Channel(
                    "tsh:" + streamId + ":" + programme.start / 1000,
                    programme.title,
                    url,
                    channel.logo,
                    channel.name,
                    channel.tvgId,
                    channel.userAgent
                )
            }
        }
        // Replay is refused when there is no Xtream configuration or no stream id could be found.
        if (replay == null) {
            showNotice(getString(R.string.guide_replay_unavailable), StatusKind.ERROR)
            return
        }
        // The playlist becomes this single item; playlistTitle keeps its previous value.
        ChannelRepository.playlist = listOf(replay)
        ChannelRepository.playIndex = 0
        startActivity(Intent(this, PlayerActivity::class.java))
    }

    fun showGroupPicker() {
        val sheet = OptionsSheet(this, getString(R.string.guide_pick_group),
            resources.getQuantityString(R.plurals.guide_total,
                ChannelRepository.channels.size, ChannelRepository.channels.size))
        val live = ChannelStore.favoriteChannels().filter { UrlUtils.isLiveStream(it.url) }
        if (live.isNotEmpty()) {
            sheet.addChoice(getString(R.string.group_fav), groupKey == "__fav__",
                live.size.toString()) { showChannels(getString(R.string.group_fav), "__fav__", live) }
        }
        sheet.addChoice(getString(R.string.group_all), groupKey == "__all__",
            null) {
            showChannels(getString(R.string.group_all), "__all__",
                ChannelRepository.getVisibleChannels(this))
        }
        // groupBy keeps the order in which each group first appears, so the picker lists groups in
        // channel order.
        val groups = ChannelRepository.getVisibleChannels(this).groupBy { it.group }
        for ((name, list) in groups) {
            sheet.addChoice(name, groupKey == name, list.size.toString()) {
                showChannels(name, name, list)
            }
        }
        sheet.show(null)
    }

    override fun onResume() {
        super.onResume()
        // Posted immediately so the time shows at once; each run then schedules the next one on
        // the minute.
        handler.post(clockRunnable)
        channelAdapter.refreshAll()
    }

    override fun onPause() {
        // Stops the clock while the screen is hidden. onResume restarts it.
        handler.removeCallbacks(clockRunnable)
        super.onPause()
    }

    override fun onDestroy() {
        // Also drops a pending selectFocusedChannel, so no selection runs after the views are
        // gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // The menu key opens the group picker and is consumed.
            KeyEvent.KEYCODE_MENU -> { showGroupPicker(); true }
            else -> super.onKeyDown(keyCode, event)
        }
    }

}
