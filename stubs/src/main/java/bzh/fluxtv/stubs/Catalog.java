// Stand-in for the IPTV provider's server: its data (accounts, channels, films, series) and the programmes made from it.
package bzh.fluxtv.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The provider's data, read once from catalog.json, with the programmes of each channel computed around a given time. */
final class Catalog {
    /** One programme of a channel, times in Unix seconds. */
    static final class Programme {
        final long id;
        final long start;
        final long stop;
        final String title;
        final String desc;

        Programme(long id, long start, long stop, String title, String desc) {
            this.id = id;
            this.start = start;
            this.stop = stop;
            this.title = title;
            this.desc = desc;
        }
    }

    final Map<String, Object> root;
    final ZoneId zone;
    /** The time the data is anchored to: expiry and "added" dates count from it. */
    final long loadedAt;

    Catalog(Path dataDir) throws IOException {
        root = map(Json.parse(new String(Files.readAllBytes(dataDir.resolve("catalog.json")), StandardCharsets.UTF_8)));
        zone = ZoneId.of(str(map(root.get("server")), "timezone"));
        loadedAt = System.currentTimeMillis() / 1000L;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        return o == null ? Collections.emptyList() : (List<Map<String, Object>>) o;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v == null || v.toString().isEmpty()) return 0L;
        return (long) Double.parseDouble(v.toString());
    }

    List<Map<String, Object>> accounts() {
        return list(root.get("accounts"));
    }

    List<Map<String, Object>> items(String key) {
        return list(root.get(key));
    }

    /** The entry of list key whose "id" is id, or null. */
    Map<String, Object> find(String key, String id) {
        for (Map<String, Object> m : items(key)) {
            if (str(m, "id").equals(id)) return m;
        }
        return null;
    }

    /** The account with this username and password, or null. */
    Map<String, Object> account(String user, String pass) {
        if (user == null || pass == null) return null;
        for (Map<String, Object> a : accounts()) {
            if (str(a, "username").equals(user) && str(a, "password").equals(pass)) return a;
        }
        return null;
    }

    /** Expiry of the account in Unix seconds: expires_in_days after the data was loaded, on a whole hour. */
    long expDate(Map<String, Object> account) {
        return loadedAt / 3600L * 3600L + num(account, "expires_in_days") * 86_400L;
    }

    long createdAt(Map<String, Object> account) {
        return loadedAt / 86_400L * 86_400L - num(account, "created_days_ago") * 86_400L;
    }

    long added(Map<String, Object> item) {
        return loadedAt / 3600L * 3600L - num(item, "added_days_ago") * 86_400L;
    }

    /** The status a panel shows: the account's own, or Expired once its expiry date has passed. */
    String status(Map<String, Object> account) {
        String status = str(account, "status");
        if ("Active".equals(status) && expDate(account) <= System.currentTimeMillis() / 1000L) return "Expired";
        return status;
    }

    boolean isActive(Map<String, Object> account) {
        return "Active".equals(status(account));
    }

    /** The series that holds the episode with this id, or null. */
    Map<String, Object> seriesOfEpisode(String episodeId) {
        for (Map<String, Object> s : items("series")) {
            for (Map<String, Object> season : list(s.get("seasons"))) {
                for (Map<String, Object> ep : list(season.get("episodes"))) {
                    if (str(ep, "id").equals(episodeId)) return s;
                }
            }
        }
        return null;
    }

    Map<String, Object> episode(String episodeId) {
        Map<String, Object> s = seriesOfEpisode(episodeId);
        if (s == null) return null;
        for (Map<String, Object> season : list(s.get("seasons"))) {
            for (Map<String, Object> ep : list(season.get("episodes"))) {
                if (str(ep, "id").equals(episodeId)) return ep;
            }
        }
        return null;
    }

    /**
     * The programmes of a channel that overlap [from, to) (Unix seconds). The channel's schedule
     * template repeats without a gap from midnight on 1 January 2020 in the server's time zone, so
     * every moment has exactly one programme.
     */
    List<Programme> programmes(Map<String, Object> channel, long from, long to) {
        List<Map<String, Object>> template = list(map(root.get("schedules")).get(str(channel, "schedule")));
        List<Programme> out = new ArrayList<>();
        long cycle = 0;
        for (Map<String, Object> t : template) cycle += num(t, "minutes") * 60L;
        if (cycle <= 0) return out;
        long anchor = ZonedDateTime.of(2020, 1, 1, 0, 0, 0, 0, zone).toEpochSecond();
        long streamId = num(channel, "id");
        for (long c = Math.floorDiv(from - anchor, cycle); anchor + c * cycle < to; c++) {
            long t0 = anchor + c * cycle;
            for (Map<String, Object> t : template) {
                long t1 = t0 + num(t, "minutes") * 60L;
                if (t1 > from && t0 < to) {
                    out.add(new Programme(streamId * 10_000_000L + (t0 / 60L) % 10_000_000L, t0, t1,
                            str(t, "title"), str(t, "desc")));
                }
                t0 = t1;
            }
        }
        return out;
    }
}
