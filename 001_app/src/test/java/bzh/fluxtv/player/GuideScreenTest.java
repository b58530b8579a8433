/*
 * Tests the TV guide screen against a local provider server, using two fixed channels instead of a
 * synced list. Setup points the app at the server, sets the provider time zone to UTC and stores
 * the two channels. The tests cover replay of a past programme through the timeshift address, the
 * programme list with its day headers, notices for programmes that cannot be played, and filtering
 * by group. Screens that load programmes are polled on the main looper until data appears.
 */
package bzh.fluxtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.ui2.AppSettings;
import app.ui2.ChannelRepository;
import app.ui2.IptvRepository;
import app.playback.MultiTask;
import bzh.fluxtv.stubs.ProviderServer;

/** Guide TV : replay d'un programme passé par l'adresse timeshift Xtream. */
@RunWith(RobolectricTestRunner.class)
public class GuideScreenTest {

    private ProviderServer server;
    private Application app;
    private String host;
    private Channel breizh;

    @Before
    public void setUp() throws Exception {
        server = ProviderServer.start(0, Paths.get("..", "stubs", "data"));
        app = RuntimeEnvironment.getApplication();
        host = "http://127.0.0.1:" + server.port();
        AppSettings.setSource(app, "xtream");
        AppSettings.INSTANCE.setXtreamCredentials(app, host, "demo", "demo123");
        // commit writes synchronously. UTC keeps the time in the expected timeshift address
        // independent of the machine's zone.
        IptvRepository.getPrefs(app).edit().putString("xt_tz", "UTC").commit();
        // Only this channel has a non-zero value (3) right after its number. The replay test uses
        // this channel, and the no-replay notice test uses the second one.
        breizh = new Channel("live:101", "Breizh TV", host + "/live/demo/demo123/101.ts", null, "Généralistes",
                "breizhtv.bzh", null, null, 1, 3, null);
        Channel armor = new Channel("live:102", "Armor Jeunesse", host + "/live/demo/demo123/102.ts", null,
                "Généralistes", "armorjeunesse.bzh", null, null, 2, 0, null);
        // setChannels replaces the repository list, so the guide starts with exactly these two
        // channels.
        ChannelRepository.INSTANCE.setChannels(app, Arrays.asList(breizh, armor));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pastProgrammeReplaysFromItsStartThroughTimeshift() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(app, GuideActivity.class).putExtra("channel_id", "live:101")).setup().get();
        assertEquals(2, guide.getChannels().size());

        // Integer division by 60 000 truncates to the current minute, and subtracting 180 gives a
        // start three hours earlier on a whole minute; for example, 10:47:30 becomes 07:47:00.
        long start = (System.currentTimeMillis() / 60_000L - 180) * 60_000L;
        // The programme lasts 90 minutes, and that length appears as the duration segment of the
        // address.
        guide.playReplay(breizh, new Programme(start, start + 90 * 60_000L, "Journal", null, true));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The expected address is the host, then timeshift, user name, password, the duration in
        // minutes, the start as yyyy-MM-dd:HH-mm in UTC and the stream id followed by .ts. For
        // example, a start at 07:47 gives 07-47 in the time part.
        String url = host + "/timeshift/demo/demo123/90/" + format.format(new Date(start)) + "/101.ts";
        assertEquals(url, ChannelRepository.playlist.get(0).getUrl());
        assertEquals(0, ChannelRepository.playIndex);
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The stand-in serves the replay of an archived channel at that address.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status below 300 counts as served.
        assertTrue(connection.getResponseCode() < 300);
        connection.disconnect();
    }

    @Test
    public void focusedChannelShowsItsProgrammesUnderDayHeadersAndPlaysLive() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(app, GuideActivity.class).putExtra("channel_id", "live:101")).setup().get();
        long end = System.currentTimeMillis() + 15_000L;
        // Loops until programmes load or 15 s pass, idling the main looper between 20 ms sleeps.
        while (guide.getProgrammeAdapter().getItems().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("live:101", guide.getCurrentChannel().getId());
        // The list opens on a day header, and the programme on air is in it.
        assertTrue(guide.getProgrammeAdapter().getItems().get(0) instanceof String);
        assertTrue(guide.getProgrammeAdapter().findNowIndex() > 0);

        // "Watch live" from the programme sheet plays the channel within the live group.
        new MultiTask(13, guide, breizh).invoke();
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Playing live puts both live channels in the playlist, with the guide's channel first at
        // index 0.
        assertEquals(2, ChannelRepository.playlist.size());
        assertEquals(0, ChannelRepository.playIndex);
    }

    /** Clicks the programme row at position and returns the notice it shows. */
    private static String clickProgramme(GuideActivity guide, int position) {
        // Scrolling and then idling lays the row out so that a view holder exists; otherwise
        // findViewHolderForAdapterPosition can return null for an off-screen position.
        guide.programmeList.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = guide.programmeList.findViewHolderForAdapterPosition(position);
        row.itemView.performClick();
        return ((TextView) guide.findViewById(R.id.noticeText)).getText().toString();
    }

    @Test
    public void pastProgrammeWithoutArchiveAndFutureProgrammeShowTheirNotices() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(app, GuideActivity.class).putExtra("channel_id", "live:102")).setup().visible().get();
        long end = System.currentTimeMillis() + 15_000L;
        // The loop waits for a programme on air rather than for any item, because the past and
        // next searches start from it.
        while (guide.getProgrammeAdapter().findNowIndex() < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        int now = guide.getProgrammeAdapter().findNowIndex();
        java.util.List<Object> items = guide.getProgrammeAdapter().getItems();
        int past = now - 1;
        while (!(items.get(past) instanceof Programme)) past--;
        int next = now + 1;
        while (!(items.get(next) instanceof Programme)) next++;

        // This channel has no archive, so a past programme shows guide_no_replay instead of
        // playing.
        assertEquals(guide.getString(R.string.guide_no_replay), clickProgramme(guide, past));
        Programme upcoming = (Programme) items.get(next);
        // The upcoming notice combines the lower-cased day label with the start time in the
        // guide's own time format.
        String expected = guide.getString(R.string.guide_upcoming,
                guide.dayLabel(upcoming.getStart()).toLowerCase(Locale.getDefault()),
                guide.getTimeFormat().format(new Date(upcoming.getStart())));
        assertEquals(expected, clickProgramme(guide, next));
    }

    @Test
    public void groupPickerListsTheChosenGroupsChannels() {
        Channel ocean = new Channel("live:103", "Océan Sport", host + "/live/demo/demo123/103.ts", null, "Sport",
                "oceansport.bzh", null, null, 3, 0, null);
        // Keeps the second channel already in the repository and adds one in a new Sport group.
        ChannelRepository.INSTANCE.setChannels(app,
                Arrays.asList(breizh, ChannelRepository.channels.get(1), ocean));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(app, GuideActivity.class)).setup().get();
        // Without channel_id, the guide lists all three stored channels.
        assertEquals(3, guide.getChannels().size());

        guide.groupButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        LinearLayout items = sheet.findViewById(R.id.sheetItems);
        // Clicks the row labelled Sport in the group sheet.
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            TextView label = row.findViewById(R.id.optLabel);
            if (label != null && label.getText().toString().equals("Sport")) row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the group narrows the list to its single channel and sets both the button text
        // and the group key.
        assertEquals(Arrays.asList(ocean), guide.getChannels());
        assertEquals("Sport", guide.groupButton.getText().toString());
        assertEquals("Sport", guide.getGroupKey());
    }
}
