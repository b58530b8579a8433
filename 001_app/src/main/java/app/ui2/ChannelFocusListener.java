package app.ui2;

import android.view.View;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Wraps an optional focus listener. The delegate always runs first, on both gaining and losing
 * focus.
 */
public final class ChannelFocusListener implements View.OnFocusChangeListener {

    public final View.OnFocusChangeListener delegate;
    public final PosterViewHolder holder;
    public final PosterAdapter state;

    public ChannelFocusListener(View.OnFocusChangeListener onFocusChangeListener, PosterViewHolder posterViewHolder, PosterAdapter posterAdapter) {
        this.delegate = onFocusChangeListener;
        this.holder = posterViewHolder;
        this.state = posterAdapter;
    }

    @Override 
    public final void onFocusChange(View view, boolean z) {
        View.OnFocusChangeListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onFocusChange(view, z);
        }
        if (z) {
            PosterViewHolder posterViewHolder = this.holder;
            View view2 = posterViewHolder.frame;
            // The shine plays on the holder's frame at 64 when there is one, otherwise on the
            // focused view at 102.
            if (view2 != null) {
                Animations animations = Animations.INSTANCE;
                Animations.playShineOverlay(view2, 64);
            } else {
                Animations animations2 = Animations.INSTANCE;
                Animations.playShineOverlay(view, 102);
            }
            int iBindingPosition = posterViewHolder.getBindingAdapterPosition();
            PosterAdapter posterAdapter = this.state;
            // -1 means no usable position. Skipping it keeps get() from being called with -1.
            // onMore only ever sees focus gains.
            if (iBindingPosition != -1) {
                Function1 onMore = posterAdapter.onMore;
                if (onMore != null) {
                    onMore.invoke(((List) posterAdapter.items).get(iBindingPosition));
                }
            }
        }
    }
}
