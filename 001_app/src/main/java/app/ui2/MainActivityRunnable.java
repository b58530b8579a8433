/*
 * Runs one of three UI actions on MainActivity, picked by action: 0 reloads the channels, 1
 * focuses the search box and raises the keyboard, and any other value focuses the first channel
 * row.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import bzh.fluxtv.player.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivityRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        MainActivity activity = this.activity;

        switch (action) {
            case 0: {
                int ignored = MainActivity.DEFAULT_INDEX;
                // The runnable may run after the activity has started closing, so the reload is
                // skipped once the activity is finishing or destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.reloadChannels();
                    return;
                }
                return;
            }
            case 1: {
                int ignored = MainActivity.DEFAULT_INDEX;
                View view = activity.searchInput;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("searchInput");
                    throw null;
                }
                // Focus is taken before the keyboard is requested, since the input method attaches
                // to the focused view.
                view.requestFocus();
                // The service is checked with instanceof, so if no input method service is
                // available the box stays focused and no keyboard appears.
                Object systemService = activity.getSystemService("input_method");
                InputMethodManager inputMethodManager;
                if (systemService instanceof InputMethodManager) {
                    inputMethodManager = (InputMethodManager) systemService;
                } else {
                    inputMethodManager = null;
                }
                if (inputMethodManager != null) {
                    EditText editText = activity.searchInput;
                    if (editText != null) {
                        // Requested implicitly, as part of focusing rather than at the user's explicit ask.
                        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("searchInput");
                    throw null;
                }
                return;
            }
            default: {
                int ignored = MainActivity.DEFAULT_INDEX;
                ViewGroup viewGroup = activity.channelList;
                if (viewGroup == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channelList");
                    throw null;
                }
                // getChildAt returns an attached child view, so index 0 is the first row currently
                // laid out, not necessarily adapter item 0. It is null when no rows are attached,
                // and then nothing gets focus.
                View firstChild = viewGroup.getChildAt(0);
                if (firstChild != null) {
                    firstChild.requestFocus();
                }
                return;
            }
        }
    }
}
