package app.ui2;

import bzh.fluxtv.player.LauncherActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a two-argument callback of (item, position) to LauncherActivity.onCardFocus. The stored
 * receiver must be a LauncherActivity, or the cast throws.
 */
public final class LauncherCallback extends FunctionReferenceImpl implements Function2 {

    @Override
    public final Object invoke(Object p0, Object p1) {
        HomeItem item = (HomeItem) p0;
        int position = ((Number) p1).intValue();

        Intrinsics.checkNotNullParameter(item, "p0");
        LauncherActivity activity = (LauncherActivity) this.receiver;
        activity.onCardFocus(item, position);
        return Unit.INSTANCE;
    }

    public LauncherCallback(int arity, Object receiver, Class owner, String name, String signature, int flags, int mode) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
