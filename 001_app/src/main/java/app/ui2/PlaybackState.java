package app.ui2;

/**
 * Playback states. PlayerErrorListener sets PLAYING when onRenderedFirstFrame fires.
 */
public enum PlaybackState {
    IDLE,
    LOADING,
    PLAYING,
    ERROR
}
