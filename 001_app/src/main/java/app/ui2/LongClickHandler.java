/*
 * Long-press listener shared by a home card holder (mode 0) and the main activity (mode 1), with
 * the mode fixed by the constructor used. onLongClick returns true in both modes, so the platform
 * does not also perform a normal click after the press.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;

import bzh.fluxtv.player.MainActivity;
import bzh.fluxtv.player.SetupActivity;
import kotlin.Pair;

/** Long-press listener: mode 0 reports a home card's item to the adapter's long-click
 *  handler, mode 1 opens the setup screen. Always consumes the long press. */
public final class LongClickHandler implements View.OnLongClickListener {
    public final int mode;
    public final Object target;

    /**
     * The adapter is not stored; it is found from the holder when the press happens.
     */
    public LongClickHandler(final HomeAdapter adapter, final CardViewHolder holder) {
        this.mode = 0;
        this.target = holder;
    }

    public LongClickHandler(final MainActivity mainActivity) {
        this.mode = 1;
        this.target = mainActivity;
    }

    @Override
    public final boolean onLongClick(final View view) {
        switch (this.mode) {
            case 0: {
                // A null result means the holder has no bound item. The press is then ignored, but
                // it is still reported as handled.
                final Pair<HomeAdapter, HomeItem> holderItem = HomeAdapter.getHolderItem((CardViewHolder) this.target);
                if (holderItem != null) {
                    final HomeAdapter adapter = holderItem.getFirst();
                    final HomeItem homeItem = holderItem.getSecond();
                    adapter.onLongClick.invoke(homeItem);
                    break;
                }
                break;
            }
            default: {
                final MainActivity mainActivity = (MainActivity) this.target;
                // An explicit intent opens SetupActivity, whatever card or view was pressed.
                mainActivity.startActivity(new Intent(mainActivity, SetupActivity.class));
                break;
            }
        }
        return true;
    }
}
