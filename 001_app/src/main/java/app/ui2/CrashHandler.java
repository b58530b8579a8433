/*
 * Handles an uncaught exception by building a crash report, writing it to a file named
 * dernier-plantage.txt in the app's files directory, and opening CrashActivity with the report as
 * its "text" extra. It then kills the process. If any of those steps throws, the original error
 * goes to the handler that was installed before this one.
 */
package app.ui2;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import android.content.Intent;
import android.os.Process;

import bzh.fluxtv.player.CrashActivity;
import bzh.fluxtv.player.FluxApp;

import java.io.File;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final FluxApp app;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(FluxApp app, Thread.UncaughtExceptionHandler defaultHandler) {
        this.app = app;
        this.defaultHandler = defaultHandler;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable error) {
        FluxApp app = this.app;
        try {
            String report = AppUtils.buildCrashReport(app, error);
            FilesKt.writeText(new File(app.getFilesDir(), "dernier-plantage.txt"), report, Charsets.UTF_8);
            // NEW_TASK is required because the activity is started from the application context
            // and not from an activity. CLEAR_TASK starts it without the crashed task's
            // activities.
            Intent crashIntent = new Intent(app, CrashActivity.class).putExtra("text", report).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(crashIntent);
            Process.killProcess(Process.myPid());
            // Control reaches the throw below only if exit returns. That throw then lands in the
            // catch, so the error still reaches the previous handler.
            System.exit(10);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        } catch (Throwable failure) {
            // The original throwable error is passed on, not failure. A null previous handler means
            // nothing further happens.
            Thread.UncaughtExceptionHandler previous = this.defaultHandler;
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        }
    }
}
