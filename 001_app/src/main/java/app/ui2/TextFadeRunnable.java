/*
 * Finishes a text change: the text is replaced at once, the view jumps to startY, and it then
 * animates back to its resting place and to full opacity over 260 ms. The fade starts from
 * whatever alpha the view has when this runs, so if it is already 1 only the slide is visible.
 */
package app.ui2;

import android.widget.TextView;

/** Sets the new text, then slides the view back from [startY] while fading it in. */
public final class TextFadeRunnable implements java.lang.Runnable {
    public final float startY;
    public final TextView view;
    public final java.lang.CharSequence text;

    public TextFadeRunnable(final TextView view,
                     final java.lang.CharSequence text,
                     final float startY) {
        super();
        this.view = view;
        this.text = text;
        this.startY = startY;
    }

    @Override
    public final void run() {
        final TextView view = this.view;
        view.setText(this.text);
        // Setting the offset before animate() makes the slide begin at startY and not at the
        // view's current offset.
        view.setTranslationY(this.startY);
        view.animate()
                .alpha(1.0f)
                .translationY(0.0f)
                .setDuration(260L)
                .setInterpolator(Animations.standardInterpolator)
                .start();
    }
}
