/*
 * Loads font resources into Typeface objects and keeps each one in a shared static cache keyed by
 * resource and style, so repeated requests reuse the same Typeface. applyFont is the TextView
 * entry point and always asks for style 0. loadTypeface does the lookup, the load, the optional
 * style variant and the caching.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

/** Chargement de polices, avec cache par police et style. */
public abstract class FontCache {

    /**
     * Holds only successful loads, so a font that failed or was missing is tried again on the next
     * call.
     */
    public static final SparseArray cache = new SparseArray();

    /** Attributs textStyle et fontFamily. */
    public static final int[] textAttrs = {android.R.attr.textStyle, android.R.attr.fontFamily};

    /** Applique la police de référence à un TextView. */
    public static void applyFont(TextView tv, int ref) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tv, "tv");
        Context context = tv.getContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        Typeface face = loadTypeface(context, ref, 0);
        // A missing font leaves the TextView's current typeface unchanged.
        if (face != null) { tv.setTypeface(face); }
    }

    /** style 0 = police telle quelle ; sinon variante via Typeface.create. Mis en cache. */
    public static Typeface loadTypeface(Context context, int ref, int style) {
        // Keys stay distinct only while style is 0 to 3, the Typeface style range. For example,
        // ref 10 with style 2 gives key 42, while style 4 would give the same key as ref 11 with
        // style 0.
        int key = ref * 4 + style;
        SparseArray fonts = cache;
        Typeface font = (Typeface) fonts.get(key);
        if (font != null) {
            return font;
        } else {
            try {
                font = ResourcesCompat.getFont(context, ref);
                if (font == null) {
                    return null;
                }
                if (style != 0) {
                    font = Typeface.create(font, style);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(font, "create(...)");
                }
            } catch (Exception e) {
                Log.w("Fonts", "Police indisponible", e);
                font = null;
            }

            if (font != null) {
                Typeface loaded = font;
                fonts.put(key, loaded);
                return loaded;
            }
            return null;
        }
    }
}
