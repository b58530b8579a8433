/*
 * Shows a two-button French/English picker and focuses the option matching the first French or
 * English system locale. When a language is chosen, it applies that language, runs the startup
 * task and opens the screen named by the "next" extra. onCreate builds the buttons and picks the
 * preselection. applyLanguageAndContinue does the switch and routing, and it finishes in every
 * case. Back repeats onCreate's locale scan and passes its result to applyLanguageAndContinue.
 */
package bzh.fluxtv.player;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.KeyEvent;
import android.widget.TextView;


import kotlin.Pair;
import kotlin.collections.ArraysKt;

import app.ui2.Animations;
import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.ClickDispatcher;
import app.ui2.ViewEffects;

public final class LanguageActivity extends BaseActivity {
    public static int initialFlags;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        Animations.INSTANCE.animateEntrance(findViewById(R.id.card));

        TextView langFr = findViewById(R.id.langFr);
        TextView langEn = findViewById(R.id.langEn);
        // Stays "en" unless the scan below meets "fr" first, so a list with neither, such as only
        // "de", preselects English, and [en, fr] also gives English.
        String systemLang = "en";
        Pair[] pairs = new Pair[]{new Pair(langFr, "fr"), new Pair(langEn, "en")};
        for (Pair pair : ArraysKt.asList(pairs)) {
            TextView btn = (TextView) pair.getFirst();
            String code = (String) pair.getSecond();
            btn.setText(code.equals("fr") ? "Français" : "English");
            ViewEffects.setFocusScale(btn, 1.08f, 10.0f);
            // Each button's click goes to a ClickDispatcher that carries that button's language
            // code.
            btn.setOnClickListener(new ClickDispatcher(2, this, code));
        }

        // First French or English entry in the system locales decides the preselection
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        int size = locales.size();
        for (int i = 0; i < size; i++) {
            String language = locales.get(i).getLanguage();
            if ("fr".equals(language)) {
                systemLang = "fr";
                break;
            } else if ("en".equals(language)) {
                break;
            }
        }
        (!systemLang.equals("fr") ? langEn : langFr).requestFocus();
    }

    public final void applyLanguageAndContinue(String lang) {
        AppUtils.setLanguage(this, lang);
        AppUtils.runStartupTask(this);
        String nextActivity = getIntent().getStringExtra("next");
        if (nextActivity != null) {
            // The hash test only narrows the candidates and equals makes the real match, so only
            // "hub" and "setup" start another screen; a missing or other value goes straight to
            // finish.
            int hashCode = nextActivity.hashCode();
            if (hashCode != 103669) {
                if (hashCode == 109329021 && nextActivity.equals("setup")) {
                    startActivity(new Intent(this, SetupActivity.class));
                }
            } else if (nextActivity.equals("hub")) {
                startActivity(new Intent(this, HubActivity.class));
                overridePendingTransition(R.anim.hub_enter, android.R.anim.fade_out);
            }
        }
        // Reached on every path, so this screen is closed whether or not a next screen was
        // started.
        finish();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back applies the same French-or-English choice as the preselection, so
        // leaving always sets a language.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String lang = "en";
            LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
            int size = locales.size();
            for (int i = 0; i < size; i++) {
                String language = locales.get(i).getLanguage();
                if ("fr".equals(language)) {
                    lang = "fr";
                    break;
                } else if ("en".equals(language)) {
                    break;
                }
            }
            applyLanguageAndContinue(lang);
            // Returning true consumes the key, so the superclass Back handling is not run after
            // the language has been applied.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
