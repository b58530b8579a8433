package app.ui2;

import androidx.media3.exoplayer.ExoPlayer;

import bzh.fluxtv.player.PlayerActivity;

/**
 * Deferred call that passes the player a fixed volume, captured at construction.
 */
public final class VolumeAction implements a5.a_2 {
    public final ExoPlayer player;
    public final float volume;

    public VolumeAction(j0.e0_2 exoPlayer, float volume) {
        this.player = exoPlayer;
        this.volume = volume;
    }

    @Override // a5.a_2
    public final Object c() {
        int ignored = PlayerActivity.CLASS_ID;
        ((c4.e_2) this.player).e(this.volume);
        return p4.i_2.a;
    }
}
