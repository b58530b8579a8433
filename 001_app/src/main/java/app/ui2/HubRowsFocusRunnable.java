/*
 * Moves focus to the first card of the hub's first row in two steps. Kind 0 finds the first row's
 * list and posts kind 1 on it after 60 ms; kind 1 then requests focus on that list's first child.
 * Each step returns quietly when the row, its list or the card is not there yet, but both throw if
 * the activity's rowsView has not been set.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.HubActivity;
import bzh.fluxtv.player.R;
import kotlin.jvm.internal.Intrinsics;

public final class HubRowsFocusRunnable implements Runnable {

    public final int kind;
    public final HubActivity activity;

    public HubRowsFocusRunnable(HubActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    // kind 0 schedules kind 1, which focuses the first card of the first row
    @Override 
    public final void run() {
        View rowList;
        RecyclerView firstRowList;
        View firstCard;
        int kind = this.kind;
        HubActivity activity = this.activity;
        switch (kind) {
            case 0:
                ViewGroup rows = activity.rowsView;
                if (rows == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rowsView");
                    throw null;
                }
                View firstRow = rows.getChildAt(0);
                if (firstRow == null || (rowList = firstRow.findViewById(R.id.rowList)) == null) {
                    return;
                }
                // The delay gives the row list time to lay out its cards; kind 1 looks the views
                // up again instead of keeping this one.
                rowList.postDelayed(new HubRowsFocusRunnable(activity, 1), 60L);
                return;
            default:
                ViewGroup rowsForFocus = activity.rowsView;
                if (rowsForFocus == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rowsView");
                    throw null;
                }
                View topRow = rowsForFocus.getChildAt(0);
                if (topRow == null || (firstRowList = topRow.findViewById(R.id.rowList)) == null || (firstCard = firstRowList.getChildAt(0)) == null) {
                    return;
                }
                firstCard.requestFocus();
                return;
        }
    }
}
