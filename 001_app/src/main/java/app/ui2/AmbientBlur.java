package app.ui2;

import app.player.tasks.f_2;
import android.support.v4.media.session.b_2;

public final class AmbientBlur {

    public final String cacheKey = f_2.f(40, 3, "ambient-", "-");

    // One pass of a 5-tap box blur over ARGB pixels of a 40-pixel-wide image, along rows or along columns
    public static void boxBlur(int[] source, int[] target, int size, boolean horizontal) {
        int sciImage = 40;
        // Pixels are row-major with 40 per row, so (x, y) is at y * 40 + x, and size is the row
        // count. Both arrays need 40 * size entries and must be different arrays, since later
        // pixels read neighbours that would already be overwritten.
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
                    int targetIdx = b_2.d(innerIdx + k, 0, innerBound - 1);
                    int valueAt = horizontal ? source[(outerIdx * sciImage) + targetIdx] : source[(targetIdx * sciImage) + outerIdx];
                    // Using >>> keeps alpha in 0 to 255; with >> an alpha of 0xFF would read as
                    // -1. Five taps sum to at most 1275.
                    alpha += valueAt >>> 24;
                    red += (valueAt >> 16) & 255;
                    green += (valueAt >> 8) & 255;
                    blue += valueAt & 255;
                }
                // Integer division truncates: red samples 10, 20, 30, 40 and 51 sum to 151 and
                // give 30.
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
