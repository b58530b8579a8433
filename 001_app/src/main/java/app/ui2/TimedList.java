/*
 * Pairs a list with a timestamp; a null list is rejected at construction.
 */
package app.ui2;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class TimedList {
    public final long timestamp;
    public final List list;

    public TimedList(long timestamp, List list) {
        Intrinsics.checkNotNullParameter(list, "list");
        this.list = list;
        this.timestamp = timestamp;
    }
}
