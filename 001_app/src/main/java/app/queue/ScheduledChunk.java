package app.queue;

import java.util.List;

public final class ScheduledChunk extends i0.g_2 implements z1.c_2 {
    public z1.c_2 source;
    public final int mode;
    public Object owner;
    public long offsetUs;

    public ScheduledChunk() {
        super();
        this.mode = 0;
    }

    @Override
    public final int a(long timeUs) {
        z1.c_2 current = this.source;
        // Fails with a NullPointerException if no source is attached, for example after e has
        // cleared it.
        current.getClass();
        // The source works in times relative to offsetUs. Incoming times are shifted down by
        // offsetUs here, and returned times are shifted back up in i.
        return current.a(timeUs - this.offsetUs);
    }

    @Override
    public final long i(int i) {
        z1.c_2 current = this.source;
        current.getClass();
        return current.i(i) + this.offsetUs;
    }

    @Override
    public final List q(long timeUs) {
        z1.c_2 current = this.source;
        current.getClass();
        return current.q(timeUs - this.offsetUs);
    }

    @Override
    public final int r() {
        z1.c_2 current = this.source;
        current.getClass();
        return current.r();
    }

    // Hands this chunk back to whichever pool owns it
    @Override
    public final void f() {
        switch (this.mode) {
            case 0:
                // Mode 0 chunks reach their queue through the owner slot. They are cleared before
                // going back to its chunkPool.
                TimedBufferQueue timedBufferQueue = (TimedBufferQueue) ((a1.b_2) this.owner).g;
                timedBufferQueue.getClass();
                e();
                timedBufferQueue.chunkPool.add(this);
                break;
            default:
                ((v0.b_2) this.owner).n(this);
                break;
        }
    }

    @Override
    public final void e() {
        // Clearing everything, including source, lets a pooled chunk be reused without stale
        // timing or data.
        this.g = 0;
        this.h = 0L;
        this.i = false;
        this.source = null;
    }

    public ScheduledChunk(v0.b_2 pool) {
        super();
        this.mode = 1;
        this.owner = pool;
    }
}
