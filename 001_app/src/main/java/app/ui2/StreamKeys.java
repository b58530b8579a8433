/*
 * Turns stream URLs into short cache keys and checks or extracts ids from such keys. cacheKeyFor
 * tries the typed path pattern, then the bare numeric pattern, and falls back to an MD5 of the
 * whole URL, so every URL gets a key. The prefixes live:, vod:, ep: and u: keep ids of different
 * kinds apart.
 */
package app.ui2;

import java.security.MessageDigest;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class StreamKeys {
    /**
     * Requires exactly two path segments between the host and the numeric id, with an optional .ts
     * or .m3u8 and query.
     */
    public static final Regex HLS_URL_PATTERN = new Regex("^https?://[^/]+/[^/]+/[^/]+/(\\d+)(?:\\.(?:ts|m3u8))?(?:\\?.*)?$");
    /**
     * Group 1 is the kind and group 2 the numeric id. The match may start anywhere but must reach
     * the end, allowing one extension and a query.
     */
    public static final Regex LIVE_URL_PATTERN = new Regex("/(live|movie|series)/[^/]+/[^/]+/(\\d+)(?:\\.[A-Za-z0-9]+)?(?:\\?.*)?$");
    public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String episodeKey(String episodeId) {
        Intrinsics.checkNotNullParameter(episodeId, "episodeId");
        return "ep:".concat(episodeId);
    }

    public static String cacheKeyFor(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        MatchResult match = LIVE_URL_PATTERN.find(url, 0);
        if (match != null) {
            List groups = match.getGroupValues();
            String kind = (String) groups.get(1);
            String streamId = (String) groups.get(2);
            // A path ending /live/a/b/7.ts gives live:7, /movie/a/b/55.mkv gives vod:55, and a
            // series path gives ep: plus the id.
            if (Intrinsics.areEqual(kind, "live")) {
                Intrinsics.checkNotNullParameter(streamId, "streamId");
                return "live:".concat(streamId);
            } else if (Intrinsics.areEqual(kind, "movie")) {
                Intrinsics.checkNotNullParameter(streamId, "streamId");
                return "vod:".concat(streamId);
            } else {
                return episodeKey(streamId);
            }
        }
        match = HLS_URL_PATTERN.find(url, 0);
        if (match != null) {
            String streamId = (String) match.getGroupValues().get(1);
            Intrinsics.checkNotNullParameter(streamId, "streamId");
            return "live:".concat(streamId);
        }
        // Any other URL, including a typed path whose last segment is not all digits, is keyed by
        // its 32-character MD5 hex.
        return "u:".concat(md5Hex(url));
    }

    public static boolean isHexId(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // 32 is the length that md5Hex produces, and only 0-9 and lowercase a-f pass, so uppercase
        // hex is rejected.
        if (id.length() != 32) {
            return false;
        }
        int i = 0;
        while (i < id.length()) {
            char ch = id.charAt(i);
            if ('0' <= ch && ch < ':') {
                i++;
            } else {
                if ('a' <= ch && ch < 'g') {
                    i++;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    public static String md5Hex(String s) {
        try {
            Intrinsics.checkNotNullParameter(s, "s");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = s.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            byte[] digest = md5.digest(bytes);
            char[] chars = new char[digest.length * 2];
            int length = digest.length;
            for (int i = 0; i < length; i++) {
                // Masking with 255 makes the byte unsigned. Each byte becomes two lowercase
                // digits, so 0xA7 gives "a7" and 16 digest bytes give 32 characters.
                int b = digest[i] & 255;
                char[] hexDigits = HEX_DIGITS;
                chars[i * 2] = hexDigits[b >>> 4];
                chars[i * 2 + 1] = hexDigits[b & 15];
            }
            return new String(chars);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String extractNumericId(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        int separator = StringsKt.indexOf(id, ':', 0, false);
        // No separator, or one at index 0, gives null. "live:123" yields "123", while "ep:12a" and
        // "u:" yield null; Character.isDigit also accepts non-ASCII digits.
        if (separator > 0) {
            id = id.substring(separator + 1);
            Intrinsics.checkNotNullExpressionValue(id, "substring(...)");
            if (id.length() > 0) {
                int i = 0;
                while (i < id.length()) {
                    if (Character.isDigit(id.charAt(i))) {
                        i++;
                    } else {
                        return null;
                    }
                }
                return id;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
