/*
 * Immutable holder for a display mode, an integer level and a float scale, where mode must not be
 * null.
 */
package app.ui2;

import kotlin.jvm.internal.Intrinsics;

public final class StreamConfig {
    public final DisplayMode mode;
    public final float scale;
    public final int level;

    public StreamConfig(DisplayMode mode, int level, float scale) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        this.mode = mode;
        this.level = level;
        this.scale = scale;
    }
}
