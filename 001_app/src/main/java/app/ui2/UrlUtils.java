package app.ui2;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

public abstract class UrlUtils {
    /**
     * Group 1 is the "/live/<a>/<b>/<digits>" path, group 2 the ts or m3u8 extension, and group 3
     * an optional query, anchored at the end.
     */
    public static final i5.h_2 liveUrlRegex = new i5.h_2("(/live/[^/]+/[^/]+/\\d+)\\.(ts|m3u8)(\\?.*)?$");
    public static volatile String saveDir2;
    public static final List vodExtensions = q4.g_2.O(new String[]{".mp4", ".mkv", ".avi", ".mov", ".m4v"});

    public static boolean isTimeshift(String str) {
        b5.i_2.e(str, "url");
        if (i5.i_2.S(str, "/timeshift/", false) || i5.i_2.S(str, "timeshift.php", false)) {
            return true;
        }
        return false;
    }

    public static boolean isLiveStream(String str) {
        b5.i_2.e(str, "url");
        // Timeshift URLs are never live. Otherwise a URL is live unless it is VOD without a
        // "/live/" path, so "/live/" with a VOD extension stays live.
        if (isTimeshift(str) || (!i5.i_2.S(str, "/live/", false) && isVod(str))) {
            return false;
        }
        return true;
    }

    public static boolean isVod(String str) {
        b5.i_2.e(str, "url");
        // Local files, timeshift, movie and series paths are all VOD, so timeshift counts as VOD
        // but not as live.
        if (i5.q_2.R(str, "file://", false) || isTimeshift(str) || i5.i_2.S(str, "/movie/", false) || i5.i_2.S(str, "/series/", false)) {
            return true;
        }
        List extensions = vodExtensions;
        if (!extensions.isEmpty()) {
            Iterator iterator = extensions.iterator();
            while (iterator.hasNext()) {
                if (i5.q_2.L(str, (String) iterator.next(), true)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Replaces the extension of every live stream path with the given one, keeping the query.
    public static String rewriteLiveExtension(String str, String str2) {
        b5.i_2.e(str, "url");
        i5.h_2 regex = liveUrlRegex;
        regex.getClass();
        i5.e_2 match = regex.a(str);
        if (match == null) {
            // With no match, the URL comes back unchanged.
            return str.toString();
        }
        int length = str.length();
        StringBuilder sb = new StringBuilder(length);
        int i = 0;
        do {
            Matcher matcher = match.a;
            sb.append((CharSequence) str, i, android.support.v4.media.session.b_2.X(matcher.start(), matcher.end()).f);
            sb.append((String) ((i5.d_2) match.a()).get(1) + '.' + str2 + ((String) ((i5.d_2) match.a()).get(3)));
            i = android.support.v4.media.session.b_2.X(matcher.start(), matcher.end()).g + 1;
            match = match.b();
        } while (i < length && match != null);
        if (i < length) {
            // Any text after the last match is copied as is.
            sb.append((CharSequence) str, i, length);
        }
        String result = sb.toString();
        b5.i_2.d(result, "toString(...)");
        return result;
    }

    public static boolean isLocalFile(String str) {
        b5.i_2.e(str, "url");
        return i5.q_2.R(str, "file://", false);
    }
}
