/*
 * Runs one of two deferred actions, chosen by which constructor built it. The LauncherActivity
 * constructor sets kind 0: it adds or removes an app's package in the "pinned" set stored in the
 * fluxtv_home preferences, then reloads the app list. The Channel constructor sets kind 1: for an
 * episode it either unmarks it as watched or clears its saved position in ChannelStore, then
 * refreshes the episode list and play button of the SeriesDetailActivity.
 */
package app.ui2;

import java.util.Collections;
import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.SeriesDetailActivity;
import kotlin.Unit;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PinOrFavoriteAction implements Function0<Unit> {
   public final int kind;
   public final Object target;
   public final Object extra;
   public final boolean remove;

   public PinOrFavoriteAction(LauncherActivity activity, AppEntry entry, boolean remove) {
      kind = 0;
      this.target = activity;
      this.extra = entry;
      this.remove = remove;
   }

   @Override
   public final Unit invoke() {
      switch (kind) {
         case 0:
            LauncherActivity activity = (LauncherActivity) target;
            AppEntry entry = (AppEntry) extra;
            boolean remove = this.remove;
            boolean splashShown = LauncherActivity.splashShown;;

            List allPackages = LauncherHelper.LAUNCHER_PACKAGES;
            String packageName = entry.packageName;
            Intrinsics.checkNotNullParameter(activity, "c");
            Intrinsics.checkNotNullParameter(packageName, "pkg");
            Set stored = activity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).getStringSet("pinned", Collections.<String>emptySet());
            Intrinsics.checkNotNull(stored);
            // The set returned by getStringSet must not be modified in place, so a copy is edited
            // and written back; adding a package already pinned or removing an absent one leaves
            // it unchanged.
            HashSet pinned = new HashSet(stored);
            if (remove) {
               pinned.remove(packageName);
            } else {
               pinned.add(packageName);
            }
            // apply updates the in-memory preferences at once and writes to disk later, so any
            // read after this call sees the new set even before the disk write ends.
            activity.getSharedPreferences("fluxtv_home", Context.MODE_PRIVATE).edit().putStringSet("pinned", pinned).apply();
            activity.loadApps();

         break;
         default:
            remove = this.remove;
         {
            Channel channel = (Channel) target;
            SeriesDetailActivity seriesActivity = (SeriesDetailActivity) extra;
            int defaultCount = SeriesDetailActivity.DEFAULT_INDEX;;

            // remove true unmarks the episode as watched; false clears its saved position instead.
            if (remove) {
               ChannelStore.INSTANCE.unmarkWatched(channel.getId());
            } else {
               ChannelStore.INSTANCE.clearPosition(channel);
            }

            ChannelAdapter adapter = seriesActivity.episodeAdapter;
            if (adapter == null) {
               Intrinsics.throwUninitializedPropertyAccessException("episodeAdapter");
               throw null;
            }
            adapter.refreshAll();
            seriesActivity.updatePlayButton();
         }
            break;
      }
      return Unit.INSTANCE;
   }

   public PinOrFavoriteAction(boolean remove, Channel channel, SeriesDetailActivity activity) {
         kind = 1;
      this.remove = remove;
      this.target = channel;
      this.extra = activity;
   }
}
