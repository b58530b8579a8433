/*
 * Feeds a side rail from a list of group ids in mode 0 or of season values in mode 1, with the
 * mode fixed by which constructor is used. items starts empty and is replaced through setItems,
 * which also moves the selection back to the first row. Each bind styles a row by whether its
 * position equals selectedIndex, setting its colours, its font and, for groups, an icon chosen
 * from the id. Row clicks go to a ClickDispatcher given the holder and this adapter.
 */
package app.ui2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bzh.fluxtv.player.R;

import java.util.Collections;
import java.util.List;

import androidx.recyclerview.widget.DiffUtil;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import androidx.recyclerview.widget.RecyclerView;

/** Rail adapter: in mode 0 each row is a group with its icon, in mode 1 a season
 *  number. The row at [selectedIndex] is drawn bold and highlighted. */
public final class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int mode;

    /**
     * Declared as Object but always read as a List; both constructors set an empty list, and
     * setItems stores each new one.
     */
    public Object items;
    /**
     * Holds the constructor argument: a MainActionHandler in mode 0, a SeriesActionFactory in mode
     * 1.
     */
    public final Function1 onSelect;
    /**
     * Position of the highlighted row, compared with each row's position when it is bound.
     * setItems resets it to 0, and nothing here checks it against the list size.
     */
    public int selectedIndex;

    public GroupListAdapter(MainActionHandler mainActionHandler) {
        super();
        this.mode = 0;
        this.items = Collections.emptyList();
        this.onSelect = mainActionHandler;
    }

    public GroupListAdapter(SeriesActionFactory seriesActionFactory) {
        super();
        this.mode = 1;
        this.items = Collections.emptyList();
        this.onSelect = seriesActionFactory;
    }

    /**
     * Turns a group id into display text. The five reserved ids in double underscores map to
     * string resources, and any other id is treated as a real group whose label comes from
     * ChannelRepository. For example, "__fav__" yields the group_fav string, while "News" yields
     * getGroupLabel("News"). A switch on a null String throws NullPointerException.
     */
    public static final String groupTitle(
            final Context ctx,
            final String groupId) {
        {
            switch (groupId) {
                case "__fav__": {
                    final String title = ctx.getString(
                            R.string.group_fav);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    return title;
                }
                case "__history__": {
                    final String title = ctx.getString(
                            R.string.group_history);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    return title;
                }
                case "__resume__": {
                    final String title = ctx.getString(
                            R.string.group_resume);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    return title;
                }
                case "__all__": {
                    final String title = ctx.getString(
                            R.string.group_all);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    return title;
                }
                case "__downloads__": {
                    final String title = ctx.getString(
                            R.string.group_downloads);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    return title;
                }
                default: {
                    return ChannelRepository.INSTANCE.getGroupLabel(
                            groupId);
                }
            }
        }
    }

    /**
     * Both modes report the size of the current items list, so an empty list gives no rows.
     */
    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0: {
                return ((List) this.items).size();
            }
            default: {
            }
        }
        return ((List) this.items).size();
    }

    @Override
    public final void onBindViewHolder(
            RecyclerView.ViewHolder holder,
            int position) {
        switch (this.mode) {
            case 0: {
                // onCreateViewHolder builds a GroupViewHolder in mode 0, so this cast holds as
                // long as the mode is not changed.
                final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                final TextView textView = groupViewHolder.groupName;
                final View view = groupViewHolder.itemView;
                final Context context = view.getContext();
                // Selection is by position, so right after setItems the row at position 0 is drawn
                // as selected.
                final boolean selected = position == this.selectedIndex;
                final String groupId = (String) ((List) this.items).get(
                        position);
                Intrinsics.checkNotNull(context);
                final String groupTitle = groupTitle(context, groupId);
                textView.setText(groupTitle);
                // The selected row uses the full text colour; every other row uses the dim one.
                int textColor = R.color.text;
                if (!selected) {
                    textColor = R.color.text_dim;
                }
                // The first matching state wins, so a focused row always shows the text colour
                // even when it is not selected. The empty state set matches everything and must
                // stay last.
                textView.setTextColor(
                        new ColorStateList(
                                new int[][]{
                                        new int[]{android.R.attr.state_focused},
                                        new int[0]},
                                new int[]{
                                        context.getColor(
                                                R.color.text),
                                        context.getColor(
                                                textColor)}));
                view.setSelected(selected);
                // A bold font marks the selected row, and medium is used for the rest; FontCache
                // applies the chosen resource.
                int fontRes = R.font.manrope_bold;
                if (!selected) {
                    fontRes = R.font.manrope_medium;
                }
                FontCache.applyFont(textView, fontRes);
                // The icon is chosen from the group id and drawn at the start side; any unknown id
                // gets the generic dot.
                switch (groupId) {
                    case "__fav__": {
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                R.drawable.ic_star,
                                0,
                                0,
                                0);
                        break;
                    }
                    case "__history__": {
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                R.drawable.ic_history,
                                0,
                                0,
                                0);
                        break;
                    }
                    case "__resume__": {
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                R.drawable.ic_play,
                                0,
                                0,
                                0);
                        break;
                    }
                    case "__all__": {
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                R.drawable.ic_hub_tv,
                                0,
                                0,
                                0);
                        break;
                    }
                    case "__downloads__": {
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                R.drawable.ic_download,
                                0,
                                0,
                                0);
                        break;
                    }
                    default: {
                        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                R.drawable.ic_group_dot,
                                0,
                                0,
                                0);
                        break;
                    }
                }
                // Favourites keep a gold icon; other icons follow the selection.
                int iconTint = R.color.gold;
                if (!groupId.equals("__fav__")) {
                    iconTint = R.color.accent_bright;
                    if (!selected) {
                        iconTint = R.color.text_faint;
                    }
                }
                // Focus again overrides the rest: a focused row's icon takes the text colour, even
                // the favourites star, which is otherwise gold.
                textView.setCompoundDrawableTintList(
                        new ColorStateList(
                                new int[][]{
                                        new int[]{android.R.attr.state_focused},
                                        new int[0]},
                                new int[]{
                                        context.getColor(
                                                R.color.text),
                                        context.getColor(
                                                iconTint)}));
                // A new ClickDispatcher is made on each bind. Code 1 marks a group row, while
                // season rows use code 4.
                view.setOnClickListener(
                        new ClickDispatcher(
                                1,
                                groupViewHolder,
                                this));
                ViewEffects.setFocusScale(
                        view,
                        1.04f,
                        6.0f);
                break;
            }
            default: {
                final SeasonViewHolder seasonHolder = (SeasonViewHolder) holder;
                final TextView seasonText = seasonHolder.groupNameView;
                final View seasonRow = seasonHolder.itemView;
                final Context seasonContext = seasonRow.getContext();
                final boolean seasonSelected = position == this.selectedIndex;
                // The season value fills the placeholder of the season_n string, so a value of 2
                // is shown as that string with 2 in it.
                seasonText.setText(seasonContext.getString(
                        R.string.season_n,
                        ((List) this.items).get(
                                position)));
                // Season rows follow the same colour, font and focus rules as group rows, but
                // without an icon.
                int seasonTextColor = R.color.text;
                if (!seasonSelected) {
                    seasonTextColor = R.color.text_dim;
                }
                seasonText.setTextColor(
                        new ColorStateList(
                                new int[][]{
                                        new int[]{android.R.attr.state_focused},
                                        new int[0]},
                                new int[]{
                                        seasonContext.getColor(
                                                R.color.text),
                                        seasonContext.getColor(
                                                seasonTextColor)}));
                seasonRow.setSelected(seasonSelected);
                int seasonFontRes = R.font.manrope_bold;
                if (!seasonSelected) {
                    seasonFontRes = R.font.manrope_medium;
                }
                FontCache.applyFont(seasonText, seasonFontRes);
                seasonRow.setOnClickListener(
                        new ClickDispatcher(
                                4,
                                seasonHolder,
                                this));
                ViewEffects.setFocusScale(
                        seasonRow,
                        1.04f,
                        6.0f);
                break;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType) {
        // Both modes inflate item_group; only the holder type differs, and that type must match
        // the cast in onBindViewHolder.
        switch (this.mode) {
            case 0: {
                final View row = LayoutInflater.from(
                        parent.getContext()).inflate(
                        R.layout.item_group,
                        parent,
                        false);
                // The check throws if inflate returned null, so a holder is never built around a
                // missing row.
                Intrinsics.checkNotNullExpressionValue(row, "inflate(...)");
                return new GroupViewHolder(row);
            }
            default: {
                final View row = LayoutInflater.from(
                        parent.getContext()).inflate(
                        R.layout.item_group,
                        parent,
                        false);
                Intrinsics.checkNotNullExpressionValue(row, "inflate(...)");
                return new SeasonViewHolder(row);
            }
        }
    }

    /**
     * Swaps the list and selects the first row. A diff runs only when both lists are non-empty.
     * Otherwise notifyDataSetChanged() is called instead.
     */
    public void setItems(
            final List<String> items) {
        // The old list is kept so the diff can compare it with the new one.
        final Object oldItems = this.items;
        this.items = items;
        // The selection is reset before notifying, so every rebind triggered below draws row 0 as
        // selected.
        this.selectedIndex = 0;
        // When both lists are non-empty, the changes that ListDiffCallback (mode 0) finds are
        // dispatched to this adapter, followed by the selection refresh.
        if (!((List) oldItems).isEmpty() && !items.isEmpty()) {
            DiffUtil.calculateDiff(
                    new ListDiffCallback(
                            (List) oldItems,
                            items,
                            0)).dispatchUpdatesTo(
                    this);
            // The diff leaves equal rows as they are, so every row is redrawn for the selection.
            this.notifyItemRangeChanged(0, items.size(), "selection");
            return;
        }
        // This branch is taken when either list is empty; for example, the first fill starts from
        // the empty list the constructor set.
        this.notifyDataSetChanged();
    }
}
