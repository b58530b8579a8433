package app.ui2;

import android.view.View;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.R;

import java.util.List;

/**
 * Guide callbacks. g selects a channel by index and then posts work to progList. c shows the full
 * visible channel list.
 */
public final class ChannelGuideCallback implements a5.p, a5.a_2 {
    public final GuideActivity activity;

    public ChannelGuideCallback(final GuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public Object g(Object p0, Object p1) {
        final List list = (List) p0;
        final int intValue = (Integer) p1;
        b5.i_2.e(list, "<unused var>");
        final GuideActivity activity = this.activity;
        // The index is looked up in activity.channels, not in the passed list.
        activity.selectChannel((Channel) activity.channels.get(intValue));
        final View progList = activity.progList;
        if (progList == null) {
            b5.i_2.h("progList");
            throw null;
        }
        // Posted, not run now, so it runs on a later turn of the UI thread queue.
        progList.post(new GuideRunnable(activity,
                0));
        return p4.i_2.a;
    }

    @Override
    public Object c() {
        final GuideActivity activity = this.activity;
        final List visibleChannels = ChannelRepository.getVisibleChannels(activity);
        final String string = activity.getString(R.string.group_all);
        b5.i_2.d(string, "getString(...)");
        // Shows the "__all__" group under its localized title, then resets the channel list.
        activity.showChannels(string, "__all__", visibleChannels);
        activity.resetChannelList();
        return p4.i_2.a;
    }
}
