package app.player;

import app.ui2.BaseActivity;
import app.ui2.ChannelAdapter;
import app.ui2.ChannelStore;
import app.ui2.DisplayMode;
import app.ui2.MessageType;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;

import java.io.IOException;
import java.util.Set;

import org.json.JSONObject;

/**
 * One class serves several callbacks, chosen by kind. The type of target depends on kind.
 */
public final class ActionCallback implements a5.l_2 {
    public final int kind;
    public final Object target;

    public ActionCallback(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object b(Object obj) {
        String string;
        switch (this.kind) {
            case 0:
                ItemClickListener itemClickListener = (ItemClickListener) this.target;
                IOException error = (IOException) obj;
                itemClickListener.journalError = true;
                return p4.i_2.a;
            case 1:
                o5.d_2 completionSink = (o5.d_2) this.target;
                Throwable cause = (Throwable) obj;
                completionSink.e(null);
                return p4.i_2.a;
            case 2:
                // Printing a collection that contains itself as "(this Collection)" avoids endless
                // recursion in toString.
                return obj == ((q4.c_2) this.target) ? "(this Collection)" : String.valueOf(obj);
            case 3:
                DisplayMode mode = (DisplayMode) this.target;
                DisplayMode candidate = (DisplayMode) obj;
                b5.i_2.e(candidate, "it");
                // Accepts a mode with the same resolution and a positive refresh rate.
                return candidate.width == mode.width && candidate.height == mode.height && candidate.hz > 0.0f;
            case 4:
                GuideActivity guideActivity = (GuideActivity) this.target;
                Channel ch = (Channel) obj;
                int NONE = GuideActivity.NONE;
                b5.i_2.e(ch, "ch");
                // The returned flag picks the added or removed message shown below.
                boolean nowFavorite = ChannelStore.instance.toggleFavorite(ch);
                string = guideActivity.getString(nowFavorite ? R.string.fav_added : R.string.fav_removed);
                b5.i_2.d(string, "getString(...)");
                BaseActivity.showNoticeWithDefaults(guideActivity, string, MessageType.SUCCESS, 4);
                ChannelAdapter channelAdapter = guideActivity.channelAdapter;
                if (channelAdapter != null) {
                    channelAdapter.refreshAll();
                    return p4.i_2.a;
                }
                b5.i_2.h("chAdapter");
                throw null;
            case 5:
                LauncherActivity launcherActivity = (LauncherActivity) this.target;
                Boolean result = (Boolean) obj;
                boolean z = LauncherActivity.splashShown;
                return launcherActivity.getString(result ? R.string.home_on : R.string.home_off);
            case 6:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                Channel ch2 = (Channel) obj;
                int ACTIVE_INSTANCE = PlayerActivity.ACTIVE_INSTANCE;
                b5.i_2.e(ch2, "ch");
                boolean nowFavorite2 = ChannelStore.instance.toggleFavorite(ch2);
                string = playerActivity.getString(nowFavorite2 ? R.string.fav_added : R.string.fav_removed);
                b5.i_2.d(string, "getString(...)");
                BaseActivity.showNoticeWithDefaults(playerActivity, string, MessageType.SUCCESS, 4);
                ChannelAdapter channelAdapter2 = playerActivity.panelAdapter;
                if (channelAdapter2 != null) {
                    channelAdapter2.refreshAll();
                    return p4.i_2.a;
                }
                b5.i_2.h("panelAdapter");
                throw null;
            case 7:
                Channel originChannel = (Channel) this.target;
                JSONObject json = (JSONObject) obj;
                b5.i_2.e(json, "it");
                // optString yields an empty string for a missing "id", so such items never match a
                // real channel id.
                return b5.i_2.a(json.optString("id"), originChannel.getId());
            default:
                Set itemIds = (Set) this.target;
                JSONObject item = (JSONObject) obj;
                b5.i_2.e(item, "it");
                // Keeps an item only if its "id" is in the set.
                return itemIds.contains(item.optString("id"));
        }
    }

    public ActionCallback(o5.d_2 target, o5.c_2 context) {
        this.kind = 1;
        this.target = target;
    }
}
