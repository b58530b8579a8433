/*
 * Runs background work for a JobService as a coroutine on the IO dispatcher. onStartJob launches
 * the coroutine and keeps its Job in downloadJob so that onStopJob can cancel it. INTERVAL_MILLIS
 * is six hours, 21,600,000 ms.
 */
package bzh.fluxtv.player;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import app.ui2.ActionContinuation;

public final class UpdateJob extends JobService {

    public final CoroutineScope scope;
    public Job downloadJob;

    public static final int JOB_ID;
    public static final long INTERVAL_MILLIS;

    static {
        JOB_ID = 0;
        INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(6);
    }

    public UpdateJob() {
        Job job = JobKt.Job(null);
        // Read only so that the dispatcher holder gets initialised.
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        // The scope's Job has no parent, so its coroutines run until they finish or are cancelled.
        scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ActionContinuation continuation = new ActionContinuation(this, params, null, 5);
        downloadJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, continuation);
        // Returning true tells the system the work goes on in the coroutine after this method
        // returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Job jobToCancel = downloadJob;
        if (jobToCancel != null) {
            jobToCancel.cancel((java.util.concurrent.CancellationException) null);
        }
        // Returning true asks the system to reschedule the job after it has been stopped.
        return true;
    }
}
