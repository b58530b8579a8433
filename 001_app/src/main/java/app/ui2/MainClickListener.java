/*
 * A single click listener class for the main screen's buttons, which picks the action by index.
 * Index 0 opens the settings menu, 1 to 4 select the ACCUEIL, TV, FILMS and SERIES tabs, and any
 * other index refreshes the catalogue.
 */
package app.ui2;

import android.view.View;

import bzh.fluxtv.player.MainActivity;

public final class MainClickListener implements View.OnClickListener {
    public final int index;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        MainActivity activity = this.activity;

        switch (index) {
            case 0: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                activity.showSettingsMenu();
                break;
            }
            case 1: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                activity.selectTab(MainTab.ACCUEIL);
                break;
            }
            case 2: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                activity.selectTab(MainTab.TV);
                break;
            }
            case 3: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                activity.selectTab(MainTab.FILMS);
                break;
            }
            case 4: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                activity.selectTab(MainTab.SERIES);
                break;
            }
            // Any index outside 0 to 4 lands here, so both 5 and 9 call refreshCatalog. A new
            // button needs its own case placed before this default.
            default: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                activity.refreshCatalog();
                break;
            }
        }
    }
}
