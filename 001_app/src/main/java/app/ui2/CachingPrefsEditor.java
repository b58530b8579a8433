package app.ui2;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards every edit to the real editor and also records it, so that apply or commit can update
 * the owner's in-memory cache.
 */
public final class CachingPrefsEditor implements SharedPreferences.Editor {

    public final SharedPreferences.Editor delegate;
    public boolean pendingClear;
    public final LinkedHashMap pendingValues = new LinkedHashMap();
    public final HashSet pendingRemovals = new HashSet();
    public final EncryptedPreferences owner;

    public CachingPrefsEditor(EncryptedPreferences memoryPreferences, SharedPreferences.Editor editor) {
        this.owner = memoryPreferences;
        this.delegate = editor;
    }

    // mirrors the pending edits into the owner's in-memory cache
    public final void flushChanges() {
        EncryptedPreferences memoryPreferences = this.owner;
        // Order follows SharedPreferences rules: clear first, then removals, then puts. A key that
        // is cleared and then put in the same batch keeps the new value.
        synchronized (memoryPreferences.cache) {
            if (this.pendingClear) {
                memoryPreferences.cache.clear();
            }
            Iterator itIterator = this.pendingRemovals.iterator();
            Intrinsics.checkNotNullExpressionValue(itIterator, "iterator(...)");
            while (itIterator.hasNext()) {
                Object next = itIterator.next();
                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                memoryPreferences.cache.remove((String) next);
            }
            for (Map.Entry entry : (Set<Map.Entry>) this.pendingValues.entrySet()) {
                String str = (String) entry.getKey();
                Object value = entry.getValue();
                // A null value comes from putString or putStringSet with null and removes the key.
                if (value == null) {
                    memoryPreferences.cache.remove(str);
                } else {
                    memoryPreferences.cache.put(str, value);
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
        // The cache is updated before the write is handed to the delegate, so readers of the owner
        // see new values immediately.
        flushChanges();
        this.delegate.apply();
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor clear() {
        // This only sets a flag. The cache is wiped at flush time, not here.
        this.delegate.clear();
        this.pendingClear = true;
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final boolean commit() {
        flushChanges();
        // Same order as apply: the cache is updated first, then the delegate's result is returned.
        return this.delegate.commit();
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor putBoolean(String str, boolean z) {
        Intrinsics.checkNotNullParameter(str, "key");
        this.delegate.putBoolean(str, z);
        this.pendingValues.put(str, Boolean.valueOf(z));
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor putFloat(String str, float f) {
        Intrinsics.checkNotNullParameter(str, "key");
        this.delegate.putFloat(str, f);
        this.pendingValues.put(str, Float.valueOf(f));
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor putInt(String str, int i) {
        Intrinsics.checkNotNullParameter(str, "key");
        this.delegate.putInt(str, i);
        this.pendingValues.put(str, Integer.valueOf(i));
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor putLong(String str, long j) {
        Intrinsics.checkNotNullParameter(str, "key");
        this.delegate.putLong(str, j);
        this.pendingValues.put(str, Long.valueOf(j));
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor putString(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "key");
        this.delegate.putString(str, str2);
        this.pendingValues.put(str, str2);
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor putStringSet(String str, Set set) {
        Intrinsics.checkNotNullParameter(str, "key");
        this.delegate.putStringSet(str, set);
        LinkedHashMap linkedHashMap = this.pendingValues;
        // The cache receives toSet applied to the set; a null set is recorded as null and
        // removes the key on flush.
        linkedHashMap.put(str, set != null ? CollectionsKt.toSet(set) : null);
        return this;
    }

    @Override // android.content.SharedPreferences.Editor
    public final SharedPreferences.Editor remove(String str) {
        Intrinsics.checkNotNullParameter(str, "key");
        this.delegate.remove(str);
        // A put made after remove stays in both collections. The flush applies removals before
        // puts, so the put wins.
        this.pendingRemovals.add(str);
        // A remove clears any earlier pending put for the key.
        this.pendingValues.remove(str);
        return this;
    }
}
