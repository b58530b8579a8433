package app.ui2;

import kotlin.jvm.internal.Intrinsics;

public final class CardContent {
    public final String caption;
    public final String eyebrow;
    public final boolean expandable;
    public final String meta;
    public final int position;
    public final boolean showIndicator;
    public final CharSequence trailingText;
    public final String subtitle;
    public final String title;

    /**
     * Bits of defaultMask mark arguments to replace with defaults: 4 meta, 16 subtitle, 32 position, 128
     * caption, 256 trailing text. For example, defaultMask = 36 gives meta "" and position -1.
     */
    public CardContent(String eyebrow, String title, String meta, String subtitle, int position, String caption, CharSequence trailingText, int defaultMask) {
        if ((defaultMask & 4) != 0) {
            meta = "";
        }
        // Bits 8 and 64 default no argument. When set, they turn showIndicator and expandable
        // false.
        boolean showIndicator = (defaultMask & 8) == 0;
        if ((defaultMask & 16) != 0) {
            subtitle = null;
        }
        if ((defaultMask & 32) != 0) {
            position = -1;
        }
        boolean expandable = (defaultMask & 64) == 0;
        if ((defaultMask & 128) != 0) {
            caption = "";
        }
        if ((defaultMask & 256) != 0) {
            trailingText = "";
        }

        Intrinsics.checkNotNullParameter(eyebrow, "eyebrow");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(meta, "meta");

        this.eyebrow = eyebrow;
        this.title = title;
        this.meta = meta;
        this.showIndicator = showIndicator;
        this.subtitle = subtitle;
        this.position = position;
        this.expandable = expandable;
        this.caption = caption;
        this.trailingText = trailingText;
    }

    /**
     * Contenu du billboard : showIndicator est le point « en direct », subtitle la note,
     * position la progression (-1 la cache), expandable la barre « à l'antenne », caption la
     * description et trailingText la ligne suivante.
     */
    public CardContent(String eyebrow, String title, String meta, boolean showIndicator, String subtitle,
                       int position, boolean expandable, String caption, CharSequence trailingText) {
        Intrinsics.checkNotNullParameter(eyebrow, "eyebrow");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(meta, "meta");
        this.eyebrow = eyebrow;
        this.title = title;
        this.meta = meta;
        this.showIndicator = showIndicator;
        this.subtitle = subtitle;
        this.position = position;
        this.expandable = expandable;
        this.caption = caption;
        this.trailingText = trailingText;
    }
}
