/*
 * Implements one Function1 whose behaviour is picked by kind, with target holding the object that
 * behaviour works on. Kind 3 tests whether a display mode matches a reference mode. Kinds 4 and 6
 * toggle a channel's favourite state, show a notice and refresh a channel list. Kind 5 turns a
 * Boolean into a home on/off label. Kind 7 and any other kind test a JSON item's "id" field,
 * against one channel or against a set of ids.
 */
package app.player;

import app.ui2.BaseActivity;
import app.ui2.ChannelAdapter;
import app.ui2.ChannelStore;
import app.ui2.DisplayMode;
import app.ui2.StatusKind;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ActionCallback implements Function1 {
    public final int kind;
    /**
     * The type depends on kind: DisplayMode for 3, GuideActivity for 4, LauncherActivity for 5,
     * PlayerActivity for 6, Channel for 7 and a Set for any other kind. Any other type fails with
     * ClassCastException at the cast.
     */
    public final Object target;

    public ActionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        // Shared by the two favourite branches, kinds 4 and 6.
        String message;
        switch (this.kind) {
            case 3:
                DisplayMode mode = (DisplayMode) this.target;
                DisplayMode candidate = (DisplayMode) argument;
                Intrinsics.checkNotNullParameter(candidate, "it");
                // The result is a boxed Boolean. For example, a candidate of 1920x1080 against a
                // 1920x1080 mode matches when its hz is 50 but not when its hz is 0, and a
                // 1280x720 candidate never matches.
                return candidate.width == mode.width && candidate.height == mode.height && candidate.hz > 0.0f;
            case 4:
                GuideActivity guideActivity = (GuideActivity) this.target;
                Channel ch = (Channel) argument;
                int unusedGuideFlag = GuideActivity.NONE;
                Intrinsics.checkNotNullParameter(ch, "ch");
                // A true result from the toggle picks the fav_added text and false picks
                // fav_removed.
                boolean nowFavorite = ChannelStore.INSTANCE.toggleFavorite(ch);
                message = guideActivity.getString(nowFavorite ? R.string.fav_added : R.string.fav_removed);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(guideActivity, message, StatusKind.SUCCESS, 4);
                // The toggle and the notice run before the adapter check, so if channelAdapter is
                // null the favourite has already changed and the notice is already shown when the
                // exception is thrown.
                ChannelAdapter channelAdapter = guideActivity.channelAdapter;
                if (channelAdapter != null) {
                    channelAdapter.refreshAll();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("chAdapter");
                // Not reached, because the call above always throws
                // UninitializedPropertyAccessException.
                throw null;
            case 5:
                LauncherActivity launcherActivity = (LauncherActivity) this.target;
                Boolean result = (Boolean) argument;
                boolean unusedSplashFlag = LauncherActivity.splashShown;
                // Returns the label string rather than Unit. A null argument fails with
                // NullPointerException when it is unboxed.
                return launcherActivity.getString(result ? R.string.home_on : R.string.home_off);
            // Same steps as kind 4, but the refresh goes to the player's panelAdapter.
            case 6:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                Channel panelChannel = (Channel) argument;
                int unusedPlayerMode = PlayerActivity.mode;
                Intrinsics.checkNotNullParameter(panelChannel, "ch");
                boolean nowPanelFavorite = ChannelStore.INSTANCE.toggleFavorite(panelChannel);
                message = playerActivity.getString(nowPanelFavorite ? R.string.fav_added : R.string.fav_removed);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                BaseActivity.showNoticeWithDefaults(playerActivity, message, StatusKind.SUCCESS, 4);
                ChannelAdapter panelAdapter = playerActivity.panelAdapter;
                if (panelAdapter != null) {
                    panelAdapter.refreshAll();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("panelAdapter");
                throw null;
            case 7:
                Channel originChannel = (Channel) this.target;
                JSONObject json = (JSONObject) argument;
                Intrinsics.checkNotNullParameter(json, "it");
                // areEqual is equality that accepts null on either side.
                return Intrinsics.areEqual(json.optString("id"), originChannel.getId());
            // Also covers every kind outside 3 to 7, including 0.
            default:
                Set itemIds = (Set) this.target;
                JSONObject item = (JSONObject) argument;
                Intrinsics.checkNotNullParameter(item, "it");
                // Matches only when the exact id string is in the set.
                return itemIds.contains(item.optString("id"));
        }
    }
}
