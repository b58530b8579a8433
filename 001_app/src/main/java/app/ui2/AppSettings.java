/*
 * Reads and writes the player's settings through the shared preferences object returned by
 * IptvRepository.getPrefs, using static accessors that fall back to defaults when a key is absent.
 * Xtream host, user and password are combined into one XtCredentials value, which is cached in two
 * volatile fields guarded by the INSTANCE lock. Every path that changes those credentials resets
 * the cache, so the next getXtreamConfig call rebuilds it from preferences. A fixed list of keys
 * drives both the settings snapshot and its restore, and the expiry helpers read a stored time in
 * seconds.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;

import bzh.fluxtv.player.R;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppSettings {

    public static final AppSettings INSTANCE = new AppSettings();

    /**
     * Keys included in the snapshot built by getSettingsMap and written back by restoreSettings;
     * preferences not listed here, such as hide_adult, ua, auto_update and ota_url, are neither
     * captured nor restored.
     */
    public static final List<String> settingKeys = CollectionsKt.listOf(new String[]{"source", "xt_host", "xt_user", "xt_pass", "xt_tz", "xt_live_ext", "playlist", "epg", "m3u_url", "m3u_epg", "vod", "exp_date", "acct_at"});
    /**
     * True once cachedXtreamConfig holds the result of a lookup, which may be null; a cached null
     * is still returned without re-reading preferences until something resets this flag.
     */
    public static volatile boolean configCached;
    public static volatile XtCredentials cachedXtreamConfig;

    public static String getSource(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        String source = IptvRepository.getPrefs(c).getString("source", null);
        return source == null ? StringsKt.isBlank("") ^ true ? "xtream" : "m3u" : source;
    }

    public static void setSource(Context c, String v) {
        Intrinsics.checkNotNullParameter(c, "c");
        IptvRepository.getPrefs(c).edit().putString("source", v).apply();
    }

    public static boolean isXtream(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        return getSource(c).equals("xtream");
    }

    public static String getXtHost(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        return IptvRepository.getPrefs(c).getString("xt_host", null);
    }

    public static String getXtUser(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        return IptvRepository.getPrefs(c).getString("xt_user", null);
    }

    public static String getXtPass(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        return IptvRepository.getPrefs(c).getString("xt_pass", null);
    }

    public static String getXtreamLiveExt(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        // Any stored value other than "m3u8", including a missing key, yields "ts".
        return Intrinsics.areEqual(IptvRepository.getPrefs(c).getString("xt_live_ext", null), "m3u8") ? "m3u8" : "ts";
    }

    public static void setXtreamLiveExt(Context c, String v) {
        Intrinsics.checkNotNullParameter(c, "c");
        // Stores only "m3u8" or "ts", so the getter and setter agree on the same two values.
        IptvRepository.getPrefs(c).edit().putString("xt_live_ext", v.equals("m3u8") ? "m3u8" : "ts").apply();
    }

    public static String getPlaylist(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        return IptvRepository.getPrefs(c).getString("playlist", null);
    }

    public static void setPlaylist(Context c, String v) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(v, "v");
        // Leading and trailing whitespace is removed before storing.
        IptvRepository.getPrefs(c).edit().putString("playlist", StringsKt.trim(v).toString()).apply();
    }

    public static String getEpg(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        return IptvRepository.getPrefs(c).getString("epg", null);
    }

    public static void setEpg(Context c, String v) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(v, "v");
        IptvRepository.getPrefs(c).edit().putString("epg", StringsKt.trim(v).toString()).apply();
    }

    public static boolean isVod(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        // Defaults to true when the key has never been written; isHideAdult and isAutoUpdate
        // follow the same rule.
        return IptvRepository.getPrefs(c).getBoolean("vod", true);
    }

    public static boolean isHideAdult(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        return IptvRepository.getPrefs(c).getBoolean("hide_adult", true);
    }

    public static String getUserAgent(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        String userAgent = IptvRepository.getPrefs(c).getString("ua", null);
        // A stored but blank value counts as unset and falls through to the built-in agent string.
        if (userAgent != null && !StringsKt.isBlank(userAgent)) {
            return userAgent;
        }
        return "Mozilla/5.0 (Linux; Android 9; AFTMM) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
    }

    public static boolean isAutoUpdate(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        return IptvRepository.getPrefs(c).getBoolean("auto_update", true);
    }

    public static void setAutoUpdate(Context c, boolean v) {
        IptvRepository.getPrefs(c).edit().putBoolean("auto_update", v).apply();
    }

    public static String getOtaUrl(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        return IptvRepository.getPrefs(c).getString("ota_url", null);
    }

    public static boolean isExpired(Context c) {
        // exp_date holds seconds, so it is scaled to milliseconds before comparing with the clock;
        // 0 or a missing key means no expiry and never reports expired.
        long expDate = IptvRepository.getPrefs(c).getLong("exp_date", 0L);
        return expDate > 0 && expDate * 1000 < System.currentTimeMillis();
    }

    public static int getDaysRemaining(Context c) {
        long expDate = IptvRepository.getPrefs(c).getLong("exp_date", 0L);
        if (expDate <= 0) {
            // -1 signals that no expiry date is stored, distinct from 0, which means already
            // expired.
            return -1;
        }
        long msLeft = (expDate * 1000) - System.currentTimeMillis();
        // Integer division truncates partial days: 90,000,000 ms left gives 1, and anything under
        // one full day gives 0.
        return msLeft <= 0 ? 0 : (int) (msLeft / 86400000);
    }

    public static XtCredentials getXtreamConfig(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        // Fast path without locking; cachedXtreamConfig is written before configCached, so a
        // reader that sees the flag set also sees the value.
        if (configCached) {
            return cachedXtreamConfig;
        }
        synchronized (INSTANCE) {
            // Checked again inside the lock because another thread may have filled the cache while
            // this one waited.
            if (!configCached) {
                String host = getXtHost(c);
                String server = null;
                if (host != null) {
                    server = StringsKt.trimEnd(host, '/');
                }
                String user = getXtUser(c);
                String pass = getXtPass(c);
                XtCredentials credentials = null;
                // Credentials are built only when server, user and password are all non-null and
                // non-blank; otherwise null is cached.
                if (server != null && !StringsKt.isBlank(server)) {
                    if (!(user == null || StringsKt.isBlank(user))) {
                        if (!(pass == null || StringsKt.isBlank(pass))) {
                            credentials = new XtCredentials(server, user, pass);
                        }
                    }
                }
                cachedXtreamConfig = credentials;
                configCached = true;
            }
            XtCredentials result = cachedXtreamConfig;
            return result;
        }
    }

    public final void setXtreamCredentials(Context c, String host, String user, String pass) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(pass, "pass");
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so resetting the cache right after lets the next lookup see the new values.
        IptvRepository.getPrefs(c).edit().putString("xt_host", host).putString("xt_user", user).putString("xt_pass", pass).apply();
        synchronized (this) {
            configCached = false;
            cachedXtreamConfig = null;
        }
    }

    public static String getSortLabel(Context c, int index) {
        if (index == 1) {
            return "A → Z";
        }
        // Index 1 gives "A → Z", 2 gives "Z → A", and any other value falls back to the localized
        // provider-order label.
        if (index != 2) {
            String label = c.getString(R.string.sort_provider);
            Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
            return label;
        }
        return "Z → A";
    }

    public static LinkedHashMap getSettingsMap(Context c) {
        Map all = IptvRepository.getPrefs(c).getAll();
        // Sized for the 13 keys: mapCapacity(13) is 13 / 0.75 + 1 = 18, which is above the minimum
        // of 16, so 18 is used.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(settingKeys, 10));
        LinkedHashMap settings = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (String key : settingKeys) {
            // Keys that are absent from preferences still appear in the map, with a null value.
            settings.put(key, all.get(key));
        }
        return settings;
    }

    public static void restoreSettings(Context c, Map saved) {
        Intrinsics.checkNotNullParameter(saved, "saved");
        SharedPreferences.Editor editor = IptvRepository.getPrefs(c).edit();
        // Only the listed keys are touched; other preferences stay as they were.
        for (String key : settingKeys) {
            Object value = saved.get(key);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Long) {
                editor.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Number) value).intValue());
            } else {
                // A missing key, null, or a type not handled above (for example a Float) removes
                // the preference, so the restored state matches the snapshot for these keys.
                editor.remove(key);
            }
        }
        editor.apply();
        // Done after the edits are applied so the next credential lookup reads the restored host,
        // user and password.
        synchronized (INSTANCE) {
            configCached = false;
            cachedXtreamConfig = null;
        }
    }

    public final boolean resetToDefaults(Context c) {
        try {
            Intrinsics.checkNotNullParameter(c, "c");
            String defUser = "";
            if (!(!StringsKt.isBlank(""))) {
                return false;
            }
            String currentHost = getXtHost(c);
            String currentUser = getXtUser(c);
            String currentPass = getXtPass(c);
            if (Intrinsics.areEqual(currentHost, "") && Intrinsics.areEqual(currentUser, "") && Intrinsics.areEqual(currentPass, "") && getPlaylist(c) != null) {
                return false;
            }
            String encodedUser = URLEncoder.encode(defUser, "UTF-8");
            String encodedPass = URLEncoder.encode(defUser, "UTF-8");
            setSource(c, "xtream");
            // Besides storing the values, this resets the cached XtCredentials.
            setXtreamCredentials(c, "", "", "");
            setPlaylist(c, "/player_api.php?username=" + encodedUser + "&password=" + encodedPass);
            setEpg(c, "");
            return true;
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged rather than wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable propagates as-is and the method
        // never returns; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
