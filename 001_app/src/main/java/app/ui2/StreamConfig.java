package app.ui2;

/**
 * Holds a display mode with a level and a scale. Neither number is range-checked here.
 */
public final class StreamConfig {
    public final DisplayMode mode;
    public final float scale;
    public final int level;

    public StreamConfig(DisplayMode mode, int level, float scale) {
        b5.i_2.e(mode, "mode");
        this.mode = mode;
        this.level = level;
        this.scale = scale;
    }
}
