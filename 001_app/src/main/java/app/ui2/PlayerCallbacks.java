/*
 * Wraps the ExoPlayer so that next and previous requests from controllers go to the activity
 * instead of the wrapped player. Each of the four seek overrides posts a PlayerActionRunnable with
 * its own code (11 to 14) to the activity's handler, so the action runs later on that handler's
 * looper and not inside the caller's stack. getAvailableCommands adds the four matching commands,
 * and isCommandAvailable reads that same set, so controllers see these buttons as enabled even
 * when the wrapped player would not offer them.
 */
package app.ui2;

import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import bzh.fluxtv.player.PlayerActivity;

public final class PlayerCallbacks extends ForwardingPlayer {
    public final PlayerActivity activity;

    public PlayerCallbacks(PlayerActivity playerActivity, ExoPlayer player) {
        super(player);
        this.activity = playerActivity;
    }

    @Override // ForwardingPlayer
    public final void seekToNextMediaItem() {
        PlayerActivity playerActivity = this.activity;
        // Posting rather than calling means the seek is not performed on the wrapped player at
        // all. The runnable code alone tells the activity what was asked.
        playerActivity.handler.post(new PlayerActionRunnable(playerActivity, 12));
    }

    @Override // ForwardingPlayer
    public final void seekToPrevious() {
        PlayerActivity playerActivity = this.activity;
        playerActivity.handler.post(new PlayerActionRunnable(playerActivity, 13));
    }

    @Override // ForwardingPlayer
    public final void seekToPreviousMediaItem() {
        PlayerActivity playerActivity = this.activity;
        // seekToPrevious (13) and seekToPreviousMediaItem (11) post different codes, so the
        // activity can tell them apart.
        playerActivity.handler.post(new PlayerActionRunnable(playerActivity, 11));
    }

    @Override // ForwardingPlayer
    public final boolean isCommandAvailable(int command) {
        // Answers from the same set getAvailableCommands() builds, so both stay in step.
        return getAvailableCommands().contains(command);
    }

    @Override // ForwardingPlayer
    public final Player.Commands getAvailableCommands() {
        Player.Commands commands = getWrappedPlayer().getAvailableCommands();
        Player.Commands.Builder builder = commands.buildUpon();
        // In media3 these values are COMMAND_SEEK_TO_NEXT (9), COMMAND_SEEK_TO_PREVIOUS (7),
        // COMMAND_SEEK_TO_NEXT_MEDIA_ITEM (8) and COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM (6), one for
        // each overridden seek method.
        builder.add(9);
        builder.add(7);
        builder.add(8);
        builder.add(6);
        return builder.build();
    }

    @Override // ForwardingPlayer
    public final void seekToNext() {
        PlayerActivity playerActivity = this.activity;
        playerActivity.handler.post(new PlayerActionRunnable(playerActivity, 14));
    }
}
