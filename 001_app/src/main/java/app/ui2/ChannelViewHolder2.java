package app.ui2;

import android.view.View;

/**
 * Adds no fields or behaviour beyond its base holder.
 */
public final class ChannelViewHolder2 extends r2.y0_2 {
    public ChannelViewHolder2(View view) {
        super(view);
    }
}
