/*
 * Runs one of two deferred home-screen actions chosen by kind. Kind 0 re-binds the
 * LauncherActivity billboard for a live card, but only when that card's key still matches the
 * focused card. Any other kind opens SeriesDetailActivity for a series card, passing its id, name,
 * cover and plot as extras.
 */
package app.ui2;

import kotlin.jvm.functions.Function0;
import android.app.Activity;
import android.content.Intent;
import kotlin.jvm.internal.Intrinsics;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.SeriesDetailActivity;
import bzh.fluxtv.player.SeriesItem;
import kotlin.Unit;

public final class HomeItemAction implements Function0<Unit> {
   public final int kind;
   public final LauncherActivity activity;
   public final HomeItem item;

   public HomeItemAction(LauncherActivity activity, HomeItem item, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final Unit invoke() {
      switch (kind) {
         case 0: {
            // re-bind the billboard only while this card is still the focused one
            LauncherActivity activity = this.activity;
            HomeItem item = this.item;
            HomeItem focused = activity.focusedCard;
            // With no focused card the left key is null and the check fails for a card with a
            // non-null key; item must be a LiveStreamKey here or the cast fails.
            if (Intrinsics.areEqual(focused != null ? focused.key() : null, ((LiveStreamKey) item).key())) {
               activity.bindBillboardFor(item, false);
            }
            return Unit.INSTANCE;
         }
         default: {
            // open the series detail screen
            Activity activity = this.activity;
            HomeItem item = this.item;
            // Any kind other than 0 needs a SeriesResumeKey item, or the cast fails.
            SeriesItem series = ((SeriesResumeKey) item).item;
            Intent intent = new Intent(activity, SeriesDetailActivity.class);
            intent.putExtra("series_id", series.getSeriesId());
            intent.putExtra("series_name", series.getName());
            intent.putExtra("series_cover", series.getCover());
            intent.putExtra("series_plot", series.getPlot());
            activity.startActivity(intent);
            return Unit.INSTANCE;
         }
      }
   }
}
