/*
 * Runs the TV home screen: a header with clock, greeting, subscription and network state, a
 * billboard describing the focused card, and vertical rows of cards built from the channel
 * catalogue, stored favorites and resumes, and installed apps. Loading flows from
 * ChannelRepository.load through updateRows, which fills extraRows, into rebuildRows, which diffs
 * the new rows into HomeRowAdapter and re-binds the billboard. Focus changes arrive through
 * onCardFocus, which updates the billboard and schedules delayed backdrop art and video previews
 * on a single main-thread Handler. Remote keys drive channel-number entry, the menu and the
 * back-to-top behaviour, and an idle timer shows an ambient screen. Most shared state, such as
 * focusedCard, scrolling, dimmed and the load signatures, is read by both the posted runnables and
 * the lifecycle callbacks.
 */
package bzh.fluxtv.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.playback.MultiTask
import app.ui2.HomeActionItem
import app.ui2.AmbientScreen
import app.ui2.AppActionTask
import app.ui2.Animations
import app.ui2.AppEntry
import app.ui2.AppItem
import app.ui2.AppSettings
import app.ui2.AppUtils
import app.ui2.BackdropController
import app.ui2.BaseActivity
import app.ui2.CardContent
import app.ui2.CatalogLoader
import app.ui2.LauncherChannelAction
import app.ui2.ChannelDetails
import app.ui2.ChannelRepository
import app.ui2.ChannelStore
import app.ui2.DemoData
import core.FocusEffects
import app.ui2.HomeItem
import app.ui2.HomeRow
import app.ui2.HomeRowAdapter
import app.ui2.HomeSettingsAction
import app.ui2.ImageCaption
import app.ui2.LauncherClickListener
import app.ui2.LauncherHelper
import app.ui2.LauncherRunnable
import app.ui2.ListDiffCallback
import app.ui2.LiveStreamKey
import app.ui2.MovieStreamKey
import app.ui2.OptionState
import app.ui2.RowFocusListener
import app.ui2.RowsRunnable
import app.ui2.SeriesResumeKey
import app.ui2.StatusKind
import app.ui2.ResumeChannelKey
import app.ui2.SearchUtils
import app.ui2.TvPlatform
import app.ui2.UrlUtils
import app.ui2.ViewEffects
import app.ui2.loadApps
import app.ui2.reloadAll

import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.regex.Pattern

import app.sheet.OptionsSheet

import coil.util.CoilUtils

/**
 * Acts as both the launcher (home intent) and an ordinary activity; launchedFromHome changes how
 * Back and the splash behave.
 */
class LauncherActivity : BaseActivity() {

    companion object {
        /** Le splash ne s'affiche qu'une fois par process, à l'arrivée depuis l'accueil. */
        @JvmField
        @Volatile
        var splashShown = false

        /** Vrai si l'intent amène réellement l'accueil (catégorie HOME ou alias d'accueil). */
        fun isHomeIntent(intent: Intent?): Boolean =
            intent != null && (intent.hasCategory(Intent.CATEGORY_HOME)
                || intent.component?.className
                    ?.let { it.endsWith(".HomeAlias") || it.endsWith(".HomeEntry") } == true)
    }

    /**
     * Overlay shown after inactivity; while its overlay is non-null, dispatchKeyEvent swallows the
     * next key press to dismiss it.
     */
    lateinit var ambient: AmbientScreen
    /**
     * Badge showing the digits typed so far, plus the matching channel name when one is found.
     */
    private lateinit var numberView: TextView

    /** Vrai si l'activité a été ouverte comme accueil. */
    private var launchedFromHome = false

    private lateinit var content: ViewGroup
    private lateinit var top: View
    lateinit var billboard: View
    private lateinit var bbEyebrowRow: View
    private lateinit var bbDot: View
    private lateinit var bbEyebrow: TextView
    lateinit var bbTitle: TextView
    private lateinit var bbMetaRow: View
    private lateinit var bbRating: TextView
    private lateinit var bbMeta: TextView
    private lateinit var bbProgress: ProgressBar
    private lateinit var bbDesc: TextView
    private lateinit var bbNext: TextView
    private lateinit var dim: View
    private lateinit var clock: TextView
    private lateinit var date: TextView
    private lateinit var greeting: TextView
    private lateinit var sub: TextView
    private lateinit var net: ImageView
    private lateinit var search: View
    private lateinit var settings: View
    lateinit var rowsView: RecyclerView
    lateinit var rowsAdapter: HomeRowAdapter
    lateinit var stage: BackdropController

    /**
     * Holds at most four digits; a fifth digit restarts the entry, so typing 1,2,3,4,5 leaves "5".
     */
    private val numberBuilder = StringBuilder()

    /** Touche qui a fermé l'écran de veille : son ACTION_UP est consommé. */
    private var pendingKeyCode = -1

    /** Apps installées, chargées hors thread principal. */
    var apps: List<AppEntry> = emptyList()
    var extraRows: List<HomeRow> = apps.let { emptyList() }
    /** Signature de l'état (source des lignes) pour ne recharger qu'en cas de changement. */
    @JvmField var lastState = ""
    /**
     * Incremented on each catalogue row reload; an async load whose token no longer equals this
     * counter discards its result.
     */
    var loadCounter = 0
    /**
     * Catalogue version seen by the last reloadAll; onResume compares it with
     * ChannelRepository.version to detect changes made elsewhere.
     */
    var lastVersion = -1
    /** true tant que le catalogue se charge. */
    var loading = true
    /** true dès que l'utilisateur a posé le focus sur une carte. */
    @JvmField var channelSelected = false
    /**
     * True while the rows are shifted up and the background darkened; bindBillboard uses it to
     * hide progress and the next-programme line and to cap the description at two lines.
     */
    private var dimmed = false
    /**
     * Last card reported by onCardFocus; the delayed runnables read it when they fire, so they act
     * on whatever is focused at that moment.
     */
    @JvmField var focusedCard: HomeItem? = null
    /**
     * Index passed with the last focus event; 0 keeps rows undimmed and is one condition for Back
     * treating focus as already at the start.
     */
    private var focusIndex = 0
    /**
     * Set while rows are programmatically scrolled back to the top, until focusFirstRow clears it;
     * focus events and previews are ignored meanwhile.
     */
    @JvmField var scrolling = false
    /**
     * Every delayed UI task uses this one main-looper handler, so onDestroy can cancel them all
     * with a single call.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    /**
     * Ensures the language picker is started at most once per activity instance, even if onResume
     * runs again before a language is saved.
     */
    private var languageAsked = false
    /**
     * Fixed 24-hour pattern, used both for the clock and for programme start/stop times.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.FRANCE)
    /**
     * The best pattern for weekday, day and month is resolved once for the default locale, so a
     * locale change needs a new activity instance.
     */
    private val dateFormat = SimpleDateFormat(
        DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEdMMMM"),
        Locale.getDefault()
    )

    /**
     * Refreshes clock, greeting and subscription text, then re-posts itself every 30 s; onResume
     * posts it immediately and onPause removes it.
     */
    private val refreshRunnable: Runnable = Runnable {
        updateClock()
        handler.postDelayed(refreshRunnable, 30_000)
    }

    /** Fond du billboard pour la carte focus, chargé après un court délai. */
    private val billboardRunnable = Runnable {
        // Runs 260 ms after the last focus change, so quickly moving across cards loads art only
        // for the card the user stops on.
        focusedCard?.let { LauncherRunnable(this, 0).run() }
    }

    /** Aperçu vidéo de la chaîne live focus. */
    @JvmField val overlayRunnable = Runnable {
        val card = focusedCard
        // Re-checks at run time because focus may have moved to a non-live card or a scroll may
        // have begun since it was posted.
        if (scrolling || card !is LiveStreamKey) return@Runnable
        if (LauncherHelper.isLivePreviewEnabled(this)) {
            LauncherRunnable(this, 1).run()
        }
    }

    /** Aperçu vidéo des films et reprises, lancé 450 ms après le focus. */
    private val delayedOverlayRunnable = Runnable {
        // Only movie and resume cards get this preview; any other focused card makes the runnable
        // return without playing.
        val card = focusedCard
        val channel = when (card) {
            is MovieStreamKey -> card.channel
            is ResumeChannelKey -> card.channel
            else -> return@Runnable
        }
        // The video preference is read at run time, so turning video off in the menu also cancels
        // previews already posted.
        if (scrolling) return@Runnable
        if (LauncherHelper.isLivePreviewEnabled(this)) stage.playPreview(channel)
    }

    /** Écran de veille après inactivité. */
    private val idleTimeout = Runnable {
        // Skipped when the activity is finishing, so the overlay never appears over a closing
        // screen.
        if (!isFinishing) LauncherRunnable(this, 3).run()
    }

    /** Valide le numéro saisi après un court silence. */
    private val hideNumberRunnable = Runnable { commitNumberInput() }

    /**
     * Lazy and nullable: the service is looked up on first use, and every call site goes through
     * ?. so a null manager just leaves the icon at its initial state.
     */
    private val connectivityManager by lazy<ConnectivityManager?> {
        getSystemService(ConnectivityManager::class.java)
    }

    /**
     * Tracks the default network; each change re-renders the header icon from the new
     * capabilities.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // Connectivity callbacks are not delivered on the main thread, so the icon update is
            // posted to the UI thread.
            runOnUiThread { updateNetworkIcon(networkCapabilities) }
        }

        override fun onLost(network: Network) {
            runOnUiThread { updateNetworkIcon(null) }
        }
    }
    /**
     * Records whether registration succeeded, so onStop only unregisters a callback that was
     * actually registered.
     */
    private var netCallbackRegistered = false

    /** Installation / suppression d'apps : recharge la rangée des applications. */
    private val packageReceiver = object : BroadcastReceiver() {
        // Any add, remove or change of a package triggers a reload of the apps row.
        override fun onReceive(context: Context, intent: Intent) {
            // Removing before posting collapses a burst of broadcasts handled in the same pass
            // into one reload.
            handler.removeCallbacks(reloadAppsRunnable)
            handler.post(reloadAppsRunnable)
        }
    }

    /**
     * loadApps launches a coroutine, so this runnable only starts the reload and returns at once.
     */
    private val reloadAppsRunnable = Runnable { loadApps() }

    /** Signature des cartes affichées — évite les reconstructions inutiles. */
    private var rowsHash = 0

    /**
     * Prevents registering the package receiver twice when onStart runs again before onStop.
     */
    private var receiverRegistered = false

    /** Choisit la catégorie des nouveautés, sinon la première. */
    fun pickNewCategory(
        categories: List<Pair<String, String>>,
        filtered: Boolean
    ): Pair<String, String>? {
        // With filtering on, categories whose label ChannelRepository.isFilteredGroup flags are
        // dropped before matching.
        val candidates = ArrayList<Pair<String, String>>()
        for (category in categories) {
            if (filtered && ChannelRepository.isAdultGroup(category.second)) continue
            candidates.add(category)
        }
        // Case-insensitive keywords for new, recent, latest or added, written to accept both
        // accented and unaccented spellings.
        val pattern = Pattern.compile("(?i)nouveaut|r[\u00e9e]cent|new|latest|derni[e\u00e8]r|ajout")
        // Both the normalized and raw label are tested, so a label matches whether or not its
        // accents survive normalization.
        val match = candidates.firstOrNull {
            pattern.matcher(SearchUtils.normalize(it.second)).find() || pattern.matcher(it.second).find()
        }
        // With no keyword match the first remaining category is used; returns null only when
        // filtering removed every category or the list was empty.
        return match ?: candidates.firstOrNull()
    }

    /**
     * Binds every view, builds the backdrop controller and the rows list, then starts the
     * catalogue and apps loads; the loads run after the views exist because their callbacks write
     * to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)

        // Computed before anything else, because the splash decision below and Back handling
        // depend on it.
        launchedFromHome = isHomeIntent(intent)
        content = findViewById(R.id.homeContent)!!
        top = findViewById(R.id.homeTop)!!
        billboard = findViewById(R.id.homeBillboard)!!
        bbEyebrowRow = findViewById(R.id.bbEyebrowRow)!!
        bbDot = findViewById(R.id.bbDot)!!
        bbEyebrow = findViewById(R.id.bbEyebrow)!!
        bbTitle = findViewById(R.id.bbTitle)!!
        bbMetaRow = findViewById(R.id.bbMetaRow)!!
        bbRating = findViewById(R.id.bbRating)!!
        bbMeta = findViewById(R.id.bbMeta)!!
        bbProgress = findViewById(R.id.bbProgress)!!
        bbDesc = findViewById(R.id.bbDesc)!!
        bbNext = findViewById(R.id.bbNext)!!
        dim = findViewById(R.id.homeDim)!!
        clock = findViewById(R.id.homeClock)!!
        date = findViewById(R.id.homeDate)!!
        greeting = findViewById(R.id.homeGreeting)!!
        sub = findViewById(R.id.homeSub)!!
        net = findViewById(R.id.homeNet)!!
        search = findViewById(R.id.homeSearch)!!
        settings = findViewById(R.id.homeSettings)!!
        // All backdrop layers (aurora, glow, ambient, art, video, curtain and spinner) are handed
        // to one controller that owns previews and art.
        stage = BackdropController(
            this,
            findViewById(R.id.homeAurora),
            findViewById(R.id.homeGlow),
            findViewById(R.id.homeAmbient),
            findViewById(R.id.homeArt),
            findViewById(R.id.homeVideo),
            findViewById(R.id.homeCurtain),
            findViewById(R.id.homeVideoSpin)
        )
        // The ambient overlay is attached to the root so it can cover the whole screen.
        ambient = AmbientScreen(findViewById<ViewGroup>(R.id.launcherRoot))
        numberView = findViewById(R.id.homeNumber)!!
        // Search and settings buttons grow 1.12× and gain elevation on focus.
        for (view in listOf(search, settings)) {
            ViewEffects.setFocusScale(view, 1.12f, 8.0f)
        }
        search.setOnClickListener(LauncherClickListener(this, 0))
        settings.setOnClickListener { showMainMenu() }
        // point LIVE du billboard : respiration subtile.
        Animations.startPulse(bbDot)

        // The adapter calls back into open, options and onCardFocus, which connects the rows to
        // the billboard and menus here.
        rowsAdapter = HomeRowAdapter(scope, ::open, ::options, RowFocusListener(::onCardFocus))
        rowsView = findViewById(R.id.homeRows)!!
        FocusEffects.configureList(rowsView)
        // RowSnapLayoutManager is built with argument 1.
        rowsView.layoutManager = RowSnapLayoutManager(this, 1)
        rowsView.adapter = rowsAdapter
        rowsView.itemAnimator = null // mises à jour sur place, sans fade/clignotement
        Animations.applyRiseLayout(rowsView)

        // The header is filled synchronously so the first frame already shows time and a welcome
        // or loading billboard.
        updateClock()
        updateHeader()
        // Only the first home launch in a process shows the splash; every other start animates the
        // billboard in directly.
        if (launchedFromHome && !splashShown) {
            // l'accueil se charge derrière le splash et se révèle en fondu.
            splashShown = true
            val root = findViewById<ViewGroup>(R.id.launcherRoot)!!
            val splash = layoutInflater.inflate(R.layout.activity_splash, root, false)
            // The status text is cleared, so the splash layout shows no status message over the
            // home screen.
            splash.findViewById<TextView?>(R.id.splashStatus)?.text = ""
            root.addView(splash)
            // Content stays invisible under the splash until the delayed cross-fade below.
            content.alpha = 0f
            // After AppUtils.splashDuration(splash), the splash fades out over 380 ms and removes
            // itself while content fades in over 320 ms.
            handler.postDelayed({
                splash.animate().alpha(0f).setDuration(380)
                    .withEndAction { root.removeView(splash) }.start()
                content.animate().alpha(1f).setDuration(320).start()
            }, AppUtils.animateSplash(splash))
        } else {
            // Marked shown here too, so a later home launch in the same process does not show the
            // splash either.
            splashShown = true
            animateBillboardIn(0)
        }
        // Both loads start in parallel; each calls rebuildRows when done, so the rows appear in
        // whatever order the data arrives.
        reloadAll()
        loadApps()
    }

    /**
     * Stops all timers and previews and drops image references before the views go away.
     */
    override fun onDestroy() {
        // Passing null cancels every pending runnable and message on the handler, including the
        // ones posted inside onCreate.
        handler.removeCallbacksAndMessages(null)
        stage.preview.state = null
        stage.preview.release()
        stage.animator?.cancel()
        CoilUtils.dispose(stage.artView)
        CoilUtils.dispose(stage.blurView)
        super.onDestroy()
    }

    /**
     * Saisie du numéro de chaîne façon télécommande : chiffres (y compris pavé
     * numérique) affichés dans le badge, validés par OK ou après un court délai ;
     * retour / effacement annulent la saisie.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Top-row digits and numpad digits both map to 0–9; any other key yields -1.
        val digit = when (keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> keyCode - KeyEvent.KEYCODE_0
            in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 ->
                keyCode - KeyEvent.KEYCODE_NUMPAD_0
            else -> -1
        }
        // Digits are captured only with an account and a loaded channel list; otherwise they fall
        // through to the normal key handling.
        if (digit >= 0 && hasAccount() && ChannelRepository.channels.isNotEmpty()) {
            if (numberBuilder.length >= 4) numberBuilder.setLength(0)
            numberBuilder.append(digit)
            // At most four digits, so toInt never overflows; leading zeros drop, e.g. "007"
            // becomes 7.
            val number = numberBuilder.toString().toInt()
            val channel = findChannelByNumber(number)
            // Shows "7  ·  name" when a channel matches, otherwise only the raw digits as typed.
            numberView.text = if (channel != null) "$number  ·  ${channel.name}" else numberBuilder.toString()
            if (numberView.visibility != View.VISIBLE) {
                numberView.visibility = View.VISIBLE
                Animations.popIn(numberView, 0L)
            }
            // Each digit restarts the 1.5 s timer, so the number is committed 1.5 s after the last
            // digit.
            handler.removeCallbacks(hideNumberRunnable)
            handler.postDelayed(hideNumberRunnable, 1500L)
            return true
        }
        // While digits are pending, OK commits at once and Back or Delete cancel the entry instead
        // of acting as usual.
        if (numberBuilder.isNotEmpty()) {
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER,
                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    handler.removeCallbacks(hideNumberRunnable)
                    commitNumberInput()
                    return true
                }
                // Back here only clears the entry; it does not scroll or leave the screen.
                KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_BACK -> {
                    handler.removeCallbacks(hideNumberRunnable)
                    numberBuilder.setLength(0)
                    numberView.visibility = View.GONE
                    return true
                }
            }
        }
        when (keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                // menu des actions de la carte focus, sinon menu principal.
                val card = focusedCardItem()
                if (card != null) {
                    options(card)
                } else {
                    showMainMenu()
                }
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                // retour : remonte à la première carte, sauf si on y est déjà.
                var atStart = false
                // Focus counts as at the start only when focusIndex is 0 and the focused card has
                // the same key as the first card of the first row.
                if (focusIndex == 0) {
                    val card = focusedCardItem()
                    if (card != null) {
                        val firstKey = rowsAdapter.rows.getOrNull(0)?.cards?.firstOrNull()?.key()
                        if (firstKey == card.key()) atStart = true
                    }
                }
                // Otherwise Back scrolls to the first row; scrolling stays true until
                // focusFirstRow runs, so focus events during the jump are ignored.
                if (!atStart && rowsAdapter.rows.size > 0) {
                    scrolling = true
                    rowsView.stopScroll()
                    setRowsDimmed(false)
                    rowsView.post { focusFirstRow() }
                    return true
                }
                // At the start as home, Back is consumed so the launcher is not finished; when not
                // opened as home, it falls through to super.
                if (launchedFromHome) return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * L'accueil relancé par Home alors qu'il était déjà ouvert n'est pas
     * recréé : on revient sur la première rangée.
     */
    override fun onNewIntent(intent: Intent) {
        // Replaces the stored intent so getIntent reflects the latest launch.
        super.onNewIntent(intent)
        setIntent(intent)
        // Non-home intents change nothing; a home intent sets launchedFromHome and returns to the
        // first row like Back.
        if (!isHomeIntent(intent)) return
        launchedFromHome = true
        scrolling = true
        rowsView.stopScroll()
        setRowsDimmed(false)
        rowsView.post { focusFirstRow() }
    }

    /**
     * Stops everything visible or timed while the screen is not in front and drops any partial
     * number entry.
     */
    override fun onPause() {
        handler.removeCallbacks(overlayRunnable)
        handler.removeCallbacks(refreshRunnable)
        handler.removeCallbacks(idleTimeout)
        handler.removeCallbacks(hideNumberRunnable)
        handler.removeCallbacks(delayedOverlayRunnable)
        // A half-typed number is discarded rather than committed when the screen loses focus.
        numberBuilder.setLength(0)
        numberView.visibility = View.GONE
        ambient.hide()
        stage.reset()
        super.onPause()
    }

    /**
     * Prompts for a language if needed, restarts the clock, and reloads or rebuilds rows when data
     * changed while away.
     */
    override fun onResume() {
        super.onResume()
        // Only "fr" and "en" count as chosen; a missing or other value opens the language picker.
        val lang = getSharedPreferences("fluxtv_lang", 0).getString("lang", null)
        val validLang = if (lang == "fr" || lang == "en") lang else null
        if (validLang == null && !languageAsked) {
            languageAsked = true
            startActivity(Intent(this, LanguageActivity::class.java))
        }
        // Removed first, so repeated resumes never leave two refresh loops running.
        handler.removeCallbacks(refreshRunnable)
        handler.post(refreshRunnable)
        // While a load is still running, its own completion rebuilds the rows, so no second load
        // starts here.
        if (lastVersion != ChannelRepository.version && !loading) {
            reloadAll() // une autre activité a changé le catalogue
        } else {
            if (!loading) updateRows()
            if (computeStateHash() != rowsHash) rebuildRows()
        }
        // Resuming on a live, film or resume card schedules its preview again, since onPause
        // stopped it.
        if (focusedCard is LiveStreamKey) scheduleAmbient(1500)
        if (focusedCard is MovieStreamKey || focusedCard is ResumeChannelKey) handler.postDelayed(delayedOverlayRunnable, 450)
        resetIdleTimer()
    }

    /**
     * Registers the network callback and package receiver for the visible period and sets the icon
     * from the current network.
     */
    override fun onStart() {
        super.onStart()
        // écouteur de changement de réseau actif.
        try {
            // Any failure is swallowed; the flag stays false and onStop then skips unregistering.
            connectivityManager?.registerDefaultNetworkCallback(networkCallback)
            netCallbackRegistered = true
        } catch (_: Exception) {
        }
        // The initial icon comes from the active network's capabilities; null, including after a
        // failure, shows the offline icon.
        var capabilities: NetworkCapabilities? = null
        try {
            val manager = connectivityManager
            if (manager != null) {
                capabilities = manager.getNetworkCapabilities(connectivityManager?.activeNetwork)
            }
        } catch (_: Exception) {
        }
        updateNetworkIcon(capabilities)
        // installations / suppressions d'apps
        if (!receiverRegistered) {
            // The package data scheme is required for package broadcasts to match this filter.
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                addAction(Intent.ACTION_PACKAGE_CHANGED)
                addDataScheme("package")
            }
            // Paired with unregisterReceiver in onStop and guarded by receiverRegistered.
            registerReceiver(packageReceiver, filter)
            receiverRegistered = true
        }
    }

    /**
     * Undoes what onStart registered; each flag is reset even if unregistering throws.
     */
    override fun onStop() {
        if (netCallbackRegistered) {
            try {
                connectivityManager?.unregisterNetworkCallback(networkCallback)
            } catch (_: Exception) {
            }
            netCallbackRegistered = false
        }
        if (receiverRegistered) {
            try {
                unregisterReceiver(packageReceiver)
            } catch (_: Exception) {
            }
            receiverRegistered = false
        }
        super.onStop()
    }

    /**
     * Any touch or key resets the four-minute idle countdown.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        resetIdleTimer()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Restarts a live preview when the window regains focus, for example after a dialog
        // closes, if none is playing.
        if (hasFocus && focusedCard is LiveStreamKey && stage.preview.channelId == null) {
            scheduleAmbient(1500) // retour sur une chaîne focus
        }
    }

    /**
     * Runs before onKeyDown, so the ambient dismissal and wake-key handling take priority over
     * number entry and navigation.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Écran de veille affiché : la 1re touche le ferme et n'a pas d'autre effet.
        if (event.action == KeyEvent.ACTION_DOWN && ambient.view != null) {
            // The waking key only closes the overlay; its down event never reaches the focused
            // card.
            ambient.hide()
            // Remembered so its matching ACTION_UP is also swallowed below.
            pendingKeyCode = event.keyCode
            resetIdleTimer()
            // A live card gets its preview back 1.2 s after waking.
            if (focusedCard is LiveStreamKey) scheduleAmbient(1200)
            return true
        }
        // l'ACTION_UP de la touche du réveil est consommé.
        if (event.action == KeyEvent.ACTION_UP && event.keyCode == pendingKeyCode) {
            pendingKeyCode = -1
            return true
        }
        // toute vraie frappe repousse la mise en veille.
        if (event.action == KeyEvent.ACTION_DOWN) resetIdleTimer()
        // Resets the idle timer on every real key press before normal dispatch.
        return super.dispatchKeyEvent(event)
    }

    /**
     * Numéro de chaîne : d'abord le champ num, sinon la position dans la liste
     * des chaînes live (la 1re chaîne porte le 1).
     */
    private fun findChannelByNumber(num: Int): Channel? {
        // Only channels whose URL UrlUtils treats as live are numbered, in
        // ChannelRepository.orderedChannels order.
        val streamable = ChannelRepository.getVisibleChannels(this).filter { UrlUtils.isLiveStream(it.url) }
        // An explicit num wins; otherwise the position is 1-based, e.g. 3 picks the third live
        // channel, and 0 or an out-of-range number gives null.
        return streamable.firstOrNull { it.num == num }
            ?: streamable.getOrNull(num - 1)
    }

    /**
     * Every account-dependent branch in this class goes through this check.
     */
    fun hasAccount() = AppSettings.getPlaylist(this) != null

    /** Anime l'entrée de l'en-tête et du billboard. */
    private fun animateBillboardIn(launchDelay: Long) {
        // Header and billboard parts fade in one after another, starting 40 ms plus launchDelay
        // and spaced 70 ms apart.
        Animations.staggerFadeIn(
            Animations.INSTANCE,
            listOf(top, bbEyebrowRow, bbTitle, bbMetaRow, bbProgress, bbDesc, bbNext),
            40 + launchDelay,
            70L,
            0
        )
        // The rows fade in 160 ms after launchDelay.
        handler.postDelayed(LauncherRunnable(this, 6), launchDelay + 160)
    }

    /** Carte qui porte le focus, retrouvée depuis la vue focus. */
    private fun focusedCardItem(): HomeItem? {
        // Works from the focused view rather than focusedCard, so it reflects what actually holds
        // focus.
        val focus = currentFocus ?: return null
        // Climbs the parent chain from the focused view to the nearest view whose id is cardRoot.
        val cardView = generateSequence(focus) { it.parent as? View }
            .firstOrNull { it.id == R.id.cardRoot } ?: return null
        // The card must sit directly inside a row's inner RecyclerView; anything else returns
        // null.
        val row = cardView.parent as? RecyclerView ?: return null
        // An unbound holder gives -1, which getOrNull below turns into null.
        val cardPos = row.getChildViewHolder(cardView)?.absoluteAdapterPosition ?: -1
        // Finds the outer rows-list item that contains the inner row, then its holder, to get the
        // row's adapter index.
        val rowHolder = rowsView.findContainingItemView(row)
            ?.let { rowsView.getChildViewHolder(it) } ?: return null
        // Looks the card up in the adapter's current rows, so it returns the instance currently
        // bound.
        val homeRow = rowsAdapter.rows.getOrNull(rowHolder.bindingAdapterPosition) ?: return null
        return homeRow.cards.getOrNull(cardPos)
    }

    /**
     * Scrolls to the top, then RowsRunnable focuses the first card once it is laid out, retrying a
     * few times; it clears scrolling just before that focus request.
     */
    private fun focusFirstRow() {
        rowsView.scrollToPosition(0)
        RowsRunnable(this, 0, 0).run()
    }

    /**
     * Launches an app, stops any preview and increments a per-app launch counter.
     */
    fun launchApp(app: AppEntry) {
        try {
            stage.reset()
            val intent = Intent(Intent.ACTION_MAIN).setComponent(app.component)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            startActivity(intent)
            // The counter is stored under "use:<id>" in fluxtv_home; when startActivity throws,
            // the count is skipped and an error toast appears.
            val key = "use:" + app.packageName
            getSharedPreferences("fluxtv_home", 0).edit()
                .putInt(key, getSharedPreferences("fluxtv_home", 0).getInt(key, 0) + 1).apply()
        } catch (e: Exception) {
            showNotice(getString(R.string.app_failed, app.label), StatusKind.ERROR, false)
        }
    }

    /** Recharge tout le catalogue. */
    private fun reloadAll() {
        // Set before launching so onResume will not start a second reload and the header shows its
        // loading title.
        loading = true
        // The coroutine (ActionContinuation's reloadAll) records the loaded version before clearing
        // loading, then rebuilds and updates the catalogue rows, then syncs in the background.
        scope.launch {
            reloadAll(this@LauncherActivity)
        }
    }

    /** Charge les applications installées. */
    fun loadApps() {
        // Replaces the app list, then rebuilds so the apps row and the state hash reflect it.
        scope.launch {
            loadApps(this@LauncherActivity)
        }
    }

    /** Recalcule les rangées de catalogue supplémentaires si la source a changé. */
    fun updateRows() {
        // Recomputes extraRows, the catalogue rows placed after Ma liste, and skips all work if
        // their inputs have not changed.
        var rows: List<HomeRow> = emptyList()
        val version = ChannelRepository.version
        val catalog = LauncherHelper.isShowCatalogEnabled(this)
        // Signature of the inputs, e.g. "5|true|false" for version 5, catalog on, filter off.
        val state = "$version|$catalog|${AppSettings.isHideAdult(this)}"
        // An identical signature returns at once; callers that need a forced refresh clear
        // lastState first, as the demo action does.
        if (lastState == state) return
        lastState = state
        // Token taken before any async work so a later call makes this one's result stale.
        val token = ++loadCounter
        if (hasAccount() && LauncherHelper.isShowCatalogEnabled(this)) {
            // Playlist accounts build the films row synchronously from entries already loaded;
            // only the other kind fetches movies asynchronously.
            if (!AppSettings.isXtream(this)) {
                // playlist : les films viennent des entrées déjà chargées.
                val filter = AppSettings.isHideAdult(this)
                // Takes the first 24 non-live entries, skipping filtered groups when filtering is
                // on.
                val movies = ChannelRepository.channels.asSequence()
                    .filter {
                        !UrlUtils.isLiveStream(it.url) &&
                            (!filter || !ChannelRepository.isAdultGroup(it.group))
                    }
                    .take(24)
                    .toList()
                if (movies.isNotEmpty()) {
                    rows = listOf(
                        HomeRow("films", getString(R.string.nav_films), "", movies.map { MovieStreamKey(it) })
                    )
                }
                // Stored and rebuilt right away because this path never suspends.
                extraRows = rows
                rebuildRows()
                return
            }
            // CatalogLoader picks the newest film and series categories, loads up to 24 items of
            // each, then applies them only if no newer load or catalogue version has replaced this
            // one.
            scope.launch {
                CatalogLoader(this@LauncherActivity, version, token)()
            }
            return
        }
        // Without an account or with the catalogue disabled, the catalogue section is cleared;
        // rebuildRows is not called here.
        extraRows = rows
    }

    /** Le billboard suit la carte focus ; le fond et l'aperçu sont différés. */
    fun onCardFocus(card: HomeItem, index: Int) {
        // Focus events during a programmatic scroll are ignored so the billboard does not flicker
        // through intermediate cards.
        if (scrolling) return
        // Once set, rebuildRows stops forcing focus back to the first row.
        channelSelected = true
        val previous = focusedCard
        // Compares by key, so a rebuilt instance of the same card does not re-animate the
        // billboard.
        val same = previous?.key() == card.key()
        focusedCard = card
        focusIndex = index
        // Any focus index above 0 dims and raises the rows.
        setRowsDimmed(index > 0)
        if (!same) bindBillboardFor(card, true)
        val isLive = card is LiveStreamKey
        val playingId = stage.preview.channelId
        // A running preview is stopped when the new card is not live or is a different live
        // channel; the same live channel keeps playing.
        if (!isLive || (playingId != null && playingId != (card as LiveStreamKey).channel.id)) {
            handler.removeCallbacks(overlayRunnable)
            stage.reset()
        }
        // Art is re-posted on every focus change, so only a card held for 260 ms loads its
        // backdrop.
        handler.removeCallbacks(billboardRunnable)
        handler.postDelayed(billboardRunnable, 260)
        // The movie/resume preview is cancelled on every change and re-posted only for those card
        // types, 450 ms out.
        handler.removeCallbacks(delayedOverlayRunnable)
        if (card is MovieStreamKey || card is ResumeChannelKey) {
            handler.postDelayed(delayedOverlayRunnable, 450)
        }
        // Live cards use the separate overlay runnable with a 1.2 s delay.
        if (isLive) scheduleAmbient(1200)
    }

    /**
     * Routes a clicked card by type; action cards dispatch on their action string.
     */
    private fun open(card: HomeItem) {
        when (card) {
            is LiveStreamKey -> {
                stage.reset()
                AppUtils.openChannel(this, card.channel)
            }
            is ResumeChannelKey -> AppUtils.openChannel(this, card.channel)
            is MovieStreamKey -> AppUtils.openChannel(this, card.channel)
            is SeriesResumeKey -> {
                val series = card.item
                startActivity(Intent(this, SeriesDetailActivity::class.java).apply {
                    putExtra("series_id", series.seriesId)
                    putExtra("series_name", series.name)
                    putExtra("series_cover", series.cover)
                    putExtra("series_plot", series.plot)
                })
            }
            is AppItem -> launchApp(card.app)
            is HomeActionItem -> when (card.id) {
                "series" -> startActivity(Intent(this, MainActivity::class.java).apply { putExtra("tab", "SERIES") })
                "tv" -> startActivity(Intent(this, MainActivity::class.java).apply { putExtra("tab", "TV") })
                "hub" -> startActivity(Intent(this, HubActivity::class.java))
                "lib" -> startActivity(Intent(this, MainActivity::class.java).apply { putExtra("tab", "ACCUEIL") })
                "demo" -> {
                    // Installs sample data, then resets focus tracking and the row signature so
                    // the reload rebuilds everything and focuses the first row.
                    DemoData.seedDemo(this)
                    focusedCard = null
                    channelSelected = false
                    // Without clearing it, updateRows could see an unchanged signature and skip
                    // the catalogue rows.
                    lastState = ""
                    reloadAll()
                }
                "films" -> startActivity(Intent(this, MainActivity::class.java).apply { putExtra("tab", "FILMS") })
                "guide" -> startActivity(Intent(this, GuideActivity::class.java))
                "setup" -> startActivity(Intent(this, SetupActivity::class.java))
                else -> startActivity(Intent(this, HomeSetupActivity::class.java))
            }
        }
    }

    /** Options de la carte (touche menu) : chaque type de carte a ses actions. */
    private fun options(card: HomeItem) {
        // Builds a per-card options sheet; actions that change stored state trigger a reload or
        // rebuild so the rows reflect it.
        when (card) {
            is AppItem -> {
                val app = card.app
                // The pinned state is read when the sheet opens, so the label and the toggle below
                // both use that snapshot.
                val pinned = getSharedPreferences("fluxtv_home", 0)
                    .getStringSet("pinned", emptySet())!!.contains(app.packageName)
                val sheet = OptionsSheet(this, app.label, null)
                sheet.addItem(getString(R.string.app_open), state = OptionState.MORE) { launchApp(app) }
                sheet.addItem(getString(if (pinned) R.string.app_unpin else R.string.app_pin)) {
                    val prefs = getSharedPreferences("fluxtv_home", 0)
                    // Copied into a new HashSet because the set returned by getStringSet must not
                    // be modified in place.
                    val set = HashSet(prefs.getStringSet("pinned", emptySet())!!)
                    if (pinned) set.remove(app.packageName) else set.add(app.packageName)
                    prefs.edit().putStringSet("pinned", set).apply()
                    // Pinning and hiding only change stored sets; loadApps reloads the list so the
                    // row reflects them.
                    loadApps()
                }
                // AppActionTask 1 hides the app, reloads the list and confirms with a notice.
                sheet.addItem(getString(R.string.app_hide)) { AppActionTask(this, app, 1).invoke() }
                sheet.addItem(getString(R.string.app_info), state = OptionState.MORE) {
                    AppActionTask(this, app, 2).invoke()
                }
                // Marked as a danger item; it only asks the system to uninstall, and the package
                // receiver refreshes the row afterwards.
                sheet.addItem(getString(R.string.app_uninstall), danger = true) {
                    AppActionTask(this, app, 3).invoke()
                }
                sheet.show(null)
            }
            is LiveStreamKey -> {
                val channel = card.channel
                // Favorite state is read once when the sheet opens, to choose between the add and
                // remove labels.
                val favorite = ChannelStore.isFavorite(channel.id)
                val sheet = OptionsSheet(this, channel.name, ChannelRepository.getGroupLabel(channel.group))
                sheet.addItem(getString(R.string.home_watch), state = OptionState.MORE) {
                    stage.reset()
                    AppUtils.openChannel(this, channel)
                }
                sheet.addItem(getString(R.string.home_channel_guide), state = OptionState.MORE) {
                    LauncherChannelAction(this, channel, 6).invoke()
                }
                sheet.addItem(getString(if (favorite) R.string.fav_remove else R.string.fav_add)) {
                    toggleFavorite(channel)
                }
                sheet.show(null)
            }
            is ResumeChannelKey -> {
                val channel = card.channel
                val sheet = OptionsSheet(this, channel.name, null)
                sheet.addItem(getString(R.string.home_resume), state = OptionState.MORE) {
                    AppUtils.openChannel(this, channel)
                }
                // Removing the resume entry then rebuilding drops the card from the Reprendre row.
                sheet.addItem(getString(R.string.home_resume_remove), danger = true) {
                    ChannelStore.removePosition(channel.id)
                    rebuildRows()
                }
                sheet.show(null)
            }
            is MovieStreamKey -> {
                val channel = card.channel
                val favorite = ChannelStore.isFavorite(channel.id)
                val sheet = OptionsSheet(this, channel.name, null)
                sheet.addItem(getString(R.string.home_open_movie), state = OptionState.MORE) {
                    AppUtils.openChannel(this, channel)
                }
                sheet.addItem(getString(if (favorite) R.string.fav_remove else R.string.fav_add)) {
                    toggleFavorite(channel)
                }
                sheet.show(null)
            }
            is SeriesResumeKey -> {
                val sheet = OptionsSheet(this, card.item.name, null)
                sheet.addItem(getString(R.string.home_open_series), state = OptionState.MORE) { open(card) }
                sheet.show(null)
            }
            is HomeActionItem -> open(card)
        }
    }

    fun toggleFavorite(channel: Channel) {
        // The store returns whether the channel is now a favorite, which picks the toast text;
        // rebuildRows then refreshes Ma liste and the live row.
        val added = ChannelStore.toggleFavorite(channel)
        showNotice(getString(if (added) R.string.fav_added else R.string.fav_removed), StatusKind.SUCCESS, false)
        rebuildRows()
    }

    /** Ouvre un écran de réglages système, sinon les réglages généraux. */
    fun openSettingsIntent(action: String) {
        // Tries the specific settings action first, then the general settings screen; the first
        // start that does not throw ends the method.
        for (candidate in listOf(action, "android.settings.SETTINGS")) {
            try {
                startActivity(Intent(candidate))
                return
            } catch (_: Exception) {
            }
        }
        // Reached only when both intents failed to start.
        showNotice(getString(R.string.app_failed, getString(R.string.sc_device)), StatusKind.ERROR, false)
    }

    /** Valide le numéro saisi : zappe sur la chaîne ou signale qu'elle est introuvable. */
    fun commitNumberInput() {
        // The entry is cleared and hidden before looking up the channel, so a failed lookup also
        // ends the entry.
        val num = numberBuilder.toString().toIntOrNull()
        numberBuilder.setLength(0)
        numberView.visibility = View.GONE
        // An empty entry gives null and does nothing; a number with no channel shows a not-found
        // toast.
        if (num != null) {
            val channel = findChannelByNumber(num)
            if (channel == null) {
                showNotice(getString(R.string.player_channel_not_found, num), StatusKind.ERROR, false)
                return
            }
            stage.reset()
            AppUtils.openChannel(this, channel)
        }
    }

    /** Billboard par défaut selon l'état du compte. */
    fun updateHeader() {
        // Without an account the billboard shows the welcome text; otherwise the app name with a
        // loading or channels title, depending on loading.
        if (!hasAccount()) {
            bindBillboard(
                cardContent(
                    eyebrow = getString(R.string.home_welcome_eyebrow),
                    title = getString(R.string.home_welcome_title),
                    desc = getString(R.string.home_welcome_body)
                ),
                false
            )
            return
        }
        bindBillboard(
            cardContent(
                eyebrow = getString(R.string.app_name),
                title = getString(if (loading) R.string.home_loading else R.string.home_row_channels)
            ),
            false
        )
    }

    /** Image de fond et légende d'une carte, s'il y en a une. */
    fun buildCardInfo(item: HomeItem): ImageCaption? {
        // Backdrop art and caption for cards that have them; live, app and action cards return
        // null.
        val details: Triple<String, String?, String?>
        if (item is MovieStreamKey || item is ResumeChannelKey) {
            val ch = if (item is MovieStreamKey) item.channel else (item as ResumeChannelKey).channel
            val info = ChannelDetails.findChannelInfo(this, ch) ?: return null
            // The cleaned title comes from formatDuration's first value, and its second value is
            // the fallback when the info has no year.
            val fb = ChannelDetails.parseTitleYear(ch.name)
            details = Triple(fb.first, info.backdrop, info.year ?: fb.second)
        } else if (item is SeriesResumeKey) {
            val series = item.item
            details = Triple(series.name, series.backdrop, series.year)
        } else {
            return null
        }
        val (title, image, extra) = details
        // Art is shown only with a non-blank image; the caption joins title and year, e.g. "Title
        // ·  2019", leaving out a null year.
        if (image != null && !image.isBlank()) {
            return ImageCaption(image, listOfNotNull(title, extra).joinToString("  ·  "))
        }
        return null
    }

    /** Signature de tout ce qui alimente les rangées. */
    private fun computeStateHash(): Int =
        Arrays.hashCode(
            arrayOf<Any?>(
                ChannelRepository.version,
                ChannelStore.version,
                apps.hashCode(),
                hasAccount(),
                AppSettings.isHideAdult(this),
                ChannelRepository.vodGroups.size,
                ChannelRepository.seriesGroups.size,
                extraRows.hashCode(),
                LauncherHelper.isShowCatalogEnabled(this),
                LauncherHelper.isShowAppsEnabled(this)
            )
        )

    /**
     * Reconstruit les rangées depuis l'état courant (favoris, reprise, Ma liste,
     * catalogue, apps, raccourcis).
     */
    fun rebuildRows() {
        // Stored first, so onResume can detect later changes by comparing computeStateHash with
        // it.
        rowsHash = computeStateHash()
        val account = hasAccount()
        // Row order: start (no account), live, resume, Ma liste, catalogue, apps, shortcuts.
        val rows = ArrayList<HomeRow>(7)

        // Without an account, a start row offers the setup and demo actions.
        if (!account) {
            rows.add(
                HomeRow(
                    "start", getString(R.string.home_row_start), "",
                    listOf(
                        HomeActionItem(
                            "setup", getString(R.string.home_start_setup),
                            R.drawable.ic_settings, R.drawable.tile_pro,
                            getString(R.string.home_start_setup_hint)
                        ),
                        HomeActionItem(
                            "demo", getString(R.string.home_start_demo),
                            R.drawable.ic_play, R.drawable.tile_films,
                            getString(R.string.home_start_demo_hint)
                        )
                    )
                )
            )
        }

        // chaînes : favoris live, sinon chaînes récentes complétées par le catalogue.
        val liveFavorites = ChannelStore.favoriteChannels().filter { UrlUtils.isLiveStream(it.url) }
        // Live favorites, up to 24, replace the default channel list entirely when there is at
        // least one.
        val live: List<Channel> = if (liveFavorites.isNotEmpty()) {
            liveFavorites.take(24)
        } else {
            val filter = AppSettings.isHideAdult(this)
            // Up to 8 recent live channels, unique by id, with a non-blank URL and not in a
            // filtered group.
            val recent = ChannelStore.historyChannels().asSequence()
                .filter { UrlUtils.isLiveStream(it.url) }
                .distinctBy { it.id }
                .filterNot { it.url.isBlank() }
                .filter { !filter || !ChannelRepository.isAdultGroup(it.group) }
                .take(8)
                .toList()
            // Recent channel ids are collected so the catalogue fill below does not repeat them.
            val seen = HashSet<String>()
            for (channel in recent) {
                seen.add(channel.id)
            }
            // Fills up to 24 in total, e.g. 5 recent channels are followed by 19 live catalogue
            // channels.
            recent + ChannelRepository.channels.asSequence()
                .filter { it.id !in seen && UrlUtils.isLiveStream(it.url) && (!filter || !ChannelRepository.isAdultGroup(it.group)) }
                .take(24 - recent.size)
                .toList()
        }
        // The title reads "my channels" when favorites fed the row, otherwise the generic channels
        // title.
        if (live.isNotEmpty()) {
            rows.add(
                HomeRow(
                    "live",
                    getString(if (liveFavorites.isNotEmpty()) R.string.home_row_my_channels else R.string.home_row_channels),
                    "", live.map { LiveStreamKey(it) }
                )
            )
        }

        // Reprendre (VOD)
        val resume = ChannelStore.recentChannels().filter { !UrlUtils.isLiveStream(it.url) }.take(24)
        // Only non-live resume entries, up to 24.
        if (resume.isNotEmpty()) {
            rows.add(HomeRow("resume", getString(R.string.home_row_resume),
                "", resume.map { ResumeChannelKey(it) }))
        }
        // Ma liste : films favoris
        val myList = ChannelStore.favoriteChannels()
            .filter { !UrlUtils.isLiveStream(it.url) && it.seriesId == null }
            .take(24)
        // Ma liste holds non-live favorites without a seriesId, up to 24.
        if (myList.isNotEmpty()) {
            rows.add(HomeRow("mylist", getString(R.string.home_row_mylist),
                "", myList.map { MovieStreamKey(it) }))
        }
        // extraRows is inserted only with an account and the catalogue enabled, even if a load
        // left it non-empty.
        if (account && LauncherHelper.isShowCatalogEnabled(this)) rows.addAll(extraRows)

        // The apps row also needs the apps preference enabled.
        if (apps.isNotEmpty() && LauncherHelper.isShowAppsEnabled(this)) {
            rows.add(HomeRow("apps", getString(R.string.home_row_apps), "", apps.map { AppItem(it) }))
        }

        // Shortcuts for signed-in users: TV, library and hub always, guide, films and series
        // depending on the account and loaded data.
        if (account) {
            val shortcuts = ArrayList<HomeItem>(7)
            shortcuts.add(
                HomeActionItem(
                    "tv", getString(R.string.sc_tv),
                    R.drawable.ic_hub_tv, R.drawable.tile_tv, getString(R.string.home_hint_tv)
                )
            )
            // Guide needs loaded channels and either an Xtream account or a non-blank EPG URL.
            if (ChannelRepository.channels.isNotEmpty() &&
                (AppSettings.isXtream(this) || !AppSettings.getEpg(this).isNullOrBlank())
            ) {
                shortcuts.add(
                    HomeActionItem(
                        "guide", getString(R.string.tab_guide),
                        R.drawable.ic_guide, R.drawable.tile_guide, getString(R.string.home_hint_guide)
                    )
                )
            }
            // Films and series shortcuts require an Xtream account and a non-empty list of that
            // type.
            if (AppSettings.isXtream(this) && ChannelRepository.vodGroups.isNotEmpty()) {
                shortcuts.add(
                    HomeActionItem(
                        "films", getString(R.string.nav_films),
                        R.drawable.ic_hub_film, R.drawable.tile_films, getString(R.string.home_hint_films)
                    )
                )
            }
            if (AppSettings.isXtream(this) && ChannelRepository.seriesGroups.isNotEmpty()) {
                shortcuts.add(
                    HomeActionItem(
                        "series", getString(R.string.nav_series),
                        R.drawable.ic_hub_series, R.drawable.tile_series, getString(R.string.home_hint_series)
                    )
                )
            }
            shortcuts.add(
                HomeActionItem(
                    "lib", getString(R.string.hub_library),
                    R.drawable.ic_star, R.drawable.tile_lib, getString(R.string.home_hint_lib)
                )
            )
            shortcuts.add(
                HomeActionItem(
                    "hub", getString(R.string.sc_hub),
                    R.drawable.ic_play, R.drawable.tile_pro, getString(R.string.home_hint_hub)
                )
            )
            // The shortcuts row is always last.
            rows.add(HomeRow("flux", getString(R.string.home_row_flux), "", shortcuts))
        }

        // diff non destructif : les cartes ne clignotent pas, le focus est préservé.
        val oldRows = rowsAdapter.rows
        // Rows are swapped before the diff is dispatched, so the adapter already serves the new
        // list when the updates arrive.
        rowsAdapter.rows = rows
        // ListDiffCallback diffs row by row so unchanged rows keep their views and focus; an empty
        // old or new list gets a full refresh instead.
        if (oldRows.isNotEmpty() && rows.isNotEmpty()) {
            DiffUtil.calculateDiff(ListDiffCallback(oldRows, rows, 1)).dispatchUpdatesTo(rowsAdapter)
        } else {
            // Also used on the first build when the old list is empty.
            rowsAdapter.notifyDataSetChanged()
        }
        // le billboard suit la nouvelle instance de la carte focus.
        val current = focusedCard
        if (current != null) {
            // The same key is looked up in the new rows so focusedCard points at the fresh
            // instance; a card that vanished keeps the old reference and billboard. With no card
            // yet selected, focus is then moved to the first row after layout.
            val match = rows.asSequence()
                .flatMap { it.cards.asSequence() }
                .firstOrNull { it.key() == current.key() }
            if (match != null) {
                focusedCard = match
                bindBillboardFor(match, false)
            }
        } else {
            updateHeader()
        }
        // sans focus retenu, se poser sur la première rangée.
        if (!channelSelected && rows.isNotEmpty()) rowsView.post { focusFirstRow() }
    }

    /**
     * Fills the clock, date, greeting and subscription lines; refreshRunnable calls it every 30 s.
     */
    fun updateClock() {
        val now = Date()
        clock.text = timeFormat.format(now)
        // jour de la semaine capitalisé
        val raw = dateFormat.format(now)
        // Only the first character is title-cased, e.g. "mardi 4 mars" becomes "Mardi 4 mars".
        date.text = raw.replaceFirstChar { it.titlecase(Locale.getDefault()) }
        // The hour is read separately from now, so a refresh exactly at a boundary may pair a
        // greeting with the next minute.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Morning 5–11, afternoon 12–17, evening 18–22, night 23–4.
        greeting.text = getString(when (hour) {
            in 5..11 -> R.string.home_morning
            in 12..17 -> R.string.home_afternoon
            in 18..22 -> R.string.home_evening
            else -> R.string.home_night
        })
        // A negative value falls outside the 0..30 range below and shows nothing.
        val left = AppSettings.getDaysRemaining(this)
        // abonnement : expiré, ou jours restants sous un mois.
        val subText = if (hasAccount()) {
            when {
                AppSettings.isExpired(this) -> getString(R.string.sub_expired)
                // Plural text only from 0 to 30 days left, e.g. 12 uses the plural form for 12;
                // more than 30 hides the line.
                left in 0..30 -> resources.getQuantityString(R.plurals.sub_days, left, left)
                else -> null
            }
        } else {
            null
        }
        sub.text = subText ?: ""
        sub.visibility = if (subText == null) View.GONE else View.VISIBLE
        // Error colour whenever expired, independent of whether the line is visible.
        sub.setTextColor(getColor(if (AppSettings.isExpired(this)) R.color.error else R.color.text_dim))
    }

    /**
     * Contenu du billboard avec ses valeurs par défaut : live est le point « en direct », rating
     * la note, progress la progression (-1 la cache), onAir la barre « à l'antenne », desc la
     * description et next la ligne suivante.
     */
    private fun cardContent(
        eyebrow: String, title: String, meta: String = "", live: Boolean = false, rating: String? = null,
        progress: Int = -1, onAir: Boolean = false, desc: String = "", next: CharSequence = "",
    ) = CardContent(eyebrow, title, meta, live, rating, progress, onAir, desc, next)

    /** Affiche le contenu d'une carte dans le billboard. */
    private fun bindBillboard(y: CardContent, animate: Boolean) {
        // With animate on, any running fade is cancelled and the text fades in from 0 over 180 ms;
        // otherwise it is set at once.
        val setText = { view: TextView, text: CharSequence ->
            if (animate) {
                view.animate().cancel()
                view.alpha = 0f
                view.text = text
                view.animate().alpha(1f).setDuration(180).start()
            } else {
                view.text = text
            }
        }
        bbEyebrow.text = y.eyebrow
        bbDot.visibility = if (y.showIndicator) View.VISIBLE else View.GONE
        setText(bbTitle, y.title)
        val metaText = y.meta
        // Meta is only rewritten when it changed, so re-binding the same card does not re-fade it.
        if (bbMeta.text?.toString() != metaText) setText(bbMeta, metaText)
        bbMeta.visibility = if (metaText.isEmpty()) View.GONE else View.VISIBLE
        // A null rating hides the badge; otherwise it is prefixed with a star.
        bbRating.text = y.subtitle?.let { "★ $it" } ?: ""
        bbRating.visibility = if (y.subtitle == null) View.GONE else View.VISIBLE
        val prog = y.position
        // A negative progress leaves the bar's drawable and value untouched and hides it below.
        if (prog >= 0) {
            bbProgress.progressDrawable = getDrawable(
                if (y.expandable) R.drawable.progress_onair else R.drawable.progress_accent
            )
            bbProgress.progress = prog
        }
        // Progress and the next line are hidden while dimmed, so the raised rows do not cover
        // them.
        bbProgress.visibility = if (prog >= 0 && !dimmed) View.VISIBLE else View.GONE
        val desc = y.caption ?: ""
        bbDesc.text = desc
        // Two lines while dimmed, three otherwise, matching the space left by the raised rows.
        bbDesc.maxLines = if (dimmed) 2 else 3
        bbDesc.visibility = if (desc.isEmpty()) View.GONE else View.VISIBLE
        bbNext.text = y.trailingText
        bbNext.visibility = if (y.trailingText.isNotEmpty() && !dimmed) View.VISIBLE else View.GONE
    }

    /** Relance le délai avant l'écran de veille. */
    fun resetIdleTimer() {
        // Always cleared first; re-posted only when ambient mode is enabled and the activity is
        // not finishing.
        handler.removeCallbacks(idleTimeout)
        if (LauncherHelper.isAmbientEnabled(this) && !isFinishing) {
            // 4 × 60,000 ms, i.e. four minutes of inactivity.
            handler.postDelayed(idleTimeout, 4 * 60_000L)
        }
    }

    /** Planifie l'aperçu vidéo de la chaîne live focus. */
    private fun scheduleAmbient(afterMs: Long) {
        // A previous schedule is always cancelled, so only the latest live card can start a
        // preview.
        handler.removeCallbacks(overlayRunnable)
        if (LauncherHelper.isLivePreviewEnabled(this)) {
            handler.postDelayed(overlayRunnable, afterMs)
        }
    }

    /** Hors de la première rangée, les rangées remontent et le fond s'assombrit. */
    private fun setRowsDimmed(value: Boolean) {
        // Unchanged state returns early so repeated focus events do not restart the animations.
        if (value == dimmed) return
        dimmed = value
        val density = resources.displayMetrics.density
        Animations.slideIntoPlace(rowsView, 260L) {
            // Rows shift up 48 dp, e.g. −96 px at density 2.
            rowsView.translationY = if (value) -48f * density else 0f
        }
        // The dim layer fades to 45 % opacity while dimmed and back to 0 otherwise.
        dim.animate().alpha(if (value) 0.45f else 0f).setDuration(280).start()
    }

    /** Construit le billboard d'une carte. */
    fun bindBillboardFor(item: HomeItem, animate: Boolean) {
        // Maps each card type to billboard content, then hands it to bindBillboard.
        val card: CardContent = when (item) {
            is LiveStreamKey -> {
                val ch = item.channel
                // The now/next pair is read from cache; the first element null means no current
                // programme is known.
                val epg = ChannelRepository.getCurrentProgramme(ch)
                val now = epg.first
                val next = epg.second
                // Without a current programme the EPG is fetched in the background while the
                // channel name is shown for now.
                if (now == null) {
                    // pas d'EPG en cache : chargement puis nouvel affichage.
                    ChannelRepository.refreshCurrentProgrammes(this, ch, scope) {
                        // The callback re-binds only if the same card is still focused, without
                        // animation.
                        if (focusedCard?.key() == item.key()) bindBillboardFor(item, false)
                    }
                }
                // Adds a zero-padded three-digit number when num is positive, e.g. 7 gives "  ·
                // 007".
                val nowLabel = getString(R.string.home_live) +
                    if (ch.num > 0) String.format(Locale.ROOT, "  ·  %03d", ch.num) else ""
                // The programme title takes the headline when known, otherwise the channel name.
                val heroTitle = now?.title ?: ch.name
                val heroMeta = if (now != null) {
                    "${ch.name}   ·   ${timeFormat.format(Date(now.start))} – ${timeFormat.format(Date(now.stop))}"
                } else {
                    ChannelRepository.getGroupLabel(ch.group)
                }
                // Without a current programme, progress is −1 and the bar is hidden.
                val progress = now?.progress() ?: -1
                val nowDesc = now?.desc?.trim() ?: ""
                // With a known next programme this shows its start time and title, otherwise a
                // hint for watching.
                val nextText: CharSequence = if (next != null) {
                    getString(R.string.home_next, timeFormat.format(Date(next.start)), next.title)
                } else {
                    AppUtils.highlightSpans(this, getString(R.string.home_hint_watch))
                }
                cardContent(
                    eyebrow = nowLabel,
                    title = heroTitle,
                    meta = heroMeta,
                    live = true,
                    progress = progress,
                    onAir = true,
                    desc = nowDesc,
                    next = nextText
                )
            }
            is ResumeChannelKey -> {
                val ch = item.channel
                val info = ChannelDetails.findChannelInfo(this, ch)
                val (title, year) = ChannelDetails.parseTitleYear(ch.name)
                val saved = ChannelStore.getPosition(ch.id)
                // temps restant quand la durée est connue
                var status: String? = if (saved != null && saved.duration > 0L) {
                    // Remaining time, e.g. duration 7,200,000 ms and position 1,500,000 ms leave
                    // 5,700,000 ms, shown as 1 h 35 min.
                    val rem = saved.duration - saved.position
                    // Whole hours, then the leftover minutes within the hour.
                    val hours = rem / 3_600_000
                    val minutes = rem % 3_600_000 / 60_000
                    val duration = if (hours > 0L) {
                        getString(R.string.duration_hm, hours, minutes)
                    } else {
                        getString(R.string.duration_m, minutes)
                    }
                    getString(R.string.home_resume_left, duration)
                } else {
                    null
                }
                val eyebrow = getString(R.string.home_resume)
                // sinon, position de reprise
                if (status == null) {
                    // With no known duration, the saved position is shown instead; no saved
                    // position leaves the status out.
                    status = if (saved != null) {
                        val at = saved.position
                        val hours = at / 3_600_000
                        val minutes = at % 3_600_000 / 60_000
                        val duration = if (hours > 0L) {
                            getString(R.string.duration_hm, hours, minutes)
                        } else {
                            getString(R.string.duration_m, minutes)
                        }
                        getString(R.string.resume_at, duration)
                    } else {
                        null
                    }
                }
                // Info from ChannelDetails wins over the year parsed from the name.
                val shownYear = info?.year ?: year
                // Series episodes get no group-label fallback for genre.
                val genre = info?.genre
                    ?: if (ch.seriesId != null) null else ChannelRepository.getGroupLabel(ch.group)
                // Null parts are dropped, so the meta line only joins the values that exist.
                val meta = listOfNotNull(status, shownYear, genre).joinToString("   ·   ")
                // Percent watched clamped to 1–100, e.g. 1,800,000 of 7,200,000 ms gives 25, and
                // position 0 still shows 1.
                val progress = if (saved != null && saved.duration > 0L) {
                    (saved.position * 100 / saved.duration).toInt().coerceIn(1, 100)
                } else {
                    -1
                }
                cardContent(
                    eyebrow = eyebrow,
                    title = title,
                    meta = meta,
                    rating = ChannelDetails.formatRating(info?.rating),
                    progress = progress,
                    desc = info?.plot ?: "",
                    next = AppUtils.highlightSpans(this, getString(R.string.home_hint_resume))
                )
            }
            is MovieStreamKey -> {
                val ch = item.channel
                val info = ChannelDetails.findChannelInfo(this, ch)
                val (title, year) = ChannelDetails.parseTitleYear(ch.name)
                val eyebrow = getString(R.string.home_eyebrow_movie)
                // Year, duration and genre where known; when none are known, the group label is
                // used instead.
                val parts = listOfNotNull(info?.year ?: year, info?.duration, info?.genre)
                val metaParts = if (parts.isEmpty()) listOf(ChannelRepository.getGroupLabel(ch.group)) else parts
                cardContent(
                    eyebrow = eyebrow,
                    title = title,
                    meta = metaParts.joinToString("   ·   "),
                    rating = ChannelDetails.formatRating(info?.rating),
                    desc = info?.plot ?: "",
                    next = AppUtils.highlightSpans(this, getString(R.string.home_hint_details))
                )
            }
            is SeriesResumeKey -> {
                val series = item.item
                cardContent(
                    eyebrow = getString(R.string.home_eyebrow_series),
                    title = series.name,
                    meta = listOfNotNull(series.year, series.genre).joinToString("   ·   "),
                    rating = ChannelDetails.formatRating(series.rating),
                    desc = series.plot ?: "",
                    next = AppUtils.highlightSpans(this, getString(R.string.home_hint_details))
                )
            }
            is AppItem -> cardContent(
                eyebrow = getString(R.string.home_eyebrow_app),
                title = item.app.label,
                desc = getString(R.string.home_app_desc),
                next = AppUtils.highlightSpans(this, getString(R.string.home_hint_open))
            )
            is HomeActionItem -> cardContent(
                eyebrow = getString(
                    if (item.id == "setup" || item.id == "demo") R.string.home_welcome_eyebrow
                    else R.string.app_name
                ),
                title = item.label,
                desc = item.hint
            )
            else -> throw NoWhenBranchMatchedException()
        }
        // Every branch produces a CardContent, so each card type ends up in the same binding path.
        bindBillboard(card, animate)
    }

    /**
     * Missing capabilities or no internet capability show the offline icon in the error colour;
     * Ethernet gets its own icon, any other transport the Wi-Fi icon.
     */
    fun updateNetworkIcon(caps: NetworkCapabilities?) {
        val (res, desc) = when {
            // The null check comes first, so the later branches always have capabilities.
            caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ->
                R.drawable.ic_wifi_off to R.string.home_net_off
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ->
                R.drawable.ic_ethernet to R.string.home_net_ethernet
            else -> R.drawable.ic_wifi to R.string.home_net_wifi
        }
        net.setImageResource(res)
        net.contentDescription = getString(desc)
        // Only the offline icon is tinted with the error colour.
        net.setColorFilter(getColor(if (res == R.drawable.ic_wifi_off) R.color.error else R.color.text_dim))
    }

    /** Menu principal : options de l'accueil et raccourcis de l'appareil. */
    fun showMainMenu() {
        // Each toggle shows its current state and flips the stored preference when chosen.
        val onOff = { on: Boolean -> getString(if (on) R.string.opt_on else R.string.opt_off) }
        val sheet = OptionsSheet(this, getString(R.string.hs_eyebrow), null)
        sheet.addSection(getString(R.string.home_menu_home))
        // Video takes effect through videoEnabled checks at schedule and run time, so no rebuild
        // is needed.
        sheet.addItem(getString(R.string.home_opt_video), onOff(LauncherHelper.isLivePreviewEnabled(this))) {
            // HomeSettingsAction 1 also resets the backdrop when the preview is turned off.
            HomeSettingsAction(this, 1).invoke()
        }
        // Catalogue toggling needs updateRows before rebuildRows, because its flag is part of the
        // signature that decides whether extraRows is recomputed.
        sheet.addItem(getString(R.string.home_opt_catalog), onOff(LauncherHelper.isShowCatalogEnabled(this))) {
            LauncherHelper.setCatalogEnabled(this, !LauncherHelper.isShowCatalogEnabled(this))
            updateRows()
            rebuildRows()
        }
        sheet.addItem(getString(R.string.home_opt_apps), onOff(LauncherHelper.isShowAppsEnabled(this))) {
            // Apps visibility only affects rebuildRows, so no reload is needed.
            LauncherHelper.setAppsEnabled(this, !LauncherHelper.isShowAppsEnabled(this))
            rebuildRows()
        }
        sheet.addItem(getString(R.string.home_opt_ambient), onOff(LauncherHelper.isAmbientEnabled(this))) {
            // Resetting the timer applies the new ambient setting at once, either scheduling or
            // cancelling the idle timeout.
            LauncherHelper.setAmbientEnabled(this, !LauncherHelper.isAmbientEnabled(this))
            resetIdleTimer()
        }
        // The restore item appears only when at least one app is hidden; it clears the set and
        // reloads apps.
        val hidden = getSharedPreferences("fluxtv_home", 0).getStringSet("hidden", emptySet())!!
        if (hidden.size > 0) {
            sheet.addItem(getString(R.string.home_apps_restore)) { HomeSettingsAction(this, 5).invoke() }
        }
        sheet.addSection(getString(R.string.home_menu_more))
        sheet.addItem(getString(R.string.sc_device), state = OptionState.MORE) {
            openSettingsIntent(Settings.ACTION_DEVICE_INFO_SETTINGS)
        }
        sheet.addItem(getString(R.string.sc_wifi), state = OptionState.MORE) {
            openSettingsIntent(Settings.ACTION_WIFI_SETTINGS)
        }
        sheet.addItem(getString(R.string.sc_flux), state = OptionState.MORE) {
            startActivity(Intent(this, SetupActivity::class.java))
        }
        sheet.addItem(getString(R.string.sc_home), state = OptionState.MORE) {
            openSettingsIntent(Settings.ACTION_HOME_SETTINGS)
        }
        // retour vers l'accueil de la plateforme, si l'app compagnon est installée.
        val platform = LauncherHelper.detectTvPlatform(this)
        // This entry appears only off mobile and when the companion package is installed.
        if (platform != TvPlatform.MOBILE && LauncherHelper.isPackageInstalled(this, "bzh.fluxtv.firehome")) {
            val label = getString(
                when (platform.ordinal) {
                    0 -> R.string.sc_firehome
                    1 -> R.string.sc_googlehome
                    else -> R.string.sc_stockhome
                }
            )
            sheet.addItem(label, state = OptionState.MORE) {
                // MultiTask 16 opens the companion's bypass screen, which hands over to the
                // platform home; a failure shows an error notice with the label.
                MultiTask(16, this, label).invoke()
            }
        }
        // The preview is stopped so video does not play behind the sheet.
        stage.reset()
        sheet.show(null)
    }
}
