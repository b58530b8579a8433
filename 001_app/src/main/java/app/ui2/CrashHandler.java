package app.ui2;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import android.content.Intent;
import android.os.Process;

import bzh.fluxtv.player.CrashActivity;
import bzh.fluxtv.player.FluxApp;

import java.io.File;

/**
 * Writes a crash report, relaunches into CrashActivity with that report and ends the process. If
 * any of that fails, it hands the crash to the previous handler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final FluxApp app;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(FluxApp fluxApp, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.app = fluxApp;
        this.defaultHandler = uncaughtExceptionHandler;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable th) {
        FluxApp fluxApp = this.app;
        try {
            String strBuildErrorReport = AppUtils.buildCrashReport(fluxApp, th);
            FilesKt.writeText(new File(fluxApp.getFilesDir(), "dernier-plantage.txt"), strBuildErrorReport, Charsets.UTF_8);
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
            Intent intentAddFlags = new Intent(fluxApp, (Class<?>) CrashActivity.class).putExtra("text", strBuildErrorReport).addFlags(268468224);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity.
            fluxApp.startActivity(intentAddFlags);
            Process.killProcess(Process.myPid());
            System.exit(10);
            // Reached only if exit returns. The throw then lands in the catch below.
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        } catch (Throwable th2) {
            // The original throwable th is passed on, not th2. A null previous handler means
            // nothing further happens.
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(thread, th);
            }
        }
    }
}
