/*
 * Holds the two views of a titled row, a title and a nested RecyclerView, fetched once when the
 * holder is made. A layout lacking either id throws here.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.R;
import kotlin.jvm.internal.Intrinsics;

public final class RowViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final RecyclerView list;

    public RowViewHolder(View itemView) {
        super(itemView);
        View titleView = itemView.findViewById(R.id.rowTitle);
        Intrinsics.checkNotNullExpressionValue(titleView, "findViewById(...)");
        this.title = (TextView)titleView;

        View listView = itemView.findViewById(R.id.rowList);
        Intrinsics.checkNotNullExpressionValue(listView, "findViewById(...)");
        this.list = (RecyclerView)listView;
    }
}
