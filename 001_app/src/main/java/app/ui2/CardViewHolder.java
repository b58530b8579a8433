package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.R;

/** Home card holder: the art frame and image, the optional overlays (app icon, icon,
 *  scrim, badge, label, meta), the progress bar and the title. The optional views may
 *  be null when the layout lacks them. */
public final class CardViewHolder extends RecyclerView.ViewHolder {
    public final ImageView appIcon;
    public final TextView badge;
    public final TextView title;
    public final TextView label;

    public final ProgressBar progress;
    public final TextView meta;
    public final ImageView icon;

    public final View scrim;
    public final ImageView image;
    public final View frame;

    /**
     * frame, image, progress and title must exist in every card layout. The six other lookups can
     * return null and need null checks before use.
     */
    public CardViewHolder(final View view) {
        super(view);
        final View viewById = view.findViewById(
                R.id.cardFrame);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        this.frame = viewById;
        final View viewById2 = view.findViewById(R.id.cardImage);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(viewById2, "findViewById(...)");
        this.image = (ImageView) viewById2;
        // Optional overlays stay null when the inflated layout lacks them.
        this.appIcon = (ImageView) view.findViewById(R.id.cardAppIcon);
        this.icon = (ImageView) view.findViewById(R.id.cardIcon);
        this.scrim = view.findViewById(R.id.cardScrim);
        this.badge = (TextView) view.findViewById(R.id.cardBadge);
        this.label = (TextView) view.findViewById(R.id.cardLabel);
        final View viewById3 = view.findViewById(R.id.cardProgress);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(viewById3, "findViewById(...)");
        this.progress = (ProgressBar) viewById3;
        final View viewById4 = view.findViewById(R.id.cardTitle);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(viewById4, "findViewById(...)");
        this.title = (TextView) viewById4;
        this.meta = (TextView) view.findViewById(R.id.cardMeta);
    }
}
