/*
 * Text helpers for search. One folds strings to accent-free lower case for matching. The other
 * sorts items by a string key using French collation rules.
 */
package app.ui2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

public final class SearchUtils {
    /**
     * Matches runs of nonspacing marks, which NFD decomposition splits off from accented letters.
     */
    public static final Regex ACCENT_PATTERN = new Regex("\\p{Mn}+");

    // Strips combining marks and lower-cases the text.
    public static String normalize(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        // Example: É becomes E plus a combining acute, so Éclair ends up as eclair.
        String normalized = java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD);
        Intrinsics.checkNotNullExpressionValue(normalized, "normalize(...)");
        Regex accentPattern = ACCENT_PATTERN;
        String stripped = accentPattern.toPattern().matcher(normalized).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(stripped, "replaceAll(...)");
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String lowerCase = stripped.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        return lowerCase;
    }

    public static ArrayList sortCollated(List list, boolean reverse, Function1 selector) {
        Intrinsics.checkNotNullParameter(list, "list");
        Collator collator = Collator.getInstance(Locale.FRENCH);
        // PRIMARY strength ignores accents and case when comparing.
        collator.setStrength(Collator.PRIMARY);
        // Each item's collation key is computed once up front instead of on every comparison.
        ArrayList keyed = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (Object item : list) {
            // selector must return a String for every item, or the cast fails.
            keyed.add(new Pair(item, collator.getCollationKey((String) selector.invoke(item))));
        }
        // reverse only picks which comparator is used. sortedWith is stable, so items whose keys
        // tie at primary strength, such as Élan and elan, keep their input order.
        Iterable sorted = reverse ? CollectionsKt.sortedWith(keyed, new SortComparator(3)) : CollectionsKt.sortedWith(keyed, new SortComparator(2));
        // The result is a new list of the original items, not their keys, and the input list is
        // left unchanged.
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        Iterator it = sorted.iterator();
        while (it.hasNext()) {
            result.add(((Pair) it.next()).getFirst());
        }
        return result;
    }
}
