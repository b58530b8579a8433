package app.ui2;

import android.view.View;

import actions.ResultMapper;
import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.Programme;
import bzh.fluxtv.player.R;
import sheet.OptionsSheet;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
        Object item = q4.f_2.Z(channelViewHolder2.b(), (List) this.programmes.items);
        if (item instanceof Programme) {
            programme = (Programme) item;
        } else {
            programme = null;
        }
        if (programme != null) {
            GuideActivity guideActivity = this.activity;
            DateFormat dateFormat = guideActivity.timeFormat;
            Channel channel = guideActivity.currentChannel;
            if (channel != null) {
                long currentTimeMillis = System.currentTimeMillis();
                boolean hasReplay = channel.getHasReplay();
                AppSettings appSettings = AppSettings.instance;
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
                        b5.i_2.d(string, str);
                        i5.f_2 watchLive = new i5.f_2(13, guideActivity, channel);
                        OptionState optionState = OptionState.MORE;
                        OptionsSheet.i(builder, string, null, optionState, watchLive, 26);
                        String string2 = guideActivity.getString(R.string.guide_from_start);
                        b5.i_2.d(string2, str);
                        OptionsSheet.i(builder, string2, null, optionState, new ResultMapper(guideActivity, channel, programme, 5), 26);
                        builder.q(null);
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
                            b5.i_2.d(string3, str);
                            BaseActivity.showNoticeWithDefaults(guideActivity, string3, null, 6);
                            return;
                        } else {
                            guideActivity.playReplay(channel, programme);
                            return;
                        }
                    }
                    // Only programmes that have not started reach this point.
                    String dayLabel = guideActivity.formatDayLabel(programme.getStart());
                    String[] strArr = {guideActivity.getString(R.string.day_today), guideActivity.getString(R.string.day_yesterday), guideActivity.getString(R.string.day_tomorrow)};
                    // The day label is lower-cased with the default locale when it is today,
                    // yesterday or tomorrow, or when the app language is "fr".
                    if (q4.g_2.O(strArr).contains(dayLabel) || AppUtils.resolveLanguage(guideActivity).equals("fr")) {
                        Locale locale = Locale.getDefault();
                        b5.i_2.d(locale, "getDefault(...)");
                        dayLabel = dayLabel.toLowerCase(locale);
                        b5.i_2.d(dayLabel, "toLowerCase(...)");
                    }
                    String string4 = guideActivity.getString(R.string.guide_upcoming, dayLabel, dateFormat.format(new Date(programme.getStart())));
                    b5.i_2.d(string4, str);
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
