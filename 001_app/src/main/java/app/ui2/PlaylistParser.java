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

public abstract class PlaylistParser {
    public static final i5.h_2 normalizer = new i5.h_2("");

    public static final ArrayList parseFile(File file, r2.e1_2 defaults) throws IOException {
        Charset charset = i5.a_2.a;
        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
        ArrayList channels;
        try {
            channels = parseLines(x5.l_2.w(bufferedReader), defaults);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                w2.a_2.f(bufferedReader, th);
            }
        }
        bufferedReader.close();
        return channels;
    }

    public static final ArrayList parseLines(h5.j_2 lines, r2.e1_2 defaults) {
        ArrayList arrayList = new ArrayList();
        String defaultGroup = (String) defaults.f;
        String defaultName = (String) defaults.g;
        Iterator it = lines.iterator();
        String group = defaultGroup;
        String title = "";
        boolean inf = false;
        String attr = null;
        String secondAttribute = null;
        String firstAttribute = null;
        int recNum = 0;
        while (it.hasNext()) {
            String line = i5.i_2.p0(i5.i_2.g0("", i5.i_2.p0((String) it.next()).toString())).toString();
            if (i5.q_2.R(line, "#EXTINF", true)) {
                HashMap map = new HashMap();
                h5.c_2 matchSequence = i5.h_2.b(normalizer, line);
                h5.i_2 matches = new h5.i_2(matchSequence);
                while (matches.hasNext()) {
                    i5.e_2 match = (i5.e_2) matches.next();
                    String lowerCase = ((String) ((i5.d_2) match.a()).get(1)).toLowerCase(Locale.ROOT);
                    b5.i_2.d(lowerCase, "toLowerCase(...)");
                    map.put(lowerCase, ((i5.d_2) match.a()).get(2));
                }
                String firstValue = (String) map.get("");
                firstAttribute = firstValue != null && !i5.i_2.b0(firstValue) ? firstValue : null;
                String secondValue = (String) map.get("");
                secondAttribute = secondValue != null && !i5.i_2.b0(secondValue) ? secondValue : null;
                group = (String) map.get("group-title");
                if (group == null || i5.i_2.b0(group)) {
                    group = defaultGroup;
                }
                String numberValue = (String) map.get("");
                Integer number = numberValue != null ? i5.p.J(i5.i_2.p0(numberValue).toString()) : null;
                recNum = number != null ? number.intValue() : 0;
                // The title follows the first comma that is not inside quotes
                int length = line.length();
                boolean quoted = false;
                title = "";
                for (int pos = 0; pos < length; pos++) {
                    char ch = line.charAt(pos);
                    if (ch == '\"') {
                        quoted = !quoted;
                    } else if (ch == ',' && !quoted) {
                        String rest = line.substring(pos + 1);
                        b5.i_2.d(rest, "substring(...)");
                        title = i5.i_2.p0(rest).toString();
                        break;
                    }
                }
                if (title.length() == 0) {
                    String nameValue = (String) map.get("");
                    title = nameValue == null ? defaultName : nameValue;
                }
                inf = true;
                continue;
            }
            if (i5.q_2.R(line, "", true)) {
                String groupValue = i5.i_2.p0(i5.i_2.j0(line, ':', "")).toString();
                if (groupValue.length() > 0) {
                    group = groupValue;
                }
                continue;
            }
            if (i5.q_2.R(line, "", true)) {
                attr = i5.i_2.p0(i5.i_2.j0(line, '=', "")).toString();
                if (i5.i_2.b0(attr)) {
                    attr = null;
                }
                continue;
            }
            if (line.length() == 0 || i5.q_2.R(line, "#", false)) {
                continue;
            }
            if (inf) {
                p4.c_2 urlAndAgent;
                int pipe = i5.i_2.Y(line, '|', 0, 6);
                if (pipe > 0 && i5.q_2.R(line, "http", true)) {
                    String options = line.substring(pipe + 1);
                    b5.i_2.d(options, "substring(...)");
                    if (i5.i_2.T(options, '=')) {
                        String userAgent = null;
                        for (String option : (List<String>) i5.i_2.i0(options, new char[0])) {
                            int equals = i5.i_2.Y(option, '=', 0, 6);
                            if (equals > 0) {
                                String optionName = option.substring(0, equals);
                                b5.i_2.d(optionName, "substring(...)");
                                if (i5.q_2.M(i5.i_2.p0(optionName).toString(), "user-agent")) {
                                    String optionValue = option.substring(equals + 1);
                                    b5.i_2.d(optionValue, "substring(...)");
                                    try {
                                        optionValue = URLDecoder.decode(optionValue, "UTF-8");
                                    } catch (Exception e) {
                                    }
                                    b5.i_2.b(optionValue);
                                    String trimmed = i5.i_2.p0(optionValue).toString();
                                    userAgent = trimmed.length() > 0 ? trimmed : null;
                                }
                            }
                        }
                        String urlPart = line.substring(0, pipe);
                        b5.i_2.d(urlPart, "substring(...)");
                        String url = i5.i_2.p0(urlPart).toString();
                        urlAndAgent = new p4.c_2(url, userAgent);
                    } else {
                        urlAndAgent = new p4.c_2(line, null);
                    }
                } else {
                    urlAndAgent = new p4.c_2(line, null);
                }
                String url = (String) urlAndAgent.f;
                String pipeUserAgent = (String) urlAndAgent.g;
                String cacheKey = StreamKeys.cacheKeyFor(url);
                String name = i5.i_2.b0(title) ? defaultName : title;
                String userAgent = attr == null ? pipeUserAgent : attr;
                arrayList.add(new Channel(cacheKey, name, url, secondAttribute, group, firstAttribute, userAgent, null, recNum, 0, null, 1664, null));
            }
            inf = false;
            recNum = 0;
            attr = null;
            secondAttribute = null;
            firstAttribute = null;
            group = defaultGroup;
            title = "";
        }
        return arrayList;
    }
}
