/*
 * Focus listener that animates a view to the given scale and Z elevation when it gains focus, with
 * an overshoot, and decelerates it back to scale 1 and Z 0 when it loses focus.
 */
package app.ui2;

import android.view.View;

/** Animation de focus : agrandit et surélève la vue qui prend le focus. */
public final class FocusAnimationListener implements View.OnFocusChangeListener {

    public final float focusScale;
    public final float focusElevation;

    public FocusAnimationListener(float focusScale, float focusElevation) {
        this.focusScale = focusScale;
        this.focusElevation = focusElevation;
    }

    @Override public void onFocusChange(View v, boolean hasFocus) {
        // Cancels the running animation so rapid focus changes start from the current values
        // instead of stacking.
        v.animate().cancel();
        if (hasFocus) {
            v.animate().scaleX(focusScale).scaleY(focusScale).translationZ(focusElevation)
                    .setDuration(200).setInterpolator(ViewEffects.overshoot).start();
        } else {
            v.animate().scaleX(1f).scaleY(1f).translationZ(0f)
                    .setDuration(160).setInterpolator(ViewEffects.decelerate).start();
        }
    }
}
