package app.ui2;

import android.view.View;
import android.widget.TextView;

import bzh.fluxtv.player.R;

public final class GroupViewHolder extends r2.y0_2 {
    public final TextView groupName;

    public GroupViewHolder(View view) {
        super(view);
        // Construction fails if the view has no groupName child or that child is not a TextView.
        View findViewById = view.findViewById(R.id.groupName);
        b5.i_2.d(findViewById, "findViewById(...)");
        this.groupName = (TextView) findViewById;
    }
}
