package app.ui2;

import androidx.media3.exoplayer.ExoPlayer;

import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;

/**
 * Switches the player to one audio track and remembers its language.
 */
public final class AudioTrackAction implements a5.a_2 {
    public final ExoPlayer player;
    public final z.t1_2 track;
    public final int index;
    public final z.v_2 info;
    public final PlayerActivity activity;

    public AudioTrackAction(j0.e0_2 exoPlayer, z.t1_2 track, int index, z.v_2 info, PlayerActivity playerActivity) {
        this.player = exoPlayer;
        this.track = track;
        this.index = index;
        this.info = info;
        this.activity = playerActivity;
    }

    @Override // a5.a_2
    public final Object c() {
        int ignored = PlayerActivity.CLASS_ID;
        j0.e0_2 exoPlayer = (j0.e0_2) this.player;
        w0.j_2 builder = new w0.j_2((w0.k_2) exoPlayer.A0());
        builder.i(new z.o1_2(this.track.b, this.index));
        builder.o(1, false);
        exoPlayer.Z(builder.b());
        String language = this.info.d;
        // The new parameters go to the player whatever the language. The language is stored only
        // when non-null, yet languageName still receives a null one.
        if (language != null) {
            ChannelStore.instance.setAudioLang(language);
        }
        Object[] args = new Object[1];
        PlayerActivity playerActivity = this.activity;
        args[0] = playerActivity.languageName(language);
        String string = playerActivity.getString(R.string.audio_notice, args);
        b5.i_2.d(string, "getString(...)");
        BaseActivity.showNoticeWithDefaults(playerActivity, string, null, 6);
        return p4.i_2.a;
    }
}
