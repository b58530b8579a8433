/*
 * Overrides how the list brings a child into view: whenever a child asks to be shown, the list
 * scrolls vertically by the distance between that child's top and the parent's top padding,
 * ignoring the requested rectangle.
 */
package bzh.fluxtv.player;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolls a requested child so that its top lines up with the parent's top padding.
 */
public final class RowSnapLayoutManager extends LinearLayoutManager {
    public RowSnapLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child,
                                                 Rect rect, boolean immediate, boolean focusedChildVisible) {
        int deltaY = child.getTop() - parent.getPaddingTop();
        // Returning false when the child is already aligned reports that no scroll happened. For
        // example, a child top of 120 with padding 40 scrolls by 80.
        if (deltaY == 0) return false;
        if (immediate) {
            parent.scrollBy(0, deltaY);
        } else {
            parent.smoothScrollBy(0, deltaY);
        }
        return true;
    }
}
