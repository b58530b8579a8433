package app.ui2;

/**
 * Pairs a ripple's strength with the time at which it started.
 */
public final class TimestampedValue {
    public final long timestamp;
    public final float strength;

    public TimestampedValue(long timestamp, float strength) {
        this.timestamp = timestamp;
        this.strength = strength;
    }
}
