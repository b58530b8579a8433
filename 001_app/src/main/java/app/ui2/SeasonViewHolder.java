/*
 * RecyclerView holder that looks up the groupName TextView once at construction. A missing id
 * fails the null check, and a view of the wrong type fails the cast.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import bzh.fluxtv.player.R;

import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

public final class SeasonViewHolder extends RecyclerView.ViewHolder {
    public final TextView groupNameView;

    public SeasonViewHolder(View view) {
        super(view);
        View groupName = view.findViewById(R.id.groupName);
        Intrinsics.checkNotNullExpressionValue(groupName, "findViewById(...)");
        this.groupNameView = (TextView) groupName;
    }
}
