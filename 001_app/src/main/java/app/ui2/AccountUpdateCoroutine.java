/*
 * Runs one of two blocking background checks, chosen by mode, inside a coroutine lambda. Mode 0
 * downloads an update manifest as JSON from the configured URL and turns it into an UpdateResult.
 * Any other mode queries the account API with the saved credentials, stores the server timezone,
 * expiry and last-check time in preferences, may switch the live stream extension, and returns a
 * displayable error string or null. invoke() builds a fresh copy through create() and runs
 * invokeSuspend at once. Neither branch suspends, so the network calls block the thread of the
 * caller's dispatcher.
 */
package app.ui2;

import android.content.Context;
import android.util.Log;

import bzh.fluxtv.player.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Tâche d'arrière-plan : vérification de mise à jour (mode 0) ou
 * vérification du compte Xtream (mode 1).
 */
public final class AccountUpdateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Zero selects the update check; create() maps every other value to 1, and any non-zero value
     * takes the account-check branch.
     */
    public final int mode;
    public final Context context;
    /**
     * In the update check this bypasses the ignored-version preference; in the account check it
     * selects the modulesA client instead of getModules().
     */
    public final boolean force;

    public AccountUpdateCoroutine(Context context, boolean force, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.context = context;
        this.force = force;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Only context and force are copied; the mode is narrowed to 0 or 1.
        switch (mode) {
            case 0:
                return new AccountUpdateCoroutine(context, force, continuation, 0);
            default:
                return new AccountUpdateCoroutine(context, force, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object resultObj) {
        try {
            Context c = this.context;
            switch (mode) {
                case 0: {
                    // Mise à jour OTA : lecture du manifeste et comparaison de version.
                    ResultKt.throwOnFailure(resultObj);
                    // A null or blank URL is normalized to "" so that the single blank test below
                    // returns the localized "not configured" result.
                    String url = AppSettings.getOtaUrl(c);
                    if (url == null || StringsKt.isBlank(url)) url = "";
                    // dernier argument : masque des paramètres laissés par défaut
                    if (StringsKt.isBlank(url))
                        return new UpdateResult(false, 0, null, null, null, false, null,
                                c.getString(R.string.update_not_configured), 126);
                    try {
                        OkHttpClient client = (OkHttpClient) AppModules.modulesA.getValue();
                        Request.Builder request = new Request.Builder();
                        request.url(url);
                        request.method("GET", null);
                        // Try-with-resources closes the response on every return path, including
                        // the early HTTP failure.
                        try (Response response = client.newCall(request.build()).execute()) {
                            // A non-2xx status becomes a failure result whose message is the code,
                            // e.g. "HTTP 404".
                            if (!response.isSuccessful()) return new UpdateResult(false, 0, null, null, null, false, null,
                                    "HTTP " + response.code(), 126);
                            ResponseBody body = response.body();
                            String text = body != null ? body.string() : null;
                            // A missing body becomes "", which JSONObject rejects; the catch below
                            // turns that exception's message into the failure detail.
                            JSONObject manifest = new JSONObject(text != null ? text : "");
                            // A missing or non-numeric versionCode counts as 0, so it is reported
                            // as "no update".
                            int remoteCode = manifest.optInt("versionCode", 0);
                            boolean force = this.force;
                            // 46 : versionCode de cette version
                            if (remoteCode <= 46) return new UpdateResult(false, 0, null, null, null, false, null, null, 254);
                            // Unless forced, a version the user chose to skip is hidden: with
                            // ota_ignored = 47, a remote 47 is suppressed but a remote 48 is
                            // reported.
                            if (!force && remoteCode == IptvRepository.INSTANCE.getPrefs(c).getInt("ota_ignored", 0))
                                return new UpdateResult(false, 0, null, null, null, false, null, null, 254);
                            String name = manifest.optString("versionName", "");
                            String apkUrl = manifest.optString("apkUrl", "");
                            // English notes are used only when the resolved language is "en" and
                            // notes_en is non-blank; otherwise the generic notes field is read.
                            boolean en = AppUtils.resolveLanguage(c).equals("en");
                            String notes = en ? manifest.optString("notes_en", "") : "";
                            if (StringsKt.isBlank(notes)) notes = manifest.optString("notes", "");
                            // The manifest's "force" key marks the update as mandatory; it is
                            // unrelated to this.force.
                            boolean mandatory = manifest.optBoolean("force", false);
                            // The hash is trimmed and lowercased, so " ABC1 " is stored as "abc1".
                            String sha = StringsKt.trim(manifest.optString("sha256", "")).toString().toLowerCase(Locale.ROOT);
                            return new UpdateResult(true, remoteCode, name, apkUrl, notes, mandatory, sha, null, 128);
                        }
                    } catch (Exception e) {
                        // Every failure in the update branch, including network and JSON errors,
                        // is logged and turned into a failure result instead of being thrown.
                        Log.w("UpdateChecker", "Impossible de vérifier les mises à jour", e);
                        String detail = e.getMessage();
                        if (detail == null) detail = c.getString(R.string.server_unreachable);
                        return new UpdateResult(false, 0, null, null, null, false, null, detail, 126);
                    }
                }
                default: {
                    // Vérification du compte : renvoie un message d'erreur
                    // affichable, ou null lorsque le compte est valide.
                    ResultKt.throwOnFailure(resultObj);
                    // Errors from requireCredentials or the request are not caught here; they pass
                    // through the outer catch and reach the coroutine's caller.
                    try (Response response = IptvRepository.executeGet(c,
                            IptvRepository.buildApiUrl(IptvRepository.requireCredentials(c), "", ""),
                            force ? (OkHttpClient) AppModules.modulesA.getValue() : AppModules.getModules())) {
                        ResponseBody body = response.body();
                        String text = body != null ? body.string() : null;
                        JSONObject root;
                        // Unparseable text maps to err_unexpected_response instead of throwing.
                        try { root = new JSONObject(text != null ? text : ""); }
                        catch (Exception e) { root = null; }
                        if (root == null) return c.getString(R.string.err_unexpected_response);
                        JSONObject ui = root.optJSONObject("user_info");
                        if (ui == null) return c.getString(R.string.err_unexpected_response);
                        // fuseau horaire annoncé par le serveur
                        JSONObject serverInfo = root.optJSONObject("server_info");
                        if (serverInfo != null) {
                            String tz = serverInfo.optString("timezone");
                            // A blank value or the literal text "null" is treated as absent, so
                            // the previously stored xt_tz is kept.
                            if (tz != null && (StringsKt.isBlank(tz) || tz.equals("null"))) {
                                tz = null;
                            }
                            if (tz != null) IptvRepository.INSTANCE.getPrefs(c).edit().putString("xt_tz", tz).apply();
                        }
                        String expRaw = ui.optString("exp_date");
                        // exp_date is stored only when it parses as a long: "12345" is saved,
                        // while an empty or non-numeric value leaves the old preference.
                        Number exp = StringsKt.toLongOrNull(expRaw);
                        if (exp != null) IptvRepository.INSTANCE.getPrefs(c).edit().putLong("exp_date", exp.longValue()).apply();
                        // capacités du serveur : repli du format live si le
                        // format courant n'est pas offert.
                        JSONArray fmts = ui.optJSONArray("allowed_output_formats");
                        if (fmts != null) {
                            ArrayList<String> allowed = new ArrayList<>();
                            // Formats are lowercased so that comparison with the stored extension
                            // ignores case.
                            for (Iterator<Integer> it = RangesKt.until(0, fmts.length()).iterator(); it.hasNext(); ) { int i = it.next();
                                allowed.add(fmts.optString(i).toLowerCase(Locale.ROOT)); }
                            // The live extension is rewritten only when the server lists formats
                            // and the current one is missing. "ts" is preferred over "m3u8": for
                            // allowed ["m3u8","rtmp"] with "ts" current, it becomes "m3u8". If
                            // neither is listed, the setting stays unchanged.
                            if (!allowed.isEmpty() && !allowed.contains(AppSettings.getXtreamLiveExt(c))) {
                                String fallback = null;
                                for (String ext : new String[] {"ts", "m3u8"}) {
                                    if (allowed.contains(ext)) { fallback = ext; break; }
                                }
                                if (fallback != null) AppSettings.setXtreamLiveExt(c, fallback);
                            }
                        }
                        String status = ui.optString("status");
                        // auth is accepted as the string "1" or the number 1. Timezone, expiry and
                        // format were already saved above, even when access is denied.
                        if (!"1".equals(ui.optString("auth")) && ui.optInt("auth", 0) != 1)
                            return c.getString(R.string.err_xt_denied);
                        // An empty status passes; otherwise it must equal "Active", ignoring case,
                        // and the raw status is shown in the message.
                        if (status.length() > 0 && !status.equalsIgnoreCase("Active"))
                            return c.getString(R.string.err_xt_account, status);
                        // horodatage de la dernière vérification réussie
                        IptvRepository.INSTANCE.getPrefs(c).edit().putLong("acct_at", System.currentTimeMillis()).apply();
                        return null;
                    }
                }
            }
        } catch (Throwable thrown) {
            // The original throwable is rethrown unchanged, checked exceptions included, rather
            // than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object scopeArg, Object continuationArg) {
        CoroutineScope scope = (CoroutineScope) scopeArg;
        Continuation continuation = (Continuation) continuationArg;
        // Both branches are identical: a new instance bound to the given continuation runs
        // immediately with Unit as the resume value.
        switch (mode) {
            case 0:
                return ((AccountUpdateCoroutine) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((AccountUpdateCoroutine) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    // Relance une exception contrôlée sans la déclarer.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so this throws the original object without a cast
        // check.
        throw (T) thrown;
    }
}
