package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bzh.fluxtv.player.R;

public final class PosterViewHolder extends r2.y0_2 {
    public final ImageView image;
    public final TextView meta;
    public final ProgressBar progressBar;
    public final View scrim;
    public final TextView title;
    public final View frame;
    public final TextView badge;

    public PosterViewHolder(View view) {
        super(view);
        View imageView = view.findViewById(R.id.posterImage);
        b5.i_2.d(imageView, "findViewById(...)");
        this.image = (ImageView) imageView;
        this.frame = view.findViewById(R.id.posterFrame);
        this.scrim = view.findViewById(R.id.posterScrim);
        this.badge = (TextView) view.findViewById(R.id.posterBadge);
        this.progressBar = (ProgressBar) view.findViewById(R.id.posterProgress);
        View titleView = view.findViewById(R.id.posterTitle);
        b5.i_2.d(titleView, "findViewById(...)");
        this.title = (TextView) titleView;
        View metaView = view.findViewById(R.id.posterMeta);
        b5.i_2.d(metaView, "findViewById(...)");
        this.meta = (TextView) metaView;
    }
}
