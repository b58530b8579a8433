/*
 * Implements one click listener that serves several screens. kind picks a branch, and first and
 * second carry that branch's two objects, cast back to the types it expects. List branches read
 * the holder's current binding position and ignore the click when it is -1. Group-style lists also
 * move selectedIndex and refresh both the old and new rows before calling onSelect. Other branches
 * switch the language, play an episode, open a web page, run a sheet option, or dismiss a dialog
 * and run an action. Any kind outside 0 to 7 is treated as the dialog case.
 */
package app.ui2;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.LanguageActivity;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SeriesDetailActivity;
import bzh.fluxtv.player.SupportActivity;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

public final class ClickDispatcher implements android.view.View.OnClickListener {

    /**
     * kind chooses the branch in onClick. first and second must be of the types that branch casts
     * them to.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ClickDispatcher(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View v) {
        // A kind paired with the wrong objects fails with ClassCastException only when the click
        // happens, not at construction.
        switch (this.kind) {
            case 0:
                ChannelViewHolder channelHolder = (ChannelViewHolder) this.first;
                ChannelAdapter channelAdapter = (ChannelAdapter) this.second;
                // The position is read at click time, so rows moved since binding still resolve to
                // the right channel. -1 means the holder is no longer bound, and the click is
                // dropped.
                int channelPos = channelHolder.getBindingAdapterPosition();
                if (channelPos != -1) channelAdapter.onChannelClick.invoke(channelAdapter.channels.get(channelPos), channelPos);
                break;
            case 1:
                GroupViewHolder groupHolder = (GroupViewHolder) this.first;
                GroupListAdapter groupAdapter = (GroupListAdapter) this.second;
                int groupPos = groupHolder.getBindingAdapterPosition();
                if (groupPos == -1) break;

                // The old index is kept before it is overwritten so notifyItemChanged is called for both the
                // previous and the new selection, then onSelect receives the newly selected item.
                int old = groupAdapter.selectedIndex;
                groupAdapter.selectedIndex = groupPos;
                groupAdapter.notifyItemChanged(old);
                groupAdapter.notifyItemChanged(groupAdapter.selectedIndex);
                ((MainActionHandler) groupAdapter.onSelect).invoke(
                        ((List<String>) groupAdapter.items).get(groupAdapter.selectedIndex));
                break;
            case 2:
                LanguageActivity languageActivity = (LanguageActivity) this.first;
                String code = (String) this.second;
                int flags = LanguageActivity.initialFlags;
                // Applies the tapped language code through the activity that owns the language
                // list.
                languageActivity.applyLanguageAndContinue(code);
                break;
            case 3:
                PosterViewHolder posterHolder = (PosterViewHolder) this.first;
                PosterAdapter posterAdapter = (PosterAdapter) this.second;
                int posterPos = posterHolder.getBindingAdapterPosition();
                if (posterPos == -1) break;
                // Unlike the channel branch, only the poster item is passed on, not its position.
                posterAdapter.onClick.invoke(((List<Channel>) posterAdapter.items).get(posterPos));
                break;
            case 4:
                // This branch shares GroupListAdapter with kind 1 but takes a SeasonViewHolder,
                // and its onSelect is a SeriesActionFactory over Channel items.
                SeasonViewHolder seriesGroupHolder = (SeasonViewHolder) this.first;
                GroupListAdapter seriesGroupAdapter = (GroupListAdapter) this.second;
                int seriesGroupPos = seriesGroupHolder.getBindingAdapterPosition();
                if (seriesGroupPos == -1) break;

                // Same order as the group case: save the old index, store the new one, call notifyItemChanged for
                // both, then hand the selected entry to onSelect.
                int oldIndex = seriesGroupAdapter.selectedIndex;
                seriesGroupAdapter.selectedIndex = seriesGroupPos;
                seriesGroupAdapter.notifyItemChanged(oldIndex);
                seriesGroupAdapter.notifyItemChanged(seriesGroupAdapter.selectedIndex);
                ((SeriesActionFactory) seriesGroupAdapter.onSelect).invoke(
                        ((List<Channel>) seriesGroupAdapter.items).get(seriesGroupAdapter.selectedIndex));
                break;
            case 5:
                SeriesDetailActivity seriesActivity = (SeriesDetailActivity) this.first;
                Channel episode = (Channel) this.second;
                int defaultIndex = SeriesDetailActivity.DEFAULT_INDEX;
                // Only the episode's id is passed on; nothing else from the Channel is used here.
                seriesActivity.playChannel(episode.getId());
                break;
            case 6:
                SupportActivity supportActivity = (SupportActivity) this.first;
                TextView tvAddr = (TextView) this.second;
                Regex pattern = SupportActivity.CRYPTO_ADRESSE;
                try {
                    // If resolveLanguage returns "en", the English page is chosen; every other
                    // language gets the other page.
                    String url = AppUtils.resolveLanguage(supportActivity).equals("en")
                            ? "https://support-page.example/support" : "https://support-page.example/soutenir";
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    supportActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the VIEW intent, the failure is shown in tvAddr
                    // instead of escaping the click handler.
                    tvAddr.setText(supportActivity.getString(R.string.support_no_browser));
                    // tvAddr shows even if it was hidden.
                    tvAddr.setVisibility(View.VISIBLE);
                }
                break;
            case 7:
                SheetOption item = (SheetOption) this.first;
                Function0 config = (Function0) this.second;
                // config runs before item.action.
                config.invoke();
                item.action.invoke();
                break;
            default:
                Dialog dialog = (Dialog) this.first;
                Function0 action = (Function0) this.second;
                // The dialog is asked to close before the action runs, whatever the action then
                // opens.
                dialog.dismiss();
                action.invoke();
                break;
        }
    }
}
