/*
 * Base for the app's activities. It owns a main-thread coroutine scope that is cancelled in
 * onDestroy. It records the language resolved in attachBaseContext and recreates the activity in
 * onResume when that language has changed. Before calling super, it wraps the base context with
 * the locale and, off TV, with a lowered density. Below Android 8 it inflates common text widgets
 * itself so their XML fonts apply. It also shows one reused top notice and requests notification
 * permission on Android 13 and later.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.phonelink.DispatchTask;
import bzh.fluxtv.player.R;
import kotlin.NoWhenBranchMatchedException;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/** Activité de base : langue, densité d'affichage, polices et messages. */
public abstract class BaseActivity extends Activity {
    /**
     * Backed by a Job created in the constructor with the main dispatcher; every job launched in
     * it is cancelled by onDestroy.
     */
    public final CoroutineScope scope;
    /**
     * Empty until attachBaseContext stores the resolved language; onResume compares against it.
     */
    public String language;

    public BaseActivity() {
        Job job = JobKt.Job(null);
        this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getMain()));
        language = "";
    }

    /** Appelle {@link #showNotice} ; bit 2 : type INFO, bit 4 : durée courte. */
    public static void showNoticeWithDefaults(BaseActivity activity, String message, StatusKind kind, int defaults) {
        // Bit 2 replaces kind with INFO, so a null kind is allowed then; a clear bit 4 means long
        // duration. Examples: 6 gives INFO and short, 4 keeps kind and short, 0 keeps kind and
        // long.
        activity.showNotice(message, (defaults & 2) != 0 ? StatusKind.INFO : kind, (defaults & 4) == 0);
    }

    /** Message court, de la durée normale. */
    public final void showNotice(CharSequence msg, StatusKind kind) {
        showNotice(msg, kind, false);
    }

    @Override public void onDestroy() {
        // Cancelled before super so that pending coroutines stop while the activity is still being
        // torn down.
        CoroutineScopeKt.cancel(scope, null);
        super.onDestroy();
    }

    @Override
    public final View onCreateView(
        View parent,
        String name,
        Context context,
        AttributeSet attrs
    ) {
        // Stays null for other tag names and on Android 8 and later, so super.onCreateView
        // inflates those.
        TextView view = null;
        // Avant Android 8, applique à la main les polices déclarées en XML.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            switch (name) {
                case "TextView": view = new TextView(context, attrs); break;
                case "Button": view = new Button(context, attrs); break;
                case "EditText": view = new EditText(context, attrs); break;
                case "CheckBox": view = new CheckBox(context, attrs); break;
                case "RadioButton": view = new RadioButton(context, attrs); break;
            }
            if (view != null) {
                // Index 0 of FontCache.textAttrs is read as the text style and index 1 as the font
                // resource, so that array's order must match these reads.
                TypedArray styledAttrs = context.obtainStyledAttributes(attrs, FontCache.textAttrs);
                try {
                    int style = styledAttrs.getInt(0, Typeface.NORMAL);
                    int fontId = styledAttrs.getResourceId(1, 0);
                    // Only resources of type "font" are loaded; any other resource id is ignored.
                    if (fontId != 0 && "font".equals(context.getResources().getResourceTypeName(fontId))) {
                        Typeface typeface = FontCache.loadTypeface(context, fontId, style);
                        if (typeface != null) view.setTypeface(typeface);
                    }
                } catch (Exception exception) {
                    // On failure the view is still returned, just without the custom font.
                    Log.w("Fonts", "Police non appliquée", exception);
                } finally {
                    styledAttrs.recycle();
                }
            }
        }
        return view != null ? view : super.onCreateView(parent, name, context, attrs);
    }

    @Override public void onResume() {
        super.onResume();
        // Recreating reruns attachBaseContext, which resolves and stores the new language.
        if (!AppUtils.resolveLanguage(this).equals(language)) recreate();
    }

    public final void requestNotificationPermission() {
        // Below Android 13 notification posting is not a runtime permission, so there is nothing
        // to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;

        if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        try {
            requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
        } catch (Exception e) {
            Log.w("BaseActivity", "Autorisation des notifications non demandée", e);
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Stored with the same resolver that onResume uses, so an unchanged language never
        // triggers recreate.
        language = AppUtils.resolveLanguage(newBase);
        Context localized = AppUtils.wrapWithLocale(newBase);
        android.content.res.Configuration config = localized.getResources().getConfiguration();
        // Hors TV : réduit la densité pour offrir au moins 540 × 960 dp,
        // sans jamais l'augmenter ni descendre sous 80 dpi.
        if ((config.uiMode & Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION) {
        android.util.DisplayMetrics metrics = localized.getResources().getDisplayMetrics();
        int smallestPx = Math.min(metrics.widthPixels, metrics.heightPixels);
        int largestPx = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Zero-size metrics skip the adjustment, which also avoids dividing by zero below.
        if (smallestPx > 0) {
            int TARGET_SMALLEST_DP = 540;
            int MAX_LARGEST_DP = 960;
            // Takes the density that fits 540 dp on the short side and 960 dp on the long side,
            // using integer division. For 1080×1920 px at 480 dpi, both terms give 320.
            int effectiveDpi = Math.min(smallestPx * DisplayMetrics.DENSITY_DEFAULT / TARGET_SMALLEST_DP, largestPx * DisplayMetrics.DENSITY_DEFAULT / MAX_LARGEST_DP);
            // The density is only ever lowered, and a result under 80 dpi is skipped rather than
            // clamped. At 480 dpi, 320 applies; for 480×800 px at 240 dpi the result is 133, which
            // also applies.
            if (effectiveDpi < config.densityDpi && effectiveDpi >= DisplayMetrics.DENSITY_DEFAULT / 2) {
                // The configuration is copied so the other fields survive, and the dp sizes are
                // recomputed with the new density: 1080×1920 px at 320 dpi gives 540×960 dp with a
                // smallest width of 540.
                Configuration adjusted = new Configuration(config);
                adjusted.densityDpi = effectiveDpi;
                adjusted.screenWidthDp = metrics.widthPixels * DisplayMetrics.DENSITY_DEFAULT / effectiveDpi;
                adjusted.screenHeightDp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / effectiveDpi;
                adjusted.smallestScreenWidthDp = smallestPx * DisplayMetrics.DENSITY_DEFAULT / effectiveDpi;
                localized = localized.createConfigurationContext(adjusted);
            }
        }
        }
        super.attachBaseContext(localized);
    }

    /**
     * Affiche en haut de l'écran un message qui se replie seul ; il reste plus
     * longtemps pour une erreur ou si {@code longDuration} est vrai.
     */
    public final void showNotice(CharSequence msg, StatusKind kind, boolean longDuration) {
        // Nothing is shown on an activity that is finishing or already destroyed.
        if (!isFinishing() && !isDestroyed()) {
            ViewGroup root = findViewById(android.R.id.content);
            if (root != null) {
                // The tag makes one notice view per content root; later calls reuse it, so a new
                // message replaces the current one.
                View notice = root.findViewWithTag("flux_notice");
                if (notice == null) {
                    notice = LayoutInflater.from(this).inflate(R.layout.view_notice, root, false);
                    notice.setTag("flux_notice");
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    params.topMargin = AppUtils.dp(this, 30);
                    root.addView(notice, params);
                }
                // Ordinals 0, 1 and 2 select the info, check and alert icon sets; any other
                // ordinal throws.
                int ordinal = kind.ordinal();
                int icon;
                int iconBackground;
                if (ordinal == 0) {
                    icon = R.drawable.ic_info;
                    iconBackground = R.drawable.notice_icon_info;
                } else if (ordinal == 1) {
                    icon = R.drawable.ic_check;
                    iconBackground = R.drawable.notice_icon_success;
                } else if (ordinal == 2) {
                    icon = R.drawable.ic_alert;
                    iconBackground = R.drawable.notice_icon_error;
                } else {
                    throw new NoWhenBranchMatchedException();
                }
                ImageView iconView = notice.findViewById(R.id.noticeIcon);
                iconView.setImageResource(icon);
                iconView.setBackgroundResource(iconBackground);
                ((TextView) notice.findViewById(R.id.noticeText)).setText(msg);
                notice.setBackgroundResource(kind == StatusKind.ERROR ? R.drawable.notice_bg_error : R.drawable.notice_bg);
                notice.bringToFront();
                // Stops an entrance animation that is still running, so the fresh state below
                // starts from known values.
                notice.animate().cancel();
                // annule le repli programmé par un message précédent
                Object tag = notice.getTag(R.id.tag_notice_hide);
                notice.removeCallbacks(tag instanceof Runnable ? (Runnable) tag : null);
                // The entrance animation runs only when the notice is hidden or partly faded; a
                // fully visible notice just updates its text and timer.
                if (notice.getVisibility() != View.VISIBLE || notice.getAlpha() < 1.0F) {
                    notice.setAlpha(0.0F);
                    notice.setTranslationY(-(float) AppUtils.dp(this, 16));
                    notice.setVisibility(View.VISIBLE);
                    notice.setScaleX(0.96F);
                    notice.setScaleY(0.96F);
                    notice.animate().alpha(1.0F).translationY(0.0F).scaleX(1.0F).scaleY(1.0F).setDuration(220L).start();
                }
                // The new hide task is stored in a tag so that the next call can remove it before
                // posting its own.
                DispatchTask hideTask = new DispatchTask(13, notice, this);
                notice.setTag(R.id.tag_notice_hide, hideTask);
                // Short non-error notices stay 2600 ms; errors or longDuration stay 4200 ms.
                notice.postDelayed(hideTask, !longDuration && kind != StatusKind.ERROR ? 2600L : 4200L);
            }
        }
    }
}
