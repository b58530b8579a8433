/*
 * Accepts a display mode whose rate divided by ratio lies within 0.2% of a whole multiple from 1
 * to 4, and returns a StreamConfig for it; otherwise returns null.
 */
package app.ui2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class ModeMatchFilter implements Function1 {
    public final float ratio;

    public ModeMatchFilter(float ratio) {
        super();
        this.ratio = ratio;
    }

    @Override
    public final Object invoke(Object o) {
        DisplayMode mode = (DisplayMode) o;
        Intrinsics.checkNotNullParameter(mode, "m");
        
        float adjustedHz = mode.hz / this.ratio;
        int roundedHz = MathKt.roundToInt(adjustedHz);
        int divisor = roundedHz < 1 ? 1 : roundedHz;
        
        // Example: 47.952 Hz over 23.976 gives 2.0, rounded to 2, error 0, so the mode matches. 60
        // Hz gives 2.5025, rounded to 3, error about 0.17, so it is rejected.
        float error = Math.abs(adjustedHz - roundedHz) / divisor;
        
        if (1 <= roundedHz && roundedHz < 5 && error < 0.002f) {
            return new StreamConfig(mode, roundedHz, error);
        }
        return null;
    }
}
