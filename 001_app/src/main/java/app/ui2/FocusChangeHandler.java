/*
 * One focus listener class serves three screens, chosen by mode: home cards (0), a movie detail
 * action (1), and the movie detail caption (any other value). target holds whatever the mode needs
 * and is cast on every focus change, so a mode paired with the wrong target throws
 * ClassCastException. The earlier listener, when one is given, runs before the mode's own work, so
 * wrapping an existing listener keeps its behaviour.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import bzh.fluxtv.player.MovieDetailActivity;

/** Focus listener that first forwards to an optional earlier listener, then: mode 0
 *  plays the shine on a home card and reports its item to the adapter's listener,
 *  mode 1 passes the focus state to a [MovieDetailAction], other modes show the
 *  focused view's description in the detail caption (empty for the play button). */
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int mode;

    public final View.OnFocusChangeListener listener;
    public final Object target;

    public FocusChangeHandler(final View.OnFocusChangeListener listener, final Object target, final int mode) {
        this.mode = mode;
        this.listener = listener;
        this.target = target;
    }

    /**
     * This form always uses mode 0 and stores the holder. The adapter is found from the holder
     * when focus changes, through HomeAdapter.Companion.getHolderItem.
     */
    public FocusChangeHandler(final View.OnFocusChangeListener listener, final CardViewHolder holder, final HomeAdapter adapter) {
        this.mode = 0;
        this.listener = listener;
        this.target = holder;
    }

    @Override
    public final void onFocusChange(
            final View view,
            final boolean hasFocus) {
        switch (this.mode) {
            case 0: {
                final View.OnFocusChangeListener listener = this.listener;
                final CardViewHolder target = (CardViewHolder) this.target;
                if (listener != null) {
                    listener.onFocusChange(view, hasFocus);
                }
                // Only a gain of focus does anything here; a loss of focus reaches just the
                // forwarded listener.
                if (hasFocus) {
                    Animations.playShineOverlay(target.frame, 72);
                    // The adapter and item are resolved at focus time, not at construction, so a
                    // recycled holder reports the item it shows now. A null result means no item
                    // is bound, and the adapter listener is then skipped.
                    final kotlin.Pair<HomeAdapter, HomeItem> holderItem = HomeAdapter.Companion.getHolderItem(target);
                    if (holderItem != null) {
                        final HomeAdapter adapter = holderItem.getFirst();
                        final HomeItem homeItem = holderItem.getSecond();
                        adapter.listener.invoke(homeItem);
                        break;
                    }
                    break;
                }
                break;
            }
            case 1: {
                final View.OnFocusChangeListener listener = this.listener;
                final MovieDetailAction movieDetailAction = (MovieDetailAction) this.target;
                if (listener != null) {
                    listener.onFocusChange(view, hasFocus);
                }
                // Unlike the other modes, the action receives both gains and losses of focus.
                movieDetailAction.invoke(hasFocus);
                break;
            }
            default: {
                final View.OnFocusChangeListener listener = this.listener;
                final MovieDetailActivity activity = (MovieDetailActivity) this.target;
                if (listener != null) {
                    listener.onFocusChange(view, hasFocus);
                }
                if (hasFocus) {
                    final TextView caption = activity.caption;
                    if (caption == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("caption");
                        throw null;
                    }
                    final TextView btnPlay = activity.btnPlay;
                    if (btnPlay == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("btnPlay");
                        throw null;
                    }
                    Object contentDescription;
                    // The play button clears the caption instead of showing a description. Other
                    // views show their content description, which may be null.
                    if (view == btnPlay) {
                        contentDescription = "";
                    } else {
                        contentDescription = view.getContentDescription();
                    }
                    caption.setText((CharSequence) contentDescription);
                    kotlin.jvm.internal.Intrinsics.checkNotNull(view);
                    // The caption is positioned against the focused view only after its text is
                    // set, so the placement uses the new text.
                    activity.alignCaptionTo(view);
                    break;
                }
                break;
            }
        }
    }
}
