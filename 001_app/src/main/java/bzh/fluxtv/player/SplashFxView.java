/*
 * Draws the animated splash background: a pulsing radial glow, sparks streaking outward from a
 * centre point, expanding rings when isTv is set, and a fading full-screen flash. onSizeChanged
 * sets the default centre, drops the cached gradient and fills the spark pool once.
 * onAttachedToWindow starts the frame loop, and each onDraw schedules the next frame while
 * attached. Motion is scaled by a clamped time step, and speed eases toward targetSpeed.
 * targetSpeed and fadeAlpha are public but only read or decayed here.
 */
package bzh.fluxtv.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import app.ui2.Animations;
import app.ui2.Spark;
import app.ui2.TimestampedValue;

import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Iterator;

public final class SplashFxView extends View {
    /**
     * Holds the result of Animations.canAnimate; when true, more sparks are spawned and ripples
     * are drawn.
     */
    public final boolean isTv;
    public final float density;
    public final Random random;
    /**
     * A fixed pool, filled once; sparks are recycled through respawnSpark and never removed.
     */
    public final ArrayList<Spark> sparks = new ArrayList();
    /**
     * Live rings; each is dropped 1600 ms after its timestamp.
     */
    public final ArrayList<TimestampedValue> ripples = new ArrayList();
    /**
     * All four paints are anti-aliased.
     */
    public final Paint sparkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    // Spark colours.
    public final int[] palette = new int[]{0xFFFFFFFF, 0xFFC7D2FE, 0xFFE9D5FF, 0xFF8E97FF};
    /**
     * Zero until the first frame, which uses it to start the clock.
     */
    public long startTime;
    public long lastFrameTime;
    public long nextRippleTime;
    /**
     * The current multiplier on spark travel, eased toward targetSpeed each frame.
     */
    public float speed = 1.0F;
    public float targetSpeed = 1.0F;
    /**
     * Flash strength from 0 to 1; it decays on each drawn frame and stops drawing below 0.01.
     */
    public float fadeAlpha;
    /**
     * The cached shader, rebuilt lazily in onDraw after onSizeChanged clears it.
     */
    public RadialGradient glow;
    /**
     * A negative value means unset, and onSizeChanged then places the centre at half the width and
     * 42% of the height.
     */
    public float centerX = -1.0F;
    public float centerY = -1.0F;
    public boolean attached;

    public SplashFxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.isTv = Animations.canAnimate(context);
        this.density = getResources().getDisplayMetrics().density;

        // Fixed seed (42), so every launch draws the same sparks.
        this.random = RandomKt.Random(42);

        this.sparkPaint.setStrokeCap(Paint.Cap.ROUND);
        this.ripplePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Puts a spark back on a ray. angle is in radians and distance is a fraction
     * of the spread. speed sets how fast it travels, width its density-scaled stroke width and color its
     * colour. With anywhere false, the distance is scaled by 0.08 so the spark restarts near the
     * centre.
     */
    public final void respawnSpark(Spark spark, boolean anywhere) {
        Random random = this.random;
        // Picks a random direction over the full circle.
        spark.angle = random.nextFloat() * ((float) 2 * (float) Math.PI);
        spark.distance = anywhere ? random.nextFloat() : random.nextFloat() * 0.08F;
        // The base speed falls in [0.1, 0.45).
        spark.speed = 0.1F + random.nextFloat() * 0.35F;
        // The width falls in [0.8, 2.4) dp and is converted to pixels by density.
        spark.width = (0.8F + random.nextFloat() * 1.6F) * this.density;

        int[] palette = this.palette;

        int length = palette.length;
        if (length <= 0) {
            throw new IllegalArgumentException("Random range is empty: [0, " + length + ").");
        }
        // Uniform index in [0, length).
        int index;
        if (length <= 0 && length != Integer.MIN_VALUE) {
            do {
                index = random.nextInt();
            } while (index < 0 || index >= length);
        } else if ((-length & length) == length) {
            index = random.nextBits(31 - Integer.numberOfLeadingZeros(length));
        } else {
            int bits;
            do {
                bits = random.nextInt() >>> 1;
                index = bits % length;
            } while (length - 1 + (bits - index) < 0);
        }
        spark.color = palette[index];
    }


    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first size sets the centre, so a centre from setCenterX/Y or from an earlier
        // layout is kept across resizes.
        if (this.centerX < 0.0F) {
            this.centerX = (float) w / 2.0F;
            this.centerY = (float) h * 0.42F;
        }
        // The gradient radius depends on the size, so the gradient is rebuilt on the next draw.
        this.glow = null;

        ArrayList<Spark> sparks = this.sparks;
        if (sparks.isEmpty()) {
            // There are 160 sparks when isTv is set and 70 otherwise; anywhere=true spreads this
            // first batch along the whole ray instead of bunching it at the centre.
            int count = this.isTv ? 160 : 70;
            for (int i = 0; i < count; i++) {
                Spark spark = new Spark();
                this.respawnSpark(spark, true);
                sparks.add(spark);
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.attached = true;
        // Starts the frame loop, which onDraw keeps going while attached is true.
        this.postInvalidateOnAnimation();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Clearing the flag stops onDraw from scheduling further frames.
        this.attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();

        if (this.startTime == 0L) {
            this.startTime = now;
            this.lastFrameTime = now;
            // On the first frame, the first ripple is set to come due 2600 ms in.
            this.nextRippleTime = now + (long) 2600;
        }

        // The gap between frames is clamped to 0–50 ms and turned into seconds, so after a stall
        // sparks move at most 0.05 s worth.
        float dt = RangesKt.coerceIn(now - this.lastFrameTime, 0L, 50L) / 1000.0F;
        this.lastFrameTime = now;

        int width = this.getWidth();
        int height = this.getHeight();
        float cx = this.centerX;
        float cy = this.centerY;
        // Distance 1 maps to 75% of the larger dimension, so sparks reach 1.15 and respawn beyond
        // the screen edge.
        float spread = (float) Math.max(width, height) * 0.75F;
        // The glow scale swings between 0.7 and 1.0 at 1.7 rad/s.
        float pulse = 0.85F + 0.15F * (float) Math.sin((now - this.startTime) / 1000.0F * 1.7F);

        RadialGradient gradient = this.glow;

        if (gradient == null) {
            // The gradient is centred at the origin because the canvas is translated to the centre
            // before drawing.
            gradient = new RadialGradient(
                    0f, 0f,
                    Math.min(width, height) * 0.55f,
                    new int[]{
                            0x7A6D4CF5,
                            0x335B5CF0,
                            0x00000000  // transparent
                    },
                    new float[]{0.0f, 0.45f, 1.0f},
                    Shader.TileMode.CLAMP);

            this.glow = gradient;
        }

        // save/restore keeps the translate and the pulse scale on the glow alone, so sparks are
        // drawn in view coordinates.
        canvas.save();
        canvas.translate(cx, cy);
        canvas.scale(pulse, pulse);

        Paint glowPaint = this.glowPaint;
        glowPaint.setShader(gradient);

        canvas.drawCircle(0.0F, 0.0F, Math.min(width, height) * 0.55f, glowPaint);
        canvas.restore();
        // Ease the speed towards its target.
        float approach = Math.min(1.0F, 3.0F * dt);

        // Example: at 60 fps dt ≈ 0.0167, so speed closes about 5% of the gap each frame.
        this.speed += approach * (this.targetSpeed - this.speed);

        ArrayList<Spark> sparks = this.sparks;
        Iterator iterator = sparks.iterator();

        while (iterator.hasNext()) {
            Object next = iterator.next();

            Spark spark = (Spark) next;

            float sparkSpeed = spark.speed;
            float previous = spark.distance;
            // Sparks speed up as they move outwards.
            spark.distance += sparkSpeed * (0.2F + 2.2F * previous) * this.speed * dt;

            // Past 1.15 the spark restarts near the centre and is skipped for this frame.
            if (spark.distance > 1.15F) {
                this.respawnSpark(spark, false);

                continue;
            }

            float cosVal = (float) Math.cos(spark.angle);
            float sinVal = (float) Math.sin(spark.angle);
            float headX = cosVal * spark.distance * spread + cx;
            float headY = sinVal * spark.distance * spread + cy;

            // Sparks fade in over the first quarter of their path and brighten outward. At distance 0.1
            // the tail is 0.4 and alpha is (0.45 + 0.055) x 102 ≈ 51. From distance 1 on, alpha is 255.
            float tailVal = (float) Math.min(1.0, spark.distance * 4.0f);
            float alpha = (0.45F + 0.55F * (float) Math.min(1.0, spark.distance)) * (255 * tailVal);
            int color = spark.color;
            Paint sparkPaint = this.sparkPaint;

            sparkPaint.setColor(color);
            sparkPaint.setAlpha((int) alpha);
            // The stroke thickens outward, from width × 0.6 at the centre to width × 1.6 at
            // distance 1.
            sparkPaint.setStrokeWidth(spark.width * (0.6F + spark.distance));

            // Motion streak behind the head: longer while accelerating.
            float stretchVal = 1.0F + (this.speed - 1.0F) * 0.9F;
            // The tail starts at last frame's position, and stretchVal scales the streak: speed 2
            // gives 1.9×, while speed below 1 shortens it.
            float tailHalfX = cosVal * previous * spread;
            float tailHalfY = sinVal * previous * spread;

            canvas.drawLine(
                    headX - (headX - (cx + tailHalfX)) * stretchVal,
                    headY - (headY - (cy + tailHalfY)) * stretchVal,
                    headX, headY,
                    sparkPaint);
        }

        ArrayList<TimestampedValue> ripples = this.ripples;

        // Ripples are added only when isTv is set, every 2400 ms after the first.
        if (this.isTv && now >= this.nextRippleTime) {
            ripples.add(new TimestampedValue(now, 0.45F));
            this.nextRippleTime = now + (long) 2400;
        }

        Iterator rippleIterator = ripples.iterator();

        while (rippleIterator.hasNext()) {
            Object next = rippleIterator.next();

            TimestampedValue ripple = (TimestampedValue) next;
            // Each ring lives 1600 ms; progress runs from 0 to 1, and finished rings are removed
            // through the iterator during the loop.
            float progress = (float) (now - ripple.timestamp) / (float) 1600;

            if (progress >= 1.0F) {
                rippleIterator.remove();

                continue;
            }

            float fade = 1.0F - progress;
            Paint ripplePaint = this.ripplePaint;
            ripplePaint.setStrokeWidth(this.density * (1.0F + fade * 6.0F));
            ripplePaint.setColor(-4938241); // #B4A5FF

            // Alpha starts at 200 × strength (90 for 0.45) and falls linearly to 0.
            ripplePaint.setAlpha(RangesKt.coerceIn((int) (200 * fade * ripple.strength), 0, 255));

            // The radius grows from 60 dp to 480 dp with a cubic ease-out; halfway through, fade
            // is 0.5 and the radius is (1 − 0.125)·420 + 60 = 427.5 dp.
            canvas.drawCircle(cx, cy, ((1.0F - fade * fade * fade) * 420.0F + 60.0F) * this.density, ripplePaint);
        }

        // Full-screen flash that fades out quickly.
        if (this.fadeAlpha > 0.01F) {
            Paint fadePaint = this.fadePaint;
            fadePaint.setColor(-1448449); // #E9E5FF
            fadePaint.setAlpha(RangesKt.coerceIn((int) (255 * this.fadeAlpha), 0, 255));

            canvas.drawRect(0.0F, 0.0F, (float) width, (float) height, fadePaint);
            // At 60 fps this removes about 6.7% of the flash each frame.
            this.fadeAlpha *= 1.0F - Math.min(1.0F, 4.0F * dt);
        }

        // Ease back to the calm cruising speed between surges.
        if (this.targetSpeed == 1.0F) {
            // This runs only when targetSpeed is 1, adding a second pull toward 1 on top of the
            // earlier easing.
            this.speed += Math.min(1.0F, 2.5F * dt) * (1.0F - this.speed);
        }

        // Rescheduling only while attached ends the loop once the view leaves the window.
        if (this.attached) {
            this.postInvalidateOnAnimation();
        }
    }

    public final float getCenterX() {
        return this.centerX;
    }

    /**
     * The centre is read on every frame, so a new value shows on the next draw; set before the
     * first size change, it overrides the default.
     */
    public final void setCenterX(float x) {
        this.centerX = x;
    }

    public final float getCenterY() {
        return this.centerY;
    }

    public final void setCenterY(float y) {
        this.centerY = y;
    }
}
