/*
 * On the app's own package-replaced broadcast, loads the pending-update record and schedules the
 * update job again through AppUtils.
 */
package bzh.fluxtv.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import app.ui2.IptvRepository;
import app.ui2.AppUtils;

public final class UpdatedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (!Intrinsics.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            return;
        }
        IptvRepository.loadPendingUpdate(context);
        // Read only so that UpdateJob's class gets initialised.
        int jobId = UpdateJob.JOB_ID;
        AppUtils.scheduleUpdateJob(context);
    }
}
