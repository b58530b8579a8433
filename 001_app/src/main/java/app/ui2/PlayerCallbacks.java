package app.ui2;

import bzh.fluxtv.player.PlayerActivity;

/**
 * Wraps the player so its callbacks and command set can be adjusted for this activity.
 */
public final class PlayerCallbacks extends w0.u_2 {
    public final PlayerActivity activity;

    public PlayerCallbacks(PlayerActivity playerActivity, j0.e0_2 player) {
        super(player);
        this.activity = playerActivity;
    }

    @Override // w0.u_2
    public final void H0() {
        PlayerActivity playerActivity = this.activity;
        // Each callback posts a PlayerActionRunnable to the activity's handler, so the work runs
        // later on that handler's thread, not inside the callback.
        playerActivity.handler.post(new PlayerActionRunnable(playerActivity, 12));
    }

    @Override // w0.u_2
    public final void M() {
        PlayerActivity playerActivity = this.activity;
        playerActivity.handler.post(new PlayerActionRunnable(playerActivity, 13));
    }

    @Override // w0.u_2
    public final void P0() {
        PlayerActivity playerActivity = this.activity;
        playerActivity.handler.post(new PlayerActionRunnable(playerActivity, 11));
    }

    @Override // w0.u_2
    public final boolean U(int command) {
        // Answers from the same set r() builds, so both stay in step.
        return r().a(command);
    }

    @Override // w0.u_2
    public final z.z0_2 r() {
        z.z0_2 commands = ((z.d1_2) this.a).r();
        z.y0_2 builder = new z.y0_2(commands);
        b4_2 flags = builder.a;
        flags.a(9);
        flags.a(7);
        flags.a(8);
        flags.a(6);
        return builder.b();
    }

    @Override // w0.u_2
    public final void z() {
        PlayerActivity playerActivity = this.activity;
        playerActivity.handler.post(new PlayerActionRunnable(playerActivity, 14));
    }
}
