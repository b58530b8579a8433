package app.ui2;

import android.view.View;
import android.widget.TextView;

import bzh.fluxtv.player.R;

import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

public final class GroupViewHolder2 extends RecyclerView.ViewHolder {
    public final TextView groupNameView;

    public GroupViewHolder2(View view) {
        super(view);
        // Looked up once here so binding needs no findViewById. The layout must give groupName as
        // a TextView or the cast fails.
        View groupName = view.findViewById(R.id.groupName);
        Intrinsics.checkNotNullExpressionValue(groupName, "findViewById(...)");
        this.groupNameView = (TextView) groupName;
    }
}
