/*
 * Animates views through ViewPropertyAnimator, ValueAnimator and ObjectAnimator: one-shot
 * entrances, staggered fades, a text swap, a slide to a new layout position, a shine overlay and
 * two endless loops. canAnimate and isHighMemory each work out their answer once and keep it in a
 * volatile field, so later calls return that first result. The shine overlay checks canAnimate,
 * and the Ken Burns and pulse loops check isHighMemory, before starting; the one-shot entrances
 * run without either check. Pixel offsets are converted from dp through dpToPx.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.anim.OverlayEndListener;
import app.anim.ViewUpdateListener;
import bzh.fluxtv.player.R;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shared view animation helpers: entrances, staggered fades, looping effects and overlays.
 * Looping effects only run where {@link #canAnimate(Context)} and {@link #isHighMemory(Context)} allow.
 */
public final class Animations {

    // ---- Tunables (keep them in one place) ----
    private static final long ENTRANCE_DURATION_MS = 520;
    /**
     * Used by staggerFadeIn in place of the caller's step whenever flag bit 4 is set.
     */
    private static final long RESIZE_STAGGER_MS = 70;

    public static final Animations INSTANCE = new Animations();

    /** Shared curve used across the app. */
    public static final PathInterpolator standardInterpolator = new PathInterpolator(0.2f, 0f, 0f, 1f);
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2f);

    /**
     * Null until canAnimate first runs; after that its answer is returned without checking the
     * device again, so a later change of the animator setting is not seen.
     */
    public static volatile Boolean animationsAllowed;
    public static volatile Boolean highMemory;

    /** Whether animations may run: system animator setting (API 26+) and not a low-RAM device. Cached. */
    public static boolean canAnimate(Context c) {
        Boolean cached = animationsAllowed;
        if (cached != null) return cached;
        boolean ok = true;
        Object service = c.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager am = service instanceof ActivityManager ? (ActivityManager) service : null;
        // ValueAnimator.areAnimatorsEnabled exists only from API 26 and is false when the system
        // animator duration scale is off; older devices rely on the low-RAM test alone.
        if (ok && Build.VERSION.SDK_INT >= 26 && !ValueAnimator.areAnimatorsEnabled()) ok = false;
        if (ok && am != null && am.isLowRamDevice()) ok = false;
        animationsAllowed = ok;
        return ok;
    }

    /** Whether animations may run and the device has more than 2560 MB of RAM (2048 assumed when unknown). Cached. */
    public static boolean isHighMemory(Context c) {
        Boolean cached = highMemory;
        if (cached != null) return cached;
        boolean result = false;
        // When canAnimate is false the result stays false, so such devices are never high-memory
        // and needsLongSplash reports true for them.
        if (canAnimate(c)) {
            Object service = c.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager am = service instanceof ActivityManager ? (ActivityManager) service : null;
            long totalMb;
            if (am == null) {
                // The fallback of 2048 MB is below the 2560 threshold, so a missing
                // ActivityManager counts as low memory.
                totalMb = 2048;
            } else {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                // totalMem is in bytes: 3221225472 bytes gives 3072 MB, above 2560, so true; a 2
                // GB device gives 2048, so false.
                totalMb = info.totalMem / 1024 / 1024;
            }
            result = totalMb > 2560;
        }
        highMemory = result;
        return result;
    }

    /** Gives {@code rv} a staggered "rise" layout animation for its items. */
    public static void applyRiseLayout(RecyclerView rv) {
        Intrinsics.checkNotNullParameter(rv, "rv");
        Context context = rv.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        // The 0.07 delay is a fraction of the item_rise duration added per child, so each item
        // starts slightly after the previous one.
        LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(context,
            R.anim.item_rise), 0.07f);
        controller.setInterpolator(standardInterpolator);
        rv.setLayoutAnimation(controller);
    }

     /**
      * The view starts 14% zoomed in and settles to normal size while fading to alpha over 1.4 s.
      * ViewTask action 0 then starts Ken Burns.
      */
     public static void fadeOutZoom(View v, float alpha) {
        // Scale is set before animate() so the zoom always runs from 1.14 down to 1, whatever the
        // view's scale was.
        v.setScaleX(1.14f);
        v.setScaleY(1.14f);
        v.animate().alpha(alpha).scaleX(1f).scaleY(1f).setDuration(1400L).setInterpolator(decelerateInterpolator)
            .withEndAction(new ViewTask(v, 0)).start();
    }


    public static void playShineOverlay(View v, int intensity) {
        Intrinsics.checkNotNullParameter(v, "v");
        Context context = v.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        // A width of 0 means the view is not laid out yet; the shimmer bounds would be empty, so
        // nothing is added or animated.
        if (canAnimate(context) && v.getWidth() != 0) {
            ShimmerDrawable shimmer = new ShimmerDrawable(intensity);
            shimmer.setBounds(0, 0, v.getWidth(), v.getHeight());
            v.getOverlay().add(shimmer);
            
            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            // The animator drives progress linearly from 0 to 1 over 750 ms; the two listeners
            // receive the end event and each frame's value.
            anim.setDuration(750);
            anim.setInterpolator(new LinearInterpolator());
            anim.addListener(new OverlayEndListener(v, shimmer));
            anim.addUpdateListener(new ProgressAnimatorListener(v, shimmer));
            anim.start();
        }
    }

    /**
     * Runs {@code onReady}, then on the next pre-draw animates {@code v} from its old on-screen
     * position to its new one over {@code durationMs}.
     */
    public static void slideIntoPlace(View v, long durationMs, Function0 onReady) {
        // Read before onReady runs, so it records where the view is drawn now, including any
        // translation still applied; SlideOnPreDraw compares it with the top after relayout.
        float end = v.getTop() + v.getTranslationY();
        onReady.invoke();
        v.getViewTreeObserver().addOnPreDrawListener(new SlideOnPreDraw(v, end, durationMs));
    }

    /** Staggered fade-in of the visible views in {@code list}. */
    public static void staggerFadeIn(Animations animations, List views, long delay, long increment, int flags) {
        // Bit 4 forces a 70 ms step and bit 8 raises the start offset from 16 to 22 dp; other
        // bits, such as 16, change nothing here.
        if ((flags & 4) != 0) increment = RESIZE_STAGGER_MS;
        float offset = 16f;
        if ((flags & 8) != 0) offset = 22f;
        long current = delay;
        for (View v : (Iterable<? extends View>) views) {
            // Null or non-visible views are skipped without using a stagger slot, so the next
            // visible view takes the delay they would have had.
            if (v == null || v.getVisibility() != View.VISIBLE) continue;
            v.setAlpha(0f);
            v.setTranslationY(dpToPx(v, offset));
            v.animate().alpha(1f).translationY(0f).setStartDelay(current).setDuration(ENTRANCE_DURATION_MS)
                .setInterpolator(standardInterpolator).start();
            // With delay 160 and increment 45, three visible views start at 160, 205 and 250 ms.
            current += increment;
        }
    }

    /** Fondu d'entrée de {@code v} après {@code startDelay} ms. */
    public static void fadeIn(View v, long startDelay) {
        v.setAlpha(0f);
        v.animate().alpha(1f).setStartDelay(startDelay).setDuration(ENTRANCE_DURATION_MS)
            .setInterpolator(standardInterpolator).start();
    }

    /** Splash plus long sur les appareils modestes, le temps que le catalogue se charge. */
    public static boolean needsLongSplash(Context c) {
        return !isHighMemory(c);
    }

    public static void popIn(View v, long startDelay) {
        if (v == null) return;
        v.setAlpha(0f);
        v.setScaleX(0.6f);
        v.setScaleY(0.6f);
        v.animate().alpha(1f).scaleX(1f).scaleY(1f).setStartDelay(startDelay).setDuration(420)
            .setInterpolator(new OvershootInterpolator(2.2f)).start();
    }

    /** Starts the looping Ken Burns animator on {@code v}, replacing a running one; high-memory devices only. */
    public static void startKenBurns(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        Context context = v.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        if (!isHighMemory(context)) return;
        Object existing = v.getTag(R.id.tag_kenburns);
        Animator animator = existing instanceof Animator ? (Animator) existing : null;
        // Cancelling the animator stored under tag_kenburns keeps a single loop per view when this
        // is called again.
        if (animator != null) animator.cancel();
        ValueAnimator breather = ValueAnimator.ofFloat(0f, 1f);
        breather.setDuration(22000);
        breather.setRepeatMode(ValueAnimator.REVERSE);
        // REVERSE with INFINITE runs 0 to 1 over 22 s, then back to 0, without end; each round
        // trip takes 44 s.
        breather.setRepeatCount(ValueAnimator.INFINITE);
        breather.setInterpolator(new AccelerateDecelerateInterpolator());
        breather.addUpdateListener(new ViewUpdateListener(2, v));

        v.setTag(R.id.tag_kenburns, breather);
        v.addOnAttachStateChangeListener(new AnimatorDetachListener(breather));
        breather.start();
    }

    public static void rescheduleLayout(ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(viewGroup, "rv");
        // Replaying only works when a layout animation was set earlier, for example by
        // applyRiseLayout; otherwise nothing happens.
        if (viewGroup.getLayoutAnimation() != null) {
            viewGroup.scheduleLayoutAnimation();
        }
    }

    public static void startPulse(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        Context context = v.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        if (isHighMemory(context)) {
            // ViewEffects.stopPulse runs before the new animator is stored under tag_pulse; the
            // alpha then loops between 1 and 0.55, 900 ms each way.
            ViewEffects.stopPulse(v);
            ObjectAnimator pulse = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0.55f);
            pulse.setDuration(900);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            pulse.setRepeatCount(ValueAnimator.INFINITE);

            v.setTag(R.id.tag_pulse, pulse);
            v.addOnAttachStateChangeListener(new ViewDetachListener());
            pulse.start();
        }
    }


    public static void animateCardEntrance(View view) {
        if (view == null) return;
        float density = view.getResources().getDisplayMetrics().density;
        // A larger camera distance, scaled by density, flattens the perspective of the 18-degree
        // rotationY so the card does not appear to bulge.
        view.setCameraDistance(12000f * density);
        view.setAlpha(0f);
        view.setTranslationX(dpToPx(view, 70f) * -1);
        view.setRotationY(1 * 18f);
        view.setScaleX(0.92f);
        view.setScaleY(0.92f);
        view.animate().alpha(1f).translationX(0f).rotationY(0f).scaleX(1f).scaleY(1f)
            .setStartDelay(60).setDuration(720).setInterpolator(standardInterpolator).start();
    }

    /** Fades the old text out and swaps in {@code newText}; nothing happens when the text is unchanged. */
    public static void animateTextChange(TextView tv, CharSequence newText, int direction) {
        Intrinsics.checkNotNullParameter(tv, "tv");
        Intrinsics.checkNotNullParameter(newText, "text");
        // Text is compared as plain strings, so the same characters with different styling count
        // as unchanged.
        if (Intrinsics.areEqual(tv.getText().toString(), newText.toString())) return;
        // direction sets the sign: at density 2 and direction 1 the offset is 28 px and the old
        // text moves up 28 px while fading.
        float offset = dpToPx(tv, 14f) * direction;
        // Cancelling first drops the end action of an earlier change still fading out, so only the
        // latest text is swapped in.
        tv.animate().cancel();
        tv.animate().alpha(0f).translationY(-offset).setDuration(90)
            .withEndAction(new TextFadeRunnable(tv, newText, offset)).start();
    }

    /**
     * Composite entrance: fades the root in, scales it up from 0.92 and then staggers its
     * direct children.
     */
    public final void animateEntrance(View root) {
        if (root == null) return;
        root.setAlpha(0f);
        root.setScaleX(0.92f);
        root.setScaleY(0.92f);
        root.setTranslationY(dpToPx(root, 30f));
        root.animate().alpha(1f).scaleX(1f).scaleY(1f).translationY(0f)
            .setDuration(ENTRANCE_DURATION_MS + 100).setInterpolator(standardInterpolator).start();

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            IntRange range = RangesKt.until(0, group.getChildCount());
            List children = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator it = range.iterator();
            while (true) {
                IntIterator indices = (IntIterator) it;
                if (!indices.hasNext()) {
                    break;
                }
                children.add(group.getChildAt(indices.nextInt()));
            }
            // Flags 16 sets neither bit 4 nor bit 8, so children rise 16 dp with a 45 ms step
            // starting at 160 ms, while the root itself takes 620 ms.
            staggerFadeIn(this, children, 160L, 45L, 16);
        }
    }

    public static float dpToPx(View v, float dp) {
        return dp * v.getResources().getDisplayMetrics().density;
    }
}
