/*
 * Player listener for a preview player. On a playback error it posts a DispatchTask built from the
 * host and this player onto the host's handler, so the reaction runs later on that handler rather
 * than inside the callback. When the first frame is rendered, it sets the host's state to PLAYING.
 */
package app.ui2;

import android.os.Handler;

import app.phonelink.DispatchTask;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;
import preview.PreviewPlayer;

public final class PlayerErrorListener implements Player.Listener {

    public final PreviewPlayer host;
    public final ExoPlayer controller;

    public PlayerErrorListener(PreviewPlayer playerHost, ExoPlayer controller) {
        this.host = playerHost;
        this.controller = controller;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        final PreviewPlayer host = this.host;
        host.handler.post(new DispatchTask(10, host, controller));
    }

    @Override
    public final void onRenderedFirstFrame() {
        this.host.state.invoke(PlaybackState.PLAYING);
    }
}
