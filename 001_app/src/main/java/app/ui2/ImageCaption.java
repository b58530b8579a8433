/*
 * Pairs an image reference with its caption text. The constructor rejects null for either field.
 */
package app.ui2;

/** Une image du diaporama + sa légende. */
public final class ImageCaption {
    public final String image;
    public final String caption;

    public ImageCaption(String image, String caption) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(image, "image");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(caption, "caption");
        this.image = image;
        this.caption = caption;
    }
}
