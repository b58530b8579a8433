/*
 * A plain RecyclerView holder that only wraps its item view and adds no fields.
 */
package app.ui2;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public final class GuideViewHolder extends RecyclerView.ViewHolder {
    public GuideViewHolder(View view) {
        super(view);
    }
}
