package app.ui2;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class EncryptedPreferences implements SharedPreferences {
    public final SharedPreferences delegate;
    public final HashMap cache;

    public EncryptedPreferences(SharedPreferences preferences) {
        this.delegate = preferences;
        this.cache = new HashMap(preferences.getAll());
    }

    @Override // android.content.SharedPreferences
    public final boolean contains(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        boolean containsKey;
        synchronized (this.cache) {
            containsKey = this.cache.containsKey(key);
        }
        return containsKey;
    }

    @Override // android.content.SharedPreferences
    public final android.content.SharedPreferences.Editor edit() {
        return new CachingPrefsEditor(this, this.delegate.edit());
    }

    @Override // android.content.SharedPreferences
    public final Map getAll() {
        HashMap copy;
        synchronized (this.cache) {
            copy = new HashMap(this.cache);
        }
        return copy;
    }

    @Override // android.content.SharedPreferences
    public final boolean getBoolean(String key, boolean defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.cache) {
            try {
                Object obj = this.cache.get(key);
                Boolean bool = obj instanceof Boolean ? (Boolean) obj : null;
                if (bool != null) {
                    defValue = bool.booleanValue();
                }
            } catch (Throwable th) {
                throw th;
            }
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public final float getFloat(String key, float defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.cache) {
            try {
                Object obj = this.cache.get(key);
                Float value = obj instanceof Float ? (Float) obj : null;
                if (value != null) {
                    defValue = value.floatValue();
                }
            } catch (Throwable th) {
                throw th;
            }
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public final int getInt(String key, int defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.cache) {
            try {
                Object obj = this.cache.get(key);
                Integer num = obj instanceof Integer ? (Integer) obj : null;
                if (num != null) {
                    defValue = num.intValue();
                }
            } catch (Throwable th) {
                throw th;
            }
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public final long getLong(String key, long defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.cache) {
            try {
                Object obj = this.cache.get(key);
                Long value = obj instanceof Long ? (Long) obj : null;
                if (value != null) {
                    defValue = value.longValue();
                }
            } catch (Throwable th) {
                throw th;
            }
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public final String getString(String key, String defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.cache) {
            try {
                Object obj = this.cache.get(key);
                String value = obj instanceof String ? (String) obj : null;
                if (value != null) {
                    defValue = value;
                }
            } catch (Throwable th) {
                throw th;
            }
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public final Set getStringSet(String key, Set set) {
        Intrinsics.checkNotNullParameter(key, "key");
        synchronized (this.cache) {
            try {
                Object obj = this.cache.get(key);
                Set stored = obj instanceof Set ? (Set) obj : null;
                if (stored != null) {
                    set = new LinkedHashSet(stored);
                }
            } catch (Throwable th) {
                throw th;
            }
        }
        return set;
    }

    @Override // android.content.SharedPreferences
    public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        Intrinsics.checkNotNullParameter(onSharedPreferenceChangeListener, "");
        this.delegate.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override // android.content.SharedPreferences
    public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        Intrinsics.checkNotNullParameter(onSharedPreferenceChangeListener, "");
        this.delegate.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
}
