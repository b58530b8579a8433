package app.ui2;

import android.view.View;
import android.widget.TextView;

import bzh.fluxtv.player.R;

import b5.Intrinsics;

public final class GroupViewHolder2 extends r2.y0_2 {
    public final TextView groupNameView;

    public GroupViewHolder2(View view) {
        super(view);
        // Looked up once here so binding needs no findViewById. The layout must give groupName as
        // a TextView or the cast fails.
        View view2 = view.findViewById(R.id.groupName);
        Intrinsics.d(view2, "findViewById(...)");
        this.groupNameView = (TextView) view2;
    }
}
