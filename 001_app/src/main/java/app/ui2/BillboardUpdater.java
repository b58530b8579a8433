/*
 * Adjusts the home billboard for the compact or full layout: its height becomes 150 or 206 times
 * the scale, and its title allows one or two lines at size 28 or 34. Afterwards the activity
 * redraws the billboard content. It is a Kotlin Function0 run against one LauncherActivity, so the
 * activity's billboard and bbTitle views must be set before it is invoked, or it throws.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bzh.fluxtv.player.LauncherActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/** Resizes the billboard and its title for the compact or full layout at the given
 *  scale, then rebinds the focused card or refreshes the header. */
public final class BillboardUpdater implements Function0<Unit> {
    public final LauncherActivity activity;
    public final boolean compact;
    public final float scale;

    public BillboardUpdater(final LauncherActivity activity,
                     final boolean compact,
                     final float scale) {
        super();
        this.activity = activity;
        this.compact = compact;
        this.scale = scale;
    }

    @Override
    public final Unit invoke() {
        final LauncherActivity activity = this.activity;
        final boolean compact = this.compact;
        final float scale = this.scale;
        final View billboard = activity.billboard;
        if (billboard == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billboard");
            throw null;
        }
        final ViewGroup.LayoutParams layoutParams = billboard.getLayoutParams();
        // The product is truncated to whole pixels: compact at scale 1.5 gives (int)(150 * 1.5) =
        // 225, and full at scale 1.5 gives (int)(206 * 1.5) = 309.
        layoutParams.height = (int)((compact ? 150 : 206) * scale);
        // The params are set again so the view lays itself out with the new height.
        billboard.setLayoutParams(layoutParams);
        final TextView bbTitle = activity.bbTitle;
        if (bbTitle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bbTitle");
            throw null;
        }
        bbTitle.setMaxLines(compact ? 1 : 2);
        final TextView titleView = activity.bbTitle;
        if (titleView != null) {
            titleView.setTextSize(compact ? 28 : 34);
            final HomeItem focusedCard = activity.focusedCard;
            // If a card has focus, its data is bound again into the resized billboard; if none has
            // focus, the header is refreshed instead.
            if (focusedCard != null) {
                activity.bindBillboardFor(focusedCard, false);
            }
            else {
                activity.updateHeader();
            }
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("bbTitle");
        throw null;
    }
}
