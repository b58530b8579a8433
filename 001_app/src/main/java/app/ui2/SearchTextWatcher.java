package app.ui2;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import bzh.fluxtv.player.MainActivity;

/**
 * Debounces search input for the main screen.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity this$0;

    public SearchTextWatcher(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        MainActivity mainActivity = this.this$0;
        MainActivityRunnable mainActivityRunnable = mainActivity.focusRunnable;
        Handler handler = mainActivity.mainHandler;
        // The query is stored at once, but the search runs only after 250 ms without edits.
        // Removing the pending runnable first restarts the delay on every keystroke.
        mainActivity.searchQuery = editable != null ? editable.toString() : "";
        handler.removeCallbacks(mainActivityRunnable);
        handler.postDelayed(mainActivityRunnable, 250L);
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
