package app.ui2;

/**
 * Pairs a speed reading with the time at which it was taken.
 */
public final class TimestampedValue {
    public final long timestamp;
    public final float speed;

    public TimestampedValue(long timestamp, float speed) {
        this.timestamp = timestamp;
        this.speed = speed;
    }
}
