package app.ui2;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import kotlin.jvm.internal.Intrinsics;

public final class RoundedOutlineProvider extends ViewOutlineProvider {

    public final View view;
    public final float radius;

    public RoundedOutlineProvider(View view, float f) {
        this.view = view;
        this.radius = f;
    }

    @Override 
    public final void getOutline(View view, Outline outline) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(outline, "outline");
        View view2 = this.view;
        // Bounds come from the stored view, not the argument, and use its parent-relative left and
        // top instead of 0,0.
        outline.setRoundRect(view2.getLeft(), view2.getTop(), view2.getRight(), view2.getBottom(), this.radius);
    }
}
