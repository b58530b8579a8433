/*
 * Click handler for the setup form's submit button. It turns the field values into an account,
 * saves three preferences and starts loading in a coroutine. When the radio button is checked the
 * form is in Xtream mode, built from a server field plus user and password fields; otherwise it
 * takes a URL. Invalid input writes a message to the status view and returns before anything is
 * saved or the button changes. On success the button is disabled and SetupLoadCoroutine is
 * launched on the activity's scope with the account, the mode, the raw URL and user, and the save
 * checkbox.
 */
package app.ui2;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SetupActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SetupSubmitListener implements View.OnClickListener {

    public final RadioButton modeRadio;
    public final EditText urlField;
    public final EditText userField;
    public final EditText xtreamServerField;
    public final EditText xtreamUserField;
    public final EditText xtreamPassField;
    public final TextView statusView;
    public final SetupActivity activity;
    public final CheckBox adultCheck;
    public final EditText otaUrlField;
    public final EditText userAgentField;
    public final Button submitButton;
    public final CheckBox saveCheck;

    public SetupSubmitListener(RadioButton modeRadio, EditText urlField, EditText userField, EditText xtreamServerField, EditText xtreamUserField, EditText xtreamPassField, TextView statusView, SetupActivity activity, CheckBox adultCheck, EditText otaUrlField, EditText userAgentField, Button submitButton, CheckBox saveCheck) {
        this.modeRadio = modeRadio;
        this.urlField = urlField;
        this.userField = userField;
        this.xtreamServerField = xtreamServerField;
        this.xtreamUserField = xtreamUserField;
        this.xtreamPassField = xtreamPassField;
        this.statusView = statusView;
        this.activity = activity;
        this.adultCheck = adultCheck;
        this.otaUrlField = otaUrlField;
        this.userAgentField = userAgentField;
        this.submitButton = submitButton;
        this.saveCheck = saveCheck;
    }

    @Override 
    public final void onClick(View view) {
        Account account;
        int defaultIndex = SetupActivity.DEFAULT_INDEX;
        RadioButton modeRadio = this.modeRadio;
        boolean xtreamMode = modeRadio.isChecked();
        String urlText = this.urlField.getText().toString();
        String url = StringsKt.trim(urlText).toString();
        String user = StringsKt.trim(this.userField.getText().toString()).toString();
        TextView status = this.statusView;
        SetupActivity activity = this.activity;
        EditText serverField = this.xtreamServerField;
        if (xtreamMode) {
            String serverText = serverField.getText().toString();
            // The server text may carry its own credentials, which parse returns as an account or
            // null; normalizeHost supplies the host used in the built account.
            Account parsedAccount = ServerUrlParser.parse(serverText);
            String host = ServerUrlParser.normalizeHost(serverText);
            String xtreamUser = StringsKt.trim(this.xtreamUserField.getText().toString()).toString();
            // empty fields fall back to the credentials found in the server URL
            if (xtreamUser.length() == 0) {
                xtreamUser = parsedAccount != null ? parsedAccount.user : null;
                if (xtreamUser == null) {
                    xtreamUser = "";
                }
            }
            String xtreamPass = StringsKt.trim(this.xtreamPassField.getText().toString()).toString();
            if (xtreamPass.length() == 0) {
                String parsedPass = parsedAccount != null ? parsedAccount.pass : null;
                xtreamPass = parsedPass != null ? parsedPass : "";
            }
            // Host, user and password must all be non-empty after trimming and fallback.
            if (host.length() == 0 || xtreamUser.length() == 0 || xtreamPass.length() == 0) {
                status.setText(activity.getString(R.string.setup_fill_xtream));
                return;
            } else {
                account = new Account(host, xtreamUser, xtreamPass);
            }
        } else {
            if (!StringsKt.startsWith(url, "http://", true) && !StringsKt.startsWith(url, "https://", true)) {
                status.setText(activity.getString(R.string.setup_bad_url));
                return;
            }
            // In URL mode the account comes from the URL and may be null; whether it is null picks
            // the connecting or the downloading status below.
            account = ServerUrlParser.parse(url);
        }
        AppSettings appSettings = AppSettings.INSTANCE;
        // The checkbox is inverted, so leaving it unchecked stores hide_adult as true.
        boolean hideAdult = !this.adultCheck.isChecked();
        IptvRepository iptvRepository = IptvRepository.INSTANCE;
        // Each setting goes through its own edit and apply. The OTA URL and user agent are trimmed
        // before saving, and empty values are stored as empty strings.
        iptvRepository.getPrefs(activity).edit().putBoolean("hide_adult", hideAdult).apply();
        String otaUrl = this.otaUrlField.getText().toString();
        Intrinsics.checkNotNullParameter(otaUrl, "v");
        iptvRepository.getPrefs(activity).edit().putString("ota_url", StringsKt.trim(otaUrl).toString()).apply();
        String userAgent = this.userAgentField.getText().toString();
        Intrinsics.checkNotNullParameter(userAgent, "v");
        iptvRepository.getPrefs(activity).edit().putString("ua", StringsKt.trim(userAgent).toString()).apply();
        Button submit = this.submitButton;
        // Disabled before the launch; the same button is handed to the coroutine.
        submit.setEnabled(false);
        status.setText(activity.getString(account != null ? R.string.setup_connecting : R.string.setup_downloading));
        BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SetupLoadCoroutine(activity, account, this.saveCheck, xtreamMode, status, url, user, submit, null));
    }
}
