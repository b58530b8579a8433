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
 * turns the response into the result objects returned by f.
 */
public final class XtreamFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0: simple data table, 1: series info, 2: series of a category, 3: short EPG, other: VOD info
    public final int mode;
    public final Context context;
    public final String id;

    public XtreamFetcher(Context context, String str, Continuation continuation, int i) {
        super(2, continuation);
        this.mode = i;
        this.context = context;
        this.id = str;
    }

    /** VOD info (mode 4) for id; the series helpers below run their own mode. */
    public XtreamFetcher(Context context, String str) {
        this(context, str, null, 4);
    }

    /** get_series of the category id (mode 2), run at once on the calling thread. */
    public final List resolveSeries() {
        return (List) new XtreamFetcher(this.context, this.id, null, 2).invokeSuspend(Unit.INSTANCE);
    }

    /** get_series_info of the series id, run at once on the calling thread. */
    public final SeriesDetails seriesInfo() {
        return (SeriesDetails) new XtreamFetcher(this.context, this.id, null, 1).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each copy keeps context and id. Any mode outside 0 to 3, negative included, becomes 4,
        // which f handles in its default branch like every other such mode.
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
    public final Object invoke(Object obj, Object obj2) {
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
        // A fresh copy built by c runs the request with obj2 as its continuation. c ignores obj.
        return ((XtreamFetcher) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object RESULT) {
        try {
            switch (this.mode) {
                case 0:
                    ResultKt.throwOnFailure(RESULT);
                    Context context = this.context;
                    // The whole body is read into memory as text. A response with no body is
                    // parsed as an empty string.
                    Response response = IptvRepository.fetchUrl(context, IptvRepository.buildApiUrl(IptvRepository.requireCredentials(context), "get_simple_data_table", "&stream_id=" + IptvRepository.urlEncode(this.id)));
                    String text;
                    try {
                        ResponseBody responseBody = response.body();
                        text = responseBody != null ? responseBody.string() : null;
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(response, th);
                        throw th;
                    }
                    // This keeps the parser from ever receiving null.
                    if (text == null) {
                        text = "";
                    }
                    // This is closed only after the body text has been taken, because the text is
                    // read from this response.
                    response.close();
                    return IptvRepository.parseShortEpg(text);
                case 1:
                    ResultKt.throwOnFailure(RESULT);
                    Context context2 = this.context;
                    Response response2 = IptvRepository.fetchUrl(context2, IptvRepository.buildApiUrl(IptvRepository.requireCredentials(context2), "get_series_info", "&series_id=" + IptvRepository.urlEncode(this.id)));
                    String text2;
                    try {
                        ResponseBody responseBody2 = response2.body();
                        text2 = responseBody2 != null ? responseBody2.string() : null;
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(response2, th);
                        throw th;
                    }
                    if (text2 == null) {
                        text2 = "";
                    }
                    response2.close();
                    JSONObject jSONObjectOpt = null;
                    // A malformed or non-object body leaves this null. The empty fallback object
                    // then gives a result with no seasons and with plot, cover, genre, rating and
                    // year all null.
                    try {
                        jSONObjectOpt = new JSONObject(text2);
                    } catch (Exception unused) {
                    }
                    if (jSONObjectOpt == null) {
                        jSONObjectOpt = new JSONObject();
                    }
                    HashMap seasonsMap = new HashMap();
                    // The episodes field comes in two shapes: an object keyed by season number, or
                    // an array whose entries are per-season arrays or bare episode objects.
                    Object epObj = jSONObjectOpt.opt("episodes");
                    if (epObj instanceof JSONObject) {
                        Iterator<String> itKeys = ((JSONObject) epObj).keys();
                        while (itKeys.hasNext()) {
                            String next = itKeys.next();
                            JSONObject jsonEpObj = (JSONObject) epObj;
                            JSONArray jSONArrayOptJSONArray = jsonEpObj.optJSONArray(next);
                            if (jSONArrayOptJSONArray != null) {
                                // Keys for which J gives null are skipped together with their
                                // episodes. The parsed key is only a fallback season, because
                                // addEpisode prefers the episode's own season field.
                                Integer intOrNull = StringsKt.toIntOrNull(next);
                                if (intOrNull != null) {
                                    int iIntValue = intOrNull.intValue();
                                    int length = jSONArrayOptJSONArray.length();
                                    // The index i is the fallback episode number minus one. A
                                    // non-object entry is skipped but still uses up an index.
                                    for (int i = 0; i < length; i++) {
                                        JSONObject jSONObjectOptJSONObject = jSONArrayOptJSONArray.optJSONObject(i);
                                        if (jSONObjectOptJSONObject != null) {
                                            XtreamFetcher.addEpisode(seasonsMap, context2, jSONObjectOptJSONObject, iIntValue, i);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (epObj instanceof JSONArray) {
                        int length2 = ((JSONArray) epObj).length();
                        for (int i2 = 0; i2 < length2; i2++) {
                            Object objOpt = ((JSONArray) epObj).opt(i2);
                            if (objOpt instanceof JSONArray) {
                                // Array position gives the fallback season, counting from 1. For
                                // [[a, b], [c]], c falls back to season 2, episode 1.
                                int i3 = i2 + 1;
                                int length3 = ((JSONArray) objOpt).length();
                                for (int i4 = 0; i4 < length3; i4++) {
                                    JSONObject jSONObjectOptJSONObject2 = ((JSONArray) objOpt).optJSONObject(i4);
                                    if (jSONObjectOptJSONObject2 != null) {
                                        XtreamFetcher.addEpisode(seasonsMap, context2, jSONObjectOptJSONObject2, i3, i4);
                                    }
                                }
                            } else if (objOpt instanceof JSONObject) {
                                // A bare object at position i2 falls back to season 1, episode i2
                                // + 1.
                                XtreamFetcher.addEpisode(seasonsMap, context2, (JSONObject) objOpt, 1, i2);
                            }
                        }
                    }
                    // LinkedHashMap keeps insertion order, so callers see the seasons in the
                    // sorted order built below. A plain HashMap would not keep that order.
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    // seasons in ascending order, episodes of each season sorted
                    List seasonKeys = new ArrayList(seasonsMap.keySet());
                    Collections.sort(seasonKeys);
                    for (Object key : seasonKeys) {
                        int season = ((Number) key).intValue();
                        // The int key is boxed to an Integer and matches the stored keys. Sorting
                        // works on a copy, so the grouping map is left as built.
                        List episodes = new ArrayList((List) seasonsMap.get(season));
                        Collections.sort(episodes, new SortComparator(5));
                        linkedHashMap.put(season, episodes);
                    }
                    JSONObject jSONObjectOptJSONObject3 = jSONObjectOpt.optJSONObject("info");
                    String strOptStringOrNull = XtreamFetcher.optStringOrNull(jSONObjectOptJSONObject3, "plot");
                    String strOptStringOrNull2 = XtreamFetcher.optStringOrNull(jSONObjectOptJSONObject3, "cover");
                    String strB = IptvRepository.firstHttpUrl(jSONObjectOptJSONObject3 != null ? jSONObjectOptJSONObject3.opt("backdrop_path") : null);
                    String strOptStringOrNull3 = XtreamFetcher.optStringOrNull(jSONObjectOptJSONObject3, "genre");
                    String strOptStringOrNull4 = XtreamFetcher.optStringOrNull(jSONObjectOptJSONObject3, "rating");
                    // Only the exact string "0" counts as no rating. "0.0" and other zero forms
                    // are kept.
                    if (strOptStringOrNull4 != null && strOptStringOrNull4.equals("0")) {
                        strOptStringOrNull4 = null;
                    }
                    String strOptStringOrNull5 = XtreamFetcher.optStringOrNull(jSONObjectOptJSONObject3, "releaseDate");
                    // releaseDate wins when both keys are present.
                    if (strOptStringOrNull5 == null) {
                        strOptStringOrNull5 = XtreamFetcher.optStringOrNull(jSONObjectOptJSONObject3, "release_date");
                    }
                    return new SeriesDetails(linkedHashMap, strOptStringOrNull, strOptStringOrNull2, strB, strOptStringOrNull3, strOptStringOrNull4, strOptStringOrNull5 != null ? StringsKt.take(strOptStringOrNull5, 4) : null);
                case 2:
                    ResultKt.throwOnFailure(RESULT);
                    Context ctx = this.context;
                    XtCredentials credentials = IptvRepository.requireCredentials(ctx);
                    // 256 is only the initial capacity. The list grows with the response.
                    ArrayList arrayList = new ArrayList(256);
                    Response response3 = IptvRepository.fetchUrl(ctx, IptvRepository.buildApiUrl(credentials, "get_series", "&category_id=" + IptvRepository.urlEncode(this.id)));
                    try {
                        // The category list is read token by token, not first built into one
                        // string.
                        InputStream stream = response3.body().byteStream();
                        JsonReader jsonReader = IptvRepository.lenientReader(new InputStreamReader(stream, Charsets.UTF_8));
                        try {
                            // A top-level value that is not an array is skipped whole, and the
                            // result is an empty list.
                            if (jsonReader.peek() != JsonToken.BEGIN_ARRAY) {
                                jsonReader.skipValue();
                            } else {
                                jsonReader.beginArray();
                                while (jsonReader.hasNext()) {
                                    // Elements that are not objects are skipped without ending the
                                    // loop.
                                    if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                                        jsonReader.skipValue();
                                    } else {
                                        jsonReader.beginObject();
                                        String str = null;
                                        String str2 = null;
                                        String str3 = null;
                                        String str4 = null;
                                        String str5 = null;
                                        String str6 = null;
                                        String str7 = null;
                                        String str8 = null;
                                        // Every name must have its value consumed exactly once, or
                                        // the reader falls out of step. Each case below either
                                        // reads the value or skips it, and any break falls through
                                        // to skipValue.
                                        while (jsonReader.hasNext()) {
                                            String strNextName = jsonReader.nextName();
                                            if (strNextName != null) {
                                                JsonToken token;
                                                // The switch dispatches on String.hashCode. Each
                                                // case re-checks with equals because different names
                                                // can share a hash, and a mismatch breaks to
                                                // skipValue.
                                                switch (strNextName.hashCode()) {
                                                    case -1965855514: {
                                                        if (!strNextName.equals("release_date")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        // Preset to "1" so that a true boolean keeps a
                                                        // one-character value. That value never passes the
                                                        // four-character year check. A false boolean gives
                                                        // null.
                                                        String str9 = "1";
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            str9 = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            str9 = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            if (!jsonReader.nextBoolean()) {
                                                                str9 = null;
                                                            }
                                                        } else {
                                                            str9 = jsonReader.nextString();
                                                        }
                                                        // only a four-digit year is kept; the first one found wins
                                                        String strYear = null;
                                                        if (str9 != null) {
                                                            String strTaken = StringsKt.take(str9, 4);
                                                            // A year is kept only when o0's result has length 4
                                                            // and every character is a digit. Anything else
                                                            // gives no year.
                                                            boolean allDigits = strTaken.length() == 4;
                                                            for (int i = 0; allDigits && i < strTaken.length(); i++) {
                                                                allDigits = Character.isDigit(strTaken.charAt(i));
                                                            }
                                                            if (allDigits) {
                                                                strYear = strTaken;
                                                            }
                                                        }
                                                        // A key that yields no year leaves str8 null, so a
                                                        // later year key in document order can still fill
                                                        // it.
                                                        if (str8 == null) {
                                                            str8 = strYear;
                                                        }
                                                        continue;
                                                    }
                                                    case -938102371:
                                                        if (!strNextName.equals("rating")) {
                                                            break;
                                                        }
                                                        // Shared read rule for plain fields: null, arrays
                                                        // and objects give null; true gives "1"; false gives
                                                        // null. Numbers go through nextString, so a rating
                                                        // of 7.5 arrives as "7.5".
                                                        token = jsonReader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            str5 = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            str5 = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            str5 = jsonReader.nextBoolean() ? "1" : null;
                                                        } else {
                                                            str5 = jsonReader.nextString();
                                                        }
                                                        continue;
                                                    case -922846610:
                                                        if (!strNextName.equals("backdrop_path")) {
                                                            break;
                                                        }
                                                        // readBackdropUrl receives the reader positioned at
                                                        // the value. continue then bypasses the skipValue at
                                                        // the end of the loop.
                                                        str6 = IptvRepository.readHttpUrl(jsonReader);
                                                        continue;
                                                    case -569586717:
                                                        if (!strNextName.equals("series_id")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            str = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            str = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            str = jsonReader.nextBoolean() ? "1" : null;
                                                        } else {
                                                            str = jsonReader.nextString();
                                                        }
                                                        continue;
                                                    case 3373707:
                                                        if (!strNextName.equals("name")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            str2 = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            str2 = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            str2 = jsonReader.nextBoolean() ? "1" : null;
                                                        } else {
                                                            str2 = jsonReader.nextString();
                                                        }
                                                        continue;
                                                    case 3443937:
                                                        if (!strNextName.equals("plot")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            str7 = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            str7 = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            str7 = jsonReader.nextBoolean() ? "1" : null;
                                                        } else {
                                                            str7 = jsonReader.nextString();
                                                        }
                                                        continue;
                                                    case 3704893: {
                                                        if (!strNextName.equals("year")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        String str9 = "1";
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            str9 = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            str9 = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            if (!jsonReader.nextBoolean()) {
                                                                str9 = null;
                                                            }
                                                        } else {
                                                            str9 = jsonReader.nextString();
                                                        }
                                                        String strYear = null;
                                                        if (str9 != null) {
                                                            String strTaken = StringsKt.take(str9, 4);
                                                            boolean allDigits = strTaken.length() == 4;
                                                            for (int i = 0; allDigits && i < strTaken.length(); i++) {
                                                                allDigits = Character.isDigit(strTaken.charAt(i));
                                                            }
                                                            if (allDigits) {
                                                                strYear = strTaken;
                                                            }
                                                        }
                                                        if (str8 == null) {
                                                            str8 = strYear;
                                                        }
                                                        continue;
                                                    }
                                                    case 94852023:
                                                        if (!strNextName.equals("cover")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            str4 = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            str4 = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            str4 = jsonReader.nextBoolean() ? "1" : null;
                                                        } else {
                                                            str4 = jsonReader.nextString();
                                                        }
                                                        continue;
                                                    case 98240899:
                                                        if (!strNextName.equals("genre")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            str3 = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            str3 = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            str3 = jsonReader.nextBoolean() ? "1" : null;
                                                        } else {
                                                            str3 = jsonReader.nextString();
                                                        }
                                                        continue;
                                                    case 212873301: {
                                                        if (!strNextName.equals("releaseDate")) {
                                                            break;
                                                        }
                                                        token = jsonReader.peek();
                                                        String str9 = "1";
                                                        if (token == JsonToken.NULL) {
                                                            jsonReader.nextNull();
                                                            str9 = null;
                                                        } else if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                                                            jsonReader.skipValue();
                                                            str9 = null;
                                                        } else if (token == JsonToken.BOOLEAN) {
                                                            if (!jsonReader.nextBoolean()) {
                                                                str9 = null;
                                                            }
                                                        } else {
                                                            str9 = jsonReader.nextString();
                                                        }
                                                        String strYear = null;
                                                        if (str9 != null) {
                                                            String strTaken = StringsKt.take(str9, 4);
                                                            boolean allDigits = strTaken.length() == 4;
                                                            for (int i = 0; allDigits && i < strTaken.length(); i++) {
                                                                allDigits = Character.isDigit(strTaken.charAt(i));
                                                            }
                                                            if (allDigits) {
                                                                strYear = strTaken;
                                                            }
                                                        }
                                                        if (str8 == null) {
                                                            str8 = strYear;
                                                        }
                                                        continue;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }
                                            // This is reached for unknown names and for hash
                                            // matches whose equals check failed.
                                            jsonReader.skipValue();
                                        }
                                        jsonReader.endObject();
                                        String str10 = str;
                                        // Items without a series_id, or whose series_id b0 flags,
                                        // are dropped from the list.
                                        if (str10 != null && !StringsKt.isBlank(str10)) {
                                            // A missing name falls back to the untitled_series
                                            // resource string.
                                            String strP0 = StringsKt.trim((CharSequence) str2 != null ? str2 : ctx.getString(R.string.untitled_series)).toString();
                                            String str11 = str4;
                                            // For the optional fields, a value that b0 flags is
                                            // stored as null.
                                            if (str11 != null && StringsKt.isBlank(str11)) {
                                                str11 = null;
                                            }
                                            String str12 = str7;
                                            if (str12 != null && StringsKt.isBlank(str12)) {
                                                str12 = null;
                                            }
                                            String str13 = str3;
                                            if (str13 != null && StringsKt.isBlank(str13)) {
                                                str13 = null;
                                            }
                                            String str14 = str5;
                                            if (str14 != null && StringsKt.isBlank(str14)) {
                                                str14 = null;
                                            }
                                            arrayList.add(new SeriesItem(str10, strP0, str11, str12, str13, str14, str6, str8));
                                        }
                                    }
                                }
                                jsonReader.endArray();
                            }
                        } catch (Throwable th) {
                            // On failure the reader and the error go to closeFinally, and the error is
                            // rethrown. The close below runs only when parsing succeeds.
                            CloseableKt.closeFinally(jsonReader, th);
                            throw th;
                        }
                        jsonReader.close();
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(response3, th);
                        throw th;
                    }
                    response3.close();
                    return arrayList;
                case 3:
                    ResultKt.throwOnFailure(RESULT);
                    Context context3 = this.context;
                    // Body handling is the same as in mode 0. Only the API action and the added
                    // limit parameter differ.
                    Response response4 = IptvRepository.fetchUrl(context3, IptvRepository.buildApiUrl(IptvRepository.requireCredentials(context3), "get_short_epg", "&stream_id=" + IptvRepository.urlEncode(this.id) + "&limit=8"));
                    String text3;
                    try {
                        ResponseBody responseBody4 = response4.body();
                        text3 = responseBody4 != null ? responseBody4.string() : null;
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(response4, th);
                        throw th;
                    }
                    if (text3 == null) {
                        text3 = "";
                    }
                    response4.close();
                    return IptvRepository.parseShortEpg(text3);
                default:
                    ResultKt.throwOnFailure(RESULT);
                    Context context4 = this.context;
                    Response response5 = IptvRepository.fetchUrl(context4, IptvRepository.buildApiUrl(IptvRepository.requireCredentials(context4), "get_vod_info", "&vod_id=" + IptvRepository.urlEncode(this.id)));
                    String text4;
                    try {
                        ResponseBody responseBody5 = response5.body();
                        text4 = responseBody5 != null ? responseBody5.string() : null;
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(response5, th);
                        throw th;
                    }
                    if (text4 == null) {
                        text4 = "";
                    }
                    response5.close();
                    // An unparseable body leaves this null, and this mode then returns null.
                    JSONObject jSONObjectOpt2 = null;
                    try {
                        jSONObjectOpt2 = new JSONObject(text4);
                    } catch (Exception unused2) {
                    }
                    // This stays null when the body is not JSON or has no info object, so callers
                    // must accept a null result.
                    MovieInfo movieInfo = null;
                    JSONObject jSONObjectOptJSONObject4 = jSONObjectOpt2 != null ? jSONObjectOpt2.optJSONObject("info") : null;
                    if (jSONObjectOptJSONObject4 != null) {
                        // Each field tries its first key and then a fallback key. A JSON null or
                        // empty value counts as missing.
                        String strOptStringNotNull = XtreamFetcher.optStringNotNull(jSONObjectOptJSONObject4, "plot");
                        if (strOptStringNotNull == null) {
                            strOptStringNotNull = XtreamFetcher.optStringNotNull(jSONObjectOptJSONObject4, "description");
                        }
                        String strOptStringNotNull2 = XtreamFetcher.optStringNotNull(jSONObjectOptJSONObject4, "cast");
                        if (strOptStringNotNull2 == null) {
                            strOptStringNotNull2 = XtreamFetcher.optStringNotNull(jSONObjectOptJSONObject4, "actors");
                        }
                        String strOptStringNotNull3 = XtreamFetcher.optStringNotNull(jSONObjectOptJSONObject4, "director");
                        String strOptStringNotNull4 = XtreamFetcher.optStringNotNull(jSONObjectOptJSONObject4, "genre");
                        String strOptStringNotNull5 = XtreamFetcher.optStringNotNull(jSONObjectOptJSONObject4, "releasedate");
                        if (strOptStringNotNull5 == null) {
                            strOptStringNotNull5 = XtreamFetcher.optStringNotNull(jSONObjectOptJSONObject4, "release_date");
                        }
                        String strOptStringNotNull6 = XtreamFetcher.optStringNotNull(jSONObjectOptJSONObject4, "duration");
                        String strOptStringNotNull7 = XtreamFetcher.optStringNotNull(jSONObjectOptJSONObject4, "rating");
                        // movie_image wins over cover_big.
                        String strOptStringNotNull8 = XtreamFetcher.optStringNotNull(jSONObjectOptJSONObject4, "movie_image");
                        if (strOptStringNotNull8 == null) {
                            strOptStringNotNull8 = XtreamFetcher.optStringNotNull(jSONObjectOptJSONObject4, "cover_big");
                        }
                        movieInfo = new MovieInfo(strOptStringNotNull, strOptStringNotNull2, strOptStringNotNull3, strOptStringNotNull4, strOptStringNotNull5, strOptStringNotNull6, strOptStringNotNull7, strOptStringNotNull8, IptvRepository.firstHttpUrl(jSONObjectOptJSONObject4.opt("backdrop_path")));
                    }
                    return movieInfo;
            }
        } catch (Throwable th) {
            // The same Throwable is rethrown unchanged, checked exceptions such as I/O errors
            // included, so it is never wrapped.
            throw sneakyThrow(th);
        }
    }

    /**
     * Adds one episode to the list for its season in hashMap. i is the fallback season and i2 the
     * zero-based position used for the fallback episode number.
     */
    public static void addEpisode(HashMap hashMap, Context context, JSONObject jSONObject, int i, int i2) {
        String strOptString = jSONObject.optString("id");
        // optString gives an empty string for a missing key. An episode whose id b0 flags is
        // dropped.
        if (StringsKt.isBlank(strOptString)) {
            strOptString = null;
        }
        if (strOptString == null) {
            return;
        }
        JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject("info");
        String strOptString2 = jSONObject.optString("season");
        Integer intOrNull = StringsKt.toIntOrNull(strOptString2);
        // The episode's own season field wins over the fallback season i.
        int iIntValue = intOrNull != null ? intOrNull.intValue() : i;
        // A season's list is created the first time an episode for that season arrives.
        Object obj = hashMap.get(Integer.valueOf(iIntValue));
        if (obj == null) {
            obj = new ArrayList();
            hashMap.put(Integer.valueOf(iIntValue), obj);
        }
        List list = (List) obj;
        String strOptString3 = jSONObject.optString("title");
        if (StringsKt.isBlank(strOptString3)) {
            // A title that b0 flags is replaced by the episode resource string.
            strOptString3 = context.getString(R.string.episode);
        }
        String strP0 = StringsKt.trim((CharSequence) strOptString3).toString();
        String strOptString4 = jSONObject.optString("episode_num");
        Integer intOrNull2 = StringsKt.toIntOrNull(strOptString4);
        // episode_num wins when J parses it. Otherwise the number is i2 + 1, so position 0 becomes
        // episode 1.
        int iIntValue2 = intOrNull2 != null ? intOrNull2.intValue() : i2 + 1;
        String strOptString5 = jSONObject.optString("container_extension");
        if (StringsKt.isBlank(strOptString5)) {
            // The extension defaults to mkv when the field is missing or b0 flags it.
            strOptString5 = "mkv";
        }
        list.add(new Episode(strOptString, strP0, iIntValue, iIntValue2, strOptString5, optStringOrNull(jSONObjectOptJSONObject, "plot"), optStringOrNull(jSONObjectOptJSONObject, "movie_image")));
    }

    /**
     * jSONObject must not be null. optString turns a JSON null into the string "null", so that
     * value is treated as absent, along with values b0 flags.
     */
    public static String optStringNotNull(JSONObject jSONObject, String str) {
        String strOptString = jSONObject.optString(str);
        if (StringsKt.isBlank(strOptString)) {
            return null;
        }
        if (strOptString.equals("null")) {
            return null;
        }
        return strOptString;
    }

    /**
     * Like optStringNotNull, but a null object also gives null.
     */
    public static String optStringOrNull(JSONObject jSONObject, String str) {
        String strOptString;
        if (jSONObject == null || (strOptString = jSONObject.optString(str)) == null || StringsKt.isBlank(strOptString) || strOptString.equals("null")) {
            return null;
        }
        return strOptString;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
