/*
 * Draws three slowly moving soft glows into a bitmap one eighth the view's size, then stretches
 * that bitmap over the whole view. onSizeChanged allocates the small buffer, its canvas and the
 * source and destination rects. onDraw clears the buffer, places each glow from the current
 * position in a 42 s cycle, and draws the buffer scaled up. While running is set and animations
 * were enabled at construction, onDraw posts its own next frame about 15 times a second. Attach
 * and window visibility set or clear running, and detach clears it and recycles the buffer.
 */
package bzh.fluxtv.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import app.ui2.Animations;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;

public final class AuroraView extends View {
   /**
    * Low-resolution target for onDraw; null before a usable size arrives, after detaching, or when
    * a dimension is zero.
    */
   public Bitmap buffer;
   public Canvas bufferCanvas;
   public final Paint glowPaint;
   public final Paint bitmapPaint;
   public final Rect srcRect;
   public final Rect dstRect;
   /**
    * Set on attach and by window visibility, cleared on detach; onDraw posts the next frame only
    * while this is true.
    */
   public boolean running;
   /**
    * Read once from Animations.isHighMemory; when false, each invalidate draws one still frame and
    * nothing more is scheduled.
    */
   public final boolean animationsEnabled;
   /**
    * One cached shader per glow, looked up by the glow's position in blobs, so its length must
    * match the three entries there.
    */
   public final RadialGradient[] gradients;
   /**
    * Reused for every glow so no matrix is allocated per frame.
    */
   public final Matrix matrix;
   // (couleur, facteur de rayon, déphasage) de chaque halo.
   public final List<Triple> blobs = CollectionsKt.listOf(new Triple[]{new Triple(Integer.valueOf(1717263600), Float.valueOf(0.62F), Float.valueOf(0.0F)), new Triple(Integer.valueOf(1201360363), Float.valueOf(0.5F), Float.valueOf(0.35F)), new Triple(Integer.valueOf(703872862), Float.valueOf(0.4F), Float.valueOf(0.68F))});

   public AuroraView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // Bitmap filtering plus dithering smooth the eightfold upscale of the
      // buffer.
      this.bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
      this.srcRect = new Rect();
      this.dstRect = new Rect();
      Animations animations = Animations.INSTANCE;
      this.animationsEnabled = Animations.isHighMemory(context);
      this.gradients = new RadialGradient[3];
      this.matrix = new Matrix();
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      this.running = true;
      // Detaching dropped the buffer; reattached at the same size, no onSizeChanged follows.
      if (this.buffer == null) {
         this.onSizeChanged(this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight());
      }
      // Restarts the frame loop, which stops posting frames once running has been false.
      this.invalidate();
   }

   @Override
   public final void onDetachedFromWindow() {
      // Cleared first so onDraw posts no further frames.
      this.running = false;
      super.onDetachedFromWindow();
      Bitmap old = this.buffer;
      if (old != null) {
         // Frees the pixel memory; onDraw then draws nothing until onAttachedToWindow or
         // onSizeChanged creates a new buffer.
         old.recycle();
      }

      this.buffer = null;
      this.bufferCanvas = null;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      Bitmap bitmap = this.buffer;
      if (bitmap != null) {
         Canvas target = this.bufferCanvas;
         if (target != null) {
            // CLEAR resets alpha as well as colour; without it the translucent glows would pile up
            // from frame to frame.
            target.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Position dans le cycle de 42 s, entre 0 et 1.
            float time = SystemClock.elapsedRealtime() % 42000L / 42000.0F;
            float width = (float) bitmap.getWidth();
            float height = (float) bitmap.getHeight();
            int index = 0;
            Iterator<Triple> iterator = this.blobs.iterator();

            while (iterator.hasNext()) {
               Object item = iterator.next();
               int nextIndex = index + 1;
               Triple blob = (Triple) item;
               int color = ((Number) blob.getFirst()).intValue();
               float radiusFactor = ((Number) blob.getSecond()).floatValue();
               // Phase plus cycle position, in turns, converted to radians: a phase of 0.35 at
               // time 0.5 gives 0.85 turns, about 5.34 rad.
               float angle = (float) ((((Number) blob.getThird()).floatValue() + time) * 2.0F * Math.PI);
               // The glow's index is added to the angle as a fixed shift in radians.
               float offset = (float) index;
               // x swings 0.34 of the width either side of the centre, and y swings 0.3 of the
               // height around 0.42; y uses 0.8 times the angle, so the path is not a circle. For
               // a 240×135 buffer, cos = 1 puts x at 0.84 × 240 = 201.6.
               float centerX = ((float) Math.cos(angle + offset) * 0.34F + 0.5F) * width;
               float centerY = ((float) Math.sin(angle * 0.8F + offset) * 0.3F + 0.42F) * height;
               // The radius scales with the longer buffer side: the first glow in a 240×135 buffer
               // gets 0.62 × 240 = 148.8.
               float radius = radiusFactor * (width < height ? height : width);
               RadialGradient[] cache = this.gradients;
               RadialGradient gradient = cache[index];
               // Built only on first use after a size change, with this radius and colour fixed
               // into the shader.
               if (this.gradients[index] == null) {
                  gradient = new RadialGradient(0.0F, 0.0F, radius, color, Color.TRANSPARENT, Shader.TileMode.CLAMP);
                  cache[index] = gradient;
               }

               Matrix localMatrix = this.matrix;
               // The gradient is centred on the origin, so this translation moves it to the
               // current centre without rebuilding the shader.
               localMatrix.setTranslate(centerX, centerY);
               gradient.setLocalMatrix(localMatrix);
               Paint paint = this.glowPaint;
               paint.setShader(gradient);
               target.drawCircle(centerX, centerY, radius, paint);
               index = nextIndex;
            }

            Rect dst = this.dstRect;
            Paint filterPaint = this.bitmapPaint;
            // srcRect covers the whole buffer and dstRect the whole view, so the buffer is
            // stretched by about 8 on each axis.
            canvas.drawBitmap(bitmap, this.srcRect, dst, filterPaint);
            if (this.running && this.animationsEnabled) {
               // Integer division gives 66 ms between frames.
               int frameDelay = 1000 / 15;
               this.postInvalidateDelayed((long) frameDelay);
            }
         }
      }

   }

   @Override
   public final void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      Bitmap old = this.buffer;
      if (old != null) {
         old.recycle();
      }

      // With a zero dimension no buffer exists, and onDraw skips drawing.
      if (w <= 0 || h <= 0) {
         this.buffer = null;
         return;
      }

      // Tampon réduit d'un facteur 8, étiré ensuite à la taille de la vue.
      int bufferWidth = w / 8;
      int scaledWidth = bufferWidth;
      // Clamped to 1 so createBitmap gets positive sizes: a 1920×1080 view gives 240×135, while a
      // view 5 px wide gives 0, raised to 1.
      if (bufferWidth < 1) {
         scaledWidth = 1;
      }

      int scaledHeight = h / 8;
      if (scaledHeight < 1) {
         scaledHeight = 1;
      }

      Bitmap created = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
      // Le rayon des dégradés dépend de la taille : on vide le cache.
      Arrays.fill(this.gradients, null);
      this.buffer = created;
      this.bufferCanvas = new Canvas(created);
      this.srcRect.set(0, 0, scaledWidth, scaledHeight);
      this.dstRect.set(0, 0, w, h);
   }

   @Override
   public final void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      boolean visible;
      // A visible window counts only while the view is attached.
      if (visibility == View.VISIBLE && this.isAttachedToWindow()) {
         visible = true;
      } else {
         visible = false;
      }

      // A hidden or detached window stops the loop after the next frame; becoming visible restarts
      // it through invalidate.
      this.running = visible;
      if (visible) {
         this.invalidate();
      }

   }
}
