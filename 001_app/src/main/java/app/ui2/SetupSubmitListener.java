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

/**
 * Checks the setup form, saves display preferences, disables submit, then starts the load
 * coroutine.
 */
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

    public SetupSubmitListener(RadioButton radioButton, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, TextView textView, SetupActivity setupActivity, CheckBox checkBox, EditText editText6, EditText editText7, Button button, CheckBox checkBox2) {
        this.modeRadio = radioButton;
        this.urlField = editText;
        this.userField = editText2;
        this.xtreamServerField = editText3;
        this.xtreamUserField = editText4;
        this.xtreamPassField = editText5;
        this.statusView = textView;
        this.activity = setupActivity;
        this.adultCheck = checkBox;
        this.otaUrlField = editText6;
        this.userAgentField = editText7;
        this.submitButton = button;
        this.saveCheck = checkBox2;
    }

    @Override 
    public final void onClick(View view) {
        Account account;
        int i = SetupActivity.DEFAULT_INDEX;
        RadioButton modeRadio = this.modeRadio;
        boolean zIsChecked = modeRadio.isChecked();
        String s = ((Object) this.urlField.getText()).toString();
        String string2 = StringsKt.trim(s).toString();
        String string3 = StringsKt.trim(((Object) this.userField.getText()).toString()).toString();
        TextView textView = this.statusView;
        SetupActivity setupActivity = this.activity;
        EditText editText = this.xtreamServerField;
        // In checked mode the Xtream server, user and password fields build the account. Otherwise
        // the URL field must be an http or https link.
        if (zIsChecked) {
            String string4 = editText.getText().toString();
            Account account2 = ServerUrlParser.parse(string4);
            String strNormalizeHost = ServerUrlParser.normalizeHost(string4);
            String string5 = StringsKt.trim(this.xtreamUserField.getText().toString()).toString();
            // empty fields fall back to the credentials found in the server URL
            if (string5.length() == 0) {
                string5 = account2 != null ? account2.user : null;
                if (string5 == null) {
                    string5 = "";
                }
            }
            String string6 = StringsKt.trim(this.xtreamPassField.getText().toString()).toString();
            if (string6.length() == 0) {
                String str = account2 != null ? account2.pass : null;
                string6 = str != null ? str : "";
            }
            // All three values must be non-empty after the fallback. If not, the fill-in message
            // shows and no preference is written.
            if (strNormalizeHost.length() == 0 || string5.length() == 0 || string6.length() == 0) {
                textView.setText(setupActivity.getString(R.string.setup_fill_xtream));
                return;
            } else {
                account = new Account(strNormalizeHost, string5, string6);
            }
        } else {
            if (!StringsKt.startsWith(string2, "http://", true) && !StringsKt.startsWith(string2, "https://", true)) {
                textView.setText(setupActivity.getString(R.string.setup_bad_url));
                return;
            }
            // parse may return null for this URL. The status then reads downloading instead of
            // connecting.
            account = ServerUrlParser.parse(string2);
        }
        AppSettings appSettings = AppSettings.INSTANCE;
        // The stored flag is hide_adult, the inverse of the checkbox.
        boolean z = !this.adultCheck.isChecked();
        IptvRepository iptvRepository = IptvRepository.INSTANCE;
        // Each preference gets its own apply(), and all of them happen before the load is
        // launched.
        iptvRepository.getPrefs(setupActivity).edit().putBoolean("hide_adult", z).apply();
        String string7 = this.otaUrlField.getText().toString();
        Intrinsics.checkNotNullParameter(string7, "v");
        iptvRepository.getPrefs(setupActivity).edit().putString("ota_url", StringsKt.trim(string7).toString()).apply();
        String string8 = this.userAgentField.getText().toString();
        Intrinsics.checkNotNullParameter(string8, "v");
        iptvRepository.getPrefs(setupActivity).edit().putString("ua", StringsKt.trim(string8).toString()).apply();
        Button button = this.submitButton;
        // Submit stays disabled so a second tap cannot start another load. The button is handed to
        // the coroutine.
        button.setEnabled(false);
        textView.setText(setupActivity.getString(account != null ? R.string.setup_connecting : R.string.setup_downloading));
        // Launched on the activity's scope. The trimmed URL and user strings are passed even in
        // Xtream mode.
        BuildersKt.launch(setupActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SetupLoadCoroutine(setupActivity, account, this.saveCheck, zIsChecked, textView, string2, string3, button, null));
    }
}
