package app.ui2;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Découpe le logo du splash en cercle. */
public final class SplashOutlineProvider extends ViewOutlineProvider {
    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
