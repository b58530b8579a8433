/*
 * Serves the phone side of the TV pairing flow, one HTTP request per call to handle. handle reads
 * a size- and time-bounded request and checks the pairing code in the path. It then answers with a
 * form, a waiting or done page, a JSON status reply, or an expired page. A valid POST moves the
 * shared state to CONNECTING and returns the submitted source from handle. Whatever setState later
 * records is what GETs and status polls report. Every mutable field is read and written under
 * lock, because handle and setState may run on different threads.
 */
package app.ui2;

import http.RequestHead;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.text.StringsKt;
import web.Response;

/**
 * Petit serveur HTTP qui sert une page web sur le réseau local : ce que l'utilisateur ouvre sur son
 * téléphone après avoir scanné le QR code de la télé. Page auto-portée : tout est dans ce fichier
 * (HTML, CSS, un peu de JavaScript).
 *
 * Choix clés
 *  - Le code d'appairage vit dans le chemin de l'URL ; après trop de codes incorrects, plus rien n'est servi.
 *  - La page n'affiche que « en cours… », puis « terminé » ou « ça n'a pas marché » : la connexion elle-même
 *    se fait ailleurs, à partir de la saisie renvoyée par {@link #handle}.
 *  - Les valeurs saisies sont ré-affichées après une erreur, sauf le mot de passe.
 */
public final class SetupServer {

    // Alphabet sans caractères ambigus (pas de 0/O, 1/I…) pour qu'un code tapé à la main passe.
    private static final char[] ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".toCharArray();
    /**
     * Six symbols from a 32-symbol alphabet give 32^6 = 1,073,741,824 possible codes.
     */
    private static final int CODE_LENGTH = 6;
    /**
     * The whole request, head and body, must fit in this many bytes (24 KiB); anything larger is
     * answered with 400.
     */
    private static final int MAX_REQUEST_BYTES = 24576;
    /**
     * Once this many wrong-code requests have been counted, even the right code gets the expired
     * page; nothing in this class lowers the counter.
     */
    private static final int MAX_ATTEMPTS = 30;

    /**
     * Picks the language of every visible string on every page and in every status message built
     * here.
     */
    public final boolean english;
    /**
     * Fixed for the life of the instance; it is the first path segment every served page and form
     * uses.
     */
    public final String pairingCode;

    // --- État partagé entre le thread HTTP et le thread UI (tout sous `lock`). ---
    public final Object lock = new Object();
    /**
     * Starts at WAITING, where a GET shows an empty form; handle moves it to CONNECTING and
     * setState moves it on.
     */
    public ConnectionState state = ConnectionState.WAITING;
    /**
     * Set to true by handle as soon as a request carries the right code while still under the
     * attempt limit.
     */
    public boolean consumed;   // le bon code a été utilisé
    /**
     * Raised for each request with a wrong code or extra segments, and for each request after the
     * limit; compared with MAX_ATTEMPTS.
     */
    public int attempts;       // tentatives de code incorrect
    /**
     * Recorded by setState, cleared by a new valid submit, and shown both in the FAILED form and
     * in the JSON status reply.
     */
    public String errorMessage;
    /** Dernières valeurs du formulaire (sans le mot de passe), pour ré-affichage après une erreur. */
    public Map<String, String> formValues;

    /**
     * Draws one random byte per code character and maps each byte onto ALPHABET. Because 256 is a
     * multiple of 32, each symbol is equally likely.
     */
    public SetupServer(boolean english) {
        byte[] bytes = new byte[CODE_LENGTH];
        RANDOM.nextBytes(bytes);
        char[] code = new char[CODE_LENGTH];
        for (int i = 0; i < CODE_LENGTH; i++) {
            // The mask turns the signed byte into 0..255 before the modulo. For example, byte -3
            // gives 253, and 253 % 32 = 29, which is ALPHABET[29] = '7'.
            code[i] = ALPHABET[(bytes[i] & 0xFF) % ALPHABET.length];
        }
        this.pairingCode = new String(code);
        this.english = english;
    }

    /**
     * Shared by every instance; as a static field it is initialised before any constructor runs.
     */
    public static final SecureRandom RANDOM = new SecureRandom();

    /** Met à jour l'état affiché sur le téléphone (et le message d'erreur éventuel). */
    public final void setState(ConnectionState state, String errorMessage) {
        // Both fields change inside one lock, so a status poll or GET that snapshots them under
        // the same lock never pairs a new state with an old message.
        synchronized (lock) {
            this.state = state;
            this.errorMessage = errorMessage;
        }
    }

    /** Valeur déjà saisie pour un champ, échappée pour le HTML ("" si absente). */
    public static final String formValue(String key, Map<String, String> values) {
        // A null map or a missing key both yield an empty, HTML-escaped string, so formPage can
        // call this for any field without checks.
        String value = values != null ? values.get(key) : null;
        return AppUtils.htmlEscape(value == null ? "" : value);
    }

    /** Valeur d'un champ du formulaire reçu ("" si absente). */
    public static final String param(LinkedHashMap<String, String> values, String key) {
        String value = values.get(key);
        // Leading and trailing whitespace is dropped, so "  abc " becomes "abc"; a blank field
        // therefore counts as empty in the length checks of handle.
        String cleaned = value != null ? StringsKt.trim((CharSequence) value).toString() : null;
        return cleaned == null ? "" : cleaned;
    }

    public static Response htmlResponse(String html, int status) {
        // The result slot stays null, so handle returns null for any response built here.
        return new Response(AppUtils.httpResponse(status, "text/html; charset=utf-8", html), null);
    }

    // =============================================================================================
    // Cycle de vie du fil HTTP
    // =============================================================================================

    /** Lit une requête HTTP, y répond, et renvoie une config si une saisie valide a été reçue. */
    public final PhoneSource handle(InputStream input, OutputStream output) {
        Response response;
        try {
            // Délai total sur toute la lecture (System.nanoTime, insensible aux changements de l'heure
            // système) : un client trop lent ne peut pas occuper ce fil HTTP indéfiniment.
            long deadline = System.nanoTime() + 8000L * 1_000_000L;
            // One fixed buffer holds the whole request; count is the number of bytes filled so
            // far.
            byte[] buffer = new byte[MAX_REQUEST_BYTES];
            int count = 0;
            RequestHead request = null;
            boolean truncated = false;
            while (true) {
                if (request == null) {
                    // The head is re-parsed against the bytes read so far until parsing yields a
                    // value; after that it is kept and only the body length is awaited.
                    request = AppUtils.parseRequestHead(count, buffer);
                }
                // Requête complète quand le corps annoncé est entièrement lu.
                if (request != null && count >= request.headerLength + request.bodyLength) {
                    break;
                }
                // This runs after the completeness check, so a request whose head plus body is
                // exactly 24576 bytes still completes. It also runs before the read, so read is
                // never given a zero-length window.
                if (count == MAX_REQUEST_BYTES) {
                    // Requête anormalement grosse : 400 ci-dessous.
                    truncated = true;
                    break;
                }
                if (System.nanoTime() > deadline) {
                    return null; // trop lent : on coupe sans répondre
                }
                // The deadline is only checked between reads; a read that is already blocking is
                // not cut short by it.
                int read = input.read(buffer, count, MAX_REQUEST_BYTES - count);
                if (read <= 0) {
                    return null; // connexion fermée avant la fin de la requête
                }
                // Un client HTTP commence sa première ligne par une méthode en majuscules (GET, POST…) :
                // sinon, aucune réponse.
                if (count == 0 && (buffer[0] < 'A' || buffer[0] > 'Z')) {
                    return null;
                }
                // count advances only after the first-byte check, so that check applies to the
                // very first chunk alone.
                count += read;
            }

            // Both cases get a plain-text 400. The loop only exits without a parsed head when the
            // buffer filled up.
            if (truncated || request == null) {
                response = new Response(AppUtils.httpResponse(400, "text/plain; charset=utf-8", "Bad Request"), null);
            } else {
                // Only the declared body bytes are decoded, starting right after the head, so
                // extra bytes already in the buffer are ignored.
                String rawRequest = new String(buffer, request.headerLength, request.bodyLength, StandardCharsets.UTF_8);
                // Trailing slashes are stripped. "/" becomes empty, "/CODE/" becomes "/CODE", and
                // "/CODE/etat/" becomes "/CODE/etat".
                String path = StringsKt.trimEnd(request.path, new char[]{'/'});

                if (path.isEmpty()) {
                    // "/" sans code : on indique juste quoi faire (le code est sur l'écran de la télé).
                    String body = "" + AppUtils.htmlEscape(english ? "Scan the QR code on your TV" : "Scanne le QR code de ta télé") + ""
                            + AppUtils.htmlEscape(english
                                ? "On your TV, in FluxTV, choose “From my phone”: a QR code appears. Scan it with this phone's camera."
                                : "Sur ta télé, dans FluxTV, choisis «\u00a0Depuis mon téléphone\u00a0»\u00a0: un QR code s'affiche. Scanne-le avec l'appareil photo de ce téléphone.")
                            + "";
                    // The bare root neither counts an attempt nor reveals the code; it only tells
                    // the user to scan the TV.
                    response = htmlResponse(page("FluxTV", body, ""), 200);
                } else if (path.equals("/favicon.ico")
                        || path.equals("/apple-touch-icon.png")
                        || path.equals("/apple-touch-icon-precomposed.png")) {
                    // Icônes demandées d'office par les navigateurs : 404 vide, sans compter d'essai.
                    response = new Response(AppUtils.httpResponse(404, "text/plain; charset=utf-8", ""), null);
                } else {
                    // The path without its leading slash is split into segments. The first must be
                    // the pairing code, and an optional second selects a sub-page.
                    List<String> segments = StringsKt.split(path.substring(1), new char[]{}, false, 0);
                    String first = segments.get(0);
                    // The code is compared ignoring case, so a hand-typed lowercase code still
                    // matches. More than two segments is treated like a wrong code.
                    if (segments.size() > 2 || !StringsKt.equals(first, pairingCode, true)) {
                        synchronized (lock) {
                            attempts++;
                        }
                        // A wrong code gets the same expired page and 404 as a locked-out request,
                        // so the response does not show which case applied.
                        response = htmlResponse(expiredPage(), 404);
                    } else {
                        boolean tooManyAttempts;
                        synchronized (lock) {
                            // Only the check is done here; the counter is not raised for a right
                            // code while under the limit.
                            tooManyAttempts = attempts >= MAX_ATTEMPTS;
                        }
                        if (tooManyAttempts) {
                            // After the limit, requests with the right code also keep raising the
                            // counter.
                            synchronized (lock) {
                                attempts++;
                            }
                            response = htmlResponse(expiredPage(), 404);
                        } else {
                            synchronized (lock) {
                                // This is set before the sub-path is checked, so even
                                // "/CODE/unknown" marks the code as used.
                                consumed = true; // le bon code a été utilisé
                            }
                            if (segments.size() == 2) {
                                // /<code>/etat : état interrogé par la page du téléphone.
                                if (!segments.get(1).equals("etat")) {
                                    response = htmlResponse(expiredPage(), 404);
                                } else {
                                    ConnectionState currentState;
                                    String currentMessage;
                                    synchronized (lock) {
                                        currentState = state;
                                        currentMessage = errorMessage;
                                    }
                                    // The waiting page's script compares this word to decide what
                                    // to do. "attente" and "connexion" both make it poll again.
                                    String stateName = switch (currentState) {
                                        case WAITING -> "attente";
                                        case CONNECTING -> "connexion";
                                        case CONNECTED -> "";
                                        case FAILED -> "erreur";
                                    };
                                    // etat is always one of the fixed words above, so it is
                                    // concatenated directly, while the free-text message goes
                                    // through AppUtils.jsonQuote.
                                    String body = "{\"etat\":\"" + stateName + "\""
                                            + ",\"message\":" + AppUtils.jsonQuote(currentMessage) + "}";
                                    response = new Response(AppUtils.httpResponse(
                                            200, "application/json; charset=utf-8", body), null);
                                }
                            } else if (request.method.equals("GET")) {
                                ConnectionState currentState;
                                String currentMessage;
                                Map<String, String> currentValues;
                                synchronized (lock) {
                                    currentState = state;
                                    currentMessage = errorMessage;
                                    currentValues = formValues;
                                }
                                // State, message and values are copied under the lock and the HTML
                                // is built outside it, so page rendering never holds the lock.
                                response = switch (currentState) {
                                    case CONNECTING -> htmlResponse(waitingPage(), 200);
                                    case CONNECTED -> htmlResponse(donePage(), 200);
                                    case FAILED -> {
                                        String message = currentMessage;
                                        if (message == null || message.isEmpty()) {
                                            message = english
                                                    ? "The connection didn't work."
                                                    : "La connexion n'a pas marché.";
                                        }
                                        // A failed connection shows the form again with the
                                        // message, refilled from the values kept at the last valid
                                        // submit, which exclude the password.
                                        yield htmlResponse(formPage(message, currentValues), 200);
                                    }
                                    // In WAITING the form is empty, even if earlier values were
                                    // kept.
                                    case WAITING -> htmlResponse(formPage(null, null), 200);
                                };
                            } else if (!request.method.equals("POST")) {
                                // Any other method gets 405, but the body is still the form so the
                                // user can submit properly.
                                response = htmlResponse(formPage(null, null), 405);
                            } else {
                                // Saisie reçue : on décode le formulaire (application/x-www-form-urlencoded) ;
                                // pour un champ répété, la première valeur est gardée.
                                LinkedHashMap<String, String> formValues = new LinkedHashMap<>();
                                // Each pair is split at its first '='; a pair without '=' gives
                                // its key with an empty value. For example, "user=a%20b" yields
                                // key "user" and value "a b".
                                for (String pair : StringsKt.split(rawRequest, new char[]{}, false, 0)) {
                                    if (pair.isEmpty()) {
                                        continue;
                                    }
                                    int equals = pair.indexOf('=');
                                    String rawKey = equals >= 0 ? pair.substring(0, equals) : pair;
                                    String key;
                                    try {
                                        // An invalid escape such as "%zz" makes URLDecoder throw
                                        // IllegalArgumentException, and the raw text is kept
                                        // instead. "UTF-8" is a charset every Java runtime
                                        // supports.
                                        key = URLDecoder.decode(rawKey, "UTF-8");
                                    } catch (IllegalArgumentException malformed) {
                                        key = rawKey;
                                    }
                                    String value = "";
                                    if (equals >= 0) {
                                        String rawValue = pair.substring(equals + 1);
                                        try {
                                            value = URLDecoder.decode(rawValue, "UTF-8");
                                        } catch (IllegalArgumentException malformed) {
                                            value = rawValue;
                                        }
                                    }
                                    // The first occurrence wins: "user=a&user=b" stores "a".
                                    if (!formValues.containsKey(key)) {
                                        formValues.put(key, value);
                                    }
                                }

                                // Selon le type choisi : adresse de playlist, ou serveur et identifiants.
                                PhoneSource source = null;
                                String errorText = null;
                                if (param(formValues, "type").equals("")) {
                                    String playlistUrl = param(formValues, "url");
                                    // In the playlist branch only the url field is required;
                                    // leaving it empty re-renders the form with the error.
                                    if (playlistUrl.length() == 0) {
                                        errorText = english ? "Enter the playlist URL." : "Indique l'adresse de la playlist.";
                                    } else {
                                        if (!StringsKt.startsWith(playlistUrl, "http://", true)
                                                && !StringsKt.startsWith(playlistUrl, "https://", true)) {
                                            playlistUrl = "http://" + playlistUrl;
                                        }
                                        // The two branches build PhoneSource differently, with
                                        // false here and true in the account branch. This one also
                                        // passes the account parsed from the URL and the URL
                                        // itself.
                                        source = new PhoneSource(false, ServerUrlParser.parse(playlistUrl), playlistUrl, param(formValues, ""));
                                    }
                                } else {
                                    // Le champ « Serveur » peut contenir un lien complet : les identifiants
                                    // laissés vides sont repris de ce lien.
                                    String serverField = param(formValues, "server");
                                    // The server field is read two ways: parse extracts any
                                    // embedded credentials, and normalizeHost gives the server
                                    // value that is kept. parse can yield null, which the
                                    // fallbacks below handle.
                                    Account parsed = ServerUrlParser.parse(serverField);
                                    String server = ServerUrlParser.normalizeHost(serverField);
                                    String user = param(formValues, "user");
                                    if (user.length() == 0) {
                                        // A typed username always wins. Only an empty field falls
                                        // back to the one from the parsed link, and then to an
                                        // empty string.
                                        user = parsed != null ? parsed.user : null;
                                        if (user == null) {
                                            user = "";
                                        }
                                    }
                                    String password = param(formValues, "pass");
                                    if (password.length() == 0) {
                                        // The same fallback applies to the password: typed first,
                                        // then from the link, then empty.
                                        String parsedPassword = parsed != null ? parsed.pass : null;
                                        password = parsedPassword == null ? "" : parsedPassword;
                                    }
                                    // All three values must be non-empty after the fallbacks;
                                    // otherwise no source is built.
                                    if (server.length() == 0 || user.length() == 0 || password.length() == 0) {
                                        errorText = english
                                                ? "Fill in the server, username and password."
                                                : "Remplis le serveur, le nom d'utilisateur et le mot de passe.";
                                    } else {
                                        // The Account carries the normalised server, not the raw
                                        // field, together with the resolved credentials.
                                        source = new PhoneSource(true, new Account(server, user, password), "", "");
                                    }
                                }

                                // On error the form is refilled from every submitted value.
                                // formPage never writes a value into the password input, so the
                                // password is not echoed.
                                if (errorText != null || source == null) {
                                    response = htmlResponse(formPage(errorText, formValues), 200);
                                } else {
                                    // Saisie valide : passage à l'état « connexion », la saisie est renvoyée à l'appelant.
                                    synchronized (lock) {
                                        // Déjà en cours ou terminé (double envoi) : on réaffiche juste la page.
                                        if (state == ConnectionState.CONNECTING) {
                                            // A repeated submit while connecting, or after
                                            // success, only redraws the page; its response has no
                                            // source, so handle returns null for it.
                                            response = htmlResponse(waitingPage(), 200);
                                        } else if (state == ConnectionState.CONNECTED) {
                                            response = htmlResponse(donePage(), 200);
                                        } else {
                                            // The transition happens only from WAITING or FAILED.
                                            // Clearing the message stops status polls from showing
                                            // the previous failure.
                                            state = ConnectionState.CONNECTING;
                                            errorMessage = null;
                                            // A copy is kept without "pass", so a later FAILED
                                            // form can refill every field except the password.
                                            Map<String, String> retained = new LinkedHashMap<>(formValues);
                                            retained.remove("pass");
                                            // The size picks the map kept: 0 gives an empty map, 1
                                            // a singleton map with that entry, and 2 or more the
                                            // copy itself.
                                            this.formValues = switch (retained.size()) {
                                                case 0 -> Collections.emptyMap();
                                                case 1 -> {
                                                    Map.Entry<String, String> only = retained.entrySet().iterator().next();
                                                    yield Collections.singletonMap(only.getKey(), only.getValue());
                                                }
                                                default -> retained;
                                            };
                                            // This is the only response that carries a source, so
                                            // it is the only path where handle returns a non-null
                                            // result.
                                            response = new Response(AppUtils.httpResponse(200, "text/html; charset=utf-8", waitingPage()), source);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException while reading or parsing drops the connection without a response and
            // without a result.
            return null; // timeout de lecture socket ou connexion coupée
        }
        try {
            // The full response is written in one call and flushed. A failure here does not undo
            // the state change made above.
            output.write(response.bytes);
            output.flush();
        } catch (IOException ignored) {
            // Réponse perdue : la saisie est quand même rendue.
        }
        // result is null for every response except the valid first submit.
        return (PhoneSource) response.result;
    }

    // =============================================================================================
    // Pages HTML (auto-portées, sans ressource externe)
    // =============================================================================================

    public final String formPage(String error, Map<String, String> values) {
        // The M3U tab starts selected only when kept values carry the matching type; with no
        // values, the Xtream tab is checked.
        boolean m3uTab = values != null && "".equals(values.get("type"));
        StringBuilder body = new StringBuilder("");
        body.append(AppUtils.htmlEscape(english ? "Add your source" : "Ajoute ta source")).append("")
                .append(AppUtils.htmlEscape(english
                        ? "Paste your subscription details here: they go straight to your TV, on your home network."
                        : "Colle ici les infos de ton abonnement\u00a0: elles partent directement vers ta télé, sur ton réseau."))
                .append("");
        // The error box is added only when a message is given; WAITING and 405 pass null.
        if (error != null) {
            body.append("<div class=\"err\">").append(AppUtils.htmlEscape(error)).append("</div>");
        }
        // The form posts back to "/CODE". Both radios come before the .tabs div and the panes as
        // siblings, so the ':checked ~' rules in page switch tabs and panes without script.
        body.append("<form method=\"post\" action=\"/").append(AppUtils.htmlEscape(pairingCode)).append("\" autocomplete=\"on\">")
                .append("<input type=\"radio\" name=\"type\" value=\"xtream\" id=\"t-x\"").append(m3uTab ? "" : " checked").append(">")
                .append("<input type=\"radio\" name=\"type\" value=\"m3u\" id=\"t-m\"").append(m3uTab ? " checked" : "").append(">")
                .append("<div class=\"tabs\"><label for=\"t-x\">").append(AppUtils.htmlEscape(english ? "Xtream account" : "Compte Xtream"))
                .append("</label><label for=\"t-m\">").append(AppUtils.htmlEscape(english ? "M3U playlist" : "Playlist M3U")).append("</label></div>")
                .append("<div class=\"pane px\">")
                .append("<label class=\"f\" for=\"server\">").append(AppUtils.htmlEscape(english ? "Server" : "Serveur")).append("</label>")
                .append("<input type=\"url\" id=\"server\" name=\"server\" inputmode=\"url\" autocapitalize=\"off\" autocorrect=\"off\" spellcheck=\"false\" placeholder=\"").append(AppUtils.htmlEscape(english ? "http://my-server.com:8080" : "http://mon-serveur.com:8080")).append("\" value=\"").append(formValue("server", values)).append("\">")
                .append("<label class=\"f\" for=\"user\">").append(AppUtils.htmlEscape(english ? "Username" : "Nom d'utilisateur")).append("</label>")
                .append("<input type=\"text\" id=\"user\" name=\"user\" autocomplete=\"username\" autocapitalize=\"off\" autocorrect=\"off\" spellcheck=\"false\" value=\"").append(formValue("user", values)).append("\">")
                .append("<label class=\"f\" for=\"pass\">").append(AppUtils.htmlEscape(english ? "Password" : "Mot de passe")).append("</label>")
                .append("<input type=\"password\" id=\"pass\" name=\"pass\" autocomplete=\"current-password\" autocapitalize=\"off\" autocorrect=\"off\" spellcheck=\"false\">")
                .append("<div class=\"hint\">")
                .append(AppUtils.htmlEscape(english
                        ? "You can also paste your full Xtream playlist link into “Server”."
                        : "Tu peux aussi coller le lien complet de ta playlist Xtream dans «\u00a0Serveur\u00a0»."))
                .append("</div>")
                .append("</div>")
                .append("<div class=\"pane pm\">")
                .append("<label class=\"f\" for=\"url\">").append(AppUtils.htmlEscape(english ? "Playlist URL" : "Adresse de la playlist")).append("</label>")
                .append("<input type=\"url\" id=\"url\" name=\"url\" inputmode=\"url\" autocapitalize=\"off\" autocorrect=\"off\" spellcheck=\"false\" placeholder=\"http://…/playlist.m3u\" value=\"").append(formValue("url", values)).append("\">")
                .append("<label class=\"f\" for=\"epg\">").append(AppUtils.htmlEscape(english ? "TV guide (optional)" : "Guide TV (facultatif)")).append("</label>")
                .append("<input type=\"url\" id=\"epg\" name=\"epg\" inputmode=\"url\" autocapitalize=\"off\" autocorrect=\"off\" spellcheck=\"false\" placeholder=\"http://…/guide.xml\" value=\"").append(formValue("", values)).append("\">")
                .append("</div>")
                .append("<button type=\"submit\">").append(AppUtils.htmlEscape(english ? "Send to the TV" : "Envoyer à la télé")).append("</button>")
                .append("</form>")
                .append("<p class=\"small\">").append(AppUtils.htmlEscape(english
                        ? "FluxTV is a player: it doesn't provide any channels. Your credentials stay on your TV."
                        : "FluxTV est un lecteur\u00a0: il ne fournit aucune chaîne. Tes identifiants restent sur ta télé."))
                .append("");
        // The form page is wrapped without a script, so it works with JavaScript turned off.
        return page(english ? "FluxTV: add your source" : "FluxTV\u00a0: ajoute ta source", body.toString(), "");
    }

    public final String waitingPage() {
        // The ids spin, t and fix are the targets of the script below. The fix link stays hidden
        // until the script sees "erreur", and it leads back to "/CODE", where a GET in FAILED
        // state shows the refilled form.
        String body = "<div class=\"card\" id=\"box\">"
                + "<div class=\"spin\" id=\"spin\"></div>"
                + "<h1 id=\"t\">" + AppUtils.htmlEscape(english ? "Sent to the TV" : "") + ""
                + AppUtils.htmlEscape(english ? "Connecting to your subscription…" : "Connexion à ton abonnement…") + "</p>"
                + "<a class=\"btn\" id=\"fix\" href=\"/" + AppUtils.htmlEscape(pairingCode) + "\" style=\"display:none\">" + AppUtils.htmlEscape(english ? "Fix it" : "Corriger") + "</a>"
                + "</div>"
                + "<noscript><p>" + AppUtils.htmlEscape(english ? "Check your TV for what happens next." : "Regarde ta télé pour la suite.") + "</p></noscript>";
        // The script polls the status path. On success it hides the spinner and rewrites the
        // heading; on "erreur" it shows the message and the fix link.
        String title = english ? "FluxTV: sent" : "FluxTV\u00a0: envoyé";
        // Interroge /<code>/etat jusqu'au résultat ; après plusieurs échecs réseau, renvoie vers la télé.
        String js = "var u='/" + pairingCode + "/etat',n=0;"
                + "function q(i){return document.getElementById(i)}"
                + "function f(){fetch(u,{cache:'no-store'}).then(function(r){return r.json()}).then(function(s){"
                + "if(s.etat==='ok'){q('spin').style.display='none';q('t').textContent=" + AppUtils.jsonQuote(english ? "All done!" : "") + ";"
                + "q('m').textContent=" + AppUtils.jsonQuote(english ? "Your TV now shows your channels. You can close this page." : "Ta télé affiche maintenant tes chaînes. Tu peux fermer cette page.") + ";"
                + "q('t').insertAdjacentHTML('beforebegin','<div class=done>✓</div>');return}"
                + "if(s.etat==='erreur'){q('spin').style.display='none';q('t').textContent=" + AppUtils.jsonQuote(english ? "The connection didn't work" : "La connexion n'a pas marché") + ";"
                + "q('m').textContent=s.message||'';q('fix').style.display='block';return}"
                + "setTimeout(f,1500)"
                + "}).catch(function(){"
                + "if(++n>3){q('spin').style.display='none';q('m').textContent=" + AppUtils.jsonQuote(english ? "The TV stopped answering: check it, the connection may have worked." : "La télé ne répond plus\u00a0: regarde-la, la connexion a peut-être réussi.") + "}"
                + "else setTimeout(f,2000)"
                + "})}"
                + "setTimeout(f,1200);";
        // The first poll comes after 1200 ms, and pending states repoll every 1500 ms. A failed
        // fetch retries after 2000 ms, and n is never reset, so the fourth failure in total stops
        // polling with the TV message.
        return page(title, body, js);
    }

    public final String donePage() {
        // The done page has no script, since CONNECTED is the end of the flow shown here.
        String body = "<div class=\"card\"><div class=\"done\">✓</div>"
                + "<h1>" + AppUtils.htmlEscape(english ? "All done!" : "") + ""
                + AppUtils.htmlEscape(english
                ? "Your TV is showing your channels. You can close this page."
                : "Ta télé affiche tes chaînes. Tu peux fermer cette page.") + "</p></div>";
        return page("FluxTV", body, "");
    }

    public final String expiredPage() {
        // handle sends this page with status 404 for wrong codes, locked-out requests and unknown
        // sub-paths.
        String body = "" + AppUtils.htmlEscape(english ? "This link is no longer valid" : "Ce lien n'est plus valable") + ""
                + AppUtils.htmlEscape(english
                ? "Scan the QR code shown on your TV again: it changes every time."
                : "Scanne à nouveau le QR code affiché sur ta télé\u00a0: il change à chaque fois.") + "";
        return page("FluxTV", body, "");
    }

    public final String page(String title, String body, String js) {
        String lang = english ? "" : "";
        // A script element is added only for non-empty js; of the pages here, only waitingPage
        // supplies one.
        String script = js.length() > 0 ? "<script>" + js + "</script>" : "";
        // Styles are inlined in every response, so a page needs no second request. Only the title
        // is escaped here, while body and script are inserted as given, so callers escape their
        // own text.
        return "<!doctype html><html lang=\"" + lang + "\"><head>"
                + "<meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,viewport-fit=cover\">"
                + "<meta name=\"color-scheme\" content=\"dark\">"
                + "<meta name=\"robots\" content=\"noindex\">"
                + "<title>" + AppUtils.htmlEscape(title) + "</title>"
                + "<style>"
                + ":root{--bg:#0b0a1e;--card:#17153a;--line:#2e2a5c;--text:#f3f1ff;--dim:#b9b4e0;--accent:#7c6cff;--accent2:#b24dff;--ok:#34d399;--err:#ff6b8a}"
                + "*{box-sizing:border-box}html{-webkit-text-size-adjust:100%}"
                + "body{margin:0;min-height:100vh;background:radial-gradient(120% 80% at 10% 0%,#25206b 0%,transparent 55%),radial-gradient(120% 80% at 100% 100%,#3d1559 0%,transparent 55%),var(--bg);color:var(--text);font:16px/1.45 -apple-system,BlinkMacSystemFont,'Segoe UI',Roboto,Helvetica,Arial,sans-serif}"
                + "main{max-width:460px;margin:0 auto;padding:28px 18px 40px}"
                + ".brand{display:flex;align-items:center;gap:10px;font-size:20px;margin-bottom:22px}"
                + ".logo{display:inline-grid;place-items:center;width:34px;height:34px;border-radius:10px;font-size:14px;background:linear-gradient(135deg,var(--accent),var(--accent2))}"
                + "h1{font-size:25px;line-height:1.2;margin:0 0 8px}p{color:var(--dim);margin:0 0 14px}"
                // Onglets Xtream / M3U : radios stylées en boutons, panneaux affichés avec les radios.
                + ".tabs{display:grid;grid-template-columns:1fr 1fr;gap:6px;background:var(--card);border:1px solid var(--line);border-radius:14px;padding:5px;margin:18px 0}"
                + ".tabs label{text-align:center;padding:10px 6px;border-radius:10px;font-weight:600;color:var(--dim);cursor:pointer}"
                + "input[type=radio]{position:absolute;opacity:0;pointer-events:none}"
                + "#t-x:checked~.tabs label[for=t-x],#t-m:checked~.tabs label[for=t-m]{background:linear-gradient(135deg,var(--accent),var(--accent2));color:#fff}"
                + ".pane{display:none}#t-x:checked~.px,#t-m:checked~.pm{display:block}"
                + "label.f{display:block;font-size:14px;color:var(--dim);margin:14px 0 6px}"
                + "input[type=text],input[type=url],input[type=password]{width:100%;font-size:17px;padding:13px 14px;border-radius:12px;border:1px solid var(--line);background:#0f0d29;color:var(--text);outline:none}"
                + "input:focus{border-color:var(--accent)}"
                + ".hint{font-size:13px;color:#8f89c2;margin-top:8px}"
                + "button,.btn{display:block;width:100%;margin-top:22px;padding:15px;border:0;border-radius:14px;font-size:17px;font-weight:700;color:#fff;text-align:center;text-decoration:none;background:linear-gradient(135deg,var(--accent),var(--accent2))}"
                + ".err{background:rgba(255,107,138,.12);border:1px solid rgba(255,107,138,.45);color:#ffd3dc;border-radius:12px;padding:12px 14px;margin:14px 0}"
                + ".card{background:var(--card);border:1px solid var(--line);border-radius:16px;padding:18px}"
                + ".spin{width:34px;height:34px;border-radius:50%;border:4px solid var(--line);border-top-color:var(--accent);animation:r 1s linear infinite;margin:6px 0 14px}"
                + "@keyframes r{to{transform:rotate(360deg)}}"
                + ".done{display:grid;place-items:center;width:52px;height:52px;border-radius:50%;background:var(--ok);color:#0b0a1e;font-size:28px;font-weight:800;margin:2px 0 14px}"
                + ".small{font-size:13px;color:#8f89c2;margin-top:18px}"
                + "</style></head><body><main>"
                + "<div class=\"brand\"><span class=\"logo\" aria-hidden=\"true\">▶</span><b>FluxTV</b></div>"
                + body
                + "</main>" + script + "</body></html>";
    }
}
