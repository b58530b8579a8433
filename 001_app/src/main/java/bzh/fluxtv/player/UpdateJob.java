package bzh.fluxtv.player;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.support.v4.media.session.ContextCombiner;

import j5.CoroutineLauncher;
import j5.DispatcherProvider;
import j5.DownloadJobHandle;
import j5.Job;
import j5.JobBuilder;

import java.util.concurrent.TimeUnit;

import l5.UpdateScope;

import n5.CoroutineContextHolder;
import n5.IoDispatcher;

import app.ui2.ActionContinuation;

/**
 * Periodic background job that runs the update check on an IO-dispatched coroutine scope.
 */
public final class UpdateJob extends JobService {

    public final UpdateScope scope;
    public DownloadJobHandle downloadJob;

    public static final int JOB_ID;
    public static final long INTERVAL_MILLIS;

    static {
        JOB_ID = 0;
        // Six hours, which is 21,600,000 ms.
        INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(6);
    }

    public UpdateJob() {
        JobBuilder job = new JobBuilder();
        // Read only so that the dispatcher holder gets initialised.
        CoroutineContextHolder defaultDispatcher = DispatcherProvider.DEFAULT;
        scope = CoroutineLauncher.createScope(ContextCombiner.plus(job, IoDispatcher.INSTANCE));
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ActionContinuation continuation = new ActionContinuation(this, params, null, 5);
        downloadJob = CoroutineLauncher.launch(scope, null, continuation, 3);
        // True tells the system the work continues on the coroutine after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Job jobToCancel = downloadJob;
        if (jobToCancel != null) {
            jobToCancel.cancel(null);
        }
        // True asks the system to reschedule the job after cancelling the running work.
        return true;
    }
}
