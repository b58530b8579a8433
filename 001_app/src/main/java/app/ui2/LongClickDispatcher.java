package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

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
        // kind 0 handles the channel list. Every other value handles the poster list.
        switch (this.kind) {
            case 0: {
                ChannelViewHolder vh = (ChannelViewHolder) this.first;
                ChannelAdapter adapter = (ChannelAdapter) this.second;
                int p = vh.getBindingAdapterPosition();
                if (p != -1) adapter.onChannelLongClick.invoke(adapter.channels.get(p));
                // The channel branch always consumes the long click, even when the position is -1.
                return true;
            }
            default: {
                PosterViewHolder vh = (PosterViewHolder) this.first;
                PosterAdapter adapter = (PosterAdapter) this.second;
                Function1 handler = adapter.onLongClick;
                int p = vh.getBindingAdapterPosition();
                if (p != -1 && handler != null) handler.invoke(((List) adapter.items).get(p));

                // Returns false without a handler, so the long click is not consumed and normal
                // handling continues.
                return handler != null;
            }
        }
    }
}
