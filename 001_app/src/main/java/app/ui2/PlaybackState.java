package app.ui2;

/**
 * Playback states. PlayerErrorListener sets PLAYING when n() fires.
 */
public enum PlaybackState {
    IDLE,
    LOADING,
    PLAYING,
    ERROR
}
