/*
 * Builds a setup screen that lets the user turn on the app's home entry and its launcher options,
 * then shows platform-specific steps and adb commands for making the app the home screen. onCreate
 * binds the views, seeds each checkbox from LauncherHelper and attaches index-numbered listeners.
 * onResume consumes any install result left in the static Result.instance and calls refreshUi.
 * refreshUi rebuilds the status line, the install and choose buttons and the step text from three
 * inputs: the detected platform, the helper's version code and latestVersion. It uses
 * enableStepText, installStepText and localIpAddress to fill in the text.
 */
package bzh.fluxtv.player;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.ui2.ActionContinuation;
import app.ui2.AppSettings;
import app.ui2.Animations;
import app.ui2.BaseActivity;
import ui.Failure;
import app.ui2.HomeSetupClickListener;
import app.ui2.LauncherHelper;
import ui.Result;
import app.ui2.SetupToggleListener;
import app.ui2.StatusKind;
import ui.Success;
import app.ui2.TvPlatform;
import app.ui2.ViewEffects;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Page Home Assistant. Adapte les étapes / commandes adb à la plateforme détectée. */
public final class HomeSetupActivity extends BaseActivity {
    public static final int REQ_INSTALL = 0;
    /**
     * These view references are null until onCreate assigns them, so refreshUi and the step
     * builders can only run after onCreate, as onResume guarantees.
     */
    public CheckBox enable;
    public CheckBox livePreview;
    public CheckBox catalog;
    public CheckBox appsRow;
    public CheckBox ambientMode;
    public TextView open;
    public TextView install;
    public TextView choose;
    public TextView statusText;
    public TextView stepsTitleText;
    public TextView stepsText;
    public TextView codeText;
    public TextView footText;
    /** Dernière version disponible du helper (≤ 0 : inconnue). */
    public long latestVersion = -1;
    /** Plateforme détectée, calculée à la demande. */
    public final Lazy<TvPlatform> deviceType = LazyKt.lazy(() -> LauncherHelper.detectTvPlatform(this));

    /** Coche ajoutée à la fin d'une étape déjà faite. */
    public static String checkMark(boolean done) {
        if (done) {
            return "   \u2713";
        }
        return "";
    }

    /** Première adresse IPv4 non locale du réseau actif, sinon un texte à remplacer. */
    public final String localIpAddress() {
        String address = null;
        try {
            // The system service, the link properties and the address list are each null-checked.
            // Any exception also falls through, leaving address null so the placeholder is
            // returned.
            ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
            if (connectivityManager != null) {
                LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
                if (linkProperties != null) {
                    List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
                    if (linkAddresses != null) {
                        // The first IPv4 address that is not loopback wins, in the order
                        // LinkProperties lists them. IPv6 addresses are skipped, so an IPv6-only
                        // network gives the placeholder.
                        ArrayList<InetAddress> addresses = new ArrayList<>(linkAddresses.size());
                        for (LinkAddress linkAddress : linkAddresses) {
                            addresses.add(linkAddress.getAddress());
                        }
                        InetAddress found = null;
                        for (InetAddress candidate : addresses) {
                            if (candidate instanceof Inet4Address && !candidate.isLoopbackAddress()) {
                                found = candidate;
                                break;
                            }
                        }
                        if (found != null) {
                            address = found.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // adresse inconnue : on garde le texte à remplacer
        }
        // The placeholder ends up inside the displayed adb commands, where the user replaces it
        // with the box's address.
        return address == null ? "IP_DE_LA_BOX" : address;
    }

    /**
     * Inserts the enable checkbox label into the step string and appends a check when the home
     * entry is already enabled.
     */
    public final String enableStepText() {
        return getString(R.string.hs_step_enabled, getString(R.string.hs_enable))
                + checkMark(LauncherHelper.isHomeEntryEnabled(this));
    }

    public final String installStepText() {
        long latest = this.latestVersion;
        String step;
        // A known latest version (above zero) means the step points at the in-app install button.
        // Otherwise it gives a download URL for the downloader step string.
        if (latest > 0L) {
            step = getString(R.string.hs_step_install_button, getString(R.string.hs_install));
        } else {
            String serverUrl = AppSettings.getOtaUrl(this);
            // A null or blank URL becomes empty. That fails the http test below and yields the
            // example address.
            if (serverUrl == null || serverUrl.trim().isEmpty()) {
                serverUrl = "";
            }
            // dossier de l'URL du serveur configuré, sinon une adresse d'exemple
            int lastSlash = serverUrl.lastIndexOf('/');
            String apkUrl;
            if (serverUrl.startsWith("http") && lastSlash > serverUrl.indexOf("//") + 1) {
                apkUrl = serverUrl.substring(0, lastSlash + 1).concat("FluxTV-Home-Assistant.apk");
            } else {
                apkUrl = "http://IP_DU_VPS:8080/FluxTV-Home-Assistant.apk";
            }
            step = getString(R.string.hs_step_install_downloader, apkUrl);
        }
        // A version code of zero or more counts as installed and a negative one as absent;
        // refreshUi reads the code the same way.
        return step + checkMark(LauncherHelper.getAppVersionCode(this) >= 0L);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_setup);
        this.statusText = findViewById(R.id.hsStatus);
        this.enable = findViewById(R.id.hsEnable);
        this.livePreview = findViewById(R.id.hsPreview);
        this.catalog = findViewById(R.id.hsCatalog);
        this.appsRow = findViewById(R.id.hsApps);
        this.ambientMode = findViewById(R.id.hsAmbient);
        this.open = findViewById(R.id.hsOpen);
        this.install = findViewById(R.id.hsInstall);
        this.choose = findViewById(R.id.hsChoose);
        this.stepsTitleText = findViewById(R.id.hsStepsTitle);
        this.stepsText = findViewById(R.id.hsSteps);
        this.codeText = findViewById(R.id.hsCode);
        this.footText = findViewById(R.id.hsFoot);
        // Checkboxes get a smaller focus scale than the three action buttons below.
        for (CheckBox checkBox : Arrays.asList(this.enable, this.livePreview, this.catalog, this.appsRow, this.ambientMode)) {
            ViewEffects.setFocusScale(checkBox, 1.03f, 6.0f);
        }
        for (TextView button : Arrays.asList(this.open, this.install, this.choose)) {
            ViewEffects.setFocusScale(button, 1.06f, 8.0f);
        }
        // Each checkbox is set before its listener is attached, so restoring the saved state does
        // not fire the listener. The index 0–4 tells the shared listener class which option
        // changed.
        this.enable.setChecked(LauncherHelper.isHomeEntryEnabled(this));
        this.enable.setOnCheckedChangeListener(new SetupToggleListener(this, 0));
        this.livePreview.setChecked(LauncherHelper.isLivePreviewEnabled(this));
        this.livePreview.setOnCheckedChangeListener(new SetupToggleListener(this, 1));
        this.catalog.setChecked(LauncherHelper.isShowCatalogEnabled(this));
        this.catalog.setOnCheckedChangeListener(new SetupToggleListener(this, 2));
        this.appsRow.setChecked(LauncherHelper.isShowAppsEnabled(this));
        this.appsRow.setOnCheckedChangeListener(new SetupToggleListener(this, 3));
        this.ambientMode.setChecked(LauncherHelper.isAmbientEnabled(this));
        this.ambientMode.setOnCheckedChangeListener(new SetupToggleListener(this, 4));
        // One listener class serves all three buttons, told apart by the index 0–2.
        this.open.setOnClickListener(new HomeSetupClickListener(this, 0));
        this.install.setOnClickListener(new HomeSetupClickListener(this, 1));
        this.choose.setOnClickListener(new HomeSetupClickListener(this, 2));
        // Only for non-mobile platforms. Opening and closing the asset just tests that the helper
        // APK is bundled; an IOException skips the coroutine launch.
        if (this.deviceType.getValue() != TvPlatform.MOBILE) {
            try {
                getAssets().open("fluxtv-home-helper.apk").close();
                // seulement si l'APK du helper est embarqué
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActionContinuation(this, null, 1));
            } catch (IOException ignored) {
                // pas d'APK du helper embarqué
            }
        }
        Animations.INSTANCE.animateEntrance(findViewById(R.id.card));
        // Gives the first checkbox initial focus.
        this.enable.requestFocus();
    }

    @Override
    public final void onResume() {
        String message;
        super.onResume();
        // Result.instance is static state written by InstallReceiver. Reading it and then clearing
        // it shows each install outcome once, and it is cleared even when nothing is pending.
        Result result = Result.instance;
        if (result instanceof Success) {
            message = getString(R.string.hs_installed);
            showNotice(message, StatusKind.SUCCESS, true);
        } else if (result instanceof Failure) {
            message = getString(R.string.hs_install_failed, ((Failure) result).message);
            showNotice(message, StatusKind.ERROR, true);
        }
        Result.instance = null;
        // The refresh runs after the notice, so the status and check marks reflect a
        // just-installed helper.
        refreshUi();
    }

    /** Étapes adb localisées + code réel (IP dynamique, launcher en clair). */
    public final void refreshUi() {
        Pair<Integer, Integer> statusPair;
        Integer dotOk = Integer.valueOf(R.drawable.dot_ok);
        Integer dotWarn = Integer.valueOf(R.drawable.dot_warn);
        boolean isHomeEntryEnabled = LauncherHelper.isHomeEntryEnabled(this);
        long appVersionCode = LauncherHelper.getAppVersionCode(this);
        // The first matching branch wins, so the order matters. For example, with the entry
        // enabled, the app not default home, platform ordinal 2 (isAccessibilityReady false) and a
        // version code of -1, the status is hs_not_default. With a version code of 5 and the
        // accessibility service off, it is hs_helper_off instead.
        if (!isHomeEntryEnabled) {
            statusPair = new Pair<>(Integer.valueOf(R.string.hs_off), Integer.valueOf(R.drawable.dot_off));
        } else if (LauncherHelper.isDefaultHome(this)) {
            statusPair = new Pair<>(Integer.valueOf(R.string.hs_default), dotOk);
        } else if (!isAccessibilityReady() && appVersionCode < 0) {
            statusPair = new Pair<>(Integer.valueOf(R.string.hs_not_default), dotWarn);
        } else if (LauncherHelper.isAccessibilityServiceEnabled(this)) {
            statusPair = new Pair<>(Integer.valueOf(R.string.hs_helper_ok), dotOk);
        } else if (appVersionCode >= 0) {
            statusPair = new Pair<>(Integer.valueOf(R.string.hs_helper_off), dotWarn);
        } else {
            statusPair = new Pair<>(Integer.valueOf(R.string.hs_helper_missing), dotWarn);
        }
        int statusTextRes = statusPair.getFirst().intValue();
        int statusDotRes = statusPair.getSecond().intValue();
        this.statusText.setText(statusTextRes);
        this.statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(statusDotRes, 0, 0, 0);
        Lazy<TvPlatform> platformLazy = this.deviceType;
        TvPlatform tvPlatform = platformLazy.getValue();
        long latest = this.latestVersion;
        // The install button needs a known latest version newer than the installed code. For
        // example, latest 12 with installed 10 shows it labelled hs_update. A code of -1 also
        // shows it, labelled hs_install.
        boolean showInstall = tvPlatform != TvPlatform.MOBILE && latest > 0 && appVersionCode < latest;
        this.install.setVisibility(showInstall ? View.VISIBLE : View.GONE);
        this.install.setText(appVersionCode >= 0 ? R.string.hs_update : R.string.hs_install);
        this.choose.setText(isAccessibilityReady() ? R.string.hs_accessibility : R.string.hs_choose);
        // The switch works on the platform ordinal. An ordinal outside 0–3 leaves the title,
        // steps, code and footer as they were.
        switch (platformLazy.getValue().ordinal()) {
            case 1:
                String stockLauncher = LauncherHelper.findFirstEnabledLauncher(this);
                this.stepsTitleText.setText(getString(R.string.hs_gtv_title));
                StringBuilder gtvSteps = new StringBuilder();
                // With no enabled stock launcher found, only the enable and press-home steps are
                // listed. Otherwise the steps cover enabling, installing the helper and turning on
                // accessibility, with the check state of each.
                if (stockLauncher == null) {
                    gtvSteps.append(getString(R.string.hs_gtv_stock_off));
                    gtvSteps.append('\n');
                    gtvSteps.append("1. " + enableStepText() + "\n");
                    gtvSteps.append("2. ");
                    gtvSteps.append(getString(R.string.hs_press_home));
                } else {
                    gtvSteps.append(getString(R.string.hs_gtv_keeps));
                    gtvSteps.append('\n');
                    gtvSteps.append("1. " + enableStepText() + "\n");
                    gtvSteps.append("2. " + installStepText() + "\n");
                    gtvSteps.append("3. ");
                    gtvSteps.append(getString(R.string.hs_gtv_accessibility));
                    gtvSteps.append(checkMark(LauncherHelper.isAccessibilityServiceEnabled(this)));
                    gtvSteps.append('\n');
                    gtvSteps.append(getString(R.string.hs_gtv_flash));
                    gtvSteps.append('\n');
                    gtvSteps.append(getString(R.string.hs_gtv_never));
                }
                this.stepsText.setText(gtvSteps.toString());
                // The code block is hidden when no launcher was found. Its text is still set,
                // using the fixed launcher package as a default.
                this.codeText.setVisibility(stockLauncher != null ? View.VISIBLE : View.GONE);
                String gtvCode = "adb connect " + localIpAddress() + ":5555\nadb shell pm disable-user --user 0 " + (stockLauncher == null ? "com.google.android.apps.tv.launcherx" : stockLauncher) + "\nadb shell pm disable-user --user 0 com.google.android.tungsten.setupwraith";
                this.codeText.setText(gtvCode);
                this.footText.setText(getString(R.string.hs_gtv_foot, new Object[]{"com.google.android.tungsten.setupwraith"}));
                return;
            case 0:
                // Always shows four steps and the accessibility adb commands. The third step is
                // checked once the accessibility service is enabled.
                this.stepsTitleText.setText(getString(R.string.hs_fire_title));
                String intro = getString(R.string.hs_fire_intro);
                String enableStep = "1. " + enableStepText() + "\n";
                String installStep = "2. " + installStepText() + "\n";
                this.stepsText.setText(intro + "\n" + enableStep + installStep + "3. " + getString(R.string.hs_fire_accessibility) + checkMark(LauncherHelper.isAccessibilityServiceEnabled(this)) + "\n4. " + getString(R.string.hs_fire_press_home));
                this.codeText.setVisibility(View.VISIBLE);
                this.codeText.setText("adb connect " + localIpAddress() + ":5555\nadb shell settings put secure enabled_accessibility_services bzh.fluxtv.firehome/bzh.fluxtv.firehome.HomeWatcher\nadb shell settings put secure accessibility_enabled 1");
                this.footText.setText(getString(R.string.hs_fire_foot, new Object[]{getString(R.string.sc_firehome)}));
                return;
            case 2:
                String atvLauncher = LauncherHelper.findFirstEnabledLauncher(this);
                this.stepsTitleText.setText(getString(R.string.hs_atv_title));
                StringBuilder atvSteps = new StringBuilder();
                atvSteps.append("1. " + enableStepText() + "\n");
                atvSteps.append("2. ");
                atvSteps.append(getString(R.string.hs_atv_choose, getString(R.string.hs_choose)));
                atvSteps.append(checkMark(LauncherHelper.isDefaultHome(this)));
                atvSteps.append('\n');
                atvSteps.append(getString(R.string.hs_atv_no_choice, installStepText()));
                // The computer instructions, the adb disable command and the restore footer appear
                // only when an enabled stock launcher exists. Otherwise the code is hidden and the
                // footer cleared.
                if (atvLauncher != null) {
                    atvSteps.append('\n');
                    atvSteps.append(getString(R.string.hs_from_computer));
                }
                this.stepsText.setText(atvSteps.toString());
                if (atvLauncher != null) {
                    this.codeText.setVisibility(View.VISIBLE);
                    this.codeText.setText("adb connect " + localIpAddress() + ":5555\nadb shell pm disable-user --user 0 " + atvLauncher);
                    this.footText.setText(getString(R.string.hs_restore_stock, atvLauncher));
                    return;
                }
                this.codeText.setVisibility(View.GONE);
                this.footText.setText("");
                return;
            case 3:
                // Two steps and no adb code. The second step is checked when the app is already
                // the default home.
                this.stepsTitleText.setText(getString(R.string.hs_mobile_title));
                this.stepsText.setText("1. " + enableStepText() + "\n2. " + getString(R.string.hs_mobile_choose, getString(R.string.hs_choose)) + checkMark(LauncherHelper.isDefaultHome(this)));
                this.codeText.setVisibility(View.GONE);
                this.footText.setText(getString(R.string.hs_mobile_foot));
                return;
        }
    }

    /**
     * True for ordinal 0 regardless of launcher, and for ordinal 1 only when an enabled stock
     * launcher is found, since && binds tighter than ||. It drives the choose label and one branch
     * of the status chain.
     */
    public final boolean isAccessibilityReady() {
        int ordinal = this.deviceType.getValue().ordinal();
        return ordinal == 0 || ordinal == 1 && LauncherHelper.findFirstEnabledLauncher(this) != null;
    }
}
