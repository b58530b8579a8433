package app.ui2;

import android.os.Handler;

import app.phonelink.DispatchTask;
import app.player.PlayerHost;
import kotlin.jvm.internal.Intrinsics;

/**
 * Player listener that turns errors and playback starts into host updates.
 */
public final class PlayerErrorListener implements z.b1_2 {

    public final PlayerHost host;
    public final j0.e0_2 controller;

    public PlayerErrorListener(PlayerHost playerHost, j0.e0_2 controller) {
        this.host = playerHost;
        this.controller = controller;
    }

    @Override
    public final void j(z.w0_2 error) {
        Intrinsics.checkNotNullParameter(error, "error");
        final PlayerHost host = this.host;
        ((Handler) host.handler).post(new DispatchTask(10, host, controller));
    }

    @Override
    public final void n() {
        ((j5.u0_2) this.host.state).b(PlaybackState.PLAYING);
    }
}
