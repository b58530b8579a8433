/*
 * Connects guide list events to a GuideActivity through two Kotlin callback entry points. The
 * two-argument form runs when a channel is chosen, and the no-argument form shows every visible
 * channel. Both act directly on the stored activity; its programmeList must be set before a
 * channel is chosen.
 */
package app.ui2;

import android.view.View;

import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Guide callbacks. invoke(list, index) selects a channel by index and then posts work to
 * programmeList. invoke() shows the full
 * visible channel list.
 */
public final class ChannelGuideCallback implements Function2, Function0 {
    public final GuideActivity activity;

    public ChannelGuideCallback(final GuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public Object invoke(Object listArg, Object indexArg) {
        final List list = (List) listArg;
        final int index = (Integer) indexArg;
        Intrinsics.checkNotNullParameter(list, "<unused var>");
        final GuideActivity activity = this.activity;
        // The index is looked up in the activity's own channel list, not in the list argument,
        // which is only checked for null.
        activity.selectChannel(activity.getChannels().get(index));
        final View programmeList = activity.programmeList;
        if (programmeList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("programmeList");
            throw null;
        }
        // post queues the runnable on the UI thread, so it runs after the work already queued
        // there, such as layout caused by the selection.
        programmeList.post(new GuideRunnable(activity,
                0));
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke() {
        final GuideActivity activity = this.activity;
        final List visibleChannels = ChannelRepository.INSTANCE.getVisibleChannels(activity);
        final String title = activity.getString(R.string.group_all);
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        // "__all__" is the same id that GroupListAdapter.groupTitle maps to the group_all string.
        // resetChannelList runs only after the new list has been handed over.
        activity.showChannels(title, "__all__", visibleChannels);
        activity.resetChannelList();
        return Unit.INSTANCE;
    }
}
