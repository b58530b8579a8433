/*
 * A subtitle input buffer that can be ordered in a priority queue by end-of-stream state, then
 * time, then arrival.
 */
package app.queue;

import androidx.media3.extractor.text.SubtitleInputBuffer;

public final class TimedBuffer extends SubtitleInputBuffer implements Comparable {

    /**
     * Arrival number given by the queue when the buffer is queued. It breaks ties between buffers
     * with equal timeUs.
     */
    public long order;

    public TimedBuffer(int bufferKind) {
        super();
    }

    // End-of-stream buffers sort after all others; the rest sort by time, then by arrival order
    @Override
    public final int compareTo(Object other) {
        TimedBuffer otherBuffer = (TimedBuffer) other;
        boolean endOfStream = isEndOfStream();
        if (endOfStream != otherBuffer.isEndOfStream()) {
            return endOfStream ? 1 : -1;
        }
        long diff = this.timeUs - otherBuffer.timeUs;
        if (diff == 0) {
            diff = this.order - otherBuffer.order;
            if (diff == 0) {
                return 0;
            }
        }
        return diff > 0 ? 1 : -1;
    }
}
