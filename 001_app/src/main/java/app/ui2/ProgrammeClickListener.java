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
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles a click on a guide programme. Depending on its time it plays live, plays a replay or
 * shows an upcoming notice.
 */
public final class ProgrammeClickListener implements android.view.View.OnClickListener {
    public final GuideActivity activity;
    public final GuideAdapter programmes;
    public final ChannelViewHolder2 owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Programme programme;
        boolean xtream;
        ChannelViewHolder2 channelViewHolder2 = this.owner;
        // Non-programme items and a missing current channel make the click do nothing.
        Object item = CollectionsKt.getOrNull((List) this.programmes.getItems(), channelViewHolder2.getBindingAdapterPosition());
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
                // Replay options require both the channel's replay flag and AppSettings.isXtream.
                if (!hasReplay || !AppSettings.isXtream(guideActivity)) {
                    xtream = false;
                } else {
                    xtream = true;
                }
                boolean isNow = programme.isNow(currentTimeMillis);
                String str = "getString(...)";
                // A programme on air opens a sheet offering live or from-start playback when
                // replay is possible. Otherwise live plays directly.
                if (isNow) {
                    if (xtream) {
                        String title = programme.getTitle();
                        String subtitle = dateFormat.format(new Date(programme.getStart())) + " – " + dateFormat.format(new Date(programme.getStop())) + "  ·  " + channel.getName();
                        OptionsSheet builder = new OptionsSheet(guideActivity, title, subtitle);
                        String string = guideActivity.getString(R.string.guide_watch_live);
                        Intrinsics.checkNotNullExpressionValue(string, str);
                        app.playback.MultiTask watchLive = new app.playback.MultiTask(13, guideActivity, channel);
                        OptionState optionState = OptionState.MORE;
                        builder.addItem(string, null, optionState, false, watchLive);
                        String string2 = guideActivity.getString(R.string.guide_from_start);
                        Intrinsics.checkNotNullExpressionValue(string2, str);
                        builder.addItem(string2, null, optionState, false, new ResultMapper(guideActivity, channel, programme, 5));
                        builder.show(null);
                        return;
                    }
                    guideActivity.playChannel(channel);
                } else {
                    // A past programme never reaches the upcoming notice, because both branches
                    // return.
                    if (programme.isPast(currentTimeMillis)) {
                        // Replay needs an archive entry or a start within the channel's archive window.
                        if (!xtream || (!programme.getHasArchive() && currentTimeMillis - programme.getStart() >= channel.getArchiveDays() * 86400000L)) {
                            String string3 = guideActivity.getString(R.string.guide_no_replay);
                            Intrinsics.checkNotNullExpressionValue(string3, str);
                            BaseActivity.showNoticeWithDefaults(guideActivity, string3, null, 6);
                            return;
                        } else {
                            guideActivity.playReplay(channel, programme);
                            return;
                        }
                    }
                    // Only programmes that have not started reach this point.
                    String dayLabel = guideActivity.dayLabel(programme.getStart());
                    String[] strArr = {guideActivity.getString(R.string.day_today), guideActivity.getString(R.string.day_yesterday), guideActivity.getString(R.string.day_tomorrow)};
                    // The day label is lower-cased with the default locale when it is today,
                    // yesterday or tomorrow, or when the app language is "fr".
                    if (CollectionsKt.listOf(strArr).contains(dayLabel) || AppUtils.resolveLanguage(guideActivity).equals("fr")) {
                        Locale locale = Locale.getDefault();
                        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
                        dayLabel = dayLabel.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(dayLabel, "toLowerCase(...)");
                    }
                    String string4 = guideActivity.getString(R.string.guide_upcoming, dayLabel, dateFormat.format(new Date(programme.getStart())));
                    Intrinsics.checkNotNullExpressionValue(string4, str);
                    BaseActivity.showNoticeWithDefaults(guideActivity, string4, null, 6);
                }
            }
        }
    }

    public ProgrammeClickListener(ChannelViewHolder2 channelViewHolder2, GuideAdapter guideAdapter, GuideActivity guideActivity) {
        this.owner = channelViewHolder2;
        this.programmes = guideAdapter;
        this.activity = guideActivity;
    }
}
