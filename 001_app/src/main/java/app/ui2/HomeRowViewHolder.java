/*
 * Holds the title, sub line and nested card list of one home row, found once by id when the holder
 * is built.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bzh.fluxtv.player.R;
import kotlin.jvm.internal.Intrinsics;

/**
 * View holder for one home row: its title, sub line and card list.
 */
public final class HomeRowViewHolder extends RecyclerView.ViewHolder {
   public final TextView titleView;
   public final TextView subView;
   public final RecyclerView listView;

   /**
    * Not set here; stays null until assigned from outside.
    */
   public String rowId;

   public HomeRowViewHolder(View view) {
      super(view);

      View title = view.findViewById(R.id.rowTitle);
      // The item layout must contain rowTitle, rowSub and rowList; a missing view throws at this
      // check instead of later.
      Intrinsics.checkNotNullExpressionValue(title, "findViewById(...)");
      this.titleView = (TextView) title;

      View sub = view.findViewById(R.id.rowSub);
      Intrinsics.checkNotNullExpressionValue(sub, "findViewById(...)");
      this.subView = (TextView) sub;

      View list = view.findViewById(R.id.rowList);
      Intrinsics.checkNotNullExpressionValue(list, "findViewById(...)");
      this.listView = (RecyclerView) list;
   }
}
