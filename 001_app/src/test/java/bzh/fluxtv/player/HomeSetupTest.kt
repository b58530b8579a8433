/*
 * Robolectric tests drive HomeSetupActivity on three kinds of device, chosen by the system feature
 * set before the activity is built: leanback, Fire TV, or none for a phone. After each click, the
 * tests check the enabled state of the HomeEntry and HomeAlias components, the fluxtv_home
 * preferences, the on-screen texts and the next started intent. Result.instance is cleared before
 * and after each test so that no value carries over between tests.
 */
package bzh.fluxtv.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.Result

/** Écran « Accueil FluxTV » : alias HOME, réglages de l'accueil, assistant embarqué, étapes par plateforme. */
@RunWith(RobolectricTestRunner::class)
class HomeSetupTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // Cleared in both setUp and tearDown, so a value left by one test cannot reach the next.
        Result.instance = null
    }

    @After
    fun tearDown() {
        Result.instance = null
    }

    private fun open(feature: String?): HomeSetupActivity {
        // A null feature leaves the default device, which the phone test uses; the feature is set
        // before the activity is built.
        if (feature != null) shadowOf(context.packageManager).setSystemFeature(feature, true)
        return Robolectric.buildActivity(HomeSetupActivity::class.java).setup().get()
    }

    /**
     * Resolves an alias under bzh.fluxtv.player; for example, HomeEntry gives
     * bzh.fluxtv.player.HomeEntry.
     */
    private fun state(alias: String) =
        context.packageManager.getComponentEnabledSetting(ComponentName(context, "bzh.fluxtv.player.$alias"))

    private fun HomeSetupActivity.click(id: Int) = findViewById<View>(id)!!.performClick()

    private fun HomeSetupActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun androidTvSetupEnablesHomeSavesTogglesAndInstallsTheHelper() {
        val activity = open("android.software.leanback")
        // Before any click the status reads off, and the Android TV steps are shown.
        assertEquals(activity.getString(R.string.hs_off), activity.text(R.id.hsStatus))
        assertEquals(activity.getString(R.string.hs_atv_title), activity.text(R.id.hsStepsTitle))

        // Activer : les deux alias HOME passent à « activé ».
        activity.click(R.id.hsEnable)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("HomeEntry"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("HomeAlias"))
        assertEquals(activity.getString(R.string.hs_enabled_notice), activity.text(R.id.noticeText))
        // The steps text then carries a check mark (U+2713).
        assertTrue(activity.text(R.id.hsSteps).contains("\u2713"))

        // Les quatre réglages de l'accueil sont enregistrés dans « fluxtv_home ».
        for (id in listOf(R.id.hsPreview, R.id.hsCatalog, R.id.hsApps, R.id.hsAmbient)) activity.click(id)
        val home = context.getSharedPreferences("fluxtv_home", 0)
        for (key in listOf("live_preview", "show_catalog", "show_apps", "ambient")) {
            // getBoolean with a default of true passes only if false was written, so each of the
            // four keys must be present after its click.
            assertFalse(key, home.getBoolean(key, true))
        }

        // L'APK embarqué donne la dernière version ; le bouton l'installe par PackageInstaller.
        val install = activity.findViewById<TextView>(R.id.hsInstall)!!
        // Waits until the install button appears; by then latestVersion reads 1.
        idleUntil { install.visibility == View.VISIBLE }
        assertEquals(1L, activity.latestVersion)
        assertEquals(activity.getString(R.string.hs_install), install.text.toString())
        install.performClick()
        // During the install the button is disabled and the notice reads hs_installing; once it is
        // enabled again, exactly one installer session exists, for bzh.fluxtv.firehome.
        assertFalse(install.isEnabled)
        assertEquals(activity.getString(R.string.hs_installing), activity.text(R.id.noticeText))
        idleUntil { install.isEnabled }
        assertTrue(install.isEnabled)
        val sessions = context.packageManager.packageInstaller.allSessions
        assertEquals(1, sessions.size)
        assertEquals("bzh.fluxtv.firehome", sessions[0].appPackageName)

        // Le résultat de PackageInstaller arrive par InstallReceiver et s'affiche au retour.
        InstallReceiver().onReceive(context, Intent("bzh.fluxtv.player.INSTALL_STATUS")
            .putExtra("kind", "helper").putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        // A fresh activity instance must show the installed notice, and Result.instance is null
        // afterwards.
        val back = Robolectric.buildActivity(HomeSetupActivity::class.java).setup().get()
        assertEquals(back.getString(R.string.hs_installed), back.text(R.id.noticeText))
        assertNull(Result.instance)

        // Désactiver : les deux alias sont coupés.
        activity.click(R.id.hsEnable)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("HomeEntry"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("HomeAlias"))
        // Clicking hsEnable a second time turns both aliases off and the status returns to off.
        assertEquals(activity.getString(R.string.hs_off), activity.text(R.id.hsStatus))
    }

    @Test
    fun fireTvKeepsTheHomeAliasOffAndGivesTheAccessibilityCommands() {
        // On Fire TV, enabling turns on HomeEntry only; HomeAlias stays disabled.
        val activity = open("amazon.hardware.fire_tv")
        activity.click(R.id.hsEnable)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("HomeEntry"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("HomeAlias"))
        assertEquals(activity.getString(R.string.hs_fire_title), activity.text(R.id.hsStepsTitle))
        assertEquals(activity.getString(R.string.hs_accessibility), activity.text(R.id.hsChoose))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.hsCode)!!.visibility)
        val code = activity.text(R.id.hsCode)
        // The command text must contain :5555 followed by a newline, and the setting line that
        // names the HomeWatcher service.
        assertTrue(code, code.contains(":5555\n"))
        assertTrue(code, code.contains("enabled_accessibility_services bzh.fluxtv.firehome/bzh.fluxtv.firehome.HomeWatcher"))

        // Sur Fire TV, le bouton ouvre les réglages d'accessibilité.
        activity.click(R.id.hsChoose)
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun phoneHasNoInstallButtonAndChoosingTheHomeTurnsItOn() {
        // With no feature: mobile steps, no install button, no command text, and latestVersion -1.
        val activity = open(null)
        assertEquals(activity.getString(R.string.hs_mobile_title), activity.text(R.id.hsStepsTitle))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.hsInstall)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.hsCode)!!.visibility)
        assertEquals(-1L, activity.latestVersion)

        // On a phone, hsChoose checks hsEnable, turns on HomeAlias and opens HOME_SETTINGS.
        activity.click(R.id.hsChoose)
        assertTrue(activity.findViewById<CheckBox>(R.id.hsEnable)!!.isChecked)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("HomeAlias"))
        assertEquals("android.settings.HOME_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun openButtonStartsTheHomeScreen() {
        val activity = open("android.software.leanback")
        // The open button starts LauncherActivity.
        activity.click(R.id.hsOpen)
        assertEquals(LauncherActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
