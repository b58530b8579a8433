/*
 * An immutable record of a partly downloaded channel with its byte counts. percent derives a
 * clamped progress value, and equality covers the channel and both counts.
 */
package app.ui2;

import bzh.fluxtv.player.Channel;

public final class PendingDownload {
    public final Channel channel;
    public final long partialBytes;
    public final long totalBytes;

    public PendingDownload(Channel channel, long partialBytes, long totalBytes) {
        this.channel = channel;
        this.partialBytes = partialBytes;
        this.totalBytes = totalBytes;
    }

    public final int percent() {
        // A total of zero or below yields 0, which avoids a division by zero.
        if (this.totalBytes <= 0) {
            return 0;
        }
        // Example: 300 of 1200 bytes gives 30000/1200 = 25.
        int value = (int) ((this.partialBytes * 100) / this.totalBytes);
        // Counts above the total or below zero are held to the range 0–100.
        return kotlin.ranges.RangesKt.coerceIn(value, 0, 100);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof PendingDownload) {
            PendingDownload that = (PendingDownload) other;
            if (kotlin.jvm.internal.Intrinsics.areEqual(this.channel, that.channel) && this.partialBytes == that.partialBytes && this.totalBytes == that.totalBytes) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Folds channel, then partialBytes, then totalBytes, multiplying by 31 at each step.
        return Long.hashCode(this.totalBytes) + ((Long.hashCode(this.partialBytes) + (this.channel.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "Pending(channel=" + this.channel + ", partialBytes=" + this.partialBytes + ", totalBytes=" + this.totalBytes + ")";
    }
}
