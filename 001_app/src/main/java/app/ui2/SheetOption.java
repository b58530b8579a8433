/*
 * Immutable entry for an options sheet, holding a required label, an optional subtitle and badge,
 * a danger flag, and the Function0 to run when the entry is chosen. It adds no behaviour beyond
 * what SheetEntry provides and only stores what it is given.
 */
package app.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SheetOption extends SheetEntry {
    public final boolean danger;
    public final Function0<Unit> action;
    public final String label;
    public final OptionState badge;
    public final String subtitle;

    public SheetOption(String label, String subtitle, OptionState badge, boolean danger, Function0<Unit> action) {
        super();
        // Only label goes through Intrinsics.checkNotNullParameter. Subtitle, badge and action are stored as given, null
        // included.
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.subtitle = subtitle;
        this.badge = badge;
        this.danger = danger;
        this.action = action;
    }
}
