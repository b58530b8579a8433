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
                MainActivity a = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                String title = a.getString(R.string.sort_lists);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                String msg = a.getString(R.string.sort_applies);
                OptionsSheet sheet = new OptionsSheet(a, title, msg);
                // Three sort modes, 0 to 2. The checked one equals the stored "sort" value, or 0
                // when nothing is stored.
                for (int m : new int[]{0, 1, 2}) {
                    String label = AppSettings.getSortLabel(a, m);
                    SharedPreferences prefs = ChannelStore.prefs;
                    // ChannelStore.prefs must be set before this sheet opens. If it is null, h("prefs")
                    // is called and throw null raises NullPointerException.
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    boolean checked = prefs.getInt("sort", 0) == m;
                    ActivityIndexAction action = new ActivityIndexAction(a, m, 3);
                    sheet.addChoice(label, checked, null, action);
                }
                sheet.show(null);
                break;
            }
            case 2: {
                MainActivity a = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                String title = a.getString(R.string.language_setting);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                OptionsSheet sheet = new OptionsSheet(a, title, null);
                // Only fr and en are offered. The entry matching the resolved app language is
                // checked.
                String[] codes = new String[]{"fr", "en"};
                for (String code : Arrays.asList(codes)) {
                    Intrinsics.checkNotNullParameter(code, "code");
                    String label = code.equals("fr") ? "Français" : "English";
                    boolean checked = AppUtils.resolveLanguage(a).equals(code);
                    app.playback.MultiTask action = new app.playback.MultiTask(18, a, code);
                    sheet.addChoice(label, checked, null, action);
                }
                sheet.show(null);
                break;
            }
            case 3: {
                MainActivity a = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intent it = new Intent(a, SetupActivity.class);
                a.startActivity(it);
                break;
            }
            case 4: {
                MainActivity a = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                a.refreshCatalog();
                break;
            }
            case 5: {
                MainActivity a = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                try {
                    File dir = a.getExternalFilesDir(null);
                    // getExternalFilesDir returns null when shared storage is unavailable, so the
                    // backup falls back to internal storage.
                    if (dir == null) dir = a.getFilesDir();
                    // Restore in case 6 looks up this same name and directory. Both must change
                    // together.
                    File file = new File(dir, "fluxtv-sauvegarde.json");
                    File parent = file.getParentFile();
                    if (parent != null) parent.mkdirs();
                    // toString(1) indents the JSON by one space per level.
                    String text = ChannelStore.INSTANCE.exportJson().toString(1);
                    Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                    FilesKt.writeText(file, text, Charsets.UTF_8);
                    String title = a.getString(R.string.backup_saved);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    String msg = a.getString(R.string.backup_saved_body);
                    OptionsSheet sheet = new OptionsSheet(a, title, msg);
                    String label = a.getString(R.string.backup_file);
                    Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
                    String fileName = file.getName();
                    sheet.addItem(label, fileName, null, false, new SimpleAction(28));
                    String label_ = a.getString(R.string.backup_location);
                    Intrinsics.checkNotNullExpressionValue(label_, "getString(...)");
                    String fileDir = file.getParent();
                    if (fileDir == null) fileDir = "";
                    sheet.addItem(label_, fileDir, null, false, new SimpleAction(28));

                    String warning = a.getString(R.string.backup_warning);
                    Intrinsics.checkNotNullExpressionValue(warning, "getString(...)");
                    sheet.addItem(warning, null, null, false, new SimpleAction(28));
                    sheet.show(null);
                } catch (Exception e) {
                    String title = a.getString(R.string.backup_failed, e.getMessage());
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(a, title, error, 4);
                }
                break;
            }
            case 6: {
                MainActivity a = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                // Same directory fallback as the backup, so restore reads where backup wrote.
                File dir = a.getExternalFilesDir(null);
                if (dir == null) dir = a.getFilesDir();
                File file = new File(dir, "fluxtv-sauvegarde.json");
                // No backup file shows an error toast and no sheet.
                if (!file.exists()) {
                    String title = a.getString(R.string.backup_none);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    BaseActivity.showNoticeWithDefaults(a, title, error, 4);
                    break;
                }
                String title = a.getString(R.string.backup_restore_q);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                String msg = a.getString(R.string.backup_restore_body);
                OptionsSheet sheet = new OptionsSheet(a, title, msg);
                String label = a.getString(R.string.restore);
                Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
                app.playback.MultiTask restoreAction = new app.playback.MultiTask(17, file, a);
                sheet.addItem(label, null, OptionState.MORE, false, restoreAction);
                String label_ = a.getString(R.string.cancel);
                Intrinsics.checkNotNullExpressionValue(label_, "getString(...)");
                sheet.addItem(label_, null, null, false, new SimpleAction(28));
                sheet.show(null);
                break;
            }
            case 7: {
                MainActivity a = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                a.startActivity(new Intent(a, HomeSetupActivity.class));
                break;
            }
            case 8: {
                MainActivity a = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                BuildersKt.launch(a.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MainUpdateCoroutine(a, null, 0));
                break;
            }
            default: {
                MainActivity a = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                Intent it = new Intent(a, SupportActivity.class);
                a.startActivity(it);
                break;
            }
        }
        return u;
    }

    @Override
    public Unit invoke(Object arg0, Object arg1) {
        MainActivity a = this.activity;
        // arg0 is the clicked channel and arg1 its index in the adapter's list.
        List list = a.channelAdapter.channels;
        int pos = (Integer) arg1;
        int defaultIndex = MainActivity.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(list, "list");
        Channel c = (Channel) list.get(pos);
        // An id starting with "series:" opens the series detail. A null series id is passed on as
        // "".
        boolean isSeries = StringsKt.startsWith(c.getId(), "series:", false);
        if (isSeries) {
            String seriesId = c.getSeriesId();
            String name = c.getName();
            String cover = c.getLogo();
            SeriesItem item = new SeriesItem(seriesId == null ? "" : seriesId, name, cover, null, null, null);
            a.openSeriesDetail(item);
        } else if (c.getSeriesId() != null && !UrlUtils.isLocalFile(c.getUrl())) {
            Intent it = new Intent(a, SeriesDetailActivity.class);
            it.putExtra("series_id", c.getSeriesId());
            it.putExtra("series_name", c.getGroup());
            it.putExtra("series_cover", c.getLogo());
            it.putExtra("play_episode", c.getId());
            a.startActivity(it);
        } else if (UrlUtils.isLiveStream(c.getUrl()) || UrlUtils.isLocalFile(c.getUrl()) || StringsKt.startsWith(c.getId(), "tsh:", false)) {
            // Only the live entries of the list become the player queue.
            ArrayList movies = new ArrayList();
            for (Object element : list) {
                Channel ch = (Channel) element;
                if (UrlUtils.isLiveStream(ch.getUrl())) movies.add(element);
            }
            // A non-live entry, or a list with at most one live entry, gets a queue holding only
            // this channel, starting at 0.
            if (!UrlUtils.isLiveStream(c.getUrl()) || movies.size() <= 1) {
                ChannelRepository repository = ChannelRepository.INSTANCE;
                ChannelRepository.playlist = CollectionsKt.listOf(c);
                ChannelRepository.playIndex = 0;
            } else {
                ChannelRepository repository = ChannelRepository.INSTANCE;
                ChannelRepository.playlist = movies;

                Object obj = null;
                int index = 0;
                // Finds the clicked channel's place in the queue by id. For example, live entries
                // at list positions 1, 4 and 6 with position 4 clicked give a queue of 3 and
                // playIndex 1.
                for (Object entry : movies) {
                    if (Intrinsics.areEqual(((Channel) entry).getId(), c.getId())) {
                        obj = entry;
                        break;
                    }
                    index++;
                }
                if (obj == null) index = -1;

                // If no id matches, playback starts at the first queue entry.
                ChannelRepository.playIndex = index >= 0 ? index : 0;
            }
            ChannelRepository repository = ChannelRepository.INSTANCE;
            // groupAdapter must exist before playback starts. Otherwise h("groupAdapter") is
            // called and throw null raises NullPointerException.
            if (a.groupAdapter != null) {
                String currentGroup = a.currentGroup;
                Intrinsics.checkNotNullParameter(currentGroup, "g");
                ChannelRepository.playlistTitle = GroupListAdapter.groupTitle(a, currentGroup);
                a.startActivity(new Intent(a, PlayerActivity.class));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("groupAdapter");
                throw null;
            }
        } else {
            // Anything not series, episode or playable opens the movie detail.
            a.startActivity(AppUtils.buildMovieDetailIntent(a, c));
        }
        return Unit.INSTANCE;
    }
}
