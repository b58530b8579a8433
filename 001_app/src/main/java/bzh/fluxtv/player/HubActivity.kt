/*
 * Drives a TV home screen: a hero area with title, meta, plot and a blurred backdrop sits above a
 * vertical list of horizontal rows built from channel data. buildRows assembles the fixed rows
 * (navigation, resume, favorites, history) and appends extraRows, which loadCatalogRows fills in
 * the background with VOD categories and then series categories. syncVersion ties both to
 * ChannelRepository.version: reloadIfSyncChanged rebuilds the rows and restarts the catalog load
 * when the version differs, and each catalog step stops once the version no longer matches.
 * refreshTask is posted on resume and removed on pause, and while posted it updates the clock and
 * subscription line and calls reloadIfSyncChanged once a minute. startupLaunched lets the startup
 * catalog load and update check run once per process.
 */
package bzh.fluxtv.player

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coil.load
import image.BackdropFadeListener
import kotlinx.coroutines.launch
import app.ui2.AmbientBlur
import app.ui2.Animations
import app.ui2.AppSettings
import app.ui2.BaseActivity
import app.ui2.ChannelRepository
import app.ui2.ChannelStore
import app.ui2.HubAdapter
import app.ui2.ActionItem
import app.ui2.ChannelItem
import app.ui2.HubRow
import app.ui2.HubStateCallback
import app.ui2.HubStartupTask
import app.ui2.HubRowsFocusRunnable
import app.ui2.ListDiffCallback
import app.ui2.MainTab
import app.ui2.SeriesItemWrapper
import app.ui2.ViewEffects
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The lateinit view fields are only assigned in onCreate, so no method that reads them may run
 * before onCreate.
 */
class HubActivity : BaseActivity() {

    lateinit var rowsView: RecyclerView
    lateinit var rowsAdapter: HubAdapter
    lateinit var heroTitle: TextView
    lateinit var heroMeta: TextView
    lateinit var heroPlot: TextView
    lateinit var heroEyebrow: TextView
    lateinit var heroBackdrop: ImageView
    /**
     * Looked up without !!, so it stays null when the layout has no heroBox view.
     */
    var heroBox: View? = null
    @JvmField var heroShowsContent = false
    lateinit var status: TextView
    lateinit var sub: TextView
    /**
     * Last URL accepted by setBackdrop, null included, so that repeated calls with the same value
     * do nothing.
     */
    @JvmField var currentBackdropUrl: String? = null
    /**
     * The refresh loop runs on this handler, and onDestroy clears every callback and message still
     * queued on it.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 24-hour clock shown in the status line, for example 21:05.
     */
    @JvmField val clockFormat = SimpleDateFormat("HH:mm", Locale.FRANCE)

    // Rangées VOD/séries chargées en arrière-plan, ajoutées après les rangées fixes.
    var extraRows: List<HubRow> = emptyList()
    // Dernière version de données (ChannelRepository.version) à laquelle les rangées
    // ont été construites. Sert à détecter, au retour sur l'accueil, qu'une resync
    // a rechargé les données : on (re)construit alors les rangées.
    var syncVersion = -1
    // Première construction des rangées faite.
    var firstLayoutDone = false

    /**
     * Charge jusqu'à 4 catégories VOD puis 3 catégories séries et les ajoute
     * comme rangées, tant que la version de données n'a pas changé.
     */
    suspend fun loadCatalogRows(version: Int) {
        // Without Xtream this returns at once and leaves extraRows as reloadIfSyncChanged set
        // them, which is empty.
        if (!AppSettings.isXtream(this)) return
        val filterOn = AppSettings.isHideAdult(this)
        val rows = ArrayList<HubRow>()
        // Each group is an (id, name) pair, and the adult check is made on the name; with the
        // filter on, adult groups are dropped before the first 4 are kept.
        val vodCats = ChannelRepository.vodGroups
            .filterNot { filterOn && ChannelRepository.isAdultGroup(it.second) }
            .take(4)
        for ((id, name) in vodCats) {
            // A failing load counts as an empty category, so that category is skipped and the loop
            // goes on.
            val items = try {
                ChannelRepository.loadVodItems(this, "vod:$id")
            } catch (e: Exception) {
                emptyList()
            }
            // Checked after the suspending load: if a resync changed syncVersion meanwhile, this
            // stale load stops without writing extraRows, because a newer load has already been
            // started.
            if (version != syncVersion) return
            if (items.isNotEmpty()) {
                rows += HubRow("vod:$id", name, items.take(20).map { channel -> ChannelItem(channel) })
                // extraRows gets a copy so that later additions to rows do not change it, and
                // buildRows runs once per non-empty category so rows appear one by one; 4 VOD
                // categories give up to 4 rebuilds.
                extraRows = ArrayList(rows)
                buildRows()
            }
        }
        // Series categories follow the VOD ones, up to 3, with the same version check and rows
        // capped at 20 items.
        val seriesCats = ChannelRepository.seriesGroups
            .filterNot { filterOn && ChannelRepository.isAdultGroup(it.second) }
            .take(3)
        for ((id, name) in seriesCats) {
            val items = try {
                ChannelRepository.loadSeriesItems(this, "ser:$id")
            } catch (e: Exception) {
                emptyList()
            }
            if (version != syncVersion) return
            if (items.isNotEmpty()) {
                rows += HubRow("ser:$id", name, items.take(20).map { item -> SeriesItemWrapper(item) })
                extraRows = ArrayList(rows)
                buildRows()
            }
        }
    }

    /**
     * Zero gives an empty subtitle; otherwise the value serves as both the plural quantity and the
     * format argument, so 12 gives the "12 …" form.
     */
    fun formatCount(pluralRes: Int, value: Int): String =
        if (value == 0) "" else resources.getQuantityString(pluralRes, value, value)

    /**
     * Title and meta change with an animation, while the plot is replaced at once.
     */
    fun setHeroText(title: String?, meta: CharSequence?, plot: String?) {
        // Transition douce
        Animations.animateTextChange(heroTitle, title, 1)
        Animations.animateTextChange(heroMeta, meta, 1)
        heroPlot.text = plot
    }

    /**
     * Passes the enum constant name as the "tab" string extra.
     */
    fun openTab(tab: MainTab) {
        startActivity(Intent(this, MainActivity::class.java).putExtra("tab", tab.name))
    }

    /**
     * Rebuilds the whole row list from the current repository and store state on every call.
     */
    fun buildRows() {
        val rows = ArrayList<HubRow>()
        val xtream = AppSettings.isXtream(this)
        val navItems = ArrayList<ActionItem>(7)
        navItems += ActionItem(
            R.drawable.ic_hub_tv, getString(R.string.tab_tv),
            formatCount(R.plurals.count_channels, ChannelRepository.channels.size), "tv"
        )
        // Accès Guide si une EPG est disponible (Xtream, sinon réglage EPG).
        val showGuide = ChannelRepository.channels.isNotEmpty() &&
            (xtream || !AppSettings.getEpg(this).isNullOrBlank())
        // The guide subtitle shows how many channels have replay, for example 3 gives the plural
        // form for 3, and falls back to a hint when none do.
        if (showGuide) {
            val rep = ChannelRepository.channels.count { it.hasReplay }
            navItems += ActionItem(
                R.drawable.ic_guide, getString(R.string.tab_guide),
                if (rep > 0) resources.getQuantityString(R.plurals.hub_replay_on, rep, rep)
                else getString(R.string.guide_hint), "guide"
            )
        }
        // Films and series entries only appear for Xtream with at least one group, and their
        // subtitle is the group count.
        if (xtream && ChannelRepository.vodGroups.isNotEmpty()) {
            navItems += ActionItem(
                R.drawable.ic_hub_film, getString(R.string.nav_films),
                formatCount(R.plurals.count_categories, ChannelRepository.vodGroups.size), "films"
            )
        }
        if (xtream && ChannelRepository.seriesGroups.isNotEmpty()) {
            navItems += ActionItem(
                R.drawable.ic_hub_series, getString(R.string.nav_series),
                formatCount(R.plurals.count_categories, ChannelRepository.seriesGroups.size), "series"
            )
        }
        // Library and settings are always added, so the nav row is never empty.
        navItems += ActionItem(
            R.drawable.ic_star, getString(R.string.hub_library),
            getString(R.string.hub_library_hint), "lib"
        )
        navItems += ActionItem(
            R.drawable.ic_settings, getString(R.string.settings),
            getString(R.string.hub_settings_hint), "set"
        )
        rows += HubRow("nav", getString(R.string.hub_row_browse), navItems)

        // Reprendre : chaînes regardées récemment.
        val recent = ChannelStore.recentChannels().take(20)
        // The resume row appears only when there are recent channels, and it holds at most 20 of
        // them.
        if (recent.isNotEmpty()) {
            rows += HubRow(
                "resume", getString(R.string.hub_row_resume),
                recent.map { cb -> ChannelItem(cb) }
            )
        }

        // Favoris
        val favs = ChannelStore.favoriteChannels()
        if (favs.isNotEmpty()) {
            rows += HubRow(
                "fav", getString(R.string.hub_row_fav),
                favs.take(20).map { channel -> ChannelItem(channel) }
            )
        }

        // History leaves out channels already shown in resume; only the 20 recent channels kept
        // above are excluded.
        val resumeIds = recent.map { it.id }.toSet()
        val hist = ChannelStore.historyChannels().filterNot { it.id in resumeIds }
        if (hist.isNotEmpty()) rows += HubRow(
            "hist", getString(R.string.hub_row_history),
            hist.take(20).map { channel -> ChannelItem(channel) }
        )

        // Catalog rows always come after the fixed rows.
        rows += extraRows

        val adapter = rowsAdapter
        val previous = adapter.rows
        // The adapter's rows are replaced before the diff is dispatched. A diff is only computed
        // when both the old and new lists are non-empty, and the first build falls back to a full
        // refresh.
        adapter.rows = rows
        if (previous.isNotEmpty() && rows.isNotEmpty()) {
            DiffUtil.calculateDiff(ListDiffCallback(previous, rows, 2)).dispatchUpdatesTo(adapter)
        } else {
            adapter.notifyDataSetChanged()
        }

        // Le focus n'est posé qu'après la première construction des rangées.
        if (!firstLayoutDone) {
            // Posting puts the focus runnable after the pending layout pass, and the flag stops
            // later rebuilds from moving the focus again.
            firstLayoutDone = true
            rowsView.post(HubRowsFocusRunnable(this, 0))
        }
    }

    fun updateStatus() {
        val days = AppSettings.getDaysRemaining(this)
        // Expiry wins over the countdown; 5 days left shows the plural day count, while 45 days or
        // a negative value hides the line.
        val subText = when {
            AppSettings.isExpired(this) -> getString(R.string.sub_expired)
            days in 0..30 -> resources.getQuantityString(R.plurals.sub_days, days, days)
            else -> null
        }
        status.text = clockFormat.format(Date())
        sub.text = subText ?: ""
        sub.visibility = if (subText == null) View.GONE else View.VISIBLE
        // The error color is used only when expired, and the dim color otherwise.
        sub.setTextColor(getColor(if (AppSettings.isExpired(this)) R.color.error else R.color.text_dim))
    }

    // Boucle périodique : horloge, et rangées si la synchronisation a changé de version.
    val refreshTask: Runnable = object : Runnable {
        // The runnable posts itself again, so one loop keeps running every 60 seconds until
        // onPause or onDestroy removes it.
        override fun run() {
            updateStatus()
            reloadIfSyncChanged()
            mainHandler.postDelayed(this, 60_000L)
        }
    }

    /** Ne recharge pas le fond si l'URL n'a pas changé. */
    fun setBackdrop(url: String?) {
        if (url == currentBackdropUrl) return
        currentBackdropUrl = url
        // A null or blank URL fades the current image out over 220 ms without loading anything.
        if (url.isNullOrBlank()) {
            heroBackdrop.animate().alpha(0f).setDuration(220).start()
            return
        }
        // Loads a 160×160 blurred image with a 450 ms crossfade, and the listener gets this
        // activity.
        heroBackdrop.load(url) {
            size(160, 160)
            transformations(AmbientBlur())
            crossfade(450)
            listener(BackdropFadeListener(this@HubActivity))
        }
    }

    fun reloadIfSyncChanged() {
        // A changed version clears the old catalog rows, rebuilds the fixed rows at once, and
        // starts a catalog load tagged with the new version.
        if (syncVersion != ChannelRepository.version) {
            // Les données viennent de changer : on reconstruit les rangées ; les
            // rangées VOD/séries seront chargées par loadCatalogRows.
            syncVersion = ChannelRepository.version
            extraRows = emptyList()
            buildRows()
            scope.launch { loadCatalogRows(syncVersion) }
            return
        }
        // Same version: rebuild anyway so resume, favorites and history reflect recent changes,
        // keeping the current extraRows.
        buildRows()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub)
        heroTitle = findViewById(R.id.heroTitle)!!
        heroMeta = findViewById(R.id.heroMeta)!!
        heroPlot = findViewById(R.id.heroPlot)!!
        heroEyebrow = findViewById(R.id.heroEyebrow)!!
        heroBackdrop = findViewById(R.id.heroBackdrop)!!
        heroBox = findViewById(R.id.heroBox)
        status = findViewById(R.id.hubStatus)!!
        sub = findViewById(R.id.hubSub)!!

        rowsAdapter = HubAdapter(
            HubStateCallback(this, 0),
            HubStateCallback(this, 1),
            HubStateCallback(this, 2)
        )
        rowsView = findViewById(R.id.hubRows)!!
        ViewEffects.setRoundOutline(rowsView)
        rowsView.layoutManager = RowSnapLayoutManager(this, 1)
        rowsView.adapter = rowsAdapter
        // pas d'animations de changement
        rowsView.itemAnimator = null
        Animations.applyRiseLayout(rowsView)

        // Logo puis hero, en cascade
        Animations.staggerFadeIn(
            Animations.INSTANCE, listOf<View>(
                findViewById(R.id.hubBrand)!!,
                heroEyebrow, heroTitle, heroMeta, heroPlot
            ),
            60L, 80L, 24
        )
    }

    override fun onDestroy() {
        // Clears all pending callbacks, refreshTask included, before the activity goes away.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The menu key opens setup and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            startActivity(Intent(this, SetupActivity::class.java))
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        // Stops the minute loop while in the background, and onResume posts it again, so only one
        // loop is queued at a time.
        mainHandler.removeCallbacks(refreshTask)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mainHandler.post(refreshTask)
        // Builds rows right away, before the posted refreshTask runs and checks again.
        reloadIfSyncChanged()
        // Lancé une seule fois par processus.
        if (!startupLaunched) {
            startupLaunched = true
            // The update check runs after the catalog load has finished, in the same coroutine.
            scope.launch {
                HubStartupTask.loadCatalog(this@HubActivity)
                HubStartupTask.checkForUpdates(this@HubActivity)
            }
        }
    }

    companion object {
        /**
         * Static and volatile, so the flag is shared by all instances for the life of the process.
         */
        @JvmField
        @Volatile
        var startupLaunched = false
    }
}
