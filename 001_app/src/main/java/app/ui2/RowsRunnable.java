/*
 * Two steps that together move launcher focus onto the first card of the first home row once that
 * row is laid out. Action 0 looks for the first card view; when it finds it, it focuses the card
 * and reports it. Otherwise it schedules action 1 after 60 ms, which posts action 0 again with the
 * attempt counter raised by one. The launcher's scrolling flag is cleared when the card gets focus
 * or when the attempts run out.
 */
package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.LauncherActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class RowsRunnable implements Runnable {
    /**
     * 0 runs the focus attempt; any other value re-posts it with the next attempt number.
     */
    public final int action;
    public final LauncherActivity activity;
    /**
     * The attempt counter; action 0 keeps retrying while it is below 8.
     */
    public final int index;

    public RowsRunnable(LauncherActivity launcherActivity, int index, int action) {
        this.action = action;
        this.activity = launcherActivity;
        this.index = index;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                {
                    LauncherActivity launcherActivity = this.activity;
                    int attempt = this.index;
                    RecyclerView rowsView = launcherActivity.rowsView;
                    if (rowsView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("rowsView");
                        throw null;
                    }
                    RecyclerView.ViewHolder firstHolder = rowsView.findViewHolderForAdapterPosition(0);
                    HomeRowViewHolder rowHolder;
                    if (firstHolder instanceof HomeRowViewHolder) {
                        rowHolder = (HomeRowViewHolder) firstHolder;
                    } else {
                        rowHolder = null;
                    }
                    RecyclerView itemsView;
                    RecyclerView.LayoutManager layoutManager;
                    View firstItem;
                    // The card is found only if the first row's holder is bound and its inner list
                    // has a layout manager with position 0 laid out.
                    if (rowHolder != null && (itemsView = rowHolder.listView) != null && (layoutManager = itemsView.getLayoutManager()) != null) {
                        firstItem = layoutManager.findViewByPosition(0);
                    } else {
                        firstItem = null;
                    }
                    if (firstItem != null) {
                        // scrolling is cleared before requestFocus, so focus callbacks
                        // triggered by the request already see it false.
                        launcherActivity.scrolling = false;
                        firstItem.requestFocus();
                        launcherActivity.channelSelected = true;
                        HomeRowAdapter rowsAdapter = launcherActivity.rowsAdapter;
                        if (rowsAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("rowsAdapter");
                            throw null;
                        }
                        // An empty row list or an empty first row ends here after focusing,
                        // without reporting a card.
                        HomeRow row = rowsAdapter.rows.isEmpty() ? null : rowsAdapter.rows.get(0);
                        if (row != null) {
                            List<HomeItem> items = row.cards;
                            if (items != null) {
                                HomeItem first = items.isEmpty() ? null : items.get(0);
                                if (first != null) {
                                    HomeItem selected = launcherActivity.focusedCard;
                                    // onCardFocus is skipped when focusedCard already has the
                                    // first card's key, so the same card is not reported twice.
                                    if (!Intrinsics.areEqual(selected != null ? selected.key() : null, first.key())) {
                                        launcherActivity.onCardFocus(first, 0);
                                    }
                                }
                            }
                        }
                    } else if (attempt < 8) {
                        // The first row is not laid out yet: retry a few times.
                        if (rowHolder != null) {
                            RecyclerView rowItemsView = rowHolder.listView;
                            if (rowItemsView != null) {
                                // Scrolling the inner list back to position 0 brings the first
                                // card into range before the next attempt.
                                rowItemsView.scrollToPosition(0);
                            }
                        }
                        // Example: starting at attempt 0, action 0 runs with attempts 0 through 8,
                        // each at least 60 ms apart. It gives up after no less than 480 ms.
                        launcherActivity.handler.postDelayed(new RowsRunnable(launcherActivity, attempt, 1), 60L);
                    } else {
                        // Giving up still clears scrolling, so the launcher is not left flagged as
                        // scrolling.
                        launcherActivity.scrolling = false;
                    }
                    return;
                }
            default:
                {
                    LauncherActivity launcherActivity = this.activity;
                    int attempt = this.index;
                    boolean splashShown = LauncherActivity.splashShown;
                    int next = attempt + 1;
                    View rowsView = launcherActivity.rowsView;
                    if (rowsView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("rowsView");
                        throw null;
                    }
                    // The retry goes through rowsView.post, so action 0 runs later on the main
                    // thread, after work already queued there.
                    rowsView.post(new RowsRunnable(launcherActivity, next, 0));
                    return;
                }
        }
    }
}
