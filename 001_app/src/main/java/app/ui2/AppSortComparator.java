package app.ui2;

import android.content.SharedPreferences;

import java.text.Collator;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Mode 0 wraps a SetMembershipComparator and takes SharedPreferences. Any other mode wraps another
 * AppSortComparator and takes a Collator, which chains the tie-breaks.
 */
public final class AppSortComparator implements Comparator {

    public final int mode;
    public final Comparator comparator;
    public final Object extra;

    public AppSortComparator(Comparator comparator, Object extra, int mode) {
        this.mode = mode;
        this.comparator = comparator;
        this.extra = extra;
    }

    @Override 
    public final int compare(Object left, Object right) {
        int primary;
        switch (this.mode) {
            case 0:
                SharedPreferences prefs = (SharedPreferences) this.extra;
                int cmp = ((SetMembershipComparator) this.comparator).compare(left, right);
                if (cmp == 0) {
                    // ties broken by usage count, most used first
                    return ComparisonsKt.compareValues(Integer.valueOf(prefs.getInt("use:".concat(((AppEntry) right).packageName), 0)),
                            Integer.valueOf(prefs.getInt("use:".concat(((AppEntry) left).packageName), 0)));
                }
                return cmp;
            default:
                // ties broken by Collator on label
                primary = ((AppSortComparator) this.comparator).compare(left, right);
                if (primary == 0) {
                    // The last resort is ascending label order under the Collator.
                    return ((Collator) this.extra).compare(((AppEntry) left).label, ((AppEntry) right).label);
                }
                return primary;
        }
    }
}
