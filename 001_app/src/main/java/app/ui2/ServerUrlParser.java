/*
 * Extracts account details from a pasted panel link. parse checks that the path ends in a known
 * endpoint, reads the first username and password from the query and derives the host with
 * normalizeHost. Any missing piece makes parse return null rather than throw.
 */
package app.ui2;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class ServerUrlParser {
    /**
     * Matched case-insensitively against the end of the path. normalizeHost removes the first one
     * that matches.
     */
    public static final List endpoints = CollectionsKt.listOf(new String[]{"/player_api.php", "/get.php", "/xmltv.php", "/panel_api.php"});

    public static Account parse(String raw) {
        Intrinsics.checkNotNullParameter(raw, "raw");

        String trimmed = StringsKt.trim(raw).toString();
        int queryStart = StringsKt.indexOf(trimmed, '?', 0, false);
        // A '?' is required and cannot be the first character, so a bare host with no query is
        // rejected.
        if (queryStart <= 0) return null;

        String base = trimmed.substring(0, queryStart);
        Intrinsics.checkNotNullExpressionValue(base, "substring(...)");
        // Trailing slashes are dropped first, so a path ending in /get.php/ still counts as an
        // endpoint.
        String path = StringsKt.trimEnd(base, '/');
        boolean isApiPath = false;
        
        List endpointList = endpoints;
        if (endpointList != null && !endpointList.isEmpty()) {
            Iterator iterator = endpointList.iterator();
            while (iterator.hasNext()) {
                if (StringsKt.endsWith(path, (String)iterator.next(), true)) {
                    isApiPath = true;
                    break;
                }
            }
        }
        if (!isApiPath) return null;

        String query = trimmed.substring(queryStart + 1);
        Intrinsics.checkNotNullExpressionValue(query, "substring(...)");
        String user = null;
        String pass = null;

        // Anything after '#' is dropped before the split on '&'. Parts with no key before '=' are
        // skipped.
        List parts = StringsKt.split(StringsKt.substringBefore(query, '#', query), new char[]{'&'}, false, 0);
        Iterator iterator = parts.iterator();
        
        while (iterator.hasNext()) {
            String param = (String)iterator.next();
            int eq = StringsKt.indexOf(param, '=', 0, false);
            if (eq <= 0) continue;
            
            String value = param.substring(eq + 1);
            Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
            
            try {
                // '+' is escaped to %2B first, because URLDecoder would otherwise turn it into a
                // space. So username=a+b gives a+b, while p%20q decodes to p q. A malformed escape
                // makes decode throw, and the raw value is then kept.
                String decoded = URLDecoder.decode(StringsKt.replace(value, "+", "%2B", false), "UTF-8");
                value = decoded != null ? decoded : value;
            } catch (Exception ignored) {
            }

            String key = param.substring(0, eq);
            Intrinsics.checkNotNullExpressionValue(key, "substring(...)");
            String lowerKey = key.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerKey, "toLowerCase(...)");

            // Keys match case-insensitively and only the first occurrence counts, so with
            // username=x&USERNAME=y the user is x.
            if (lowerKey.equals("username")) {
                if (user == null) {
                    user = value;
                }
            } else if (lowerKey.equals("password") && pass == null) {
                pass = value;
            }
        }

        // The host is built from the whole string; normalizeHost removes the query and the
        // endpoint suffix.
        String host = normalizeHost(trimmed);
        if (user == null || StringsKt.isBlank(user)) {
            return null;
        }
        if (pass == null || StringsKt.isBlank(pass)) {
            return null;
        }
        if (host.length() == 0) {
            return null;
        }
        
        return new Account(host, StringsKt.trim(user).toString(), StringsKt.trim(pass).toString());
    }

    public static String normalizeHost(String host) {
        String trimmed = StringsKt.trim(host).toString();
        if (trimmed.length() == 0) return "";

        if (!StringsKt.startsWith(trimmed, "http://", true) && !StringsKt.startsWith(trimmed, "https://", true)) {
            trimmed = "http://".concat(trimmed);
        }

        String withoutQuery = StringsKt.substringBefore(trimmed, '?', trimmed);
        String withoutFragment = StringsKt.substringBefore(withoutQuery, '#', withoutQuery);
        String path = StringsKt.trimEnd(withoutFragment, '/');
        
        List endpointList = endpoints;
        Iterator iterator = endpointList.iterator();
        
        while (iterator.hasNext()) {
            String endpoint = (String)iterator.next();
            if (StringsKt.endsWith(path, endpoint, true)) {
                int len = endpoint.length();
                if (len < 0) {
                    throw new IllegalArgumentException("Requested character count " + len + " is less than zero.");
                }
                
                int start = path.length() - len;
                path = StringsKt.take(path, start < 0 ? 0 : start);
                break;
            }
        }

        return StringsKt.trimEnd(path, '/');
    }
}
