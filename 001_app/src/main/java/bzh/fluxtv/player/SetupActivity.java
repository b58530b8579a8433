/*
 * Builds the provider-setup screen by wiring focus-scale effects and listeners onto the layout's
 * views, then filling the form from saved settings so the user edits the current configuration.
 * The radio group switches between the M3U section (playlist and EPG fields) and the Xtream
 * section (host, user, password). The checked button and both sections' visibility are set from
 * the saved source, so the form opens in the matching state. Saving goes to SetupSubmitListener,
 * which receives every input view, and the demo button's listener receives the save button and
 * status label as well.
 */
package bzh.fluxtv.player;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.listeners.SetupButtonListener;
import app.ui2.Animations;
import app.ui2.AppSettings;
import app.ui2.BaseActivity;
import app.ui2.IptvRepository;
import app.ui2.ProviderTypeListener;
import app.ui2.SetupClickListener;
import app.ui2.SetupSubmitListener;
import app.ui2.SetupToggleListener;
import app.ui2.ViewEffects;

public final class SetupActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        Animations.INSTANCE.animateEntrance(findViewById(R.id.card));

        RadioGroup group = findViewById(R.id.sourceType);
        RadioButton m3uBtn = findViewById(R.id.typeM3u);
        RadioButton xtreamBtn = findViewById(R.id.typeXtream);
        LinearLayout m3uSec = findViewById(R.id.sectionM3u);
        LinearLayout xtreamSec = findViewById(R.id.sectionXtream);
        EditText url = findViewById(R.id.inputPlaylist);
        EditText epg = findViewById(R.id.inputEpg);
        EditText host = findViewById(R.id.inputXtHost);
        EditText user = findViewById(R.id.inputXtUser);
        EditText pass = findViewById(R.id.inputXtPass);
        CheckBox show = findViewById(R.id.checkShowPass);
        CheckBox vodBox = findViewById(R.id.checkVod);
        CheckBox adultBox = findViewById(R.id.checkAdult);
        EditText otaInput = findViewById(R.id.inputOtaUrl);
        EditText uaInput = findViewById(R.id.inputUa);
        TextView status = findViewById(R.id.setupStatus);
        Button save = findViewById(R.id.btnSave);
        ViewEffects.setFocusScale(save, 1.05f, 10f);
        TextView home = findViewById(R.id.btnHomeSetup);
        ViewEffects.setFocusScale(home, 1.05f, 8f);
        // The home and phone buttons share one listener type and are told apart only by the
        // integer passed: 0 here, 1 for the phone button.
        home.setOnClickListener(new SetupClickListener(this, 0));
        for (RadioButton typeButton : new RadioButton[]{m3uBtn, xtreamBtn}) {
            ViewEffects.setFocusScale(typeButton, 1.05f, 6f);
        }

        TextView demo = findViewById(R.id.btnDemo);
        ViewEffects.setFocusScale(demo, 1.05f, 8f);

        TextView phone = findViewById(R.id.btnPhone);
        // The phone button shows only on devices that report the leanback feature; elsewhere it is
        // GONE and takes no space.
        phone.setVisibility(getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_LEANBACK) ? View.VISIBLE : View.GONE);
        ViewEffects.setFocusScale(phone, 1.05f, 8f);
        phone.setOnClickListener(new SetupClickListener(this, 1));
        // This is registered before the pre-fill, so the setChecked call below may already fire
        // it; the two visibility lines after it set both sections directly either way.
        group.setOnCheckedChangeListener(new ProviderTypeListener(m3uSec, xtreamSec));

        // Pre-fill from any existing config
        boolean xtream = AppSettings.getSource(this).equals("xtream");
        // Any saved source other than exactly "xtream" falls back to the M3U form.
        if (xtream) xtreamBtn.setChecked(true); else m3uBtn.setChecked(true);
        m3uSec.setVisibility(xtream ? View.GONE : View.VISIBLE);
        xtreamSec.setVisibility(xtream ? View.VISIBLE : View.GONE);
        // The M3U fields come straight from the repository's preferences, and a missing key gives
        // an empty field.
        url.setText(IptvRepository.INSTANCE.getPrefs(this).getString("m3u_url", ""));
        epg.setText(IptvRepository.INSTANCE.getPrefs(this).getString("m3u_epg", ""));
        String xtHost = AppSettings.getXtHost(this);
        // Null Xtream values are mapped to empty text before being set.
        host.setText(xtHost == null ? "" : xtHost);
        String xtUser = AppSettings.getXtUser(this);
        user.setText(xtUser == null ? "" : xtUser);
        String xtPass = AppSettings.getXtPass(this);
        pass.setText(xtPass == null ? "" : xtPass);
        // Show-password checkbox
        show.setOnCheckedChangeListener(new SetupToggleListener(pass, 5));
        // Pre-check the VOD box from the saved setting
        vodBox.setChecked(AppSettings.isVod(this));
        // The adult box is checked when adult content is not hidden.
        adultBox.setChecked(!AppSettings.isHideAdult(this));
        String otaUrl = AppSettings.getOtaUrl(this);
        otaInput.setText(otaUrl != null ? otaUrl : "");
        uaInput.setText(AppSettings.getUserAgent(this));

        // The submit listener gets every input, the xtream radio button that tells which section
        // applies, the status label and the save button itself.
        View.OnClickListener go = new SetupSubmitListener(xtreamBtn, url, epg, host, user, pass, status, this, adultBox, otaInput, uaInput, save, vodBox);
        save.setOnClickListener(go);
        // The demo listener reuses the save button and status label, with 1 as its final argument.
        demo.setOnClickListener(new SetupButtonListener(save, demo, status, this, 1));
    }
}
