/*
 * Long-click listener for two list kinds: kind 0 handles channel rows, and any other value handles
 * poster rows, with the holder and adapter cast to match. Both read the holder's current binding
 * position and skip the callback when it is NO_POSITION.
 */
package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import kotlin.jvm.functions.Function1;

public final class LongClickDispatcher implements View.OnLongClickListener {
    public final int kind;

    public final RecyclerView.ViewHolder first;
    public final RecyclerView.Adapter second;

    public LongClickDispatcher(RecyclerView.ViewHolder first, RecyclerView.Adapter second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (this.kind) {
            case 0: {
                ChannelViewHolder holder = (ChannelViewHolder) this.first;
                ChannelAdapter adapter = (ChannelAdapter) this.second;
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) adapter.onChannelLongClick.invoke(adapter.channels.get(position));
                // The channel branch always consumes the long click, even when the position is NO_POSITION.
                return true;
            }
            default: {
                PosterViewHolder holder = (PosterViewHolder) this.first;
                PosterAdapter adapter = (PosterAdapter) this.second;
                Function1 handler = adapter.onLongClick;
                int position = holder.getBindingAdapterPosition();
                // The poster handler is optional. When it is null the long click is not consumed,
                // so the view's default long-click handling can go on.
                if (position != RecyclerView.NO_POSITION && handler != null) handler.invoke(adapter.items.get(position));

                return handler != null;
            }
        }
    }
}
