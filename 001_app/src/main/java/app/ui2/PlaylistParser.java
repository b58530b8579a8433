/*
 * Turns an M3U-style playlist into Channel objects. parseFile reads a file as UTF-8 and hands its
 * lines to parseLines, which walks them once. An #EXTINF line fills the pending attributes, title
 * and group, and a few other directive lines adjust the group or user agent. The next non-comment
 * line is taken as the stream URL; it produces one channel and resets all pending state. A missing
 * group or name falls back to the pair passed in.
 */
package app.ui2;

import bzh.fluxtv.player.Channel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class PlaylistParser {
    public static final Regex attributePattern = new Regex("");

    public static final ArrayList<Channel> parseFile(File file, Pair defaults) throws IOException {
        Charset charset = Charsets.UTF_8;
        InputStreamReader streamReader = new InputStreamReader(new FileInputStream(file), charset);
        BufferedReader reader = new BufferedReader(streamReader, 8192);
        ArrayList<Channel> channels;
        try {
            // parseLines consumes the whole lazy sequence before returning, so the reader can be
            // closed afterwards without cutting the read short. On failure, closeFinally closes it
            // and the original error is rethrown.
            channels = parseLines(TextStreamsKt.lineSequence(reader), defaults);
        } catch (Throwable thrown) {
            try {
                throw thrown;
            } finally {
                CloseableKt.closeFinally(reader, thrown);
            }
        }
        reader.close();
        return channels;
    }

    public static final ArrayList<Channel> parseLines(Sequence lines, Pair defaults) {
        ArrayList<Channel> channels = new ArrayList<>();
        // The first value of defaults is the fallback group, and the second is the fallback
        // channel name.
        String defaultGroup = (String) defaults.getFirst();
        String defaultName = (String) defaults.getSecond();
        Iterator it = lines.iterator();
        String group = defaultGroup;
        String title = "";
        boolean inf = false;
        String attr = null;
        String secondAttribute = null;
        String firstAttribute = null;
        int recNum = 0;
        while (it.hasNext()) {
            // Each line is trimmed, stripped of a fixed prefix and trimmed again before any prefix
            // test.
            String line = StringsKt.trim((CharSequence) StringsKt.removePrefix(StringsKt.trim((CharSequence) it.next()).toString(), "")).toString();
            if (StringsKt.startsWith(line, "#EXTINF", true)) {
                HashMap map = new HashMap();
                Sequence matchSequence = attributePattern.findAll(line, 0);
                Iterator matches = matchSequence.iterator();
                while (matches.hasNext()) {
                    MatchResult match = (MatchResult) matches.next();
                    // Attribute keys are lowercased with the root locale, so lookups such as
                    // group-title ignore case; a repeated key keeps its last value.
                    String key = ((String) match.getGroupValues().get(1)).toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(key, "toLowerCase(...)");
                    map.put(key, match.getGroupValues().get(2));
                }
                String firstValue = (String) map.get("");
                firstAttribute = firstValue != null && !StringsKt.isBlank(firstValue) ? firstValue : null;
                String secondValue = (String) map.get("");
                secondAttribute = secondValue != null && !StringsKt.isBlank(secondValue) ? secondValue : null;
                group = (String) map.get("group-title");
                if (group == null || StringsKt.isBlank(group)) {
                    group = defaultGroup;
                }
                String numberValue = (String) map.get("");
                // The number attribute is trimmed and parsed: " 12 " gives 12, while "12a" or a
                // missing attribute gives 0.
                Integer number = numberValue != null ? StringsKt.toIntOrNull(StringsKt.trim((CharSequence) numberValue).toString()) : null;
                recNum = number != null ? number.intValue() : 0;
                // The title follows the first comma that is not inside quotes
                int length = line.length();
                boolean quoted = false;
                title = "";
                for (int pos = 0; pos < length; pos++) {
                    char ch = line.charAt(pos);
                    // Quotes toggle a flag, so in #EXTINF:-1 tvg-name="A, B",News 24 the comma
                    // inside the quotes is skipped and the title becomes News 24.
                    if (ch == '\"') {
                        quoted = !quoted;
                    } else if (ch == ',' && !quoted) {
                        String rest = line.substring(pos + 1);
                        Intrinsics.checkNotNullExpressionValue(rest, "substring(...)");
                        title = StringsKt.trim((CharSequence) rest).toString();
                        break;
                    }
                }
                // With no title after an unquoted comma, a name attribute is used, and failing
                // that the default name.
                if (title.length() == 0) {
                    String nameValue = (String) map.get("");
                    title = nameValue == null ? defaultName : nameValue;
                }
                inf = true;
                continue;
            }
            // Lines with this prefix replace the group with the trimmed text after the first
            // colon, unless that text is empty. The change lasts until the next URL line resets
            // the group.
            if (StringsKt.startsWith(line, "", true)) {
                String groupValue = StringsKt.trim((CharSequence) StringsKt.substringAfter(line, ':', "")).toString();
                if (groupValue.length() > 0) {
                    group = groupValue;
                }
                continue;
            }
            // Lines with this prefix set a user agent from the text after the first equals sign,
            // and blank text clears it. When set, it takes precedence over any agent given after a
            // pipe in the URL.
            if (StringsKt.startsWith(line, "", true)) {
                attr = StringsKt.trim((CharSequence) StringsKt.substringAfter(line, '=', "")).toString();
                if (StringsKt.isBlank(attr)) {
                    attr = null;
                }
                continue;
            }
            // Blank lines and other comment lines are skipped without touching the pending state.
            if (line.length() == 0 || StringsKt.startsWith(line, "#", false)) {
                continue;
            }
            // Only a URL that follows an #EXTINF line becomes a channel. The state below is reset
            // either way, so a bare URL is dropped and also discards any pending group or agent
            // setting.
            if (inf) {
                Pair urlAndAgent;
                int pipe = StringsKt.indexOf((CharSequence) line, '|', 0, false);
                if (pipe > 0 && StringsKt.startsWith(line, "http", true)) {
                    String options = line.substring(pipe + 1);
                    Intrinsics.checkNotNullExpressionValue(options, "substring(...)");
                    if (StringsKt.contains((CharSequence) options, '=', false)) {
                        String userAgent = null;
                        for (String option : (List<String>) StringsKt.split((CharSequence) options, new char[0], false, 0)) {
                            int equals = StringsKt.indexOf((CharSequence) option, '=', 0, false);
                            if (equals > 0) {
                                String optionName = option.substring(0, equals);
                                Intrinsics.checkNotNullExpressionValue(optionName, "substring(...)");
                                if (StringsKt.equals(StringsKt.trim((CharSequence) optionName).toString(), "user-agent", true)) {
                                    String optionValue = option.substring(equals + 1);
                                    Intrinsics.checkNotNullExpressionValue(optionValue, "substring(...)");
                                    try {
                                        // Percent escapes are decoded, and a value that fails to
                                        // decode is kept raw. When several user-agent options
                                        // appear, the last one wins.
                                        optionValue = URLDecoder.decode(optionValue, "UTF-8");
                                    } catch (Exception e) {
                                    }
                                    Intrinsics.checkNotNull(optionValue);
                                    String trimmed = StringsKt.trim((CharSequence) optionValue).toString();
                                    userAgent = trimmed.length() > 0 ? trimmed : null;
                                }
                            }
                        }
                        String urlPart = line.substring(0, pipe);
                        Intrinsics.checkNotNullExpressionValue(urlPart, "substring(...)");
                        String url = StringsKt.trim((CharSequence) urlPart).toString();
                        urlAndAgent = new Pair(url, userAgent);
                    } else {
                        urlAndAgent = new Pair(line, null);
                    }
                } else {
                    urlAndAgent = new Pair(line, null);
                }
                String url = (String) urlAndAgent.getFirst();
                String pipeUserAgent = (String) urlAndAgent.getSecond();
                String cacheKey = StreamKeys.cacheKeyFor(url);
                // A blank title falls back to the default name here too.
                String name = StringsKt.isBlank(title) ? defaultName : title;
                String userAgent = attr == null ? pipeUserAgent : attr;
                channels.add(new Channel(cacheKey, name, url, secondAttribute, group, firstAttribute, userAgent, null, recNum, 0, null));
            }
            inf = false;
            recNum = 0;
            attr = null;
            secondAttribute = null;
            firstAttribute = null;
            group = defaultGroup;
            title = "";
        }
        return channels;
    }
}
