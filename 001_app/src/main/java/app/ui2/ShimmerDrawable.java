/*
 * A drawable that paints a soft, slanted white band across its bounds, placed by the progress
 * field from 0 to 1. draw rebuilds the gradient's local matrix from the current bounds and
 * progress on every call. Changing progress therefore shows only after the drawable is redrawn.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class ShimmerDrawable extends Drawable {
    public final LinearGradient gradient;
    public final Matrix matrix;
    public final Paint paint;
    /**
     * At 0 the band sits just left of the bounds; at 1 it has moved past the right edge.
     */
    public float progress;

    public ShimmerDrawable(int alpha) {
        Paint paint = new Paint(1);
        this.paint = paint;
        this.matrix = new Matrix();
        // Transparent white edges with the given alpha in the middle.
        this.gradient = new LinearGradient(0.0f, 0.0f, 1.0f, 0.0f, new int[]{16777215, (alpha << 24) | 16777215, 16777215}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "canvas");
        Rect bounds = getBounds();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        float width = bounds.width();
        // The band is 45% of the width, so a drawable 200 px wide gets a 90 px band.
        float bandWidth = 0.45f * width;
        Matrix matrix = this.matrix;
        matrix.reset();
        matrix.setScale(bandWidth, 1.0f);
        // The skew slants the band, shifting each row of pixels horizontally by -0.35 times its y.
        matrix.postSkew(-0.35f, 0.0f);
        // The offset runs from -bandWidth at progress 0 to width + 0.6·bandWidth at 1. Example:
        // with width 100 and a 45 px band, it goes from -45 to 127.
        matrix.postTranslate(((1.6f * bandWidth) + width) * this.progress + (-bandWidth), 0.0f);
        this.gradient.setLocalMatrix(matrix);
        Paint paint = this.paint;
        paint.setShader(this.gradient);
        canvas.drawRect(bounds, paint);
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int alpha) {
        // Alpha is set on the paint, so it scales the gradient's own alpha rather than replacing
        // it.
        this.paint.setAlpha(alpha);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
