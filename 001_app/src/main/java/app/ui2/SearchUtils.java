package app.ui2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Accent-insensitive and case-insensitive text helpers for search and sorting.
 */
public final class SearchUtils {
    public static final i5.h_2 ACCENT_PATTERN = new i5.h_2("\\p{Mn}+");

    // Strips combining marks and lower-cases the text.
    public static String normalize(String s) {
        b5.i_2.e(s, "s");
        // NFD splits accented letters into a base letter plus combining marks, which the pattern
        // then removes. Example: "Été" becomes "ete".
        String normalized = java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD);
        b5.i_2.d(normalized, "normalize(...)");
        i5.h_2 accentPattern = ACCENT_PATTERN;
        String replaceAll = accentPattern.f.matcher(normalized).replaceAll("");
        b5.i_2.d(replaceAll, "replaceAll(...)");
        Locale locale = Locale.ROOT;
        b5.i_2.d(locale, "ROOT");
        // ROOT keeps lower-casing independent of the device locale.
        String lowerCase = replaceAll.toLowerCase(locale);
        b5.i_2.d(lowerCase, "toLowerCase(...)");
        return lowerCase;
    }

    public static ArrayList sortCollated(List list, boolean reverse, a5.l_2 selector) {
        b5.i_2.e(list, "list");
        Collator collator = Collator.getInstance(Locale.FRENCH);
        // Strength 0 is Collator.PRIMARY, so accents and case are ignored when comparing.
        collator.setStrength(0);
        ArrayList keyed = new ArrayList(q4.h_2.R(list));
        for (Object obj : list) {
            // Each key is computed once per element. The selector must return a String.
            keyed.add(new p4.c_2(obj, collator.getCollationKey((String) selector.b(obj))));
        }
        Iterable sorted = reverse ? q4.f_2.f0(keyed, new SortComparator(3)) : q4.f_2.f0(keyed, new SortComparator(2));
        ArrayList result = new ArrayList(q4.h_2.R(sorted));
        Iterator it = sorted.iterator();
        while (it.hasNext()) {
            result.add(((p4.c_2) it.next()).f);
        }
        return result;
    }
}
