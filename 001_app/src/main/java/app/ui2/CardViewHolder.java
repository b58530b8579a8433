/*
 * Finds the views of one home card by id once, when the holder is built, so binding code can reach
 * them directly. The frame, image, progress bar and title are checked as they are found, so a
 * layout missing any of them makes construction throw. The other views are stored as found and can
 * be null, so code that uses them must test them first.
 */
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

    public CardViewHolder(final View view) {
        super(view);
        // The frame is kept as a plain View; FocusChangeHandler plays its shine overlay on it when
        // the card gains focus.
        final View frameView = view.findViewById(
                R.id.cardFrame);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(frameView, "findViewById(...)");
        this.frame = frameView;
        final View imageView = view.findViewById(R.id.cardImage);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView, "findViewById(...)");
        this.image = (ImageView) imageView;
        // There is no null check here: a layout without this view leaves the field null, and the
        // same holds for icon, scrim, badge, label and meta.
        this.appIcon = view.findViewById(R.id.cardAppIcon);
        this.icon = view.findViewById(R.id.cardIcon);
        this.scrim = view.findViewById(R.id.cardScrim);
        this.badge = view.findViewById(R.id.cardBadge);
        this.label = view.findViewById(R.id.cardLabel);
        final View progressView = view.findViewById(R.id.cardProgress);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(progressView, "findViewById(...)");
        this.progress = (ProgressBar) progressView;
        final View titleView = view.findViewById(R.id.cardTitle);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(titleView, "findViewById(...)");
        this.title = (TextView) titleView;
        this.meta = view.findViewById(R.id.cardMeta);
    }
}
