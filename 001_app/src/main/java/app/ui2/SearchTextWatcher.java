/*
 * Debounces search input: each edit stores the query on the activity and reschedules the same
 * reload runnable 250 ms later, so a burst of typing triggers only one reload, after the last
 * change.
 */
package app.ui2;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import bzh.fluxtv.player.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        MainActivity activity = this.activity;
        MainActivityRunnable pendingReload = activity.reloadRunnable;
        Handler handler = activity.mainHandler;
        activity.searchQuery = editable != null ? editable.toString() : "";
        // Removing the pending post first leaves only the newest timer; because the runnable is
        // the same object every time, removeCallbacks finds it.
        handler.removeCallbacks(pendingReload);
        handler.postDelayed(pendingReload, 250L);
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
