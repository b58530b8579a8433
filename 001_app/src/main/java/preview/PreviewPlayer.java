package preview;

import android.os.Handler;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.ui2.PlaybackState;
import bzh.fluxtv.player.LauncherActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Aperçu vidéo en direct de l'accueil : un lecteur muet, créé au premier aperçu (DispatchTask 7)
 * et affiché dans la vue vidéo du billboard. Chaque changement d'état est remis à {@link #state}.
 */
public final class PreviewPlayer {
    public LauncherActivity activity;
    public PlayerView playerView;
    /** Fil principal : les erreurs du lecteur y sont renvoyées (PlayerErrorListener). */
    public Handler handler;
    /** Reçoit l'état de l'aperçu : chargement, lecture, erreur ou arrêt. */
    public Function1<PlaybackState, Unit> state;
    public ExoPlayer player;
    /** Chaîne chargée dans le lecteur, null sans aperçu. */
    public String channelId;
    /** User-agent avec lequel le lecteur a été construit. */
    public String userAgent;

    /** Libère le lecteur ; le prochain aperçu en construit un nouveau. */
    public void release() {
        ExoPlayer current = player;
        player = null;
        channelId = null;
        if (current != null) {
            if (playerView != null) {
                playerView.setPlayer(null);
            }
            current.release();
        }
    }

    /** Arrête l'aperçu en cours et remet les vues à l'état de repos. */
    public void cancel() {
        release();
        if (state != null) {
            state.invoke(PlaybackState.IDLE);
        }
    }
}
