/*
 * Holds the views of one channel row. They are looked up once when the holder is created, so
 * binding can reuse them without searching the view tree again.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.R;
import kotlin.jvm.internal.Intrinsics;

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
        // Each lookup is checked for null, so a layout missing any of these ids fails here with an
        // exception rather than later during binding. A view of the wrong type fails at its cast.
        View logoView = itemView.findViewById(R.id.channelLogo);
        Intrinsics.checkNotNullExpressionValue(logoView, "findViewById(...)");
        this.logo = (ImageView)logoView;

        View nameView = itemView.findViewById(R.id.channelName);
        Intrinsics.checkNotNullExpressionValue(nameView, "findViewById(...)");
        this.name = (TextView)nameView;

        View epgView = itemView.findViewById(R.id.channelEpg);
        Intrinsics.checkNotNullExpressionValue(epgView, "findViewById(...)");
        this.epg = (TextView)epgView;

        View epgProgressView = itemView.findViewById(R.id.channelEpgProgress);
        Intrinsics.checkNotNullExpressionValue(epgProgressView, "findViewById(...)");
        this.epgProgress = (ProgressBar)epgProgressView;

        // favIcon and badge are fetched like the other views, so the row layout must contain them
        // even if binding later hides them.
        View favView = itemView.findViewById(R.id.channelFav);
        Intrinsics.checkNotNullExpressionValue(favView, "findViewById(...)");
        this.favIcon = (ImageView)favView;

        View numberView = itemView.findViewById(R.id.channelNum);
        Intrinsics.checkNotNullExpressionValue(numberView, "findViewById(...)");
        this.number = (TextView)numberView;

        View badgeView = itemView.findViewById(R.id.channelBadge);
        Intrinsics.checkNotNullExpressionValue(badgeView, "findViewById(...)");
        this.badge = (TextView)badgeView;
    }
}
