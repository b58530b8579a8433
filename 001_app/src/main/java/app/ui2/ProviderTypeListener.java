/*
 * Radio-group listener that shows exactly one of two settings panels: the Xtream panel when
 * typeXtream is checked, and the M3U panel otherwise.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import bzh.fluxtv.player.R;

/** Bascule la persienne M3U/Xtream via le sélecteur de type de fournisseur. */
public final class ProviderTypeListener implements RadioGroup.OnCheckedChangeListener {
    public final LinearLayout m3uPanel;
    public final LinearLayout xtreamPanel;
    public ProviderTypeListener(LinearLayout m3uPanel, LinearLayout xtreamPanel) {
        this.m3uPanel = m3uPanel;
        this.xtreamPanel = xtreamPanel;
    }

    @Override public void onCheckedChanged(RadioGroup group, int id) {
        // Any checked id other than typeXtream, including -1 when the selection is cleared, shows
        // the M3U panel.
        boolean isXtream = id == R.id.typeXtream;
        m3uPanel.setVisibility(isXtream ? View.GONE : View.VISIBLE);
        xtreamPanel.setVisibility(isXtream ? View.VISIBLE : View.GONE);
    }
}
