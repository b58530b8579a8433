package app.queue;

import java.util.ArrayDeque;

public abstract class TimedBufferQueue implements z1.d_2 {
    public final ArrayDeque freeBuffers;
    public final ArrayDeque pendingBuffers;
    public final ArrayDeque chunkPool;
    public TimedBuffer current;
    public long lowerBoundUs;
    public long sequence;
    public long positionUs;

    public TimedBufferQueue() {
        this.freeBuffers = new ArrayDeque();
        // The pool is fixed at 10 buffers. Once all are handed out, f returns null until some are
        // recycled.
        for (int i = 0; i < 10; i++) {
            this.freeBuffers.add(new TimedBuffer(1));
        }
        this.chunkPool = new ArrayDeque();
        // Only two chunks exist. While both are out, e returns null without touching
        // pendingBuffers.
        for (int i = 0; i < 2; i++) {
            a1.b_2 slot = new a1.b_2(2,this);
            ScheduledChunk chunk = new ScheduledChunk();
            chunk.owner = slot;
            this.chunkPool.add(chunk);
        }
        this.pendingBuffers = new ArrayDeque();
        // This value means no lower bound. While it holds, b never drops a buffer for being early.
        this.lowerBoundUs = -9223372036854775807L;
    }

    @Override
    public void a() {
    }

    @Override
    public final void b(z1.h_2 inputBuffer) {
        // Only the buffer most recently handed out by f may be queued.
        x5.d_2.l(inputBuffer == this.current);
        TimedBuffer buffer = (TimedBuffer) inputBuffer;
        // Buffers without flag 4 that lie before the lower bound are recycled instead of queued
        if (!buffer.d(4) && buffer.l != Long.MIN_VALUE) {
            long timeUs = buffer.l;
            long lowerBound = this.lowerBoundUs;
            if (lowerBound != -9223372036854775807L && timeUs < lowerBound) {
                buffer.e();
                this.freeBuffers.add(buffer);
                this.current = null;
                return;
            }
        }
        // Each queued buffer gets a rising sequence number, which TimedBuffer.compareTo uses to
        // break time ties.
        buffer.order = this.sequence++;
        this.pendingBuffers.add(buffer);
        this.current = null;
    }

    @Override
    public final void c(long timeUs) {
        this.lowerBoundUs = timeUs;
    }

    @Override
    public final void d(long timeUs) {
        this.positionUs = timeUs;
    }

    @Override
    public final Object f() {
        x5.d_2.z(this.current == null);
        ArrayDeque arrayDeque = this.freeBuffers;
        if (arrayDeque.isEmpty()) {
            return null;
        }
        TimedBuffer buffer = (TimedBuffer) arrayDeque.pollFirst();
        this.current = buffer;
        return buffer;
    }

    @Override
    public void flush() {
        // flush resets sequence and position but leaves lowerBoundUs as it was.
        this.sequence = 0;
        this.positionUs = 0;
        while (!this.pendingBuffers.isEmpty()) {
            TimedBuffer buffer = (TimedBuffer) this.pendingBuffers.poll();
            String str = c0.v0_2.a;
            buffer.e();
            this.freeBuffers.add(buffer);
        }
        TimedBuffer buffer2 = this.current;
        if (buffer2 != null) {
            buffer2.e();
            this.freeBuffers.add(buffer2);
            this.current = null;
        }
    }

    @Override
    public ScheduledChunk e() {
        if (this.chunkPool.isEmpty()) {
            return null;
        }
        while (!this.pendingBuffers.isEmpty()) {
            long timeUs = ((TimedBuffer) this.pendingBuffers.peek()).l;
            String str = c0.v0_2.a;
            // Buffers are released only once positionUs has reached their time. A head buffer that
            // is still in the future stops the loop.
            if (timeUs > this.positionUs) {
                return null;
            }
            TimedBuffer buffer = (TimedBuffer) this.pendingBuffers.poll();
            // A flag-4 buffer yields a chunk carrying flag 4 and no source.
            if (buffer.d(4)) {
                ScheduledChunk chunk = (ScheduledChunk) this.chunkPool.pollFirst();
                chunk.b(4);
                buffer.e();
                this.freeBuffers.add(buffer);
                return chunk;
            }
            onBufferSkipped(buffer);
            // When no chunk results, the buffer is recycled and the next pending buffer is tried.
            if (hasPendingChunk()) {
                z1.c_2 chunkSource = createChunk();
                ScheduledChunk chunk2 = (ScheduledChunk) this.chunkPool.pollFirst();
                long bufferPts = buffer.l;
                chunk2.h = bufferPts;
                chunk2.source = chunkSource;
                // Chunk times become relative to this buffer's time.
                chunk2.offsetUs = bufferPts;
                buffer.e();
                this.freeBuffers.add(buffer);
                return chunk2;
            }
            buffer.e();
            this.freeBuffers.add(buffer);
        }
        return null;
    }

    public abstract void onBufferSkipped(TimedBuffer buffer);

    public abstract boolean hasPendingChunk();

    public abstract ViewRefresher createChunk();
}
