/*
 * Runs an ambient overlay inside a container: clock and date text refreshed every 30 seconds, and
 * two stacked image views that cross-fade slideshow pictures. showImage loads the next picture
 * into the back view and leaves the swap to a listener that receives both views. hide fades the
 * overlay out, cancels pending ticks and drops image requests. view, frontImage and backImage are
 * null while nothing is shown; hide clears them, and the methods return early when the fields they
 * need are null. All posted work runs on the main looper.
 */
package app.ui2;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.images.CrossfadeListener;
import app.player.tasks.TaskRunnable;
import bzh.fluxtv.player.R;
import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.util.CoilUtils;
import kotlin.text.CharsKt;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Scène d'ambiance (deux couches en fondu croisé pour le diaporama). */
public final class AmbientScreen {

    public final ViewGroup container;
    public final Handler handler;
    public View view;
    public ImageView frontImage;
    public ImageView backImage;
    public List<ImageCaption> items;
    public int index;
    public final SimpleDateFormat timeFormat;
    public final SimpleDateFormat dateFormat;
    public final TaskRunnable refreshTask;
    /** Horloge de l'écran de veille : mise à jour puis nouveau passage 30 s plus tard. */
    public final Runnable cycleTask;

    public AmbientScreen(ViewGroup container) {
        this.container = container;
        // Bound to the main looper so posted clock ticks run on the UI thread, where the text
        // views are touched.
        this.handler = new Handler(Looper.getMainLooper());
        this.items = Collections.emptyList();
        // The time is always 24-hour HH:mm in the French locale, while the date uses the device
        // locale's best pattern for weekday, day and month.
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
        this.dateFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEdMMMM"),
                Locale.getDefault());
        this.refreshTask = new TaskRunnable(23, this);
        this.cycleTask = new Runnable() {
            @Override
            public void run() {
                // Stops the loop once hide has cleared view, so no further tick is posted even if
                // one was already queued.
                if (view == null) return;
                updateClock();
                handler.postDelayed(this, 30000L);
            }
        };
    }

    public final void hide() {
        final View v = this.view;
        if (v == null) return;

        this.view = null;
        // Removes every pending callback and message, including the next clock tick, before the
        // fade begins.
        this.handler.removeCallbacksAndMessages(null);
        // The two image views are captured before the fields are nulled so the end action can
        // still dispose of their requests.
        final List<ImageView> images = Arrays.asList(this.frontImage, this.backImage);

        this.frontImage = null;
        this.backImage = null;
        // Cancels any running animation on the overlay so the fade-out starts from its current
        // alpha.
        v.animate().cancel();
        v.animate().alpha(0f).setDuration(260L).withEndAction(() -> {
            // Once faded out, the overlay leaves the container and its image requests are dropped.
            container.removeView(v);
            for (ImageView image : images) {
                if (image != null) CoilUtils.dispose(image);
            }
        }).start();
    }

    public final void updateClock() {
        View v = this.view;
        if (v == null) return;

        Date now = new Date();
        ((TextView) v.findViewById(R.id.ambientClock)).setText(this.timeFormat.format(now));
        TextView dateView = v.findViewById(R.id.ambientDate);
        String date = this.dateFormat.format(now);
        // Only the first character is title-cased for the device locale, e.g. "lundi 3 mars"
        // becomes "Lundi 3 mars". An empty string is passed through unchanged.
        String capitalized = date.length() > 0
                ? CharsKt.titlecase(date.charAt(0), Locale.getDefault())
                + date.substring(1)
                : date;
        dateView.setText(capitalized);
    }

    public final void showImage(ImageCaption entry) {
        final ImageView back = this.backImage;
        if (back == null) return;

        final ImageView front = this.frontImage;
        if (front == null) return;

        View root = this.view;

        ImageLoader imageLoader = Coil.imageLoader(back.getContext());
        ImageRequest.Builder builder = new ImageRequest.Builder(back.getContext());
        builder.data(entry.image);
        builder.target(back);
        // Asks for a 1280x720 decode rather than the source's full size.
        builder.size(1280, 720);
        // The crossfade is left to this listener, which gets this screen, the root view, both
        // layers and the entry.
        builder.listener(new CrossfadeListener(this, root, back, front, entry));
        imageLoader.enqueue(builder.build());
    }
}
