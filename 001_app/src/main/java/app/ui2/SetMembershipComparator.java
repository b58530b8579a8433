/*
 * Comparator that puts app entries whose package name is in the given set ahead of those that are
 * not; two entries on the same side compare as equal.
 */
package app.ui2;

import java.util.Comparator;
import java.util.Set;

import kotlin.comparisons.ComparisonsKt;

public final class SetMembershipComparator implements Comparator {

    public final Set<String> favorites;

    public SetMembershipComparator(Set<String> favorites) {
        this.favorites = favorites;
    }

    // entries contained in the set sort first
    @Override 
    public final int compare(Object first, Object second) {
        // The arguments are swapped: first in the set and second not gives compareValues(false,
        // true), which is negative, so first sorts earlier.
        return ComparisonsKt.compareValues(Boolean.valueOf(this.favorites.contains(((AppEntry) second).packageName)), Boolean.valueOf(this.favorites.contains(((AppEntry) first).packageName)));
    }
}
