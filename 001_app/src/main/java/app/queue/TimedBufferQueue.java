/*
 * A base subtitle decoder that holds input buffers until playback reaches their time, then turns
 * them into output chunks in time order. Callers take a buffer with dequeueInputBuffer, fill it
 * and hand it back with queueInputBuffer. setPositionUs moves the playback time, and
 * dequeueOutputBuffer releases the buffers that are due through the three subclass hooks. Input
 * buffers move between freeBuffers, current and pendingBuffers, and a released chunk clears itself
 * and goes back to chunkPool.
 */
package app.queue;

import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleDecoder;
import androidx.media3.extractor.text.SubtitleInputBuffer;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

public abstract class TimedBufferQueue implements SubtitleDecoder {
    public final ArrayDeque freeBuffers;
    /**
     * Ordered by TimedBuffer.compareTo: the earliest time comes first and end-of-stream buffers
     * come last.
     */
    public final PriorityQueue pendingBuffers;
    public final ArrayDeque chunkPool;
    public TimedBuffer current;
    public long lowerBoundUs;
    /**
     * Next arrival number. flush resets it to zero.
     */
    public long sequence;
    public long positionUs;

    public TimedBufferQueue() {
        this.freeBuffers = new ArrayDeque();
        // The pool is fixed at 10 buffers. Once all are handed out, dequeueInputBuffer returns null until some are
        // recycled.
        for (int i = 0; i < 10; i++) {
            this.freeBuffers.add(new TimedBuffer(1));
        }
        this.chunkPool = new ArrayDeque();
        // Only two chunks exist. While both are out, dequeueOutputBuffer returns null without touching
        // pendingBuffers.
        for (int i = 0; i < 2; i++) {
            TimedBufferQueue slot = this;
            ScheduledChunk chunk = new ScheduledChunk();
            chunk.owner = slot;
            this.chunkPool.add(chunk);
        }
        this.pendingBuffers = new PriorityQueue();
        // This value means no lower bound. While it holds, queueInputBuffer never drops a buffer for being early.
        this.lowerBoundUs = C.TIME_UNSET;
    }

    @Override
    public void release() {
    }

    @Override
    public final void queueInputBuffer(SubtitleInputBuffer inputBuffer) {
        // Only the buffer most recently handed out by dequeueInputBuffer may be queued.
        Assertions.checkArgument(inputBuffer == this.current);
        TimedBuffer buffer = (TimedBuffer) inputBuffer;
        // Non-end-of-stream buffers that lie before the lower bound are recycled instead of queued
        if (!buffer.isEndOfStream() && buffer.timeUs != Long.MIN_VALUE) {
            long timeUs = buffer.timeUs;
            long lowerBound = this.lowerBoundUs;
            // For example, with a lower bound of 2000 a buffer at 1500 is recycled and one at 2000
            // is queued. Buffers with time Long.MIN_VALUE skip this check.
            if (lowerBound != C.TIME_UNSET && timeUs < lowerBound) {
                buffer.clear();
                this.freeBuffers.add(buffer);
                this.current = null;
                return;
            }
        }
        // Two buffers both at 2000, queued one after the other, get orders 0 and 1, so the one
        // queued first leaves the queue first.
        buffer.order = this.sequence++;
        this.pendingBuffers.add(buffer);
        this.current = null;
    }

    @Override
    public final void setOutputStartTimeUs(long timeUs) {
        this.lowerBoundUs = timeUs;
    }

    @Override
    public final void setPositionUs(long timeUs) {
        this.positionUs = timeUs;
    }

    @Override
    public final SubtitleInputBuffer dequeueInputBuffer() {
        // Only one input buffer may be out at a time. Calling this twice without queueing in
        // between fails the state check.
        Assertions.checkState(this.current == null);
        ArrayDeque free = this.freeBuffers;
        if (free.isEmpty()) {
            return null;
        }
        TimedBuffer buffer = (TimedBuffer) free.pollFirst();
        this.current = buffer;
        return buffer;
    }

    @Override
    public void flush() {
        // lowerBoundUs is left as it is, and chunks already handed out stay with the caller until
        // they are released.
        this.sequence = 0;
        this.positionUs = 0;
        while (!this.pendingBuffers.isEmpty()) {
            TimedBuffer buffer = (TimedBuffer) this.pendingBuffers.poll();
            String unusedDebugInfo = Util.DEVICE_DEBUG_INFO;
            buffer.clear();
            this.freeBuffers.add(buffer);
        }
        // Taking back the outstanding buffer clears current, so the next dequeueInputBuffer passes
        // its state check.
        TimedBuffer currentBuffer = this.current;
        if (currentBuffer != null) {
            currentBuffer.clear();
            this.freeBuffers.add(currentBuffer);
            this.current = null;
        }
    }

    @Override
    public ScheduledChunk dequeueOutputBuffer() {
        if (this.chunkPool.isEmpty()) {
            return null;
        }
        while (!this.pendingBuffers.isEmpty()) {
            long timeUs = ((TimedBuffer) this.pendingBuffers.peek()).timeUs;
            String unusedDebugInfo = Util.DEVICE_DEBUG_INFO;
            // For example, with positionUs 5000 and pending times 1000, 3000 and 7000, the buffers
            // at 1000 and 3000 are handled and the one at 7000 stops the loop. An end-of-stream
            // buffer is held back in the same way while its time is ahead.
            if (timeUs > this.positionUs) {
                return null;
            }
            TimedBuffer buffer = (TimedBuffer) this.pendingBuffers.poll();
            // An end-of-stream buffer yields a chunk carrying the end-of-stream flag and no source.
            if (buffer.isEndOfStream()) {
                ScheduledChunk chunk = (ScheduledChunk) this.chunkPool.pollFirst();
                chunk.addFlag(C.BUFFER_FLAG_END_OF_STREAM);
                buffer.clear();
                this.freeBuffers.add(buffer);
                return chunk;
            }
            // Each due buffer that is not end-of-stream goes to onBufferSkipped. If
            // hasPendingChunk then says no, the buffer is recycled and the loop moves to the next
            // one.
            onBufferSkipped(buffer);
            if (hasPendingChunk()) {
                Subtitle chunkSource = createChunk();
                ScheduledChunk dataChunk = (ScheduledChunk) this.chunkPool.pollFirst();
                long bufferPts = buffer.timeUs;
                // Time and offset are both the buffer time, so the source works relative to it. A
                // buffer at 4000000 with a source event at 500000 reports that event at 4500000.
                dataChunk.timeUs = bufferPts;
                dataChunk.source = chunkSource;
                dataChunk.offsetUs = bufferPts;
                buffer.clear();
                this.freeBuffers.add(buffer);
                return dataChunk;
            }
            buffer.clear();
            this.freeBuffers.add(buffer);
        }
        // Reached when every pending buffer was due but none produced a chunk.
        return null;
    }

    public abstract void onBufferSkipped(TimedBuffer buffer);

    public abstract boolean hasPendingChunk();

    public abstract Subtitle createChunk();
}
