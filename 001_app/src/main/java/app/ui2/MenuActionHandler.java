/*
 * Runs the main activity's menu commands and opens channels picked from its list. Called with no
 * arguments, actionId chooses one command: a sort-order sheet, a language sheet, the setup or
 * home-setup screens, a catalog refresh, writing or restoring a JSON backup file, launching
 * MainUpdateCoroutine, or the support screen. Called with a channel and a position, it re-reads
 * the channel from the activity's adapter list and routes it to series detail, episode playback,
 * the player or movie detail. Before the player starts, the static playlist, playIndex and
 * playlistTitle of ChannelRepository are filled in; the player intent carries no extras.
 */
package app.ui2;

import android.content.Intent;
import android.content.SharedPreferences;

import app.actions.SimpleAction;
import app.menu.ActivityIndexAction;
import app.sheet.OptionsSheet;
import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.HomeSetupActivity;
import bzh.fluxtv.player.MainActivity;
import bzh.fluxtv.player.PlayerActivity;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SeriesDetailActivity;
import bzh.fluxtv.player.SeriesItem;
import bzh.fluxtv.player.SetupActivity;
import bzh.fluxtv.player.SupportActivity;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.io.File;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/** Actions du menu principal et ouverture d'une chaîne choisie dans une liste. */
public final class MenuActionHandler implements Function0<Unit>, Function2<Object, Object, Unit> {

    /**
     * Selects the branch in invoke(). Ids without a case, including 1, open SupportActivity.
     */
    public final int actionId;
    public final MainActivity activity;

    public MenuActionHandler(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        StatusKind error = StatusKind.ERROR;
        Unit u = Unit.INSTANCE;
        // Every branch returns Unit.INSTANCE, whatever the action did.
        switch (this.actionId) {
            case 0: {
                MainActivity activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                String title = activity.getString(R.string.sort_lists);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                String msg = activity.getString(R.string.sort_applies);
                // The sheet gets a title and a message, then one choice per sort mode, and is
                // shown only after all the choices are added.
                OptionsSheet sheet = new OptionsSheet(activity, title, msg);
                // Sort modes 0, 1 and 2 are offered. The mode equal to the stored "sort"
                // preference (0 when unset) is shown checked.
                for (int sortMode : new int[]{0, 1, 2}) {
                    String label = AppSettings.getSortLabel(activity, sortMode);
                    SharedPreferences prefs = ChannelStore.prefs;
                    // ChannelStore.prefs must be set before this sheet opens. If it is null, Intrinsics.throwUninitializedPropertyAccessException("prefs")
                    // is called and throw null raises NullPointerException.
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    boolean checked = prefs.getInt("sort", 0) == sortMode;
                    // Each choice gets its own action carrying the sort mode it applies.
                    ActivityIndexAction action = new ActivityIndexAction(activity, sortMode, 3);
                    sheet.addChoice(label, checked, null, action);
                }
                sheet.show(null);
                break;
            }
            case 2: {
                MainActivity activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                String title = activity.getString(R.string.language_setting);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                OptionsSheet sheet = new OptionsSheet(activity, title, null);
                // Only French and English are offered. The checked entry is the one equal to
                // resolveLanguage's result.
                String[] codes = new String[]{"fr", "en"};
                for (String code : Arrays.asList(codes)) {
                    Intrinsics.checkNotNullParameter(code, "code");
                    // Any code other than "fr" is labelled English.
                    String label = code.equals("fr") ? "Français" : "English";
                    boolean checked = AppUtils.resolveLanguage(activity).equals(code);
                    app.playback.MultiTask action = new app.playback.MultiTask(18, activity, code);
                    sheet.addChoice(label, checked, null, action);
                }
                sheet.show(null);
                break;
            }
            case 3: {
                MainActivity activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intent intent = new Intent(activity, SetupActivity.class);
                activity.startActivity(intent);
                break;
            }
            case 4: {
                MainActivity activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                activity.refreshCatalog();
                break;
            }
            case 5: {
                MainActivity activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                try {
                    // App-specific external storage is preferred, and internal files storage is
                    // used when it returns null. Restore in case 6 looks in the same place, under
                    // the same file name.
                    File dir = activity.getExternalFilesDir(null);
                    if (dir == null) dir = activity.getFilesDir();
                    File file = new File(dir, "fluxtv-sauvegarde.json");
                    File parent = file.getParentFile();
                    if (parent != null) parent.mkdirs();
                    String text = ChannelStore.INSTANCE.exportJson().toString(1);
                    Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                    // Writes UTF-8 text, replacing any previous backup at the same path.
                    FilesKt.writeText(file, text, Charsets.UTF_8);
                    String title = activity.getString(R.string.backup_saved);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    String msg = activity.getString(R.string.backup_saved_body);
                    OptionsSheet sheet = new OptionsSheet(activity, title, msg);
                    String label = activity.getString(R.string.backup_file);
                    Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
                    // The info sheet lists three rows in order: the file name, its directory and a
                    // warning.
                    String fileName = file.getName();
                    sheet.addItem(label, fileName, null, false, new SimpleAction(28));
                    String locationLabel = activity.getString(R.string.backup_location);
                    Intrinsics.checkNotNullExpressionValue(locationLabel, "getString(...)");
                    String fileDir = file.getParent();
                    // A file with no parent directory is shown with an empty detail.
                    if (fileDir == null) fileDir = "";
                    sheet.addItem(locationLabel, fileDir, null, false, new SimpleAction(28));

                    String warning = activity.getString(R.string.backup_warning);
                    Intrinsics.checkNotNullExpressionValue(warning, "getString(...)");
                    sheet.addItem(warning, null, null, false, new SimpleAction(28));
                    sheet.show(null);
                } catch (Exception e) {
                    String title = activity.getString(R.string.backup_failed, e.getMessage());
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(activity, title, error, 4);
                }
                break;
            }
            case 6: {
                MainActivity activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                File dir = activity.getExternalFilesDir(null);
                if (dir == null) dir = activity.getFilesDir();
                File file = new File(dir, "fluxtv-sauvegarde.json");
                // Without an existing backup file, restore stops with an error notice and no sheet
                // is built.
                if (!file.exists()) {
                    String title = activity.getString(R.string.backup_none);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(activity, title, error, 4);
                    break;
                }
                String title = activity.getString(R.string.backup_restore_q);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                String msg = activity.getString(R.string.backup_restore_body);
                OptionsSheet sheet = new OptionsSheet(activity, title, msg);
                String label = activity.getString(R.string.restore);
                Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
                // The restore work is passed as the Restore item's action, together with the
                // backup file and the activity.
                app.playback.MultiTask restoreAction = new app.playback.MultiTask(17, file, activity);
                sheet.addItem(label, null, OptionState.MORE, false, restoreAction);
                String cancelLabel = activity.getString(R.string.cancel);
                Intrinsics.checkNotNullExpressionValue(cancelLabel, "getString(...)");
                sheet.addItem(cancelLabel, null, null, false, new SimpleAction(28));
                sheet.show(null);
                break;
            }
            case 7: {
                MainActivity activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                activity.startActivity(new Intent(activity, HomeSetupActivity.class));
                break;
            }
            case 8: {
                MainActivity activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                // The coroutine is started in the activity's own scope with default start, so its
                // lifetime follows that scope.
                BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainUpdateCoroutine(activity, null, 0));
                break;
            }
            default: {
                MainActivity activity = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intent intent = new Intent(activity, SupportActivity.class);
                activity.startActivity(intent);
                break;
            }
        }
        return u;
    }

    @Override
    public Unit invoke(Object clicked, Object position) {
        MainActivity activity = this.activity;
        // clicked is the clicked channel and position its index in the adapter's list.
        List list = activity.channelAdapter.channels;
        // position must be an Integer, and list.get throws if it falls outside the list.
        int pos = (Integer) position;
        int defaultIndex = MainActivity.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(list, "list");
        // The channel is read again from the adapter's list by position; the clicked argument
        // itself is not used.
        Channel channel = (Channel) list.get(pos);
        // An id starting with "series:" opens the series detail screen from the channel's series
        // id, name and logo. A null series id becomes an empty string.
        boolean isSeries = StringsKt.startsWith(channel.getId(), "series:", false);
        if (isSeries) {
            String seriesId = channel.getSeriesId();
            String name = channel.getName();
            String cover = channel.getLogo();
            SeriesItem item = new SeriesItem(seriesId == null ? "" : seriesId, name, cover, null, null, null);
            activity.openSeriesDetail(item);
        } else if (channel.getSeriesId() != null && !UrlUtils.isLocalFile(channel.getUrl())) {
            Intent intent = new Intent(activity, SeriesDetailActivity.class);
            intent.putExtra("series_id", channel.getSeriesId());
            intent.putExtra("series_name", channel.getGroup());
            intent.putExtra("series_cover", channel.getLogo());
            intent.putExtra("play_episode", channel.getId());
            activity.startActivity(intent);
        } else if (UrlUtils.isLiveStream(channel.getUrl()) || UrlUtils.isLocalFile(channel.getUrl()) || StringsKt.startsWith(channel.getId(), "tsh:", false)) {
            // The queue keeps only the live streams of the current list, in list order.
            ArrayList liveQueue = new ArrayList();
            for (Object element : list) {
                Channel candidate = (Channel) element;
                if (UrlUtils.isLiveStream(candidate.getUrl())) liveQueue.add(element);
            }
            // A one-item playlist is used when the clicked item is not live (a local file or a
            // "tsh:" id) or when there is at most one live entry. For example, a local file in a
            // list of ten live channels still plays alone.
            if (!UrlUtils.isLiveStream(channel.getUrl()) || liveQueue.size() <= 1) {
                ChannelRepository repository = ChannelRepository.INSTANCE;
                ChannelRepository.playlist = CollectionsKt.listOf(channel);
                ChannelRepository.playIndex = 0;
            } else {
                ChannelRepository repository = ChannelRepository.INSTANCE;
                ChannelRepository.playlist = liveQueue;

                Object match = null;
                int index = 0;
                // Finds the clicked channel's place in the queue by id. For example, live entries
                // at list positions 1, 4 and 6 with position 4 clicked give a queue of 3 and
                // playIndex 1.
                for (Object entry : liveQueue) {
                    if (Intrinsics.areEqual(((Channel) entry).getId(), channel.getId())) {
                        match = entry;
                        break;
                    }
                    index++;
                }
                // Duplicate ids resolve to the first matching queue entry. When no entry matches,
                // playIndex falls back to 0.
                if (match == null) index = -1;

                ChannelRepository.playIndex = index >= 0 ? index : 0;
            }
            ChannelRepository repository = ChannelRepository.INSTANCE;
            // groupAdapter must exist before playback starts. Otherwise Intrinsics.throwUninitializedPropertyAccessException("groupAdapter") is
            // called and throw null raises NullPointerException.
            if (activity.groupAdapter != null) {
                String currentGroup = activity.currentGroup;
                Intrinsics.checkNotNullParameter(currentGroup, "g");
                // playlist, playIndex and playlistTitle are all set before PlayerActivity is
                // started.
                ChannelRepository.playlistTitle = GroupListAdapter.groupTitle(activity, currentGroup);
                activity.startActivity(new Intent(activity, PlayerActivity.class));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("groupAdapter");
                throw null;
            }
        } else {
            // Any other channel (not series-related, not live, not local, no "tsh:" id) opens the
            // movie detail screen.
            activity.startActivity(AppUtils.buildMovieDetailIntent(activity, channel));
        }
        return Unit.INSTANCE;
    }
}
