/*
 * Focus listener for poster cards. It first forwards to an optional wrapped listener, then, on
 * gaining focus, plays a shine overlay and passes the focused item to the adapter's onMore
 * callback. The overlay goes on the holder's frame view when there is one, otherwise on the
 * focused view itself, with a different numeric argument in each case.
 */
package app.ui2;

import android.view.View;


import kotlin.jvm.functions.Function1;

public final class ChannelFocusListener implements View.OnFocusChangeListener {

    public final View.OnFocusChangeListener delegate;
    public final PosterViewHolder holder;
    public final PosterAdapter adapter;

    public ChannelFocusListener(View.OnFocusChangeListener delegate, PosterViewHolder holder, PosterAdapter adapter) {
        this.delegate = delegate;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override 
    public final void onFocusChange(View view, boolean hasFocus) {
        View.OnFocusChangeListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onFocusChange(view, hasFocus);
        }
        if (hasFocus) {
            PosterViewHolder holder = this.holder;
            View frame = holder.frame;
            if (frame != null) {
                Animations animations = Animations.INSTANCE;
                Animations.playShineOverlay(frame, 64);
            } else {
                Animations animations2 = Animations.INSTANCE;
                Animations.playShineOverlay(view, 102);
            }
            int position = holder.getBindingAdapterPosition();
            PosterAdapter adapter = this.adapter;
            // -1 means the holder has no adapter position, so there is no item to pass on; losing
            // focus passes nothing either.
            if (position != -1) {
                Function1 onMore = adapter.onMore;
                if (onMore != null) {
                    onMore.invoke(adapter.items.get(position));
                }
            }
        }
    }
}
