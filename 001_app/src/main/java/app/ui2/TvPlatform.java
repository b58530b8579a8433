package app.ui2;

/**
 * Device families the app tells apart.
 */
public enum TvPlatform {
    /**
     * ordinal() follows this declaration order. Reordering or inserting constants changes the
     * ordinal values.
     */
    FIRE_TV,
    GOOGLE_TV,
    ANDROID_TV,
    MOBILE
}
