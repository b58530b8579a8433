/*
 * A deferred action that sets a fixed volume on an ExoPlayer when invoked.
 */
package app.ui2;

import androidx.media3.exoplayer.ExoPlayer;

import bzh.fluxtv.player.PlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VolumeAction implements Function0 {
    public final ExoPlayer player;
    public final float volume;

    public VolumeAction(ExoPlayer exoPlayer, float volume) {
        this.player = exoPlayer;
        this.volume = volume;
    }

    @Override // Function0
    public final Object invoke() {
        int ignored = PlayerActivity.mode;
        // ExoPlayer expects a volume from 0 (silent) to 1 (full gain), and nothing here checks the
        // stored value.
        this.player.setVolume(this.volume);
        return Unit.INSTANCE;
    }
}
