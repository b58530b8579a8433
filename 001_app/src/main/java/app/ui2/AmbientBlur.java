/*
 * Makes a small blurred copy of a bitmap for Coil. transform scales the input to 40 pixels wide,
 * keeping its aspect ratio. It then runs boxBlur three times in each direction, passing the pixels
 * back and forth between two arrays so that each round ends in pixels. The cache key is built from
 * the same 40 and 3.
 */
package app.ui2;

import android.graphics.Bitmap;

import coil.size.Size;
import coil.transform.Transformation;
import kotlin.coroutines.Continuation;
import kotlin.ranges.RangesKt;

/** Coil transformation: shrinks the image to 40 pixels wide and blurs it in 3 box passes. */
public final class AmbientBlur implements Transformation {

    public final String cacheKey = "ambient-" + 40 + "-" + 3;

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public Object transform(Bitmap input, Size size, Continuation<? super Bitmap> continuation) {
        // Height keeps the aspect ratio, with a floor of 1 and a guard against a zero width.
        // Example: 1920x1080 gives 1080*40/1920 = 22 rows after integer division.
        int rows = Math.max(1, input.getHeight() * 40 / Math.max(1, input.getWidth()));
        Bitmap small = Bitmap.createScaledBitmap(input, 40, rows, true);
        int[] pixels = new int[40 * rows];
        int[] work = new int[40 * rows];
        small.getPixels(pixels, 0, 40, 0, 0, 40, rows);
        // The horizontal pass writes pixels into work, and the vertical pass writes work back into
        // pixels, so after each round the result is in pixels again.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, work, rows, true);
            boxBlur(work, pixels, rows, false);
        }
        return Bitmap.createBitmap(pixels, 40, rows, Bitmap.Config.ARGB_8888);
    }

    // One pass of a 5-tap box blur over ARGB pixels of a 40-pixel-wide image, along rows or along columns
    public static void boxBlur(int[] source, int[] target, int size, boolean horizontal) {
        int sciImage = 40;
        // size is the row count. A horizontal pass walks each row across 40 columns; a vertical
        // pass walks each column down size rows.
        int outerBound = horizontal ? size : sciImage;
        int innerBound = horizontal ? sciImage : size;
        int outerIdx = 0;
        while (outerIdx < outerBound) {
            int innerIdx = 0;
            while (innerIdx < innerBound) {
                int alpha = 0;
                int red = 0;
                int green = 0;
                int blue = 0;
                for (int k = -2; k <= 2; k++) {
                    // Indices are clamped at the edges, so border pixels repeat. Example: innerIdx
                    // 0 samples positions 0, 0, 0, 1 and 2.
                    int targetIdx = RangesKt.coerceIn(innerIdx + k, 0, innerBound - 1);
                    int valueAt = horizontal ? source[(outerIdx * sciImage) + targetIdx] : source[(targetIdx * sciImage) + outerIdx];
                    // >>> keeps alpha unsigned. Each channel sum is at most 5*255 = 1275, and the
                    // division by 5 truncates.
                    alpha += valueAt >>> 24;
                    red += (valueAt >> 16) & 255;
                    green += (valueAt >> 8) & 255;
                    blue += valueAt & 255;
                }
                int finalPxl = ((alpha / 5) << 24) | ((red / 5) << 16) | ((green / 5) << 8) | (blue / 5);
                if (horizontal) {
                    target[(outerIdx * sciImage) + innerIdx] = finalPxl;
                } else {
                    target[(innerIdx * sciImage) + outerIdx] = finalPxl;
                }
                innerIdx++;
            }
            outerIdx++;
        }
    }
}
