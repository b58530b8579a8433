/*
 * Caches the views of one poster item for a RecyclerView, looking each one up by id once, when the
 * holder is made.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.R;
import kotlin.jvm.internal.Intrinsics;

public final class PosterViewHolder extends RecyclerView.ViewHolder {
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
        Intrinsics.checkNotNullExpressionValue(imageView, "findViewById(...)");
        this.image = (ImageView) imageView;
        // Frame, scrim, badge and progress bar are stored unchecked and may be null in a layout
        // without them, so code using them must check first. Image, title and meta are checked,
        // and the constructor throws if any of them is absent.
        this.frame = view.findViewById(R.id.posterFrame);
        this.scrim = view.findViewById(R.id.posterScrim);
        this.badge = view.findViewById(R.id.posterBadge);
        this.progressBar = view.findViewById(R.id.posterProgress);
        View titleView = view.findViewById(R.id.posterTitle);
        Intrinsics.checkNotNullExpressionValue(titleView, "findViewById(...)");
        this.title = (TextView) titleView;
        View metaView = view.findViewById(R.id.posterMeta);
        Intrinsics.checkNotNullExpressionValue(metaView, "findViewById(...)");
        this.meta = (TextView) metaView;
    }
}
