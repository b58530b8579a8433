package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.R;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the title and nested list of one row. Both are looked up once, and a missing id or a wrong
 * widget type fails at creation.
 */
public final class RowViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final RecyclerView list;

    public RowViewHolder(View itemView) {
        super(itemView);
        View findViewById = itemView.findViewById(R.id.rowTitle);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.title = (TextView)findViewById;

        View findViewById2 = itemView.findViewById(R.id.rowList);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.list = (RecyclerView)findViewById2;
    }
}
