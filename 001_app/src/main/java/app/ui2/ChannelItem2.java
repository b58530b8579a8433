package app.ui2;

import b5.Intrinsics;

public final class ChannelItem2 extends SheetEntry {
    public final boolean enabled;
    public final a5.a_2 icon;
    public final String label;
    public final OptionState badge;
    public final String subtitle;

    public ChannelItem2(String label, String str, OptionState optionState, boolean enabled, a5.a_2 icon) {
        super();
        // Only label goes through Intrinsics.e. Subtitle, badge and icon are stored as given, null
        // included.
        Intrinsics.e(label, "label");
        this.label = label;
        this.subtitle = str;
        this.badge = optionState;
        this.enabled = enabled;
        this.icon = icon;
    }
}
