/*
 * Groups several unrelated UI callbacks in one object that a caller builds with an id and two
 * inputs. The no-argument invoke switches on id to pick one action, such as playing a channel,
 * refreshing one home row, importing a backup, changing language, toggling frame-rate matching or
 * offering an update. The two-argument invoke ignores id and reports download progress. Besides
 * its own final fields, it reads and writes state held elsewhere: ChannelStore preferences, the
 * activity's RefreshRateSwitcher and a Ref.IntRef that carries the last reported percent from one
 * progress call to the next.
 */
package app.playback;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.GuideActivity;
import bzh.fluxtv.player.LauncherActivity;
import bzh.fluxtv.player.MainActivity;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SetupActivity;
import bzh.fluxtv.player.UpdateActivity;

import app.ui2.AppUtils;
import app.ui2.BaseActivity;
import app.ui2.ChannelStore;
import app.ui2.HomeAdapter;
import app.ui2.HomeItem;
import app.ui2.LauncherHelper;
import app.ui2.LiveStreamKey;
import app.ui2.MainTab;
import app.ui2.ReadyResult;
import app.ui2.RefreshRateSwitcher;
import app.ui2.StatusKind;
import app.ui2.ApkInstaller;
import app.ui2.IptvRepository;
import app.ui2.UpdateResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

import org.json.JSONObject;

import progress.ProgressTask;

// Shared callback object; "id" selects which behaviour each callback method performs.
public final class MultiTask implements Function0<Unit>, Function2<Object, Object, Unit> {
    /**
     * The types cast from first and second depend on id and on the invoke form called. A
     * mismatched pair throws ClassCastException.
     */
    public final int id;
    public final Object first;
    public final Object second;

    /**
     * Stores the three values without checks; casts happen only when invoke runs, so a wrong
     * pairing fails late.
     */
    public MultiTask(int id, Object first, Object second) {
        this.id = id;
        this.first = first;
        this.second = second;
    }

    @Override
    public Unit invoke() {
        int kind = id;
        int index = 0;
        switch (kind) {
            case 13:
                {
                    GuideActivity activity = (GuideActivity) first;
                    Channel channel = (Channel) this.second;
                    int mode = GuideActivity.NONE;
                    activity.playChannel(channel);
                    return Unit.INSTANCE;
                }
            case 14:
                {
                    GuideActivity activity = (GuideActivity) first;
                    ArrayList favourites = (ArrayList) this.second;
                    int mode = GuideActivity.NONE;
                    String string = activity.getString(R.string.group_fav);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    // Favourites are shown under the fixed key __fav__, then the list goes back to
                    // its first channel.
                    activity.showChannels(string, "__fav__", favourites);
                    activity.resetChannelList();
                    return Unit.INSTANCE;
                }
            case 15:
                {
                    HomeAdapter adapter = (HomeAdapter) first;
                    LiveStreamKey key = (LiveStreamKey) this.second;
                    // Linear search for the position of the first item whose key equals the given
                    // key; index counts items passed before the match. For example, with item keys
                    // a, b, c and key b, index ends at 1.
                    Iterator iterator = adapter.getItems().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            // No match gives -1 so that no row is notified.
                            index = -1;
                            break;
                        }
                        if (Intrinsics.areEqual(((HomeItem) iterator.next()).key(), key.key())) {
                            break;
                        }
                        index++;
                    }
                    if (index >= 0) {
                        // Notifies one row with the "epg" payload, so the adapter can update that
                        // row in part instead of rebinding it whole.
                        adapter.notifyItemRangeChanged(index, 1, "epg");
                    }
                    return Unit.INSTANCE;
                }
            case 16:
                {
                    LauncherActivity activity = (LauncherActivity) first;
                    String appName = (String) this.second;
                    boolean visible = LauncherActivity.splashShown;
                    List apps = LauncherHelper.LAUNCHER_PACKAGES;
                    // Starts an explicit component in another package as a new task. Any exception
                    // from the launch, such as a missing component, becomes an error notice that
                    // names appName.
                    try {
                        activity.startActivity(new Intent()
                                .setClassName("bzh.fluxtv.firehome", "bzh.fluxtv.firehome.BypassActivity")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        String string = activity.getString(R.string.app_failed, appName);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        BaseActivity.showNoticeWithDefaults(activity, string, StatusKind.ERROR, 4);
                    }
                    return Unit.INSTANCE;
                }
            case 17:
                {
                    Object[] formatArgs = new Object[1];
                    File backup = (File) first;
                    MainActivity activity = (MainActivity) this.second;
                    int mode = MainActivity.DEFAULT_INDEX;
                    try {
                        // Reads the whole file as UTF-8 and parses it as one JSON object before
                        // import; an unreadable file, bad JSON or an import failure all land in
                        // the catch below.
                        int count = ChannelStore.INSTANCE.importBackup(new JSONObject(FilesKt.readText(backup, Charsets.UTF_8)));
                        Resources resources = activity.getResources();
                        formatArgs[0] = count;
                        // The count picks the plural form and is also the format argument; for
                        // example, 3 restored items select the plural text built with 3.
                        String quantityString = resources.getQuantityString(R.plurals.items_restored, count, formatArgs);
                        Intrinsics.checkNotNullExpressionValue(quantityString, "getQuantityString(...)");
                        BaseActivity.showNoticeWithDefaults(activity, quantityString, StatusKind.SUCCESS, 4);
                        // The home tab is selected only after a successful import.
                        activity.selectTab(MainTab.ACCUEIL);
                    } catch (Exception e) {
                        // The exception message goes into the error text, so the user sees why the
                        // file was rejected.
                        String string = activity.getString(R.string.backup_unreadable, e.getMessage());
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        BaseActivity.showNoticeWithDefaults(activity, string, StatusKind.ERROR, 4);
                    }
                    return Unit.INSTANCE;
                }
            case 18:
                {
                    Activity activity = (MainActivity) first;
                    String language = (String) this.second;
                    int mode = MainActivity.DEFAULT_INDEX;
                    // The current language must be read before setLanguage saves the new one;
                    // reading it afterwards would always match and the activity would never be
                    // recreated.
                    String current = AppUtils.resolveLanguage(activity);
                    AppUtils.setLanguage(activity, language);
                    // Choosing the language already in use saves it again but skips the recreate.
                    if (!language.equals(current)) {
                        AppUtils.wrapWithLocale(activity);
                        activity.recreate();
                    }
                    return Unit.INSTANCE;
                }
            case 19:
                {
                    PlayerActivity activity = (PlayerActivity) first;
                    ExoPlayer player = (ExoPlayer) this.second;
                    int mode = PlayerActivity.mode;
                    ChannelStore store = ChannelStore.INSTANCE;
                    // The stored value is read once, and the inverse is written back, so every
                    // call flips the setting.
                    boolean enabled = store.isAndroidTv();
                    boolean newValue = !enabled;
                    SharedPreferences prefs = ChannelStore.prefs;
                    if (prefs == null) {
                        // Preferences that were never set up throw here, before anything is
                        // written.
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    prefs.edit().putBoolean("afr", newValue).apply();
                    // Turning the setting on resets the switcher and registers it with the player as
                    // its video frame metadata listener.
                    if (!enabled) {
                        RefreshRateSwitcher switcher = activity.frameRate;
                        if (switcher == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("frameRate");
                            throw null;
                        }
                        // Clearing the detection state makes the switcher sample frame times from
                        // scratch instead of reusing timings from an earlier session.
                        switcher.detected = false;
                        switcher.sampleIndex = 0;
                        switcher.lastFrameTime = C.TIME_UNSET;
                        RefreshRateSwitcher frameListener = activity.frameRate;
                        if (frameListener == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("frameRate");
                            throw null;
                        }
                        player.setVideoFrameMetadataListener(frameListener);
                    } else {
                        RefreshRateSwitcher switcher = activity.frameRate;
                        if (switcher == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("frameRate");
                            throw null;
                        }
                        // Turning it off clears the player's listener only if that listener is this
                        // switcher, so a different listener stays registered. The switcher is
                        // reset either way.
                        player.clearVideoFrameMetadataListener(switcher);
                        RefreshRateSwitcher current = activity.frameRate;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("frameRate");
                            throw null;
                        }
                        // Disabling also restores the display mode.
                        current.resetDisplayMode();
                    }
                    // The notice text follows the new value: afr_on when the setting was off
                    // before this call.
                    String string = activity.getString(!enabled ? R.string.afr_on : R.string.afr_off);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(activity, string, StatusKind.SUCCESS, 4);
                    return Unit.INSTANCE;
                }
            case 20:
                ((TextView) first).setText(((SetupActivity) this.second).getString(R.string.setup_account_ok));
                return Unit.INSTANCE;
            case 22:
                {
                    Activity activity = (Activity) first;
                    UpdateResult result = (UpdateResult) this.second;
                    // Both inputs are checked for null before the launch, so a missing activity or
                    // result throws here instead of deeper in the launch.
                    Intrinsics.checkNotNullParameter(activity, "a");
                    Intrinsics.checkNotNullParameter(result, "r");
                    // No update screen is started from an activity that is already finishing; the
                    // screen gets the whole update (apk_url, force, sha256) and starts at once.
                    IptvRepository.launchUpdateActivity(activity, result, true);
                    return Unit.INSTANCE;
                }
            default:
                {
                    // A downloaded update: the dialog offers to install it.
                    Activity activity = (Activity) first;
                    ReadyResult pending = (ReadyResult) this.second;
                    // The final true argument and the name and notes of the ready download go to
                    // the dialog. The install prompt for the downloaded file runs only when the
                    // dialog calls back.
                    AppUtils.showUpdateDialog(activity, pending.name, pending.notes, true, () -> {
                        ApkInstaller.promptInstall(activity, pending.file);
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                }
        }
    }

    @Override
    public Unit invoke(Object downloaded, Object total) {
        Ref.IntRef lastPercent = (Ref.IntRef) first;
        Activity activity = (UpdateActivity) this.second;
        long done = (Long) downloaded;
        long size = (Long) total;
        // An unknown or zero total skips the update and so avoids dividing by zero.
        if (size > 0L) {
            // Integer division rounds down; for example, 512 of 2048 bytes gives 100 * 512 / 2048
            // = 25.
            int percent = (int) (100 * done / size);
            // A UI update is posted only when the whole percent changes, so a download posts at
            // most about one update per percent, not one per chunk.
            if (percent != lastPercent.element) {
                lastPercent.element = percent;
                // The progress task is queued on the UI thread because the callback may run on a
                // download thread.
                activity.runOnUiThread(new ProgressTask(activity, percent, done, size, 1));
            }
        }
        return Unit.INSTANCE;
    }
}
