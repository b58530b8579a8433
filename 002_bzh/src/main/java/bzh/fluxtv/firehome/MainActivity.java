/*
 * Shows the setup screen and, on each resume, marks three steps as done or pending: the player is
 * installed, its HomeEntry activity resolves, and this app's accessibility service is enabled.
 * Each check feeds setStepState, which swaps the row's leading drawable and its alpha. Rechecking
 * in onResume means the marks update after the user returns from settings opened by
 * HomeNavListener.
 */
package bzh.fluxtv.firehome;

import app.ui.HomeNavListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

public class MainActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        findViewById(R.id.btnAccessibility).setOnClickListener(new HomeNavListener(this, 0));
        findViewById(R.id.btnHome).setOnClickListener(new HomeNavListener(this, 1));

        // Focus the first control so D-pad users see an obvious starting point.
        findViewById(R.id.btnAccessibility).requestFocus();
    }

    @Override
    public final void onResume() {
        super.onResume();

        boolean playerInstalled = false;
        try {
            // getPackageInfo throws when the package is absent, so reaching the next line means it
            // is installed.
            getPackageManager().getPackageInfo("bzh.fluxtv.player", 0);
            playerInstalled = true;
        } catch (Exception ignored) {
        }
        setStepState(R.id.stepFlux, playerInstalled);

        Intent probe = new Intent().setClassName("bzh.fluxtv.player", "bzh.fluxtv.player.HomeEntry");
        boolean entryResolves = getPackageManager().resolveActivity(probe, 0) != null;
        setStepState(R.id.stepHome, entryResolves);

        boolean serviceEnabled = false;
        String enabled = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled != null) {
            // The setting is a colon-separated list of component names. A match on the exact
            // HomeWatcher component, or on any component of this package, counts as enabled.
            for (String token : enabled.split(":")) {
                if (token.equalsIgnoreCase("bzh.fluxtv.firehome/bzh.fluxtv.firehome.HomeWatcher")
                        || token.startsWith(getPackageName() + "/")) {
                    serviceEnabled = true;
                    break;
                }
            }
        }
        setStepState(R.id.stepService, serviceEnabled);
    }

    public final void setStepState(int viewId, boolean ok) {
        TextView row = findViewById(viewId);
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(ok ? R.drawable.mark_ok : R.drawable.mark_todo, 0, 0, 0);
        row.setAlpha(ok ? 1f : 0.85f);
    }
}
