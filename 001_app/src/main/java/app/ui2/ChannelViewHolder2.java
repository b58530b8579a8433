package app.ui2;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds no fields or behaviour beyond its base holder.
 */
public final class ChannelViewHolder2 extends RecyclerView.ViewHolder {
    public ChannelViewHolder2(View view) {
        super(view);
    }
}
