package app.ui2;

public final class LocalizedText {
    public final int resId;
    public final String text;

    // Each set bit of mask replaces the matching argument with its default.
    public LocalizedText(int resId, int mask, String text) {
        // With mask 2, resId is kept and text becomes "". With mask 1, resId becomes 0 and text is
        // kept.
        int resolvedId = (mask & 1) != 0 ? 0 : resId;
        String resolvedText = (mask & 2) != 0 ? "" : text;
        this.resId = resolvedId;
        this.text = resolvedText;
    }
}
