/*
 * Row holder for a group header that looks up its name TextView once at construction, so that
 * binding reuses it; a layout without R.id.groupName makes the constructor throw.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import bzh.fluxtv.player.R;
import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

public final class GroupViewHolder extends RecyclerView.ViewHolder {
    public final TextView groupName;

    public GroupViewHolder(View view) {
        super(view);
        View groupNameView = view.findViewById(R.id.groupName);
        Intrinsics.checkNotNullExpressionValue(groupNameView, "findViewById(...)");
        this.groupName = (TextView) groupNameView;
    }
}
