/*
 * Runs one player API request per mode through IptvRepository and turns the response into app
 * objects. Modes 0 and 3 give a parsed short EPG, mode 1 a SeriesDetails, mode 2 a list of
 * SeriesItem, and any other mode a MovieInfo or null. As a coroutine body, create copies the
 * fetcher with a new continuation, and invokeSuspend does the whole request in one call with no
 * suspension point. seriesOfCategory and seriesInfo call invokeSuspend directly on the caller's
 * thread. Each branch reads credentials, closes its response after reading, and sends every
 * failure out through sneakyThrow. The static helpers group episodes by season and read optional
 * JSON strings, treating blank or "null" as absent.
 */
package app.ui2;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import bzh.fluxtv.player.Episode;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SeriesItem;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs one player API request chosen by mode, with id URL-encoded as its query parameter, and
 * turns the response into the result objects returned by invokeSuspend.
 */
public final class XtreamFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0: simple data table, 1: series info, 2: series of a category, 3: short EPG, other: VOD info
    public final int mode;
    /**
     * Used to read credentials, to make the HTTP call, and to resolve the untitled-series and
     * episode resource strings.
     */
    public final Context context;
    /**
     * Sent URL-encoded, as stream_id for modes 0 and 3, series_id for mode 1, category_id for mode
     * 2, and vod_id otherwise.
     */
    public final String id;

    /**
     * continuation may be null for the direct calls below. super(2, ...) gives the lambda arity
     * two, matching Function2 and invoke's scope and completion arguments.
     */
    public XtreamFetcher(Context context, String id, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.context = context;
        this.id = id;
    }

    /** VOD info (mode 4) for id; the series helpers below run their own mode. */
    public XtreamFetcher(Context context, String id) {
        this(context, id, null, 4);
    }

    /** get_series of the category id (mode 2), run at once on the calling thread. */
    public final List seriesOfCategory() {
        // The cast holds because mode 2 always returns the ArrayList of SeriesItem built in
        // invokeSuspend. Passing Unit makes throwOnFailure a no-op, and any network or parse error
        // reaches the caller unwrapped.
        return (List) new XtreamFetcher(this.context, this.id, null, 2).invokeSuspend(Unit.INSTANCE);
    }

    /** get_series_info of the series id, run at once on the calling thread. */
    public final SeriesDetails seriesInfo() {
        // Mode 1 returns a new SeriesDetails. Bad JSON does not throw here; it yields an empty
        // result instead.
        return (SeriesDetails) new XtreamFetcher(this.context, this.id, null, 1).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        // Each copy keeps context and id. Any mode outside 0 to 3, negative included, becomes 4,
        // which invokeSuspend handles in its default branch like every other such mode.
        switch (this.mode) {
            case 0:
                return new XtreamFetcher(this.context, this.id, continuation, 0);
            case 1:
                return new XtreamFetcher(this.context, this.id, continuation, 1);
            case 2:
                return new XtreamFetcher(this.context, this.id, continuation, 2);
            case 3:
                return new XtreamFetcher(this.context, this.id, continuation, 3);
            default:
                return new XtreamFetcher(this.context, this.id, continuation, 4);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            default:
                break;
        }
        // A fresh copy built by create runs the request with completion as its continuation. create ignores scope.
        return ((XtreamFetcher) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Every throwable, checked ones included, leaves the outer catch through sneakyThrow
        // without being wrapped.
        try {
            // Each branch first calls throwOnFailure, so a failed resume value is rethrown before
            // any request is made.
            switch (this.mode) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    Context tableContext = this.context;
                    // Mode 0 asks for get_simple_data_table with the id as stream_id. It reuses
                    // parseShortEpg, the same parser as mode 3.
                    Response tableResponse = IptvRepository.fetchUrl(tableContext, IptvRepository.buildApiUrl(IptvRepository.requireCredentials(tableContext), "get_simple_data_table", "&stream_id=" + IptvRepository.urlEncode(this.id)));
                    String tableText;
                    try {
                        ResponseBody tableBody = tableResponse.body();
                        // A response without a body counts as empty text, so parseShortEpg always
                        // receives a non-null string.
                        tableText = tableBody != null ? tableBody.string() : null;
                    } catch (Throwable th) {
                        // closeFinally closes the response and attaches any close failure to th as
                        // suppressed before th is rethrown.
                        CloseableKt.closeFinally(tableResponse, th);
                        throw th;
                    }
                    if (tableText == null) {
                        tableText = "";
                    }
                    // This close runs only after a successful read, because the catch above
                    // already closed the response on the failure path.
                    tableResponse.close();
                    return IptvRepository.parseShortEpg(tableText);
                case 1:
                    ResultKt.throwOnFailure(result);
                    Context infoContext = this.context;
                    // Mode 1 asks for get_series_info. The body is read whole into a string,
                    // because it is parsed as a JSONObject tree.
                    Response infoResponse = IptvRepository.fetchUrl(infoContext, IptvRepository.buildApiUrl(IptvRepository.requireCredentials(infoContext), "get_series_info", "&series_id=" + IptvRepository.urlEncode(this.id)));
                    String infoText;
                    try {
                        ResponseBody infoBody = infoResponse.body();
                        infoText = infoBody != null ? infoBody.string() : null;
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(infoResponse, th);
                        throw th;
                    }
                    if (infoText == null) {
                        infoText = "";
                    }
                    infoResponse.close();
                    JSONObject seriesJson = null;
                    try {
                        // A parse failure is swallowed, and the empty object below then gives no
                        // seasons and null text fields instead of an error.
                        seriesJson = new JSONObject(infoText);
                    } catch (Exception unused) {
                    }
                    if (seriesJson == null) {
                        seriesJson = new JSONObject();
                    }
                    // Maps an Integer season to the ArrayList of Episode that addEpisode appends
                    // to, in arrival order until the sort below.
                    HashMap seasonsMap = new HashMap();
                    Object episodesValue = seriesJson.opt("episodes");
                    // The server may send episodes as an object keyed by season or as an array of
                    // arrays. Any other type, or a missing key, adds nothing.
                    if (episodesValue instanceof JSONObject) {
                        Iterator<String> seasonKeyIt = ((JSONObject) episodesValue).keys();
                        while (seasonKeyIt.hasNext()) {
                            String seasonKey = seasonKeyIt.next();
                            JSONObject episodesBySeason = (JSONObject) episodesValue;
                            // A season key whose value is not an array is skipped.
                            JSONArray seasonEpisodes = episodesBySeason.optJSONArray(seasonKey);
                            if (seasonEpisodes != null) {
                                // Keys that toIntOrNull cannot parse are skipped together with their
                                // episodes. The parsed key is only a fallback season, because
                                // addEpisode prefers the episode's own season field.
                                Integer parsedSeason = StringsKt.toIntOrNull(seasonKey);
                                if (parsedSeason != null) {
                                    int keySeason = parsedSeason.intValue();
                                    int episodeCount = seasonEpisodes.length();
                                    // The index position is the fallback episode number minus one. A
                                    // non-object entry is skipped but still uses up an index.
                                    for (int position = 0; position < episodeCount; position++) {
                                        JSONObject episodeJson = seasonEpisodes.optJSONObject(position);
                                        if (episodeJson != null) {
                                            XtreamFetcher.addEpisode(seasonsMap, infoContext, episodeJson, keySeason, position);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (episodesValue instanceof JSONArray) {
                        // In the array form the position gives the fallback season. For example,
                        // the inner array at index 2 gives season 3 unless an episode names its
                        // own season.
                        int entryCount = ((JSONArray) episodesValue).length();
                        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
                            Object entry = ((JSONArray) episodesValue).opt(entryIndex);
                            if (entry instanceof JSONArray) {
                                int arraySeason = entryIndex + 1;
                                int episodeCount = ((JSONArray) entry).length();
                                for (int position = 0; position < episodeCount; position++) {
                                    JSONObject episodeJson = ((JSONArray) entry).optJSONObject(position);
                                    if (episodeJson != null) {
                                        XtreamFetcher.addEpisode(seasonsMap, infoContext, episodeJson, arraySeason, position);
                                    }
                                }
                            } else if (entry instanceof JSONObject) {
                                // A bare object at position entryIndex falls back to season 1, episode entryIndex
                                // + 1.
                                XtreamFetcher.addEpisode(seasonsMap, infoContext, (JSONObject) entry, 1, entryIndex);
                            }
                        }
                    }
                    LinkedHashMap sortedSeasons = new LinkedHashMap();
                    // seasons in ascending order, episodes of each season sorted
                    List seasonKeys = new ArrayList(seasonsMap.keySet());
                    Collections.sort(seasonKeys);
                    for (Object key : seasonKeys) {
                        int season = ((Number) key).intValue();
                        // The get with an int key autoboxes to Integer and matches the keys stored
                        // by addEpisode. The list is copied, so seasonsMap itself stays unsorted.
                        List episodes = new ArrayList((List) seasonsMap.get(season));
                        Collections.sort(episodes, new SortComparator(5));
                        // The LinkedHashMap keeps this insertion order, so callers that iterate it
                        // see seasons in ascending order.
                        sortedSeasons.put(season, episodes);
                    }
                    // The info object may be missing. Each helper below then returns null, and
                    // firstHttpUrl receives null.
                    JSONObject seriesInfo = seriesJson.optJSONObject("info");
                    String seriesPlot = XtreamFetcher.optStringOrNull(seriesInfo, "plot");
                    String seriesCover = XtreamFetcher.optStringOrNull(seriesInfo, "cover");
                    // backdrop_path may be a string or another JSON value, so it is passed raw to
                    // firstHttpUrl.
                    String seriesBackdrop = IptvRepository.firstHttpUrl(seriesInfo != null ? seriesInfo.opt("backdrop_path") : null);
                    String seriesGenre = XtreamFetcher.optStringOrNull(seriesInfo, "genre");
                    String seriesRating = XtreamFetcher.optStringOrNull(seriesInfo, "rating");
                    // A rating of exactly "0" is dropped as no rating. Values like "0.0" are kept.
                    if (seriesRating != null && seriesRating.equals("0")) {
                        seriesRating = null;
                    }
                    // releaseDate is preferred, and release_date is read only when releaseDate is
                    // absent, blank or "null".
                    String seriesReleaseDate = XtreamFetcher.optStringOrNull(seriesInfo, "releaseDate");
                    if (seriesReleaseDate == null) {
                        seriesReleaseDate = XtreamFetcher.optStringOrNull(seriesInfo, "release_date");
                    }
                    // Only the first four characters are kept. For example, "2019-05-01" becomes
                    // "2019", while a shorter value such as "19" is kept whole.
                    return new SeriesDetails(sortedSeasons, seriesPlot, seriesCover, seriesBackdrop, seriesGenre, seriesRating, seriesReleaseDate != null ? StringsKt.take(seriesReleaseDate, 4) : null);
                case 2:
                    ResultKt.throwOnFailure(result);
                    Context ctx = this.context;
                    // Credentials are read once here and reused to build the URL. Any failure to
                    // get them happens before the request.
                    XtCredentials credentials = IptvRepository.requireCredentials(ctx);
                    ArrayList items = new ArrayList(256);
                    Response listResponse = IptvRepository.fetchUrl(ctx, IptvRepository.buildApiUrl(credentials, "get_series", "&category_id=" + IptvRepository.urlEncode(this.id)));
                    try {
                        // The body is streamed and parsed token by token with a lenient reader, so
                        // the whole list is never held as one string.
                        InputStream stream = listResponse.body().byteStream();
                        JsonReader jsonReader = IptvRepository.lenientReader(new InputStreamReader(stream, Charsets.UTF_8));
                        try {
                            // A top-level value that is not an array is skipped, leaving the
                            // result empty.
                            if (jsonReader.peek() != JsonToken.BEGIN_ARRAY) {
                                jsonReader.skipValue();
                            } else {
                                jsonReader.beginArray();
                                while (jsonReader.hasNext()) {
                                    // Array entries that are not objects, such as strings or
                                    // nulls, are skipped so the reader stays aligned.
                                    if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                                        jsonReader.skipValue();
                                    } else {
                                        jsonReader.beginObject();
                                        // These values start fresh for every object. A repeated
                                        // key overwrites the earlier value, except the year keys,
                                        // where the first year found is kept.
                                        String seriesId = null;
                                        String name = null;
                                        String genre = null;
                                        String cover = null;
                                        String rating = null;
                                        String backdrop = null;
                                        String plot = null;
                                        String year = null;
                                        while (jsonReader.hasNext()) {
                                            String fieldName = jsonReader.nextName();
                                            if (fieldName != null) {
                                                JsonToken token;
                                                // The field is chosen by hashCode and confirmed with
                                                // equals. A name with a matching hash but different
                                                // text breaks out of the switch and is consumed by
                                                // the skipValue at the end of the loop.
                                                switch (fieldName.hashCode()) {
                                                    case -1965855514: {
                                                        if (!fieldName.equals("release_date")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        // rawYear starts as "1" so that true keeps "1".
                                                        // Traced: take gives "1", its length is 1, not 4, so
                                                        // no year results, the same as false.
                                                        String rawYear = "1";
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            rawYear = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            rawYear = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            if (!jsonReader.nextBoolean()) {
                                                                rawYear = null;
                                                            }
                                                        } else {
                                                            // nextString also returns numbers and unquoted
                                                            // lenient values as text. For example, a numeric
                                                            // 2019 reads as "2019" and passes the digit check.
                                                            rawYear = jsonReader.nextString();
                                                        }
                                                        // only a four-digit year is kept; the first one found wins
                                                        String parsedYear = null;
                                                        if (rawYear != null) {
                                                            String firstFour = StringsKt.take(rawYear, 4);
                                                            // A year is kept only when take's result has length 4
                                                            // and every character is a digit. Anything else
                                                            // gives no year.
                                                            boolean allDigits = firstFour.length() == 4;
                                                            for (int i = 0; allDigits && i < firstFour.length(); i++) {
                                                                allDigits = Character.isDigit(firstFour.charAt(i));
                                                            }
                                                            if (allDigits) {
                                                                parsedYear = firstFour;
                                                            }
                                                        }
                                                        // A key that yields no year leaves year null, so a
                                                        // later year key in document order can still fill
                                                        // it.
                                                        if (year == null) {
                                                            year = parsedYear;
                                                        }
                                                        continue;
                                                    }
                                                    case -938102371:
                                                        if (!fieldName.equals("rating")) {
                                                            break;
                                                        }
                                                        // Each plain string field follows one rule: a JSON
                                                        // null, array or object gives null, true gives "1",
                                                        // false gives null, and anything else is read as
                                                        // text.
                                                        token = jsonReader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            rating = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            rating = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            rating = jsonReader.nextBoolean() ? "1" : null;
                                                        } else {
                                                            rating = jsonReader.nextString();
                                                        }
                                                        continue;
                                                    case -922846610:
                                                        if (!fieldName.equals("backdrop_path")) {
                                                            break;
                                                        }
                                                        // readHttpUrl receives the reader positioned at
                                                        // the value. continue then bypasses the skipValue at
                                                        // the end of the loop.
                                                        backdrop = IptvRepository.readHttpUrl(jsonReader);
                                                        continue;
                                                    case -569586717:
                                                        if (!fieldName.equals("series_id")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            seriesId = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            seriesId = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            seriesId = jsonReader.nextBoolean() ? "1" : null;
                                                        } else {
                                                            // A numeric series_id reads as its text through
                                                            // nextString, so 42 becomes "42" and the item is
                                                            // kept.
                                                            seriesId = jsonReader.nextString();
                                                        }
                                                        continue;
                                                    case 3373707:
                                                        if (!fieldName.equals("name")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            name = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            name = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            name = jsonReader.nextBoolean() ? "1" : null;
                                                        } else {
                                                            name = jsonReader.nextString();
                                                        }
                                                        continue;
                                                    case 3443937:
                                                        if (!fieldName.equals("plot")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            plot = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            plot = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            plot = jsonReader.nextBoolean() ? "1" : null;
                                                        } else {
                                                            plot = jsonReader.nextString();
                                                        }
                                                        continue;
                                                    case 3704893: {
                                                        if (!fieldName.equals("year")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        // year, release_date and releaseDate share one
                                                        // result, and the first of them in document order
                                                        // that yields four digits wins. For example,
                                                        // "year":"n/a" then "release_date":"2018-03" gives
                                                        // 2018.
                                                        String rawYear = "1";
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            rawYear = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            rawYear = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            if (!jsonReader.nextBoolean()) {
                                                                rawYear = null;
                                                            }
                                                        } else {
                                                            rawYear = jsonReader.nextString();
                                                        }
                                                        String parsedYear = null;
                                                        if (rawYear != null) {
                                                            String firstFour = StringsKt.take(rawYear, 4);
                                                            boolean allDigits = firstFour.length() == 4;
                                                            for (int i = 0; allDigits && i < firstFour.length(); i++) {
                                                                allDigits = Character.isDigit(firstFour.charAt(i));
                                                            }
                                                            if (allDigits) {
                                                                parsedYear = firstFour;
                                                            }
                                                        }
                                                        if (year == null) {
                                                            year = parsedYear;
                                                        }
                                                        continue;
                                                    }
                                                    case 94852023:
                                                        if (!fieldName.equals("cover")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            cover = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            cover = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            cover = jsonReader.nextBoolean() ? "1" : null;
                                                        } else {
                                                            cover = jsonReader.nextString();
                                                        }
                                                        continue;
                                                    case 98240899:
                                                        if (!fieldName.equals("genre")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            genre = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            genre = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            genre = jsonReader.nextBoolean() ? "1" : null;
                                                        } else {
                                                            genre = jsonReader.nextString();
                                                        }
                                                        continue;
                                                    case 212873301: {
                                                        if (!fieldName.equals("releaseDate")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        // The same year rule as the release_date and year
                                                        // branches. It only fills year while year is still
                                                        // null.
                                                        String rawYear = "1";
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            rawYear = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            rawYear = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            if (!jsonReader.nextBoolean()) {
                                                                rawYear = null;
                                                            }
                                                        } else {
                                                            rawYear = jsonReader.nextString();
                                                        }
                                                        String parsedYear = null;
                                                        if (rawYear != null) {
                                                            String firstFour = StringsKt.take(rawYear, 4);
                                                            boolean allDigits = firstFour.length() == 4;
                                                            for (int i = 0; allDigits && i < firstFour.length(); i++) {
                                                                allDigits = Character.isDigit(firstFour.charAt(i));
                                                            }
                                                            if (allDigits) {
                                                                parsedYear = firstFour;
                                                            }
                                                        }
                                                        if (year == null) {
                                                            year = parsedYear;
                                                        }
                                                        continue;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }
                                            // Reached for names the switch does not handle, so
                                            // their value is consumed and the next nextName sees a
                                            // name.
                                            jsonReader.skipValue();
                                        }
                                        // Every value in the object has been consumed by this
                                        // point, which endObject needs.
                                        jsonReader.endObject();
                                        String itemId = seriesId;
                                        // Items without a series_id, or whose series_id is blank,
                                        // are dropped from the list.
                                        if (itemId != null && !StringsKt.isBlank(itemId)) {
                                            // A missing name uses the untitled_series resource
                                            // string. Either way the title is trimmed, so "  Show
                                            // " becomes "Show".
                                            String title = StringsKt.trim(name != null ? name : ctx.getString(R.string.untitled_series)).toString();
                                            String cleanCover = cover;
                                            // For the optional fields, a blank value is
                                            // stored as null.
                                            if (cleanCover != null && StringsKt.isBlank(cleanCover)) {
                                                cleanCover = null;
                                            }
                                            String cleanPlot = plot;
                                            if (cleanPlot != null && StringsKt.isBlank(cleanPlot)) {
                                                cleanPlot = null;
                                            }
                                            String cleanGenre = genre;
                                            if (cleanGenre != null && StringsKt.isBlank(cleanGenre)) {
                                                cleanGenre = null;
                                            }
                                            String cleanRating = rating;
                                            if (cleanRating != null && StringsKt.isBlank(cleanRating)) {
                                                cleanRating = null;
                                            }
                                            // backdrop and year skip the blank check. year can
                                            // only be four digits or null, and backdrop is
                                            // whatever readHttpUrl returned.
                                            items.add(new SeriesItem(itemId, title, cleanCover, cleanPlot, cleanGenre, cleanRating, backdrop, year));
                                        }
                                    }
                                }
                                // The closing bracket is read only after hasNext reports no more
                                // entries.
                                jsonReader.endArray();
                            }
                        } catch (Throwable th) {
                            // On failure the reader and the error go to closeFinally, and the error is
                            // rethrown. The close below runs only when parsing succeeds.
                            CloseableKt.closeFinally(jsonReader, th);
                            throw th;
                        }
                        // The reader is closed before the response, the reverse of the order in
                        // which they were opened.
                        jsonReader.close();
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(listResponse, th);
                        throw th;
                    }
                    listResponse.close();
                    // items keeps the order the server sent. No sorting is done in this mode.
                    return items;
                case 3:
                    ResultKt.throwOnFailure(result);
                    Context epgContext = this.context;
                    // Mode 3 asks for get_short_epg for the stream, with a limit parameter of 8
                    // added after the URL-encoded id.
                    Response epgResponse = IptvRepository.fetchUrl(epgContext, IptvRepository.buildApiUrl(IptvRepository.requireCredentials(epgContext), "get_short_epg", "&stream_id=" + IptvRepository.urlEncode(this.id) + "&limit=8"));
                    String epgText;
                    try {
                        ResponseBody epgBody = epgResponse.body();
                        epgText = epgBody != null ? epgBody.string() : null;
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(epgResponse, th);
                        throw th;
                    }
                    if (epgText == null) {
                        epgText = "";
                    }
                    epgResponse.close();
                    // A null body was turned into an empty string above, so the parser gets text
                    // even for an empty response.
                    return IptvRepository.parseShortEpg(epgText);
                default:
                    // Reached by mode 4 from the two-argument constructor and by any other mode
                    // outside 0 to 3.
                    ResultKt.throwOnFailure(result);
                    Context vodContext = this.context;
                    Response vodResponse = IptvRepository.fetchUrl(vodContext, IptvRepository.buildApiUrl(IptvRepository.requireCredentials(vodContext), "get_vod_info", "&vod_id=" + IptvRepository.urlEncode(this.id)));
                    String vodText;
                    try {
                        ResponseBody vodBody = vodResponse.body();
                        vodText = vodBody != null ? vodBody.string() : null;
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(vodResponse, th);
                        throw th;
                    }
                    if (vodText == null) {
                        vodText = "";
                    }
                    vodResponse.close();
                    JSONObject vodJson = null;
                    try {
                        // Invalid JSON leaves vodJson null. No info object is then found, and the
                        // result is null rather than an exception.
                        vodJson = new JSONObject(vodText);
                    } catch (Exception unused) {
                    }
                    MovieInfo movieInfo = null;
                    // The result is null whenever the response lacks an info object, so callers
                    // must handle a null MovieInfo.
                    JSONObject vodInfo = vodJson != null ? vodJson.optJSONObject("info") : null;
                    if (vodInfo != null) {
                        // Each pair reads the first key, then the alternative when the first is
                        // absent, blank or "null": plot then description, cast then actors,
                        // releasedate then release_date, movie_image then cover_big.
                        String plot = XtreamFetcher.optStringNotNull(vodInfo, "plot");
                        if (plot == null) {
                            plot = XtreamFetcher.optStringNotNull(vodInfo, "description");
                        }
                        String cast = XtreamFetcher.optStringNotNull(vodInfo, "cast");
                        if (cast == null) {
                            cast = XtreamFetcher.optStringNotNull(vodInfo, "actors");
                        }
                        String director = XtreamFetcher.optStringNotNull(vodInfo, "director");
                        String genre = XtreamFetcher.optStringNotNull(vodInfo, "genre");
                        String releaseDate = XtreamFetcher.optStringNotNull(vodInfo, "releasedate");
                        if (releaseDate == null) {
                            releaseDate = XtreamFetcher.optStringNotNull(vodInfo, "release_date");
                        }
                        String duration = XtreamFetcher.optStringNotNull(vodInfo, "duration");
                        String rating = XtreamFetcher.optStringNotNull(vodInfo, "rating");
                        String cover = XtreamFetcher.optStringNotNull(vodInfo, "movie_image");
                        if (cover == null) {
                            cover = XtreamFetcher.optStringNotNull(vodInfo, "cover_big");
                        }
                        // The backdrop, unlike the other fields, goes through firstHttpUrl with
                        // the raw JSON value, as in the series branch.
                        movieInfo = new MovieInfo(plot, cast, director, genre, releaseDate, duration, rating, cover, IptvRepository.firstHttpUrl(vodInfo.opt("backdrop_path")));
                    }
                    return movieInfo;
            }
        } catch (Throwable th) {
            // sneakyThrow never returns. Writing it after throw only ends the method for the
            // compiler, and the original throwable is what propagates.
            throw sneakyThrow(th);
        }
    }

    /**
     * Adds one episode to the list for its season in seasonsMap. fallbackSeason is the fallback season and position the
     * zero-based position used for the fallback episode number.
     */
    public static void addEpisode(HashMap seasonsMap, Context context, JSONObject episodeJson, int fallbackSeason, int position) {
        // optString returns an empty string for a missing id, and the blank check catches that.
        String episodeId = episodeJson.optString("id");
        // optString gives an empty string for a missing key. An episode whose id is blank is
        // dropped.
        if (StringsKt.isBlank(episodeId)) {
            episodeId = null;
        }
        if (episodeId == null) {
            return;
        }
        JSONObject info = episodeJson.optJSONObject("info");
        // A missing or non-numeric season gives a value toIntOrNull rejects, so fallbackSeason is
        // used. For example, "2" overrides a fallback of 1.
        String seasonText = episodeJson.optString("season");
        Integer parsedSeason = StringsKt.toIntOrNull(seasonText);
        // The episode's own season field wins over fallbackSeason.
        int season = parsedSeason != null ? parsedSeason.intValue() : fallbackSeason;
        // The int is boxed to Integer so the key matches the Integer keys that the caller sorts
        // and reads back.
        Object existing = seasonsMap.get(Integer.valueOf(season));
        if (existing == null) {
            existing = new ArrayList();
            seasonsMap.put(Integer.valueOf(season), existing);
        }
        List episodes = (List) existing;
        String rawTitle = episodeJson.optString("title");
        if (StringsKt.isBlank(rawTitle)) {
            // A blank title is replaced by the episode resource string.
            rawTitle = context.getString(R.string.episode);
        }
        // The title is trimmed after the blank check, so a title of spaces only already became the
        // resource string.
        String title = StringsKt.trim(rawTitle).toString();
        String episodeNumText = episodeJson.optString("episode_num");
        Integer parsedEpisodeNum = StringsKt.toIntOrNull(episodeNumText);
        // episode_num wins when toIntOrNull parses it. Otherwise the number is position + 1, so position 0 becomes
        // episode 1.
        int episodeNum = parsedEpisodeNum != null ? parsedEpisodeNum.intValue() : position + 1;
        String extension = episodeJson.optString("container_extension");
        if (StringsKt.isBlank(extension)) {
            // The extension defaults to mkv when the field is missing or blank.
            extension = "mkv";
        }
        // info may be null. optStringOrNull then gives a null plot and image without touching it.
        episodes.add(new Episode(episodeId, title, season, episodeNum, extension, optStringOrNull(info, "plot"), optStringOrNull(info, "movie_image")));
    }

    /**
     * json must not be null. optString turns a JSON null into the string "null", so that
     * value is treated as absent, along with blank values.
     */
    public static String optStringNotNull(JSONObject json, String key) {
        // A missing key gives an empty string here, which the blank check turns into null.
        String value = json.optString(key);
        if (StringsKt.isBlank(value)) {
            return null;
        }
        if (value.equals("null")) {
            return null;
        }
        return value;
    }

    /**
     * The null-tolerant form of optStringNotNull: a null json returns null before any read.
     */
    public static String optStringOrNull(JSONObject json, String key) {
        String value;
        if (json == null || (value = json.optString(key)) == null || StringsKt.isBlank(value) || value.equals("null")) {
            return null;
        }
        return value;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable, checked ones included,
        // is thrown unwrapped.
        throw (T) thrown;
    }
}
