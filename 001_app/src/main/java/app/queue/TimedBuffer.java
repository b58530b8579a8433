package app.queue;

import androidx.media3.extractor.text.SubtitleInputBuffer;

public final class TimedBuffer extends SubtitleInputBuffer implements Comparable {

    public long order;

    public TimedBuffer(int i) {
        super();
    }

    // Buffers carrying flag 4 sort after all others; the rest sort by time, then by arrival order
    @Override
    public final int compareTo(Object obj) {
        TimedBuffer timedBuffer = (TimedBuffer) obj;
        boolean flagged = isEndOfStream();
        if (flagged != timedBuffer.isEndOfStream()) {
            return flagged ? 1 : -1;
        }
        // Ties on time fall back to arrival order, so 0 is returned only when both the time and
        // the order are equal.
        long diff = this.timeUs - timedBuffer.timeUs;
        if (diff == 0) {
            diff = this.order - timedBuffer.order;
            if (diff == 0) {
                return 0;
            }
        }
        return diff > 0 ? 1 : -1;
    }
}
