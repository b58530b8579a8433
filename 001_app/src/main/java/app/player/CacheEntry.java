package app.player;

import java.io.IOException;
import java.util.ArrayList;

public final class CacheEntry {
    public final ItemClickListener cache;
    public final String key;
    public final long[] sizes;
    public final ArrayList cleanFiles;
    public final ArrayList dirtyFiles;
    public boolean readable;
    public boolean locked;
    public a0.c_2 currentEditor;
    public int snapshotCount;

    public CacheEntry(ItemClickListener itemClickListener, String str) {
        this.cache = itemClickListener;
        this.key = str;
        this.sizes = new long[2];
        this.cleanFiles = new ArrayList(2);
        this.dirtyFiles = new ArrayList(2);
        StringBuilder sb = new StringBuilder(str);
        sb.append('.');
        int length = sb.length();
        // For key "k", the clean files are k.0 and k.1 and the dirty files are k.0.tmp and
        // k.1.tmp.
        for (int i = 0; i < 2; i++) {
            sb.append(i);
            this.cleanFiles.add(this.cache.directory.d(sb.toString()));
            sb.append(".tmp");
            this.dirtyFiles.add(this.cache.directory.d(sb.toString()));
            // Truncates back to "k." before the next index is appended.
            sb.setLength(length);
        }
    }

    public final CacheEditor newEditor() {
        // No editor is given for an entry that is unreadable, already being edited, or locked.
        if (!this.readable || this.currentEditor != null || this.locked) {
            return null;
        }
        ArrayList<c6.y_2> files = this.cleanFiles;
        int i = 0;
        int size = files.size();
        while (true) {
            if (i >= size) {
                break;
            }
            c6.y_2 file = files.get(i);
            // If any clean file is missing, the entry is released and null is returned.
            if (!this.cache.fileSystem.f(file)) {
                try {
                    // releaseEntry does not declare IOException but may still throw it
                    if (false) {
                        throw (IOException) null;
                    }
                    this.cache.releaseEntry(this);
                } catch (IOException ignored) {
                }
                return null;
            }
            i++;
        }
        // Counts open editors. CacheEditor.close decrements this count.
        this.snapshotCount++;
        return new CacheEditor(this.cache, this);
    }
}
