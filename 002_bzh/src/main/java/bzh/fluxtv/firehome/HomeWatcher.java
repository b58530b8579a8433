package bzh.fluxtv.firehome;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;

public class HomeWatcher extends AccessibilityService {

    // Set by BypassActivity: while elapsedRealtime() is below suppressUntil,
    // a vendor launcher coming to the front is not redirected.
    public static volatile long suppressUntil;

    private static final String PLAYER_PKG = "bzh.fluxtv.player";
    private static final String PLAYER_CLS = PLAYER_PKG + ".HomeEntry";

    public long lastRedirect = 0;
    private static final long COOLDOWN_MS = 1500; // anti bounce-loop

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window state changes count, i.e. a new window coming to the front.
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return;
        CharSequence pkg = event.getPackageName();
        if (pkg == null) return;

        boolean isLauncher = false;
        String pkgStr = pkg.toString();
        // Exact package match against the same list BypassActivity uses.
        for (String launcher : BypassActivity.launcherPackages) {
            if (launcher.equals(pkgStr)) { isLauncher = true; break; }
        }
        if (!isLauncher) return;

        // Skip while a bypass is active, and throttle repeated redirects.
        long now = SystemClock.elapsedRealtime();
        // suppressUntil starts at 0, so without a bypass this check never skips.
        if (now < suppressUntil) return;
        // lastRedirect is set before the start attempt, so a failed launch still begins the 1500
        // ms cooldown.
        if (now - lastRedirect < COOLDOWN_MS) return;
        lastRedirect = now;

        // Bring the player back to the front.
        Intent intent = new Intent()
            .setClassName(PLAYER_PKG, PLAYER_CLS)
            // 0x10210000 = NEW_TASK | RESET_TASK_IF_NEEDED | NO_ANIMATION
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
            startActivity(intent);
        } catch (Exception ignored) {
            // Player missing: ignore.
        }
    }

    @Override
    public final void onInterrupt() { }
}
