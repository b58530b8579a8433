/*
 * Keeps a count of started activities in the static FluxApp.generation field and uses it to time
 * app.startupCallbacks on app.mainHandler. Only the start and stop callbacks act; the others just
 * check that their arguments are non-null.
 */
package app.ui2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import bzh.fluxtv.player.FluxApp;

/**
 * Counts started activities. When the count drops to zero, the app's background task is
 * posted with a 15 s delay; starting an activity again cancels it.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final FluxApp app;

    public ActivityTracker(FluxApp app) {
        this.app = app;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(outState, "b");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
        // The count is static, so every tracker instance shares it. Removing the callbacks on each
        // start does nothing when none are posted.
        int count = FluxApp.generation;
        FluxApp.generation = count + 1;
        this.app.mainHandler.removeCallbacks(this.app.startupCallbacks);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
        int count = FluxApp.generation - 1;
        // Clamped so that a stop with no matching start cannot push the count below zero; from 0
        // it stays 0 and still posts.
        if (count < 0) {
            count = 0;
        }

        FluxApp.generation = count;
        // Example: two started activities give 2. The first stop leaves 1 and posts nothing; the
        // second leaves 0 and posts with a 15000 ms delay.
        if (FluxApp.generation == 0) {
            this.app.mainHandler.postDelayed(this.app.startupCallbacks, 15000L);
        }
    }
}
