/*
 * Resumable home item wrapping a series item, keyed as s: followed by its series id. Equality and
 * hashing use the whole item while the key uses only the series id, so two unequal items of one
 * series share a key.
 */
package app.ui2;

import bzh.fluxtv.player.SeriesItem;
import kotlin.jvm.internal.Intrinsics;

public final class SeriesResumeKey extends HomeItem {
    public final SeriesItem item;

    public SeriesResumeKey(SeriesItem seriesItem) {
        // A null item throws at construction, so the other members can dereference it.
        Intrinsics.checkNotNullParameter(seriesItem, "item");
        this.item = seriesItem;
    }

    @Override // app.ui2.HomeItem
    public final String key() {
        return "s:" + this.item.getSeriesId();
    }

    @Override // app.ui2.HomeItem
    public final boolean isResumable() {
        return true;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SeriesResumeKey)) {
            return false;
        }
        SeriesResumeKey otherKey = (SeriesResumeKey) other;
        return Intrinsics.areEqual(this.item, otherKey.item);
    }

    public final int hashCode() {
        return this.item.hashCode();
    }

    public final String toString() {
        return "Serie(item=" + this.item + ")";
    }
}
