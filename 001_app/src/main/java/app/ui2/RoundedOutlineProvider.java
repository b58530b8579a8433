/*
 * Outline provider that gives a rounded rectangle with a fixed corner radius, taking its edges
 * from the view passed to the constructor.
 */
package app.ui2;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import kotlin.jvm.internal.Intrinsics;

public final class RoundedOutlineProvider extends ViewOutlineProvider {

    public final View view;
    public final float radius;

    public RoundedOutlineProvider(View view, float radius) {
        this.view = view;
        this.radius = radius;
    }

    @Override 
    public final void getOutline(View view, Outline outline) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(outline, "outline");
        View boundsView = this.view;
        // The stored view's left, top, right and bottom give its position inside its parent, not a
        // size measured from 0, 0.
        outline.setRoundRect(boundsView.getLeft(), boundsView.getTop(), boundsView.getRight(), boundsView.getBottom(), this.radius);
    }
}
