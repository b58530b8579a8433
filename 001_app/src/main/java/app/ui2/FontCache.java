package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

/** Chargement de polices, avec cache par police et style. */
public abstract class FontCache {

    public static final SparseArray cache = new SparseArray();

    /** Attributs textStyle et fontFamily. */
    public static final int[] textAttrs = {android.R.attr.textStyle, android.R.attr.fontFamily};

    /** Applique la police de référence à un TextView. */
    public static void applyFont(TextView tv, int ref) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tv, "tv");
        Context context = tv.getContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        Typeface face = loadTypeface(context, ref, 0);
        // A null typeface leaves the TextView's current font unchanged.
        if (face != null) { Typeface maybeFace = face; tv.setTypeface(maybeFace); }
    }

    /** style 0 = police telle quelle ; sinon variante via Typeface.create. Mis en cache. */
    public static Typeface loadTypeface(Context context, int ref, int style) {
        // Packs ref and style into one key: ref 10 with style 2 gives 42. style must stay within 0
        // to 3, or keys run into those of the next ref.
        int key = ref * 4 + style;
        SparseArray typeface = cache;
        Typeface t = (Typeface) typeface.get(key);
        if (t != null) {
            return t;
        } else {
            try {
                t = ResourcesCompat.getFont(context, ref);
                // A missing font is not cached, so a later call tries to load it again.
                if (t == null) {
                    return null;
                }
                if (style != 0) {
                    t = Typeface.create(t, style);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(t, "create(...)");
                }
            } catch (Exception e) {
                Log.w("Fonts", "Police indisponible", e);
                t = null;
            }

            if (t != null) {
                Typeface it = t;
                typeface.put(key, it);
                return it;
            }
            return null;
        }
    }
}
