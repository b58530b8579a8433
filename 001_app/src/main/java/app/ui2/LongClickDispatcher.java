package app.ui2;

import android.view.View;

import java.util.List;

public final class LongClickDispatcher implements View.OnLongClickListener {
    public final int kind;

    public final r2.y0_2 first;
    public final r2.d0_2 second;

    public LongClickDispatcher(r2.y0_2 first, r2.d0_2 second, int kind) {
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
                int p = vh.b();
                if (p != -1) adapter.onChannelLongClick.b(adapter.channels.get(p));
                // The channel branch always consumes the long click, even when the position is -1.
                return true;
            }
            default: {
                PosterViewHolder vh = (PosterViewHolder) this.first;
                PosterAdapter adapter = (PosterAdapter) this.second;
                a5.l_2 handler = adapter.onLongClick;
                int p = vh.b();
                if (p != -1 && handler != null) handler.b(((List) adapter.items).get(p));

                // Returns false without a handler, so the long click is not consumed and normal
                // handling continues.
                return handler != null;
            }
        }
    }
}
