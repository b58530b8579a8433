package app.ui2;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import bzh.fluxtv.player.LauncherActivity;
import app.phonelink.DispatchTask;
import bzh.fluxtv.player.Channel;
import kotlin.Unit;
import preview.PreviewPlayer;

import java.util.HashMap;

/**
 * Drives the full-screen backdrop of the home screen: a radial color gradient, a blurred
 * image or a full-size image, cross-faded into each other, plus the views that follow the
 * live preview's state.
 */
public final class BackdropController {

    /**
     * Base color of the backdrop. showBlur falls back to it, and the initial gradient stops are
     * this same RGB at lower alpha.
     */
    public static final int DEFAULT_COLOR = 0xFF5B5CF0;

    public static final HashMap cache = new HashMap<>();

    public final LauncherActivity activity;
    public final View banner;
    public final View background;
    public final ImageView blurView;
    public final ImageView artView;
    public final PlayerView playerView;
    public final View idleView;
    public final View loadingView;

    /**
     * Radial gradient drawn behind everything. Its colors are only ever set as three stops:
     * center, middle and a transparent edge.
     */
    public final GradientDrawable gradient;
    /** Key of the image or color that was last requested. */
    public String currentKey;
    /** Cleared by reset(); while set, the idle view is not faded out. */
    public String pendingKey;

    /**
     * Last color the gradient was drawn with. It is updated on every animation frame, so showColor
     * always animates from the color on screen.
     */
    public int currentColor = DEFAULT_COLOR;
    /**
     * Running color animation. It is kept so a newer showColor can cancel it before starting its
     * own.
     */
    public ValueAnimator animator;
    public final PreviewPlayer preview;

    public BackdropController(LauncherActivity activity, View banner, View background,
                              ImageView blurView, ImageView artView, PlayerView playerView,
                              View idleView, View loadingView) {
        this.activity = activity;
        this.banner = banner;
        this.background = background;
        this.blurView = blurView;
        this.artView = artView;
        this.playerView = playerView;
        this.idleView = idleView;
        this.loadingView = loadingView;
        gradient = new GradientDrawable();
        gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // Center sits at 74% of the width and 30% of the height.
        gradient.setGradientCenter(0.74f, 0.30f);
        PreviewPlayer previewLoader = new PreviewPlayer();
        previewLoader.activity = activity;
        previewLoader.playerView = playerView;
        previewLoader.state = state -> {
            onPreview(state);
            return Unit.INSTANCE;
        };
        previewLoader.handler = new Handler(Looper.getMainLooper());
        preview = previewLoader;
        background.setBackground(gradient);
        currentColor = DEFAULT_COLOR;
        // Same stop pattern as the showColor update listener (alpha 0x8C, 0x2E, then transparent),
        // so the first color animation starts from a matching gradient.
        gradient.setColors(new int[]{0x8C5B5CF0, 0x2E5B5CF0, 0});
        background.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            int w = r - l, h = b - t, ow = or - ol, oh = ob - ot;
            // The radius only follows real size changes. It is 78% of the longer side, e.g.
            // 1920x1080 gives 1497.6 px.
            if (w != ow || h != oh) {
                gradient.setGradientRadius(Math.max(w, h) * 0.78f);
            }
        });
    }

    /**
     * Shows a full-size backdrop image, or the blurred image when no URL is given.
     */
    public void showArt(String url, String blurSource) {
        // Null or blank art goes to the blur path, which in turn falls back to the default color,
        // so some backdrop is always requested.
        if (url == null || url.trim().isEmpty()) {
            showBlur(blurSource);
            return;
        }
        String key = "art:" + url;
        // Keys carry a kind prefix, so the same URL used as art and as blur never counts as a
        // repeat. A repeated request returns before any fade restarts.
        if (key.equals(currentKey)) return;
        currentKey = key;
        background.animate().alpha(0f).setDuration(300).start();
        blurView.animate().alpha(0f).setDuration(260).start();
        ImageView target = artView;
        ImageLoader imageLoader = Coil.imageLoader(target.getContext());
        ImageRequest.Builder request = new ImageRequest.Builder(target.getContext());
        request.data(url);
        request.target(target);
        request.size(1280, 720);
        request.crossfade(420);
        request.listener(new BackdropImageListener(this, key, blurSource, 0));
        imageLoader.enqueue(request.build());
    }

    /**
     * Shows a blurred version of the image, or the default color when no URL is given.
     */
    public void showBlur(String blurSource) {
        if (blurSource == null || blurSource.trim().isEmpty()) {
            showColor(DEFAULT_COLOR);
            return;
        }
        String key = "blur:" + blurSource;
        if (key.equals(currentKey)) return;
        currentKey = key;
        background.animate().alpha(0f).setDuration(300).start();
        // Fades the full-size image out, so it does not cover the blurred one.
        resetImages();
        ImageView target = blurView;
        ImageLoader imageLoader = Coil.imageLoader(target.getContext());
        ImageRequest.Builder request = new ImageRequest.Builder(target.getContext());
        request.data(blurSource);
        request.target(target);
        request.size(160, 160);
        request.transformations(new AmbientBlur());
        request.crossfade(450);
        request.listener(new BackdropImageListener(this, key, null, 1));
        imageLoader.enqueue(request.build());
    }

    public void showColor(int color) {
        String key = "color:" + color;
        if (key.equals(currentKey)) return;
        currentKey = key;
        resetImages();
        blurView.animate().alpha(0f).setDuration(260).start();
        background.animate().alpha(1f).setDuration(360).start();
        // Only one color animation may run. Two would both write currentColor every frame.
        ValueAnimator running = animator;
        if (running != null) {
            running.cancel();
        }
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, color);
        colorAnimator.setDuration(420);
        colorAnimator.addUpdateListener(animation -> {
            currentColor = (Integer) animation.getAnimatedValue();
            // Only the alpha is replaced. Color 0xFF112233 becomes stops 0x8C112233, 0x2E112233
            // and 0.
            int rgb = currentColor & 0xFFFFFF;
            gradient.setColors(new int[]{0x8C000000 | rgb, 0x2E000000 | rgb, 0});
        });
        colorAnimator.start();
        animator = colorAnimator;
    }

    /** Shows the banner and fades the full-size image out. */
    public void resetImages() {
        banner.setVisibility(View.VISIBLE);
        artView.animate().alpha(0f).setDuration(260)
            .withEndAction(() -> artView.setVisibility(View.GONE)).start();
    }

    /** Updates the views for a new live preview state. */
    public void onPreview(PlaybackState state) {
        // Ordinal 1 only shows the loading view. Ordinal 2 hides it, fades the idle view and hides
        // the banner with INVISIBLE, which keeps its layout space. Ordinals 0 and 3 take the
        // shared reset path below, and any other ordinal throws.
        switch (state.ordinal()) {
            case 1:
                loadingView.setVisibility(View.VISIBLE);
                return;
            case 2:
                loadingView.setVisibility(View.GONE);
                idleView.animate().alpha(0f).setDuration(520).start();
                banner.setVisibility(View.INVISIBLE);
                return;
            case 0:
            case 3:
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        loadingView.setVisibility(View.GONE);
        playerView.setVisibility(View.GONE);
        // Show the banner when no art backdrop is visibly holding the screen.
        if (currentKey == null || !currentKey.startsWith("art:")
            || artView.getAlpha() != 1f) {
            banner.setVisibility(View.VISIBLE);
        }
        if (pendingKey == null) {
            // The pending fade is cancelled first, so the new one starts from the current alpha
            // instead of competing with it.
            idleView.animate().cancel();
            idleView.animate().alpha(0f).setDuration(260).start();
        }
    }

    /**
     * Starts the muted preview of a channel: the idle view fades in, then DispatchTask 7 loads the
     * channel into the preview player. A channel already playing or pending is left as it is.
     */
    public void playPreview(Channel channel) {
        if (channel.getId().equals(preview.channelId) || channel.getId().equals(pendingKey)) return;
        pendingKey = channel.getId();
        idleView.animate().cancel();
        idleView.animate().alpha(1.0f).setDuration(220L).withEndAction(new DispatchTask(7, this, channel)).start();
    }

    /**
     * Stops a running preview, or resets the views to the idle state when none runs.
     */
    public void reset() {
        pendingKey = null;
        // With a job running, the job is cancelled. Without one, the views are put back to the
        // idle state directly.
        if (preview.player != null) {
            preview.cancel();
        } else {
            onPreview(PlaybackState.IDLE);
        }
    }

}
