/*
 * Robolectric tests for the helper app that sends the TV from listed launchers back to the
 * player's home entry. They register the player package and fake activities in the shadow package
 * manager, then check MainActivity's setup checklist and buttons, the HomeWatcher accessibility
 * service's redirect with its cooldown and suppression window, and BypassActivity's choice of
 * launcher. HomeWatcher.suppressUntil is static and BypassActivity sets it, so setUp resets it
 * before each test, and the clock is moved forward so the first events do not fall within a
 * cooldown.
 */
package bzh.fluxtv.firehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelperAppTest {

    /**
     * The player's entry component, the target of both the watcher's redirect and the home button.
     */
    private static final ComponentName HOME_ENTRY = new ComponentName("bzh.fluxtv.player", "bzh.fluxtv.player.HomeEntry");

    private Application app;
    private ShadowPackageManager pm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pm = shadowOf(app.getPackageManager());
        // Static state: without this reset, a window left by a bypass test would silence the
        // watcher tests.
        HomeWatcher.suppressUntil = 0;
        // Time since boot on a real TV is never below the redirect cooldown.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    /**
     * Until this runs the player package is absent, so the checklist's first step stays open and
     * the home button cannot resolve HomeEntry.
     */
    private void installPlayer() {
        PackageInfo info = new PackageInfo();
        info.packageName = HOME_ENTRY.getPackageName();
        pm.installPackage(info);
        pm.addActivityIfNotPresent(HOME_ENTRY);
    }

    /**
     * Adds a fake package whose .Main activity answers the given action and category, so intent
     * resolution finds it.
     */
    private void addActivity(String pkg, String action, String category) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        pm.addIntentFilterForActivity(cn, filter);
    }

    private static float alphaOf(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getAlpha();
    }

    @Test
    public void checklistMarksEachStep() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[] {R.id.stepFlux, R.id.stepHome, R.id.stepService}) {
            assertEquals(0.85f, alphaOf(a, id), 0.001f);
            // Drawables are compared by constant state because each getDrawable call returns a new
            // instance.
            assertEquals(a.getDrawable(R.drawable.mark_todo).getConstantState(),
                    ((TextView) a.findViewById(id)).getCompoundDrawablesRelative()[0].getConstantState());
        }

        installPlayer();
        // Another service is listed before HomeWatcher, so the step has to find it inside the
        // colon-separated list.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.Service:bzh.fluxtv.firehome/bzh.fluxtv.firehome.HomeWatcher");
        // A new activity is built so that its setup sees the installed player and the enabled
        // service.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[] {R.id.stepFlux, R.id.stepHome, R.id.stepService}) {
            assertEquals(1f, alphaOf(a, id), 0.001f);
            assertEquals(a.getDrawable(R.drawable.mark_ok).getConstantState(),
                    ((TextView) a.findViewById(id)).getCompoundDrawablesRelative()[0].getConstantState());
        }
    }

    @Test
    public void buttonsOpenSettingsAndThePlayersHome() {
        // With checkActivities(true), starting an intent that resolves to nothing throws, so the
        // settings fallback has to be chosen by the app itself.
        shadowOf(app).checkActivities(true);
        addActivity("com.android.settings", Settings.ACTION_SETTINGS, Intent.CATEGORY_DEFAULT);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(a.findViewById(R.id.btnAccessibility).isFocused());

        // No accessibility screen on this device: the general settings open instead.
        a.findViewById(R.id.btnAccessibility).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        a.findViewById(R.id.btnHome).performClick();
        // Without the player installed nothing starts and an unavailable toast appears instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.unavailable), ShadowToast.getTextOfLatestToast());

        installPlayer();
        a.findViewById(R.id.btnHome).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(HOME_ENTRY, started.getComponent());
        // Checked by mask, since other flags may also be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void homeWatcherSendsListedLaunchersBackToThePlayer() {
        HomeWatcher watcher = Robolectric.setupService(HomeWatcher.class);
        AccessibilityEvent launcher = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        launcher.setPackageName("com.google.android.tvlauncher");

        watcher.onAccessibilityEvent(launcher);
        Intent started = shadowOf(watcher).getNextStartedActivity();
        assertEquals(HOME_ENTRY, started.getComponent());
        // Compared as an exact flag set, not a mask.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NO_ANIMATION, started.getFlags());

        // Within the 1.5 s cooldown: no second start.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        watcher.onAccessibilityEvent(launcher);
        assertNull(shadowOf(watcher).getNextStartedActivity());

        // Another app, or another kind of event: nothing.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        AccessibilityEvent other = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        other.setPackageName("com.example.app");
        watcher.onAccessibilityEvent(other);
        AccessibilityEvent scroll = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED);
        scroll.setPackageName("com.google.android.tvlauncher");
        watcher.onAccessibilityEvent(scroll);
        assertNull(shadowOf(watcher).getNextStartedActivity());

        // Inside the bypass window: nothing; after it, the redirect again.
        HomeWatcher.suppressUntil = SystemClock.elapsedRealtime() + 5000;
        watcher.onAccessibilityEvent(launcher);
        assertNull(shadowOf(watcher).getNextStartedActivity());
        // 5001 ms passes the 5000 ms window by one millisecond, so the redirect returns.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5001));
        watcher.onAccessibilityEvent(launcher);
        assertEquals(HOME_ENTRY, shadowOf(watcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void bypassOpensTheFirstListedLauncherThatResolves() {
        // None installed: a plain HOME intent.
        long before = SystemClock.elapsedRealtime();
        BypassActivity a = Robolectric.buildActivity(BypassActivity.class).setup().get();
        // The bypass sets suppressUntil 300,000 ms (five minutes) after its own clock reading,
        // which lies between before and now.
        assertTrue(HomeWatcher.suppressUntil >= before + 300_000L
                && HomeWatcher.suppressUntil <= SystemClock.elapsedRealtime() + 300_000L);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        // No package is set, so the system's own home resolution picks the target.
        assertNull(started.getPackage());
        assertTrue(a.isFinishing());

        // A later-listed launcher with a launch intent, an earlier one with only a HOME activity:
        // list order wins, through the HOME probe.
        addActivity("com.google.android.leanbacklauncher", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        // The package added second appears earlier in the launcher list; having only a HOME
        // activity, it is still found through the HOME probe and wins over the first.
        addActivity("com.amazon.firehomestarter", Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
        a = Robolectric.buildActivity(BypassActivity.class).setup().get();
        started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.amazon.firehomestarter", started.getPackage());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // This package takes over, so it comes before the HOME-only package in the list; a launch
        // intent carries an explicit component, hence the check on getComponent.
        addActivity("com.amazon.tv.launcher", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        a = Robolectric.buildActivity(BypassActivity.class).setup().get();
        started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.amazon.tv.launcher", started.getComponent().getPackageName());
    }
}
