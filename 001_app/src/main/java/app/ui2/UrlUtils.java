/*
 * Classifies stream URLs with substring and suffix tests and rewrites the extension of live stream
 * paths. A URL that is neither timeshift nor VOD counts as live. A URL containing /live/ is also
 * live even when it looks like VOD, unless it is timeshift.
 */
package app.ui2;

import java.util.Iterator;
import java.util.List;
import kotlin.ranges.IntRange;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

public abstract class UrlUtils {
    /**
     * Matches /live/A/B/123.ts or .m3u8 at the end of the URL, with an optional query; group 1 is
     * the path without its extension and group 3 is the query.
     */
    public static final Regex liveUrlRegex = new Regex("(/live/[^/]+/[^/]+/\\d+)\\.(ts|m3u8)(\\?.*)?$");
    public static volatile String workingLiveExt;
    /**
     * Suffixes that isVod matches case-insensitively, so MOVIE.MKV counts as VOD.
     */
    public static final List vodExtensions = CollectionsKt.listOf(new String[]{".mp4", ".mkv", ".avi", ".mov", ".m4v"});

    public static boolean isTimeshift(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        if (StringsKt.contains(url, "/timeshift/", false) || StringsKt.contains(url, "timeshift.php", false)) {
            return true;
        }
        return false;
    }

    public static boolean isLiveStream(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        // For example, /live/u/p/5.mp4 is live because of /live/, /movie/u/p/5 is not, and a URL
        // with no known marker counts as live.
        if (isTimeshift(url) || (!StringsKt.contains(url, "/live/", false) && isVod(url))) {
            return false;
        }
        return true;
    }

    public static boolean isVod(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        if (StringsKt.startsWith(url, "file://", false) || isTimeshift(url) || StringsKt.contains(url, "/movie/", false) || StringsKt.contains(url, "/series/", false)) {
            return true;
        }
        List extensions = vodExtensions;
        if (!extensions.isEmpty()) {
            Iterator iterator = extensions.iterator();
            while (iterator.hasNext()) {
                if (StringsKt.endsWith(url, (String) iterator.next(), true)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Replaces the extension of every live stream path with the given one, keeping the query.
    public static String rewriteLiveExtension(String url, String extension) {
        Intrinsics.checkNotNullParameter(url, "url");
        Regex regex = liveUrlRegex;
        regex.getClass();
        MatchResult match = regex.find(url, 0);
        if (match == null) {
            return url.toString();
        }
        int length = url.length();
        StringBuilder sb = new StringBuilder(length);
        int i = 0;
        do {
            IntRange range = match.getRange();
            sb.append(url, i, range.getFirst());
            // With extension m3u8, /live/u/p/7.ts?t=1 becomes /live/u/p/7.m3u8?t=1; an unmatched
            // query group gives an empty string, so no query is added.
            sb.append((String) match.getGroupValues().get(1) + '.' + extension + ((String) match.getGroupValues().get(3)));
            i = range.getLast() + 1;
            match = match.next();
        } while (i < length && match != null);
        // Text after the last match is copied unchanged.
        if (i < length) {
            sb.append(url, i, length);
        }
        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        return result;
    }

    public static boolean isLocalFile(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        return StringsKt.startsWith(url, "file://", false);
    }
}
