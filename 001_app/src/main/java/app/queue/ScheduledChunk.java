package app.queue;

import androidx.media3.decoder.DecoderOutputBuffer;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleOutputBuffer;

import java.util.List;

public final class ScheduledChunk extends SubtitleOutputBuffer implements Subtitle {
    public Subtitle source;
    public final int mode;
    public Object owner;
    public long offsetUs;

    public ScheduledChunk() {
        super();
        this.mode = 0;
    }

    @Override
    public final int getNextEventTimeIndex(long timeUs) {
        Subtitle current = this.source;
        // Fails with a NullPointerException if no source is attached, for example after clear has
        // cleared it.
        current.getClass();
        // The source works in times relative to offsetUs. Incoming times are shifted down by
        // offsetUs here, and returned times are shifted back up in getEventTime.
        return current.getNextEventTimeIndex(timeUs - this.offsetUs);
    }

    @Override
    public final long getEventTime(int index) {
        Subtitle current = this.source;
        current.getClass();
        return current.getEventTime(index) + this.offsetUs;
    }

    @Override
    public final List getCues(long timeUs) {
        Subtitle current = this.source;
        current.getClass();
        return current.getCues(timeUs - this.offsetUs);
    }

    @Override
    public final int getEventTimeCount() {
        Subtitle current = this.source;
        current.getClass();
        return current.getEventTimeCount();
    }

    // Hands this chunk back to whichever pool owns it
    @Override
    public final void release() {
        switch (this.mode) {
            case 0:
                // Mode 0 chunks reach their queue through the owner slot. They are cleared before
                // going back to its chunkPool.
                TimedBufferQueue timedBufferQueue = (TimedBufferQueue) this.owner;
                timedBufferQueue.getClass();
                clear();
                timedBufferQueue.chunkPool.add(this);
                break;
            default:
                ((DecoderOutputBuffer.Owner) this.owner).releaseOutputBuffer(this);
                break;
        }
    }

    @Override
    public final void clear() {
        // Clearing everything, including source, lets a pooled chunk be reused without stale
        // timing or data.
        setFlags(0);
        this.timeUs = 0L;
        this.shouldBeSkipped = false;
        this.source = null;
    }

    public ScheduledChunk(DecoderOutputBuffer.Owner pool) {
        super();
        this.mode = 1;
        this.owner = pool;
    }
}
