/*
 * A deferred action that switches ExoPlayer's audio to one track of a given group, remembers that
 * track's language and tells the user. invoke edits the player's current track selection
 * parameters rather than replacing them, so other settings survive. The language is stored in
 * ChannelStore before the notice is built from the same Format.
 */
package app.ui2;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AudioTrackAction implements Function0 {
    public final ExoPlayer player;
    public final Tracks.Group track;
    public final int index;
    public final Format info;
    public final PlayerActivity activity;

    public AudioTrackAction(ExoPlayer exoPlayer, Tracks.Group track, int index, Format info, PlayerActivity playerActivity) {
        this.player = exoPlayer;
        this.track = track;
        this.index = index;
        this.info = info;
        this.activity = playerActivity;
    }

    @Override // Function0
    public final Object invoke() {
        int ignored = PlayerActivity.mode;
        ExoPlayer exoPlayer = this.player;
        // buildUpon copies the current parameters, so choices for other track types stay as they
        // are.
        TrackSelectionParameters.Builder builder = exoPlayer.getTrackSelectionParameters().buildUpon();
        // setOverrideForType replaces any existing override of the same track type with this group
        // at the given track index.
        builder.setOverrideForType(new TrackSelectionOverride(this.track.getMediaTrackGroup(), this.index));
        // Audio is re-enabled in case it was disabled; a disabled track type would leave the
        // override without effect.
        builder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false);
        exoPlayer.setTrackSelectionParameters(builder.build());
        String language = this.info.language;
        // A track without a language tag leaves the stored preference unchanged, but languageName
        // still receives the null.
        if (language != null) {
            ChannelStore.INSTANCE.setAudioLang(language);
        }
        Object[] args = new Object[1];
        PlayerActivity playerActivity = this.activity;
        args[0] = playerActivity.languageName(language);
        String message = playerActivity.getString(R.string.audio_notice, args);
        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        BaseActivity.showNoticeWithDefaults(playerActivity, message, null, 6);
        return Unit.INSTANCE;
    }
}
