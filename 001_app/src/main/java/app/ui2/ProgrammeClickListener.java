/*
 * Handles a click on a programme cell in the guide. From the clock and the channel's replay
 * support, it decides whether to play live, offer a choice, start a replay or show a notice. The
 * clicked item is looked up in the adapter by the holder's current position. Nothing happens when
 * that item is not a Programme or the activity has no current channel. Replay counts only when the
 * channel has replay and the settings report an Xtream source.
 */
package app.ui2;

import android.view.View;

import actions.ResultMapper;
import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.Programme;
import bzh.fluxtv.player.R;
import app.sheet.OptionsSheet;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ProgrammeClickListener implements android.view.View.OnClickListener {
    public final GuideActivity activity;
    public final GuideAdapter programmes;
    public final GuideViewHolder owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Programme programme;
        boolean canReplay;
        GuideViewHolder holder = this.owner;
        // getOrNull returns null for a position out of range, including -1 when the holder is no
        // longer bound, so such clicks are ignored.
        Object item = CollectionsKt.getOrNull(this.programmes.getItems(), holder.getBindingAdapterPosition());
        if (item instanceof Programme) {
            programme = (Programme) item;
        } else {
            programme = null;
        }
        if (programme != null) {
            GuideActivity guideActivity = this.activity;
            DateFormat dateFormat = guideActivity.getTimeFormat();
            Channel channel = guideActivity.getCurrentChannel();
            if (channel != null) {
                long currentTimeMillis = System.currentTimeMillis();
                boolean hasReplay = channel.getHasReplay();
                AppSettings appSettings = AppSettings.INSTANCE;
                if (!hasReplay || !AppSettings.isXtream(guideActivity)) {
                    canReplay = false;
                } else {
                    canReplay = true;
                }
                // isNow is tested before isPast, so a programme in progress never reaches the
                // replay branch.
                boolean isNow = programme.isNow(currentTimeMillis);
                String getStringCall = "getString(...)";
                if (isNow) {
                    // A running programme with replay opens an options sheet. It is titled with
                    // the programme, shows the time range and channel name as subtitle, and offers
                    // a live item and a from-start item.
                    if (canReplay) {
                        String title = programme.getTitle();
                        String subtitle = dateFormat.format(new Date(programme.getStart())) + " – " + dateFormat.format(new Date(programme.getStop())) + "  ·  " + channel.getName();
                        OptionsSheet builder = new OptionsSheet(guideActivity, title, subtitle);
                        String watchLiveLabel = guideActivity.getString(R.string.guide_watch_live);
                        Intrinsics.checkNotNullExpressionValue(watchLiveLabel, getStringCall);
                        app.playback.MultiTask watchLive = new app.playback.MultiTask(13, guideActivity, channel);
                        OptionState optionState = OptionState.MORE;
                        // Both items use OptionState.MORE. The live item gets watchLive, and the
                        // from-start item gets a ResultMapper carrying the channel and the
                        // programme.
                        builder.addItem(watchLiveLabel, null, optionState, false, watchLive);
                        String fromStartLabel = guideActivity.getString(R.string.guide_from_start);
                        Intrinsics.checkNotNullExpressionValue(fromStartLabel, getStringCall);
                        builder.addItem(fromStartLabel, null, optionState, false, new ResultMapper(guideActivity, channel, programme, 5));
                        builder.show(null);
                        return;
                    }
                    // Without replay, a running programme just plays the channel live.
                    guideActivity.playChannel(channel);
                } else {
                    if (programme.isPast(currentTimeMillis)) {
                        // Replay needs an archive entry or a start within the channel's archive window.
                        if (!canReplay || (!programme.getHasArchive() && currentTimeMillis - programme.getStart() >= channel.getArchiveDays() * 86400000L)) {
                            // Example: with archiveDays 3 the window is 3 × 86,400,000 =
                            // 259,200,000 ms. A programme that began 4 days ago and has no archive
                            // entry falls outside it and gets this notice. When canReplay is
                            // false, every past programme gets it.
                            String noReplayNotice = guideActivity.getString(R.string.guide_no_replay);
                            Intrinsics.checkNotNullExpressionValue(noReplayNotice, getStringCall);
                            BaseActivity.showNoticeWithDefaults(guideActivity, noReplayNotice, null, 6);
                            return;
                        } else {
                            // An archive entry alone allows the replay, however old the programme
                            // is.
                            guideActivity.playReplay(channel, programme);
                            return;
                        }
                    }
                    // A programme that is neither running nor past is upcoming, and the notice
                    // names its day and start time.
                    String dayLabel = guideActivity.dayLabel(programme.getStart());
                    String[] relativeDays = {guideActivity.getString(R.string.day_today), guideActivity.getString(R.string.day_yesterday), guideActivity.getString(R.string.day_tomorrow)};
                    // Relative day words, and every label when the language is French, are
                    // lower-cased so they fit mid-sentence; for example, Tomorrow becomes
                    // tomorrow.
                    if (CollectionsKt.listOf(relativeDays).contains(dayLabel) || AppUtils.resolveLanguage(guideActivity).equals("fr")) {
                        Locale locale = Locale.getDefault();
                        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
                        dayLabel = dayLabel.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(dayLabel, "toLowerCase(...)");
                    }
                    // guide_upcoming takes the day label first, then the formatted start time.
                    String upcomingNotice = guideActivity.getString(R.string.guide_upcoming, dayLabel, dateFormat.format(new Date(programme.getStart())));
                    Intrinsics.checkNotNullExpressionValue(upcomingNotice, getStringCall);
                    BaseActivity.showNoticeWithDefaults(guideActivity, upcomingNotice, null, 6);
                }
            }
        }
    }

    public ProgrammeClickListener(GuideViewHolder owner, GuideAdapter programmes, GuideActivity activity) {
        this.owner = owner;
        this.programmes = programmes;
        this.activity = activity;
    }
}
