/*
 * Fills the support screen with QR cards built from a JSON document of donation links and crypto
 * wallets. onCreate first renders from the copy stored in the "fluxtv_soutien" preferences, then
 * launches the ActivityLoader coroutine. Each afficherDons call clears the container and rebuilds
 * it: up to two valid links, or one fallback page when none pass, then wallets up to four cards in
 * total. Every card is created through addQr, which inflates into qrs, so qrs must be assigned
 * first, as onCreate does.
 */
package bzh.fluxtv.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.ActivityLoader;
import app.ui2.Animations;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.ClickDispatcher;
import app.ui2.ServerConfig;
import app.ui2.StreamEndpoint;
import app.ui2.ViewEffects;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.json.JSONArray;
import org.json.JSONObject;

/* Soutenir l'app : QR codes de liens de don et d'adresses crypto. */
public final class SupportActivity extends BaseActivity {

    /**
     * The container for the cards, assigned in onCreate before the first afficherDons call.
     */
    public LinearLayout qrs;

    /** Adresse crypto plausible (lettres/chiffres). */
    public static final Regex CRYPTO_ADRESSE = new Regex("^[A-Za-z0-9]{20,120}$");
    /** URL https sans espace ni guillemet. */
    public static final Regex URL_SURE = new Regex("^https://[A-Za-z0-9.-]+(/[A-Za-z0-9._~/?=&%+-]*)?$");

    /**
     * A null document, malformed JSON or a missing array all leave the link list empty, so at
     * least the fallback card is always shown.
     */
    public final void afficherDons(String json) {
        List<StreamEndpoint> liens = CollectionsKt.emptyList();
        List<ServerConfig> wallets = CollectionsKt.emptyList();
        qrs.removeAllViews();
        // Chooses between the English and the default text of each localized JSON field.
        boolean en = AppUtils.resolveLanguage(this).equals("en");
        JSONArray linkArray = null;
        // Parse failures are swallowed, and linkArray stays null.
        try {
            if (json != null) {
                JSONObject root = new JSONObject(json);
                linkArray = root.optJSONArray("liens");
            }
        } catch (Exception ignored) {}
        if (linkArray != null) {
            List<StreamEndpoint> out = new ArrayList<>();
            for (int i = 0; i < linkArray.length(); i++) {
                JSONObject item = linkArray.optJSONObject(i);
                if (item == null) continue;
                StreamEndpoint link = new StreamEndpoint(
                        AppUtils.optLocalized(item, "titre", en),
                        AppUtils.optLocalized(item, "sous_titre", en),
                        StringsKt.trim(item.optString("url")).toString());
                // A link is kept only with a non-blank title, a URL of at most 200 characters and
                // a match on URL_SURE; reading stops after two such links.
                if (!StringsKt.isBlank(link.name) && link.url.length() <= 200 && URL_SURE.matches(link.url)) out.add(link);
                if (out.size() == 2) break;
            }
            liens = out;
        }
        if (liens.isEmpty()) { // repli : la page de soutien
            StreamEndpoint fallback = new StreamEndpoint(
                    getString(R.string.support_page_title),
                    getString(R.string.support_page_sub),
                    AppUtils.resolveLanguage(this).equals("en")
                            ? "https://donate.example/support"
                            : "https://donate.example/soutenir");
            liens = CollectionsKt.listOf(fallback);
        }
        // Link cards pass a null address, which hides the address line in addQr.
        for (StreamEndpoint link : liens) addQr(link.url, link.name, link.user, null);
        JSONArray walletArray = null;
        // The JSON is parsed again for the wallet array; a failure here leaves the wallet list
        // empty but keeps the link cards already added.
        try {
            if (json != null) {
                JSONObject root = new JSONObject(json);
                walletArray = root.optJSONArray("crypto");
            }
        } catch (Exception ignored) {}
        if (walletArray != null) {
            List<ServerConfig> out = new ArrayList<>();
            wallets = out;
            for (int i = 0; i < walletArray.length(); i++) {
                JSONObject item = walletArray.optJSONObject(i);
                if (item == null) continue;
                ServerConfig wallet = new ServerConfig(
                        AppUtils.optLocalized(item, "nom", en),
                        item.optString("symbole"),
                        AppUtils.optLocalized(item, "reseau", en),
                        StringsKt.trim(item.optString("adresse")).toString());
                // A wallet needs a name, a symbol and an address matching CRYPTO_ADRESSE; at most
                // three are collected.
                if (!StringsKt.isBlank(wallet.name) && !StringsKt.isBlank(wallet.symbol)
                        && CRYPTO_ADRESSE.matches(wallet.address)) out.add(wallet);
                if (out.size() == 3) break;
            }
        }
        // Cards are capped at four in total: two links leave room for two wallets, and one link
        // (or the fallback) leaves room for all three.
        List<ServerConfig> shown = CollectionsKt.take(wallets, 4 - liens.size());
        for (ServerConfig wallet : shown) {
            // Le QR contient l'adresse complète ; sous le QR, une adresse longue
            // est abrégée (6 premiers et 4 derniers caractères).
            String full = wallet.address;
            String label = wallet.name + " (" + wallet.symbol + ")";
            String addr = wallet.address;
            // Addresses of 14 characters or fewer are shown whole; a 34-character address becomes
            // 6 + ellipsis + 4 = 11 characters.
            if (addr.length() > 14) {
                int length = addr.length();
                addr = StringsKt.take(addr, 6) + "\u2026" + addr.substring(length - Math.min(4, length));
            }
            addQr(full, label, wallet.network, addr);
        }
        // The crypto note appears only when at least one wallet card was added.
        findViewById(R.id.supportCryptoNote).setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // ─── Génération des QR ───────────────────────────────────────────────────
    public final void addQr(String content, String title, String sub, String addr) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View card = inflater.inflate(R.layout.item_support_qr, qrs, false);
        // At density 2.0, for example, the bitmap is 272 px on a side.
        int px = (int) (136 * getResources().getDisplayMetrics().density); // ≈ 136dp de côté
        ((ImageView) card.findViewById(R.id.qr)).setImageBitmap(AppUtils.qrBitmap(content, px));
        ((TextView) card.findViewById(R.id.qrTitle)).setText(title);
        ((TextView) card.findViewById(R.id.qrSub)).setText(sub);
        TextView addrView = card.findViewById(R.id.qrAddr);
        addrView.setText(addr != null ? addr : "");
        // The address line is visible only when an address is passed, which happens for wallet
        // cards.
        addrView.setVisibility(addr == null ? View.GONE : View.VISIBLE);
        qrs.addView(card);
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        Animations.INSTANCE.animateEntrance(findViewById(R.id.card));

        TextView open = findViewById(R.id.supportOpen);
        TextView close = findViewById(R.id.supportClose);
        TextView status = findViewById(R.id.supportStatus);
        open.setOnClickListener(new ClickDispatcher(6, this, status));
        close.setOnClickListener(v -> finish());
        // Effet d'agrandissement au focus D-pad.
        ViewEffects.setFocusScale(open, 1.06f, 10f);
        ViewEffects.setFocusScale(close, 1.06f, 10f);
        // Initial D-pad focus goes to the open button.
        open.requestFocus();

        qrs = findViewById(R.id.supportQrs);
        // QR à partir des dons enregistrés, puis chargement en tâche de fond.
        afficherDons(getSharedPreferences("fluxtv_soutien", MODE_PRIVATE).getString("dons", null));
        ActivityLoader loader = new ActivityLoader(this, null, 4);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, loader);
    }
}
