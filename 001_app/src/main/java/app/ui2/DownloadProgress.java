/*
 * An immutable snapshot of one download's byte counts and status flags, keyed by a non-null id.
 * The constructor derives the flags from a bit mask. percent turns the byte counts into a progress
 * value clamped to 0–100.
 */
package app.ui2;

public final class DownloadProgress {
    public final boolean done;
    public final boolean failed;
    public final boolean held;
    public final String id;
    public final long received;
    public final long total;
    public final boolean waiting;

    // Bits 0x10 and 0x40 of mask reset failed and held to false; bit 0x20 clears waiting.
    public DownloadProgress(String id, long received, long total, boolean done, boolean failed, boolean held, int mask) {
        // A null id throws here, which lets hashCode call id.hashCode without a check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        failed = (mask & 16) != 0 ? false : failed;
        // waiting has no parameter of its own and is true unless bit 0x20 is set. For example,
        // mask 0x30 gives failed false and waiting false, while held keeps the value passed in.
        boolean waiting = (mask & 32) == 0;
        held = (mask & 64) != 0 ? false : held;
        this.id = id;
        this.received = received;
        this.total = total;
        this.done = done;
        this.failed = failed;
        this.waiting = waiting;
        this.held = held;
    }

    public final int percent() {
        long total = this.total;
        // A total of zero or below returns 0 instead of dividing by zero.
        if (total <= 0) {
            return 0;
        }
        long received = this.received;
        // Example: 512 of 2048 bytes gives 51200/2048 = 25. A received count above total would
        // exceed 100 and is clamped to 100; a negative one is clamped to 0.
        return kotlin.ranges.RangesKt.coerceIn((int) ((received * 100) / total), 0, 100);
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DownloadProgress) {
                DownloadProgress that = (DownloadProgress) other;
                // All seven fields must match, including waiting, which is derived from the mask.
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.id, that.id) && this.received == that.received && this.total == that.total && this.done == that.done && this.failed == that.failed && this.waiting == that.waiting && this.held == that.held) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines id first, then received, total and the four flags, multiplying by 31 at each
        // step, so the result depends on field order.
        return Boolean.hashCode(this.held) + ((Boolean.hashCode(this.waiting) + ((Boolean.hashCode(this.failed) + ((Boolean.hashCode(this.done) + ((Long.hashCode(this.total) + ((Long.hashCode(this.received) + (this.id.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Progress(id=");
        sb.append(this.id);
        sb.append(", received=");
        sb.append(this.received);
        sb.append(", total=");
        sb.append(this.total);
        sb.append(", done=");
        sb.append(this.done);
        sb.append(", failed=");
        sb.append(this.failed);
        sb.append(", waiting=");
        sb.append(this.waiting);
        sb.append(", held=");
        sb.append(this.held);
        sb.append(")");
        return sb.toString();
    }
}
