/*
 * A Runnable that does one of two things for UpdateActivity, chosen by index. An index of 0 moves
 * focus to the update button, and any other index runs checkForUpdate.
 */
package app.ui2;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import bzh.fluxtv.player.UpdateActivity;

public final class UpdateTask implements Runnable {

    public final int index;
    public final UpdateActivity activity;

    public UpdateTask(UpdateActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        UpdateActivity activity = this.activity;
        switch (this.index) {
            case 0:
                // If updateButton is not yet bound, this throws Kotlin's uninitialized-property
                // exception, so the task must run after the view is set.
                View view = activity.updateButton;
                if (view != null) {
                    view.requestFocus();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnUpdate");
                    throw null;
                }
            default:
                int ignored = UpdateActivity.DEFAULT_CODE;
                activity.checkForUpdate();
                return;
        }
    }
}
