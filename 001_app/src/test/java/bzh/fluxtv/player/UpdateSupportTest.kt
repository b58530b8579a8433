/*
 * Robolectric tests that run the app's update flow against a local stub HTTP server: a manual
 * check from the settings dialog, download with checksum verification and install through
 * PackageInstaller, the periodic background job, the support page built from fetched or saved
 * donation data, and the catalogue refresh after the app leaves the foreground. The companion
 * picks one free port and writes one generated APK file once for the whole class. Each test gets a
 * fresh ProviderServer on that port, serving the stub data directory and that APK, and tearDown
 * stops it. setUp resets the static repository caches and the generation counter so no test sees
 * another test's login, prefs or counts. The update-screen helpers build their intent from a real
 * check result, so the extras carry exactly what the server manifest offers.
 */
package bzh.fluxtv.player

import android.app.Dialog
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.ui2.Account
import app.ui2.AccountUpdateCoroutine
import app.ui2.AppUtils
import app.ui2.ChannelRepository
import app.ui2.IptvRepository
import app.ui2.MainTab
import app.ui2.UpdateDownloader
import app.ui2.UpdateResult
import bzh.fluxtv.stubs.ProviderServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/** Mise à jour (manuelle, téléchargement, installation, job périodique), page de soutien, rafraîchissement en arrière-plan. */
@RunWith(RobolectricTestRunner::class)
class UpdateSupportTest {
    companion object {
        /** Port fixe pour toute la classe : DonationsFetcher lit fluxtv.dons.url une seule fois. */
        var port = 0
        /**
         * Temporary APK served by every ProviderServer in this class; the download test compares
         * the stored pending file against it byte for byte.
         */
        lateinit var apk: Path

        @BeforeClass
        @JvmStatic
        fun pickPort() {
            // ServerSocket(0) lets the OS choose a free port, and closing it at once releases the
            // port for ProviderServer, which then reuses that number in every test.
            port = ServerSocket(0).use { it.localPort }
            // Set in @BeforeClass so the value is already in place before the first read by any
            // test.
            System.setProperty("fluxtv.dons.url", "http://127.0.0.1:$port/soutenir/dons.json")
            apk = Files.createTempFile("fluxtv-test", ".apk")
            // 200,000 bytes of fixed, non-uniform content, written once and served as the update
            // APK.
            Files.write(apk, ByteArray(200_000) { (it % 251).toByte() })
        }
    }

    private lateinit var server: ProviderServer
    private lateinit var context: Context
    private lateinit var host: String

    @Before
    fun setUp() {
        // A new server per test on the class-wide port, so URLs stored by earlier tests still
        // reach a live server.
        server = ProviderServer.start(port, Paths.get("../stubs/data"), apk)
        host = "http://127.0.0.1:$port"
        context = RuntimeEnvironment.getApplication()
        // These are static fields, so without resetting them a previous test's cached prefs, check
        // flag, channel caches or generation count would carry over.
        IptvRepository.prefsCache = null
        IptvRepository.updateChecked = true
        ChannelRepository.clearCaches(context)
        FluxApp.generation = 0
        // Points the update manifest URL at this test's server; tests that need another manifest
        // overwrite it afterwards.
        setOtaUrl("$host/update/version.json")
        // Makes the shadow package manager report that this app may request package installs.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * apply() is asynchronous, but later reads of the same SharedPreferences in this process
     * already see the new value.
     */
    private fun setOtaUrl(url: String) = IptvRepository.getPrefs(context).edit().putString("ota_url", url).apply()

    /**
     * Returns null when the notice view or its text is missing, so pollers can compare it before
     * the view exists.
     */
    private fun notice(a: android.app.Activity) = a.findViewById<TextView>(R.id.noticeText)?.text?.toString()

    /** Menu des réglages › « Rechercher une mise à jour ». */
    private fun checkFromSettings(): MainActivity {
        // Logs in to the stub account with an empty callback so MainActivity opens on a synced
        // catalogue.
        runBlocking { IptvRepository.loginAndSync(context, Account(host, "demo", "demo123"), true) {} }
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra("tab", MainTab.TV.name)).setup().get()
        main.findViewById<View>(R.id.btnSettings)!!.performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // The label view itself may not be clickable, so the loop climbs to the first clickable
        // ancestor, which is the settings row.
        var row = find(dialog.window!!.decorView, main.getString(R.string.check_update))!!
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        // Drains the main looper so work posted by the click runs before callers start polling.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** L'écran de mise à jour tel que launchUpdateActivity l'ouvre pour le manifeste du serveur. */
    private fun offer() = AccountUpdateCoroutine(context, true, null, 0).invokeSuspend(Unit) as UpdateResult

    /**
     * sha256 overrides the manifest checksum when given, letting a test force a mismatch; every
     * other extra comes from the check result r.
     */
    private fun updateScreen(sha256: String? = null, r: UpdateResult = offer()): UpdateActivity {
        // Fails early if the stub manifest no longer offers an update, since the extras below
        // would then describe nothing.
        assertTrue(r.available)
        val intent = Intent(context, UpdateActivity::class.java)
            .putExtra("version_code", r.versionCode).putExtra("version_name", r.versionName)
            .putExtra("apk_url", r.apkUrl).putExtra("notes", r.notes).putExtra("force", r.force)
            .putExtra("sha256", sha256 ?: r.sha256).putExtra("start", false)
        return Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
    }

    // ---------------------------------------------------------------- 1. vérification manuelle

    @Test
    fun manualCheckOpensTheUpdateScreenWithItsNotes() {
        val main = checkFromSettings()
        var next: Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue, so it is kept in next
        // as soon as it is non-null.
        idleUntil { next = shadowOf(main).nextStartedActivity; next != null }
        assertEquals(UpdateActivity::class.java.name, next!!.component!!.className)
        // 47 is the stub manifest's versionCode; 64 characters is the hex length of a SHA-256
        // digest.
        assertEquals(47, next!!.getIntExtra("version_code", 0))
        assertTrue(next!!.getStringExtra("apk_url")!!.endsWith("/update/FluxTV.apk"))
        assertEquals(64, next!!.getStringExtra("sha256")!!.length)

        val screen = Robolectric.buildActivity(UpdateActivity::class.java, next).setup().get()
        // The notes come in the language the app resolves, so the expected text follows that
        // choice.
        val en = AppUtils.resolveLanguage(context) == "en"
        val notes = if (en) "Stability fixes and a faster programme guide." else "Corrections de stabilité et guide des programmes plus rapide."
        assertEquals(notes, screen.notesView.text.toString())
        assertEquals(screen.getString(R.string.update_title, "8.3.1"), screen.titleView.text.toString())
    }

    @Test
    fun manualCheckWithoutNewerVersionSaysUpToDate() {
        // Même serveur, mais un manifeste qui offre la version installée (46).
        val dir = Files.createTempDirectory("stubs-46")
        val data = Paths.get("../stubs/data").toAbsolutePath()
        // Mirrors the stub data directory through symbolic links, leaving out only update.json, so
        // the second server differs from the first in its manifest alone.
        Files.list(data).use { it.forEach { f -> if (f.fileName.toString() != "update.json") Files.createSymbolicLink(dir.resolve(f.fileName), f) } }
        // With versionCode 46 the check finds nothing newer, and the notice names 8.3.0.
        Files.write(dir.resolve("update.json"), """{"versionCode": 46, "versionName": "8.3.0", "notes": ""}""".toByteArray())
        // Port 0 lets ProviderServer pick its own port, read back with port(); the class-wide
        // server stays up meanwhile.
        val other = ProviderServer.start(0, dir, apk)
        try {
            setOtaUrl("http://127.0.0.1:${other.port()}/update/version.json")
            val main = checkFromSettings()
            val expected = main.getString(R.string.update_up_to_date, "8.3.0")
            idleUntil { notice(main) == expected }
            assertEquals(expected, notice(main))
            // No activity is started: the up-to-date result stays in the notice view.
            assertNull(shadowOf(main).nextStartedActivity)
        } finally {
            // Stopped in finally so the extra server does not outlive a failed assertion.
            other.stop()
        }
    }

    @Test
    fun manualCheckWithABadManifestSaysItFailed() {
        // A served file that is not a manifest; the check has to end in the failure notice.
        setOtaUrl("$host/epg.xml")
        val main = checkFromSettings()
        val searching = main.getString(R.string.update_searching)
        // Formatting update_check_failed with an empty argument yields its fixed prefix, so the
        // assertion ignores the error detail.
        val prefix = main.getString(R.string.update_check_failed, "")
        // The searching text is shown first and also matches nothing else, so polling waits until
        // it has been replaced.
        idleUntil { notice(main).let { it != null && it != searching && it.startsWith(prefix) } }
        assertTrue(notice(main), notice(main)!!.startsWith(prefix))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    // ---------------------------------------------------------------- 2. mise à jour

    @Test
    fun updateDownloadsChecksInstallsAndHandlesTheResult() {
        val screen = updateScreen()
        screen.updateButton.performClick()
        val confirm = screen.getString(R.string.update_confirm)
        idleUntil { screen.percentView.text.toString() == confirm }
        assertEquals(confirm, screen.percentView.text.toString())
        // La barre, repassée en indéterminé pour l'installation, garde le dernier pourcentage reçu.
        val progress = android.widget.ProgressBar::class.java.getDeclaredField("mProgress").apply { isAccessible = true }
        assertEquals(100, progress.getInt(screen.progressBar))
        assertEquals(screen.getString(R.string.update_install), screen.updateButton.text.toString())

        // Fichier vérifié et mémorisé pour la version 47.
        val pending = IptvRepository.loadPendingUpdate(context)!!
        assertEquals(47, pending.code)
        assertTrue(Files.readAllBytes(apk).contentEquals(pending.file.readBytes()))

        // Session PackageInstaller validée, dont le résultat revient à InstallReceiver.
        val installer = context.packageManager.packageInstaller
        // single() also asserts that exactly one install session was created.
        val info = installer.allSessions.single()
        assertEquals(context.packageName, info.appPackageName)
        val session = installer.openSession(info.sessionId)
        // The shadow session keeps the IntentSender handed to it in a private statusReceiver
        // field; sending to it simulates the system reporting the install outcome.
        val statusReceiver = Shadow.extract<Any>(session).javaClass.getDeclaredField("statusReceiver")
            .apply { isAccessible = true }.get(Shadow.extract(session)) as IntentSender
        // A failure status with a message, which the app must record as needing the user and keep
        // as the error text.
        statusReceiver.sendIntent(context, 0, Intent()
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
            .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "signature différente"), null, null)
        // Runs the looper so the status intent reaches its receiver before the prefs are read.
        shadowOf(Looper.getMainLooper()).idle()
        val state = context.getSharedPreferences("fluxtv_update", 0)
        assertTrue(state.getBoolean("needs_user", false))
        assertEquals("signature différente", state.getString("error", null))
    }

    @Test
    fun aWrongSha256IsRefused() {
        // Sixty-four zeros have the length of a SHA-256 hex string but do not match the served
        // APK's digest.
        val screen = updateScreen("0".repeat(64))
        screen.updateButton.performClick()
        idleUntil { screen.percentView.text.toString() == "SHA-256 incorrect" }
        assertEquals("SHA-256 incorrect", screen.percentView.text.toString())
        assertTrue(screen.updateButton.isEnabled)
        assertNull(IptvRepository.loadPendingUpdate(context))
        // listFiles() returns null when the ota directory does not exist, which counts as empty
        // here.
        assertEquals(0, File(context.filesDir, "ota").listFiles()?.size ?: 0)
        assertTrue(context.packageManager.packageInstaller.allSessions.isEmpty())
    }

    @Test
    fun anUpdateAlreadyDownloadedIsInstalledWithoutANewDownload() {
        // Downloads directly, then stops the server: any new fetch would fail, so reaching the
        // confirm text shows the stored file was reused.
        val r = offer()
        UpdateDownloader.download(context, r)
        server.stop()
        val screen = updateScreen(r = r)
        assertEquals(screen.getString(R.string.update_install), screen.updateButton.text.toString())
        assertEquals(screen.getString(R.string.update_ready), screen.percentView.text.toString())
        screen.updateButton.performClick()
        val confirm = screen.getString(R.string.update_confirm)
        idleUntil { screen.percentView.text.toString() == confirm }
        assertEquals(confirm, screen.percentView.text.toString())
        assertEquals(1, context.packageManager.packageInstaller.allSessions.size)
        // Restarted on the same port so tearDown has a running server to stop.
        server = ProviderServer.start(port, Paths.get("../stubs/data"), apk)
    }

    @Test
    fun laterClosesAndSkipForgetsTheVersion() {
        val later = updateScreen()
        later.laterButton.performClick()
        assertTrue(later.isFinishing)

        val skip = updateScreen()
        skip.skipButton.performClick()
        assertTrue(skip.isFinishing)
        // Skipping stores the offered versionCode, 47, under ota_ignored.
        assertEquals(47, IptvRepository.getPrefs(context).getInt("ota_ignored", 0))
        // Une vérification non forcée ne propose plus la version ignorée.
        val again = AccountUpdateCoroutine(context, false, null, 0).invokeSuspend(Unit) as UpdateResult
        assertFalse(again.available)
    }

    // ---------------------------------------------------------------- 3. vérification périodique

    private fun jobParameters(): JobParameters {
        // JobParameters is built by reflection from the constructor with the most parameters among
        // those not taking a Parcel, chosen by shape rather than a fixed signature.
        val ctor = JobParameters::class.java.declaredConstructors.filter { it.parameterTypes.none { t -> t == android.os.Parcel::class.java } }
            .maxByOrNull { it.parameterCount }!!
        ctor.isAccessible = true
        // Each primitive parameter gets a fixed value and each reference parameter null.
        val args = ctor.parameterTypes.map { t ->
            when (t) {
                Int::class.javaPrimitiveType -> if (t == ctor.parameterTypes.first { p -> p == Int::class.javaPrimitiveType }) UpdateJob.JOB_ID else 0
                Boolean::class.javaPrimitiveType -> false
                Long::class.javaPrimitiveType -> 0L
                else -> null
            }
        }
        return ctor.newInstance(*args.toTypedArray()) as JobParameters
    }

    @Test
    fun periodicJobIsScheduledAndItsRunFetchesTheManifest() {
        AppUtils.scheduleUpdateJob(context)
        // The job is looked up by id 7401, which has to be the id scheduleUpdateJob uses for the
        // lookup to return non-null.
        val job = context.getSystemService(JobScheduler::class.java)!!.getPendingJob(7401)!!
        assertEquals(UpdateJob::class.java.name, job.service.className)
        // Six hours in milliseconds: 6 × 3,600,000 = 21,600,000.
        assertEquals(6 * 3600_000L, job.intervalMillis)
        assertTrue(job.isPersisted)

        val service = Robolectric.setupService(UpdateJob::class.java)
        // true from onStartJob means the work continues in the background, so the test waits until
        // jobFinished has been called.
        assertTrue(service.onStartJob(jobParameters()))
        idleUntil { shadowOf(service).isJobFinished }
        assertTrue(shadowOf(service).isJobFinished)
        val state = context.getSharedPreferences("fluxtv_update", 0)
        assertTrue(state.getLong("checked_at", 0) > 0)
        // A pending update for 47 means the run went past the manifest and stored the APK file.
        assertEquals(47, IptvRepository.loadPendingUpdate(context)?.code)
    }

    // ---------------------------------------------------------------- 4. page de soutien

    private fun cardTitles(s: SupportActivity) = (0 until s.qrs.childCount).map {
        // Titles are read in child order, which is the order the cards are shown in.
        s.qrs.getChildAt(it).findViewById<TextView>(R.id.qrTitle)!!.text.toString()
    }

    @Test
    fun supportPageShowsFetchedLinksAndWalletsAsQrCards() {
        val controller = Robolectric.buildActivity(SupportActivity::class.java).setup()
        val support = controller.get()
        // Cards are added after the donations fetch completes, so polling waits for all four.
        idleUntil { support.qrs.childCount == 4 }
        assertEquals(listOf("Soutenir FluxTV", "Devenir mécène", "Bitcoin (BTC)", "Ether (ETH)"), cardTitles(support))
        val btc = support.qrs.getChildAt(2).findViewById<TextView>(R.id.qrAddr)!!
        assertEquals(View.VISIBLE, btc.visibility)
        // The wallet address is shown shortened, with an ellipsis between its start and its end.
        assertEquals("bc1qfl\u20260000", btc.text.toString())
        // Link cards hide the address row; only the crypto cards show it.
        assertEquals(View.GONE, support.qrs.getChildAt(0).findViewById<View>(R.id.qrAddr)!!.visibility)
        // The fetched JSON is saved under dons, the value the next test seeds by hand to stand in
        // for an unreachable server.
        assertNotNull(support.getSharedPreferences("fluxtv_soutien", 0).getString("dons", null))

        // Ouvrir lance la page de soutien, fermer quitte l'écran.
        support.findViewById<View>(R.id.supportOpen)!!.performClick()
        // Idles the main looper so the click's posted work has run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(shadowOf(support).nextStartedActivity)
        support.findViewById<View>(R.id.supportClose)!!.performClick()
        assertTrue(support.isFinishing)
    }

    @Test
    fun savedDonationsShowWhenTheServerIsUnreachable() {
        // Server stopped first so the page's fetch fails and only the saved JSON is left to show.
        server.stop()
        context.getSharedPreferences("fluxtv_soutien", 0).edit().putString("dons",
            """{"liens":[{"titre":"Don","url":"https://donate.example/don"}],"crypto":[{"nom":"Litecoin","symbole":"LTC","adresse":"ltc1qfluxtvdemo000000000000000"}]}""").apply()
        val support = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        // The condition never holds, so this only waits, giving the failed fetch time to end
        // before the cards are read.
        idleUntil(1_000) { false }
        // Crypto titles join name and symbol in parentheses, as in the previous test.
        assertEquals(listOf("Don", "Litecoin (LTC)"), cardTitles(support))
        // Restarted on the class port so tearDown can stop it.
        server = ProviderServer.start(port, Paths.get("../stubs/data"), apk)
    }

    // ---------------------------------------------------------------- 5. rafraîchissement en arrière-plan

    @Test
    fun catalogueRefreshesAfterTheAppLeavesTheForeground() {
        runBlocking { IptvRepository.loginAndSync(context, Account(host, "demo", "demo123"), true) {} }
        val controller = Robolectric.buildActivity(SupportActivity::class.java).setup()
        // generation was reset to 0 in setUp, so 1 here follows the sync and the activity's start.
        assertEquals(1, FluxApp.generation)
        ChannelRepository.clearCaches(context)
        // Caches cleared by hand so that only a background refresh can refill the channel list.
        assertEquals(0, ChannelRepository.channels.size)

        // Pausing and stopping the only activity takes generation back to 0.
        controller.pause().stop()
        assertEquals(0, FluxApp.generation)
        // Advances the main looper by 16 seconds so any work it holds with a delay up to that
        // length runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        // Four channels again means the stub catalogue was fetched without the app in the
        // foreground.
        idleUntil { ChannelRepository.channels.size == 4 }
        assertEquals(4, ChannelRepository.channels.size)
    }
}
