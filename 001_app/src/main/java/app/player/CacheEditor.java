package app.player;

import java.io.Closeable;

public final class CacheEditor implements Closeable {
    public final CacheEntry entry;
    public final ItemClickListener cache;
    public boolean closed;

    public CacheEditor(ItemClickListener itemClickListener, CacheEntry cacheEntry) {
        this.cache = itemClickListener;
        this.entry = cacheEntry;
    }

    @Override
    public final void close() {
        // A repeated close has no effect, so the count drops only once per editor.
        boolean alreadyClosed = this.closed;
        if (!alreadyClosed) {
            this.closed = true;
            synchronized (this.cache) {
                CacheEntry cacheEntry = this.entry;
                int remaining = cacheEntry.snapshotCount - 1;
                cacheEntry.snapshotCount = remaining;
                // The last editor to close on a locked entry releases it while holding the cache
                // lock.
                if (remaining == 0 && this.entry.locked) {
                    i5.h_2 normalizer = ItemClickListener.normalizer;
                    this.cache.releaseEntry(cacheEntry);
                }
            }
        }
    }
}
