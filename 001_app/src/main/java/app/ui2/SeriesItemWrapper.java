/*
 * Wraps a SeriesItem as a list entry keyed by its series id, with equality delegated to the
 * SeriesItem.
 */
package app.ui2;

import bzh.fluxtv.player.SeriesItem;
import kotlin.jvm.internal.Intrinsics;

public final class SeriesItemWrapper extends ListItem {
    public final SeriesItem series;

    public SeriesItemWrapper(SeriesItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        this.series = item;
    }

    /**
     * The prefix s: keeps series keys apart from channel keys (m:), so a series and a channel with
     * the same id are never matched as the same row.
     */
    @Override
    public String key() {
        return "s:" + this.series.getSeriesId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SeriesItemWrapper)) return false;
        SeriesItemWrapper o2 = (SeriesItemWrapper)o;
        if (!Intrinsics.areEqual(series, o2.series)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return this.series.hashCode();
    }

    @Override
    public String toString() {
        return "Serie(item=" + this.series + ")";
    }
}
