/*
 * The main screen's tabs; LauncherClickListener passes the ACCUEIL name as its tab extra.
 */
package app.ui2;

public enum MainTab {
    ACCUEIL,
    TV,
    FILMS,
    SERIES
}
