/*
 * Replaces a text run with the same text drawn inside a rounded pill, made of a fill, an outline
 * one density unit wide and the text. getSize reserves the space and draw paints into it using the
 * same dp paddings, which are scaled by density once in the constructor.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import bzh.fluxtv.player.R;

public final class PillSpan extends ReplacementSpan {
    public final float density;
    public final int glassColor;
    /**
     * Reused and overwritten by every draw call.
     */
    public final RectF bounds = new RectF();
    public final float paddingH;
    public final float paddingStart;
    public final float paddingV;
    public final int strokeColor = 1090519039;
    public final int textColor;

    public PillSpan(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "c");
        this.density = context.getResources().getDisplayMetrics().density;
        this.glassColor = context.getColor(R.color.glass_strong);
        this.textColor = context.getColor(R.color.text);
        // At density 2 these give 14 px inner padding on each side, 6 px vertical padding and an 8
        // px gap before the pill.
        this.paddingH = this.density * 7.0f;
        this.paddingV = this.density * 3.0f;
        this.paddingStart = this.density * 4.0f;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "canvas");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(paint, "paint");
        float left = x + this.paddingStart;
        // The pill covers the text width plus inner padding on both sides and starts paddingStart
        // after x, and getSize leaves the same gap after it.
        float right = left + paint.measureText(text, start, end) + (this.paddingH * 2.0f);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float ascentY = ((float) y) + fontMetrics.ascent;
        float descentY = ((float) y) + fontMetrics.descent;
        // Top and bottom reach paddingV past ascent and descent, then move in by one density unit,
        // so the pill sits just inside the padded text box.
        this.bounds.set(left, (ascentY - this.paddingV) + this.density, right, (descentY + this.paddingV) - this.density);
        // The caller's paint is shared, so its color and style are saved here and put back at the
        // end.
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.glassColor);
        float radius = this.density * 6.0f;
        canvas.drawRoundRect(this.bounds, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.density);
        paint.setColor(this.strokeColor);
        canvas.drawRoundRect(this.bounds, radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.textColor);
        canvas.drawText(text, start, end, left + this.paddingH, (float) y, paint);
        paint.setColor(color);
        paint.setStyle(style);
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(paint, "paint");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        if (fontMetricsInt != null) {
            paint.getFontMetricsInt(fontMetricsInt);
            // Only top and bottom grow by paddingV, while ascent and descent stay as the paint
            // reports them.
            fontMetricsInt.top -= kotlin.math.MathKt.roundToInt(this.paddingV);
            fontMetricsInt.bottom = kotlin.math.MathKt.roundToInt(this.paddingV) + fontMetricsInt.bottom;
        }
        // With density 2 and text 100 px wide this is 28 + 100 + 16 = 144, which is 8 px beyond
        // where the pill ends at x + 136.
        float width = ((this.paddingH * 2.0f) + paint.measureText(text, start, end)) + (this.paddingStart * 2.0f);
        return kotlin.math.MathKt.roundToInt(width);
    }
}
