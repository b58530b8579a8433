package app.ui2;

import bzh.fluxtv.player.LauncherActivity;

/**
 * Adapts a two-argument callback of (item, position) to LauncherActivity.onCardFocus2. The stored
 * receiver must be a LauncherActivity, or the cast throws.
 */
public final class LauncherCallback extends b5.h_2 implements a5.p {

    @Override
    public final Object g(Object p0, Object p1) {
        HomeItem item = (HomeItem) p0;
        int position = ((Number) p1).intValue();

        b5.i_2.e(item, "p0");
        LauncherActivity activity = (LauncherActivity) this.g;
        activity.onCardFocus2(item, position);
        return p4.i_2.a;
    }

    public LauncherCallback(int arity, Object receiver, Class owner, String name, String signature, int flags, int mode) {
        super(arity, receiver, owner, name, signature, flags, mode);
    }
}
