package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.R;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the views of one channel row. They are looked up once here, so binding never repeats
 * findViewById.
 */
public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public final ImageView logo;
    public final TextView name;
    public final TextView epg;
    public final ProgressBar epgProgress;
    public final ImageView favIcon;
    public final TextView number;
    public final TextView badge;

    public ChannelViewHolder(View itemView) {
        super(itemView);
        // A missing id fails right here at creation, and a widget of another type fails the cast.
        // Neither surfaces later at bind time.
        View findViewById = itemView.findViewById(R.id.channelLogo);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.logo = (ImageView)findViewById;

        View findViewById2 = itemView.findViewById(R.id.channelName);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.name = (TextView)findViewById2;

        View findViewById3 = itemView.findViewById(R.id.channelEpg);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.epg = (TextView)findViewById3;

        View findViewById4 = itemView.findViewById(R.id.channelEpgProgress);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.epgProgress = (ProgressBar)findViewById4;

        View findViewById5 = itemView.findViewById(R.id.channelFav);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.favIcon = (ImageView)findViewById5;

        View findViewById6 = itemView.findViewById(R.id.channelNum);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
        this.number = (TextView)findViewById6;

        View findViewById7 = itemView.findViewById(R.id.channelBadge);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(...)");
        this.badge = (TextView)findViewById7;
    }
}
