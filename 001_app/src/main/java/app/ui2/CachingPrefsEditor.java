/*
 * Wraps a SharedPreferences editor so that every edit goes straight to the wrapped editor and is
 * also recorded in pending state. On apply or commit, that pending state is first copied into the
 * owner's in-memory cache, and only then is the call passed on. The pending clear flag, removal
 * set and value map hold one batch and are emptied at each flush. The owner's cache is shared with
 * the owner and is changed here only while holding a lock on that cache. Each put and remove
 * returns this editor, so calls chain as with the platform editor.
 */
package app.ui2;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CachingPrefsEditor implements SharedPreferences.Editor {

    public final SharedPreferences.Editor delegate;
    public boolean pendingClear;
    /**
     * Insertion-ordered map from key to pending value; a null value means the key is dropped from
     * the cache when flushed.
     */
    public final LinkedHashMap pendingValues = new LinkedHashMap();
    public final HashSet pendingRemovals = new HashSet();
    public final EncryptedPreferences owner;

    public CachingPrefsEditor(EncryptedPreferences owner, SharedPreferences.Editor editor) {
        this.owner = owner;
        this.delegate = editor;
    }

    // mirrors the pending edits into the owner's in-memory cache
    public final void flushChanges() {
        EncryptedPreferences owner = this.owner;
        // Clear runs first, then removals, then puts. A key removed and then put again in one
        // batch therefore ends with the put value: remove drops the pending value, the later put
        // adds it back, and the flush removes the key and then stores it. For the same reason, a
        // clear never discards puts made in the same batch, whatever order the calls came in.
        synchronized (owner.cache) {
            if (this.pendingClear) {
                owner.cache.clear();
            }
            Iterator removals = this.pendingRemovals.iterator();
            Intrinsics.checkNotNullExpressionValue(removals, "iterator(...)");
            while (removals.hasNext()) {
                Object removedKey = removals.next();
                Intrinsics.checkNotNullExpressionValue(removedKey, "next(...)");
                owner.cache.remove((String) removedKey);
            }
            for (Map.Entry entry : (Set<Map.Entry>) this.pendingValues.entrySet()) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (value == null) {
                    owner.cache.remove(key);
                } else {
                    owner.cache.put(key, value);
                }
            }
            // Like SharedPreferences' own editor, a flushed batch is not replayed by a later
            // apply or commit on the same editor.
            this.pendingClear = false;
            this.pendingRemovals.clear();
            this.pendingValues.clear();
        }
    }

    @Override // android.content.SharedPreferences.Editor
    public final void apply() {
        // The cache is updated before the wrapped editor writes, so readers of the owner's cache
        // see the new values at once, whatever the wrapped apply does afterwards.
        flushChanges();
        this.delegate.apply();
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor clear() {
        this.delegate.clear();
        // Only flagged here; the cache is emptied at flush time, before that batch's removals and
        // puts are copied in.
        this.pendingClear = true;
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final boolean commit() {
        // As with apply, the cache has already changed when the wrapped commit runs, so a false
        // result from commit still leaves the cache holding the edits.
        flushChanges();
        return this.delegate.commit();
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor putBoolean(String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.delegate.putBoolean(key, value);
        this.pendingValues.put(key, Boolean.valueOf(value));
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor putFloat(String key, float value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.delegate.putFloat(key, value);
        this.pendingValues.put(key, Float.valueOf(value));
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor putInt(String key, int value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.delegate.putInt(key, value);
        this.pendingValues.put(key, Integer.valueOf(value));
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor putLong(String key, long value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.delegate.putLong(key, value);
        this.pendingValues.put(key, Long.valueOf(value));
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor putString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.delegate.putString(key, value);
        // A null string is kept as null, so on flush the key is removed from the cache.
        this.pendingValues.put(key, value);
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor putStringSet(String key, Set values) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.delegate.putStringSet(key, values);
        LinkedHashMap pending = this.pendingValues;
        // The cache receives toSet applied to the set; a null set is recorded as null and
        // removes the key on flush.
        pending.put(key, values != null ? CollectionsKt.toSet(values) : null);
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor remove(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.delegate.remove(key);
        this.pendingRemovals.add(key);
        // A remove clears any earlier pending put for the key.
        this.pendingValues.remove(key);
        return this;
    }
}
