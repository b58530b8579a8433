/*
 * Performs one posted or delayed player step, chosen by the action code given at construction,
 * against the state of one PlayerActivity. Most codes read activity views and throw if those views
 * are not set yet, so the runnable must run after the activity has set up its views. Codes 6, 7
 * and 9 consume a pending value (seekPosition, pendingIndex, numberInput) and clear it, so each
 * pending value is acted on at most once. Code 3 schedules code 4 to run when its animation ends.
 */
package app.ui2;

import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.widget.LinearLayout;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;

import java.util.Iterator;

/** Deferred player action, chosen by [action]: 0 focus the current row of the channel
 *  panel, 1 hide the pause mark, 2 hide the channel panel, 3 fade out the seek bubble,
 *  4 hide the seek bubble, 5 hide the banner, 6 apply the pending seek, 7 switch to the
 *  pending channel, 8 replay the current channel, 9 jump to the typed channel number,
 *  10 sleep timer end, 11/13 previous channel on live or restart otherwise, 12/14 next
 *  channel, any other value shakes the error box. */
public final class PlayerActionRunnable implements java.lang.Runnable {
    public final int action;

    public final PlayerActivity activity;

    public PlayerActionRunnable(final PlayerActivity activity, final int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                final PlayerActivity activity = this.activity;
                final RecyclerView chPanelList = activity.chPanelList;
                if (chPanelList == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("chPanelList");
                    throw null;
                }
                // Only rows currently attached to the list have a holder, so a channel far from
                // the visible part of the list yields null here.
                final RecyclerView.ViewHolder holder = chPanelList.findViewHolderForAdapterPosition(activity.channelIndex);
                if (holder != null) {
                    final View itemView = holder.itemView;
                    if (itemView != null) {
                        itemView.requestFocus();
                        break;
                    }
                }
                // The row is not laid out: focus the list itself.
                final View panelListView = activity.chPanelList;
                if (panelListView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("chPanelList");
                    throw null;
                }
                panelListView.requestFocus();
                break;
            }
            case 1: {
                final View pauseMark = this.activity.pauseMark;
                if (pauseMark != null) {
                    // GONE, so the view also gives up its layout space.
                    pauseMark.setVisibility(View.GONE);
                    break;
                }
                Intrinsics.throwUninitializedPropertyAccessException("pauseMark");
                throw null;
            }
            case 2: {
                final View chPanel = this.activity.chPanel;
                if (chPanel != null) {
                    chPanel.setVisibility(View.GONE);
                    break;
                }
                Intrinsics.throwUninitializedPropertyAccessException("chPanel");
                throw null;
            }
            case 3: {
                final View seekBubble = this.activity.seekBubble;
                if (seekBubble == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("seekBubble");
                    throw null;
                }
                // The bubble shrinks to 85% and fades out over 220 ms. Code 4 removes it from
                // layout only when the animation ends, so it stays in place while fading.
                seekBubble.animate()
                        .alpha(0.0f)
                        .scaleX(0.85f)
                        .scaleY(0.85f)
                        .setDuration(220L)
                        .withEndAction(new PlayerActionRunnable(this.activity, 4))
                        .start();
                break;
            }
            case 4: {
                final View seekBubble = this.activity.seekBubble;
                if (seekBubble != null) {
                    seekBubble.setVisibility(View.GONE);
                    break;
                }
                Intrinsics.throwUninitializedPropertyAccessException("seekBubble");
                throw null;
            }
            case 5: {
                final LinearLayout banner = this.activity.banner;
                if (banner != null) {
                    // The banner is handed to the activity's own hide routine instead of being
                    // hidden here.
                    this.activity.hideBannerView(banner);
                    break;
                }
                Intrinsics.throwUninitializedPropertyAccessException("banner");
                throw null;
            }
            case 6: {
                final PlayerActivity activity = this.activity;
                final ExoPlayer player = activity.player;
                if (player != null) {
                    final long seekPosition = activity.seekPosition;
                    // A negative position means no seek is pending. The field is reset to -1 even
                    // when there is no player, so a queued seek is dropped rather than kept; for
                    // example, a value of 90000 seeks to 90 s and then leaves -1.
                    if (seekPosition >= 0L) {
                        player.seekTo(seekPosition);
                    }
                }
                activity.seekPosition = -1L;
                break;
            }
            case 7: {
                final PlayerActivity activity = this.activity;
                final int pendingIndex = activity.pendingIndex;
                // The pending index is cleared before it is checked, so it is consumed even when
                // skipped: a pending 5 while channel 5 is playing does nothing, but it still
                // clears.
                activity.pendingIndex = -1;
                if (pendingIndex >= 0 && pendingIndex != activity.channelIndex) {
                    activity.playChannel(pendingIndex, false);
                    break;
                }
                break;
            }
            case 8: {
                final PlayerActivity activity = this.activity;
                // Nothing is replayed once the activity is finishing or destroyed, so a late run
                // after the screen closes starts no playback.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // This call passes true, while the channel switches in codes 7 and 9 pass
                    // false.
                    activity.playChannel(activity.channelIndex, true);
                    break;
                }
                break;
            }
            case 9: {
                final StringBuilder numberInput = this.activity.numberInput;
                final String string = numberInput.toString();
                Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                // toIntOrNull gives null for text that is not a valid int, including numbers too
                // large for an int. The buffer and the entry view are cleared before the null
                // check, so bad input just ends the entry.
                final Integer number = StringsKt.toIntOrNull(string);
                numberInput.setLength(0);
                final View numEntry = this.activity.numEntry;
                if (numEntry == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("numEntry");
                    throw null;
                }
                numEntry.setVisibility(View.GONE);
                if (number == null) {
                    return;
                }
                // Match the channel number first, then fall back to a 1-based position.
                final Iterator iterator = this.activity.channels.iterator();
                // found counts list positions up to the first channel whose number matches, and
                // becomes -1 if none does. With channels numbered 101, 102 and 103, typing 102
                // gives 1.
                int found = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        found = -1;
                        break;
                    }
                    if (((Channel) iterator.next()).getNum() == number.intValue()) {
                        break;
                    }
                    found++;
                }
                int targetIndex = -1;
                if (found >= 0) {
                    targetIndex = found;
                } else {
                    final int size = this.activity.channels.size();
                    final int typed = number;
                    if (1 <= typed && typed <= size) {
                        targetIndex = number.intValue() - 1;
                    }
                }
                if (targetIndex >= 0) {
                    this.activity.playChannel(targetIndex, false);
                    return;
                }
                final PlayerActivity activity = this.activity;
                // The typed number fills the not-found message, so the user sees which number
                // failed.
                final String message = activity.getString(R.string.player_channel_not_found,
                        number);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(activity,
                        message,
                        StatusKind.ERROR,
                        4);
                return;
            }
            case 10: {
                // The deadline is zeroed before the notice and the finish, so the activity no
                // longer holds a pending sleep time.
                this.activity.sleepDeadline = 0L;
                final PlayerActivity activity = this.activity;
                final String message = activity.getString(R.string.sleep_fired);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(activity,
                        message,
                        null,
                        6);
                this.activity.finish();
                break;
            }
            case 11:
            case 13: {
                // On live streams this steps back one channel. On other stream types the same
                // codes restart playback at position 0, and without a player nothing happens.
                if (this.activity.streamType == StreamType.LIVE) {
                    this.activity.zapChannel(-1);
                    break;
                }
                final ExoPlayer player = this.activity.player;
                if (player != null) {
                    player.seekTo(0L);
                    break;
                }
                break;
            }
            case 12:
            case 14: {
                final PlayerActivity activity = this.activity;
                // Unlike codes 11 and 13, this does not check the stream type: every stream type
                // moves to the next channel.
                activity.nextChannel();
                break;
            }
            default: {
                final LinearLayout errorBox = this.activity.errorBox;
                if (errorBox != null) {
                    // The shake swings ±amplitude, then ±60%, then ±30%, and ends at 0 over 480 ms. If
                    // amplitude is 20, the path is 0, -20, 20, -12, 12, -6, 0.
                    final float amplitude = Animations.dpToPx(errorBox, 10.0f);
                    final Property<View, Float> translationX = View.TRANSLATION_X;
                    final ObjectAnimator shake = ObjectAnimator.ofFloat(errorBox, translationX, 0.0f, -amplitude, amplitude, -amplitude * 0.6f, amplitude * 0.6f, -amplitude * 0.3f, 0.0f).setDuration(480L);
                    shake.start();
                    break;
                }
                Intrinsics.throwUninitializedPropertyAccessException("errorBox");
                throw null;
            }
        }
    }
}
