/*
 * Immutable value holding a position, a duration and an at value, compared and hashed by all three
 * fields.
 */
package app.ui2;

public final class PlaybackPosition {
    public final long at;
    public final long duration;
    public final long position;

    public PlaybackPosition(long position, long duration, long at) {
        this.position = position;
        this.duration = duration;
        this.at = at;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackPosition)) {
            return false;
        }
        PlaybackPosition other = (PlaybackPosition) obj;
        // All three fields must match, so two instances with the same position and duration but a
        // different at are unequal.
        if (this.position == other.position && this.duration == other.duration && this.at == other.at) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Combines the fields with a multiplier of 31: position 1, duration 2 and at 3 give
        // ((1*31)+2)*31+3 = 1026.
        int hash = Long.hashCode(this.position) * 31;
        hash = (Long.hashCode(this.duration) + hash) * 31;
        return Long.hashCode(this.at) + hash;
    }

    /**
     * Renders, for example, Pos(pos=1, dur=2, at=3).
     */
    public final String toString() {
        long position = this.position;
        long duration = this.duration;
        long at = this.at;
        StringBuilder sb = new StringBuilder("Pos(pos=");
        sb.append(position);
        sb.append(", dur=");
        sb.append(duration);
        sb.append(", at=");
        sb.append(at);
        sb.append(")");
        return sb.toString();
    }
}
