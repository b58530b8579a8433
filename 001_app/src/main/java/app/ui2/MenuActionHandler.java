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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Actions du menu principal et ouverture d'une chaîne choisie dans une liste. */
public final class MenuActionHandler implements a5.a_2, a5.p {

    /**
     * Selects the branch in c(). Ids without a case, including 1, open SupportActivity.
     */
    public final int actionId;
    public final MainActivity activity;

    public MenuActionHandler(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public Object c() {
        StatusKind error = StatusKind.ERROR;
        p4.i_2 u = p4.i_2.a;
        // Every branch returns p4.i_2.a, whatever the action did.
        switch (this.actionId) {
            case 0: {
                MainActivity a = this.activity;
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                String title = a.getString(R.string.sort_lists);
                b5.i_2.d(title, "getString(...)");
                String msg = a.getString(R.string.sort_applies);
                OptionsSheet sheet = new OptionsSheet(a, title, msg);
                // Three sort modes, 0 to 2. The checked one equals the stored "sort" value, or 0
                // when nothing is stored.
                for (int m : new int[]{0, 1, 2}) {
                    String label = AppSettings.instance.getSortLabel(a, m);
                    SharedPreferences prefs = ChannelStore.sp;
                    // ChannelStore.sp must be set before this sheet opens. If it is null, h("sp")
                    // is called and throw null raises NullPointerException.
                    if (prefs == null) {
                        b5.i_2.h("sp");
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
                b5.i_2.d(title, "getString(...)");
                OptionsSheet sheet = new OptionsSheet(a, title, null);
                // Only fr and en are offered. The entry matching the resolved app language is
                // checked.
                String[] codes = new String[]{"fr", "en"};
                for (String code : (List<String>) q4.g_2.O(codes)) {
                    b5.i_2.e(code, "code");
                    String label = code.equals("fr") ? "Français" : "English";
                    boolean checked = AppUtils.resolveLanguage(a).equals(code);
                    i5.f_2 action = new i5.f_2(18, a, code);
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
                    String text = ChannelStore.instance.exportJson().toString(1);
                    b5.i_2.d(text, "toString(...)");
                    y4.a_2.f0(file, text);
                    String title = a.getString(R.string.backup_saved);
                    b5.i_2.d(title, "getString(...)");
                    String msg = a.getString(R.string.backup_saved_body);
                    OptionsSheet sheet = new OptionsSheet(a, title, msg);
                    String label = a.getString(R.string.backup_file);
                    b5.i_2.d(label, "getString(...)");
                    String fileName = file.getName();
                    OptionsSheet.addItem(sheet, label, fileName, null, new SimpleAction(28), 28);
                    String label_ = a.getString(R.string.backup_location);
                    b5.i_2.d(label_, "getString(...)");
                    String fileDir = file.getParent();
                    if (fileDir == null) fileDir = "";
                    OptionsSheet.addItem(sheet, label_, fileDir, null, new SimpleAction(28), 28);

                    String warning = a.getString(R.string.backup_warning);
                    b5.i_2.d(warning, "getString(...)");
                    OptionsSheet.addItem(sheet, warning, null, null, new SimpleAction(28), 30);
                    sheet.show(null);
                } catch (Exception e) {
                    String title = a.getString(R.string.backup_failed, e.getMessage());
                    b5.i_2.d(title, "getString(...)");
                    ToastHelper.show(a, title, error, 4);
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
                    b5.i_2.d(title, "getString(...)");
                    ToastHelper.show(a, title, error, 4);
                    break;
                }
                String title = a.getString(R.string.backup_restore_q);
                b5.i_2.d(title, "getString(...)");
                String msg = a.getString(R.string.backup_restore_body);
                OptionsSheet sheet = new OptionsSheet(a, title, msg);
                String label = a.getString(R.string.restore);
                b5.i_2.d(label, "getString(...)");
                i5.f_2 restoreAction = new i5.f_2(17, file, a);
                OptionsSheet.addItem(sheet, label, null, OptionState.MORE, restoreAction, 26);
                String label_ = a.getString(R.string.cancel);
                b5.i_2.d(label_, "getString(...)");
                OptionsSheet.addItem(sheet, label_, null, null, new SimpleAction(28), 30);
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
                j5.u_2.k(a.scope, null, new MainUpdateCoroutine(a, null, 0), 3);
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
    public Object g(Object arg0, Object arg1) {
        MainActivity a = this.activity;
        // arg0 must be a list of Channel and arg1 an index inside it.
        List list = (List) arg0;
        int pos = (Integer) arg1;
        int defaultIndex = MainActivity.DEFAULT_INDEX;
        b5.i_2.e(list, "list");
        Channel c = (Channel) list.get(pos);
        // An id starting with "series:" opens the series detail. A null series id is passed on as
        // "".
        boolean isSeries = i5.q_2.R(c.getId(), "series:", false);
        if (isSeries) {
            String seriesId = c.getSeriesId();
            String name = c.getName();
            String cover = c.getLogo();
            SeriesItem item = new SeriesItem(seriesId == null ? "" : seriesId, name, cover, null, null, null, null, null, 192, null);
            a.openSeriesDetail(item);
        } else if (c.getSeriesId() != null && !UrlUtils.isDirectUrl(c.getUrl())) {
            Intent it = new Intent(a, SeriesDetailActivity.class);
            it.putExtra("series_id", c.getSeriesId());
            it.putExtra("series_name", c.getGroup());
            it.putExtra("series_cover", c.getLogo());
            it.putExtra("play_episode", c.getId());
            a.startActivity(it);
        } else if (UrlUtils.isLiveUrl(c.getUrl()) || UrlUtils.isDirectUrl(c.getUrl()) || i5.q_2.R(c.getId(), "tsh:", false)) {
            // Only the live entries of the list become the player queue.
            ArrayList movies = new ArrayList();
            for (Object element : list) {
                Channel ch = (Channel) element;
                if (UrlUtils.isLiveUrl(ch.getUrl())) movies.add(element);
            }
            // A non-live entry, or a list with at most one live entry, gets a queue holding only
            // this channel, starting at 0.
            if (!UrlUtils.isLiveUrl(c.getUrl()) || movies.size() <= 1) {
                ChannelRepository repository = ChannelRepository.INSTANCE;
                ChannelRepository.catalogEntries = w2.a_2.A(c);
                ChannelRepository.generation = 0;
            } else {
                ChannelRepository repository = ChannelRepository.INSTANCE;
                ChannelRepository.catalogEntries = movies;

                Object obj = null;
                int index = 0;
                // Finds the clicked channel's place in the queue by id. For example, live entries
                // at list positions 1, 4 and 6 with position 4 clicked give a queue of 3 and
                // generation 1.
                for (Object entry : movies) {
                    if (b5.i_2.a(((Channel) entry).getId(), c.getId())) {
                        obj = entry;
                        break;
                    }
                    index++;
                }
                if (obj == null) index = -1;

                // If no id matches, playback starts at the first queue entry.
                ChannelRepository.generation = index >= 0 ? index : 0;
            }
            ChannelRepository repository = ChannelRepository.INSTANCE;
            // groupAdapter must exist before playback starts. Otherwise h("groupAdapter") is
            // called and throw null raises NullPointerException.
            if (a.groupAdapter != null) {
                String currentGroup = a.currentGroup;
                b5.i_2.e(currentGroup, "g");
                ChannelRepository.lastQuery = GroupListAdapter.groupTitle(a, currentGroup);
                a.startActivity(new Intent(a, PlayerActivity.class));
            } else {
                b5.i_2.h("groupAdapter");
                throw null;
            }
        } else {
            // Anything not series, episode or playable opens the movie detail.
            a.startActivity(AppUtils.movieDetailIntent(a, c));
        }
        return p4.i_2.a;
    }
}
