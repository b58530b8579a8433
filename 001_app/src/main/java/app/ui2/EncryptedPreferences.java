/*
 * Wraps another SharedPreferences and answers every read from an in-memory copy of its entries,
 * taken when the wrapper is built. Each read locks that map, looks the key up and returns the
 * stored value only when it has the requested type; otherwise it returns the caller's default.
 * Writes go through edit(), which gives an editor both this wrapper and the wrapped store's
 * editor. Change listeners are registered directly on the wrapped store.
 */
package app.ui2;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class EncryptedPreferences implements SharedPreferences {
    public final SharedPreferences delegate;
    /**
     * Snapshot of the wrapped store's entries. Every read in this class locks on this map, so any
     * code that changes it must hold the same lock.
     */
    public final HashMap cache;

    public EncryptedPreferences(SharedPreferences preferences) {
        this.delegate = preferences;
        // The cache is filled only here. Reads never fall back to the wrapped store, so an entry
        // written to that store by other means does not appear through these getters unless the
        // cache is updated as well.
        this.cache = new HashMap(preferences.getAll());
    }

    @Override // android.content.SharedPreferences
    public final boolean contains(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        boolean found;
        synchronized (this.cache) {
            found = this.cache.containsKey(key);
        }
        return found;
    }

    @Override // android.content.SharedPreferences
    public final android.content.SharedPreferences.Editor edit() {
        // Each call builds a new editor on a fresh editor of the wrapped store, and passes this
        // wrapper to it as well.
        return new CachingPrefsEditor(this, this.delegate.edit());
    }

    @Override // android.content.SharedPreferences
    public final Map getAll() {
        HashMap copy;
        synchronized (this.cache) {
            // Shallow copy taken under the lock: callers may add or remove keys freely, but any
            // stored set is the same object as the one in the cache.
            copy = new HashMap(this.cache);
        }
        return copy;
    }

    @Override // android.content.SharedPreferences
    public final boolean getBoolean(String key, boolean defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.cache) {
            try {
                Object cached = this.cache.get(key);
                // A stored value of another type counts as missing. A key holding the Integer 5
                // makes getLong return its default rather than 5, and the same rule holds for
                // every typed getter below.
                Boolean value = cached instanceof Boolean ? (Boolean) cached : null;
                if (value != null) {
                    defValue = value.booleanValue();
                }
            } catch (Throwable error) {
                throw error;
            }
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public final float getFloat(String key, float defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.cache) {
            try {
                Object cached = this.cache.get(key);
                Float value = cached instanceof Float ? (Float) cached : null;
                if (value != null) {
                    defValue = value.floatValue();
                }
            } catch (Throwable error) {
                throw error;
            }
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public final int getInt(String key, int defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.cache) {
            try {
                Object cached = this.cache.get(key);
                Integer value = cached instanceof Integer ? (Integer) cached : null;
                if (value != null) {
                    defValue = value.intValue();
                }
            } catch (Throwable error) {
                throw error;
            }
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public final long getLong(String key, long defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.cache) {
            try {
                Object cached = this.cache.get(key);
                Long value = cached instanceof Long ? (Long) cached : null;
                if (value != null) {
                    defValue = value.longValue();
                }
            } catch (Throwable error) {
                throw error;
            }
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public final String getString(String key, String defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.cache) {
            try {
                Object cached = this.cache.get(key);
                // A key mapped to null also yields the default.
                String value = cached instanceof String ? (String) cached : null;
                if (value != null) {
                    defValue = value;
                }
            } catch (Throwable error) {
                throw error;
            }
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public final Set getStringSet(String key, Set defValues) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.cache) {
            try {
                Object cached = this.cache.get(key);
                Set stored = cached instanceof Set ? (Set) cached : null;
                if (stored != null) {
                    // Returns a new LinkedHashSet, so changing the result leaves the cached set as
                    // it was; a default passed in is returned as is.
                    defValues = new LinkedHashSet(stored);
                }
            } catch (Throwable error) {
                throw error;
            }
        }
        return defValues;
    }

    @Override // android.content.SharedPreferences
    public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        Intrinsics.checkNotNullParameter(listener, "");
        // Listeners are attached to the wrapped store, so they hear about its changes and have no
        // link to this cache.
        this.delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override // android.content.SharedPreferences
    public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        Intrinsics.checkNotNullParameter(listener, "");
        this.delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
