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
     * Bits of i mark arguments to replace with defaults: 4 meta, 16 subtitle, 32 position, 128
     * caption, 256 trailing text. For example, i = 36 gives meta "" and position -1.
     */
    public CardContent(String eyebrow, String title, String meta, String str, int position, String str2, CharSequence trailingText, int i) {
        if ((i & 4) != 0) {
            meta = "";
        }
        // Bits 8 and 64 default no argument. When set, they turn showIndicator and expandable
        // false.
        boolean showIndicator = (i & 8) == 0;
        if ((i & 16) != 0) {
            str = null;
        }
        if ((i & 32) != 0) {
            position = -1;
        }
        boolean expandable = (i & 64) == 0;
        if ((i & 128) != 0) {
            str2 = "";
        }
        if ((i & 256) != 0) {
            trailingText = "";
        }

        Intrinsics.checkNotNullParameter(eyebrow, "eyebrow");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(meta, "meta");

        this.eyebrow = eyebrow;
        this.title = title;
        this.meta = meta;
        this.showIndicator = showIndicator;
        this.subtitle = str;
        this.position = position;
        this.expandable = expandable;
        this.caption = str2;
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
