/*
 * Application class that serves locale-wrapped resources to the whole app and runs one-time
 * startup in the main process. attachBaseContext records the singleton and builds localized
 * resources; getResources returns them once they are set, and configuration changes rebuild them.
 * onCreate returns early in a process whose name contains ":crash". In other processes it installs
 * a CrashHandler chained to the previous handler and launches a startup coroutine. It then
 * initializes ChannelStore under its lock, with a one-time legacy migration, registers
 * ActivityTracker and schedules the update job.
 */
package bzh.fluxtv.player;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.ui2.ActivityTracker;
import app.ui2.AppUtils;
import app.ui2.ChannelStore;
import app.ui2.CrashHandler;

import di.AppComponent;

import java.io.File;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import app.player.SuspendAction;

import app.player.tasks.TaskRunnable;

public final class FluxApp extends Application implements AppComponent {
   public static volatile int generation;
   /**
    * Set in attachBaseContext, before onCreate runs.
    */
   public static volatile FluxApp instance;
   // Ressources du contexte enveloppé ; null tant que attachBaseContext n'a pas été appelé.
   public volatile Resources localizedResources;
   // Scope de vie de l'application pour les coroutines.
   public final CoroutineScope appScope;
   public final Handler mainHandler;
   public final TaskRunnable startupCallbacks;

   public FluxApp() {
      super();
      Job job = JobKt.Job(null);
      CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
      // With a plain Job, an uncaught failure in one launched coroutine cancels the scope and its
      // other children.
      appScope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
      // Posts work to the main thread.
      mainHandler = new Handler(Looper.getMainLooper());
      startupCallbacks = new TaskRunnable(22, this);
   }

   public final void refreshResources() {
      Context baseContext = this.getBaseContext();
      // Resources of the base context wrapped by AppUtils.wrapWithLocale; getResources returns
      // these in place of the defaults.
      this.localizedResources = AppUtils.wrapWithLocale(baseContext).getResources();
   }

   @Override
   public final void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      instance = this;
      this.refreshResources();
   }

   @Override
   public final Resources getResources() {
      Resources cached = this.localizedResources;
      Resources result = cached;
      if (cached == null) {
         // Covers calls made before attachBaseContext has built the localized resources, such as
         // those during super.attachBaseContext.
         result = super.getResources();
      }

      return result;
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Rebuilt so the resources follow the new configuration.
      this.refreshResources();
   }

   @Override
   public final void onCreate() {
      super.onCreate();
      boolean crashProcess = false;
      try {
         String processName;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
         } else {
            // Before API 28, the name is read from /proc/self/cmdline, whose arguments are
            // separated by NUL bytes; these are turned into spaces.
            processName = FilesKt.readText(new File("/proc/self/cmdline"), Charsets.UTF_8).replace('\0', ' ');
         }

         crashProcess = StringsKt.contains(processName, ":crash", false);
      } catch (Exception e) {
         // Nom de processus illisible : on considère qu'il s'agit du processus principal.
      }

      // The crash process skips all further setup: no handler, no store loading, no job
      // scheduling.
      if (crashProcess) {
         return;
      }

      if (!Intrinsics.areEqual(Build.FINGERPRINT, "robolectric")) {
         // The new handler receives the previous default handler, captured before it is replaced.
         Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
      }

      BuildersKt.launch(this.appScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SuspendAction(this, null, 2));
      ChannelStore store = ChannelStore.INSTANCE;
      if (!ChannelStore.ready) {
         // ready is checked once without the lock as a fast path and again inside it, so only one
         // caller runs the initialization.
         synchronized (store) {
            if (!ChannelStore.ready) {
               Context appContext = this.getApplicationContext();
               ChannelStore.appContext = appContext;
               SharedPreferences prefs = appContext.getSharedPreferences("fluxtv_data", Context.MODE_PRIVATE);
               ChannelStore.prefs = prefs;
               prefs.registerOnSharedPreferenceChangeListener(ChannelStore.prefsListener);
               ChannelStore.loadAll();
               // Checked after loadAll. A failed migration is only logged and the flag is still
               // set, so the migration is not retried on a later start.
               if (!ChannelStore.prefs.getBoolean("migrated_v72", false)) {
                  try {
                     store.migrateLegacyPrefs();
                  } catch (Exception e) {
                     Log.w("Store", "Migration des anciennes données incomplète", e);
                  }

                  ChannelStore.prefs.edit().putBoolean("migrated_v72", true).apply();
               }

               // Set last, after prefs are assigned and the data is loaded.
               ChannelStore.ready = true;
            }
         }
      }

      this.registerActivityLifecycleCallbacks(new ActivityTracker(this));
      // Charge la classe UpdateJob avant la planification.
      int updateJobPlaceholder = UpdateJob.JOB_ID;
      // Scheduled on every start of the main process.
      AppUtils.scheduleUpdateJob(this);
   }
}
