/*
 * Drives the film and series detail screens under Robolectric, with a local provider server set as
 * the Xtream source and demo credentials. The screens load their data off the main thread, so
 * tests poll with waitUntil before reading views. The film test checks the provider info, play,
 * favourite and the trailer notice. The series tests check season grouping, the episode chosen by
 * the play button from saved positions, and the episode options sheet driven through
 * chooseInSheet.
 */
package bzh.fluxtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.ui2.AppSettings;
import app.ui2.ChannelRepository;
import app.ui2.ChannelStore;
import app.ui2.SeriesActionFactory;
import bzh.fluxtv.stubs.ProviderServer;

/** Fiches film et série : informations du fournisseur, lecture et reprise. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    private ProviderServer server;
    private Application app;
    private String host;

    @Before
    public void setUp() throws Exception {
        server = ProviderServer.start(0, Paths.get("..", "stubs", "data"));
        app = RuntimeEnvironment.getApplication();
        host = "http://127.0.0.1:" + server.port();
        // The source and the credentials together point the screens at this server.
        AppSettings.setSource(app, "xtream");
        AppSettings.INSTANCE.setXtreamCredentials(app, host, "demo", "demo123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the main looper run until done holds (the loads run on Dispatchers.IO). */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Waits at most 15 s and returns quietly on timeout, leaving the assertions that follow to
        // report the failure.
        long end = System.currentTimeMillis() + 15_000L;
        while (System.currentTimeMillis() < end) {
            // Idling before the check runs any results already posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
    }

    @Test
    public void filmShowsProviderInfoPlaysAndHandlesFavouriteAndTrailer() throws Exception {
        // The extras carry the film's id, name, stream address on this server, group and trailer
        // key.
        Intent intent = new Intent(app, MovieDetailActivity.class)
                .putExtra("id", "vod:1001").putExtra("name", "Le Gardien du Phare")
                .putExtra("url", host + "/movie/demo/demo123/1001.mkv").putExtra("group", "vod:11")
                .putExtra("trailer", "aqz-KE-bpKQ");
        MovieDetailActivity movie = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        TextView plot = movie.findViewById(R.id.moviePlot);
        TextView cast = movie.findViewById(R.id.movieCast);
        waitUntil(() -> plot.getText().length() > 0 && cast.getText().length() > 0);
        assertTrue(plot.getText().toString().contains("gardien de phare"));
        assertTrue(cast.getText().toString().contains("Anne Le Bihan"));
        assertTrue(((LinearLayout) movie.findViewById(R.id.movieChips)).getChildCount() > 0);

        movie.findViewById(R.id.btnPlay).performClick();
        // Robolectric records the intent the screen fired instead of launching it, and
        // getNextStartedActivity returns that intent.
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(movie).getNextStartedActivity().getComponent().getClassName());
        assertEquals("vod:1001", ChannelRepository.playlist.get(0).getId());

        movie.findViewById(R.id.btnFav).performClick();
        assertTrue(ChannelStore.INSTANCE.isFavorite("vod:1001"));

        // No YouTube app and no browser: the screen says so.
        shadowOf(app).checkActivities(true);
        movie.findViewById(R.id.btnTrailer).performClick();
        TextView notice = movie.findViewById(R.id.noticeText);
        assertEquals(movie.getString(R.string.no_trailer_app), notice.getText().toString());
    }

    @Test
    public void seriesLoadsSeasonsAndPlaysTheEpisodeToResume() throws Exception {
        Intent intent = new Intent(app, SeriesDetailActivity.class)
                .putExtra("series_id", "501").putExtra("series_name", "Les Gardiens du Littoral");
        SeriesDetailActivity series = Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup().get();
        // The test waits for both the episode list and a visible play button before reading
        // anything.
        waitUntil(() -> !series.channels.isEmpty() && series.playButton.getVisibility() == android.view.View.VISIBLE);
        // Seasons are keyed 1 and 2 in that order. Season 1 holds 3 of the 5 episodes and season 2
        // the other 2, and showSeasonEpisodes switches the adapter between them.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(series.episodesBySeason.keySet().toArray()));
        assertEquals(5, series.channels.size());
        assertEquals(3, series.episodeAdapter.getItemCount());
        series.showSeasonEpisodes(2);
        assertEquals(2, series.episodeAdapter.getItemCount());

        // A position in the second episode resumes it.
        Channel second = series.channels.get(1);
        // 600 s of 2700 s is about 22 %, above 15 s and below 95 %, so it counts as a resume point
        // and the play button targets episode index 1.
        ChannelStore.INSTANCE.savePosition(second, 600_000L, 2_700_000L);
        series.updatePlayButton();
        series.playButton.performClick();
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(series).getNextStartedActivity().getComponent().getClassName());
        // The playlist holds all five episodes, and the index selects the one to play.
        assertEquals(5, ChannelRepository.playlist.size());
        assertEquals(1, ChannelRepository.playIndex);

        // Watched to the end (95 %), the next episode comes up.
        ChannelStore.INSTANCE.savePosition(second, 2_600_000L, 2_700_000L);
        // 2600 s of 2700 s is about 96.3 %, past 95 %, so the second episode counts as watched and
        // index 2 is chosen.
        series.updatePlayButton();
        series.playButton.performClick();
        assertEquals(2, ChannelRepository.playIndex);
    }

    /** Clicks the row labelled label in the options sheet shown last. */
    private static void chooseInSheet(String label) {
        LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.sheetItems);
        // Every row whose label matches is clicked; rows without an optLabel view are skipped.
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            TextView text = row.findViewById(R.id.optLabel);
            if (text != null && label.equals(text.getText().toString())) row.performClick();
        }
        // Idling runs any work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void episodeMenuMarksWatchedAndFavourite() throws Exception {
        Intent intent = new Intent(app, SeriesDetailActivity.class)
                .putExtra("series_id", "501").putExtra("series_name", "Les Gardiens du Littoral");
        SeriesDetailActivity series = Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup().get();
        waitUntil(() -> !series.channels.isEmpty());
        Channel episode = series.channels.get(0);
        SeriesActionFactory menu = new SeriesActionFactory(series, 2);

        // The same menu object is invoked three times, and each time chooseInSheet reads the most
        // recent dialog.
        menu.invoke(episode);
        chooseInSheet(series.getString(R.string.mark_watched));
        assertTrue(ChannelStore.INSTANCE.isWatched(episode.getId()));

        menu.invoke(episode);
        chooseInSheet(series.getString(R.string.fav_add));
        assertTrue(ChannelStore.INSTANCE.isFavorite(episode.getId()));
        // Adding a favourite also shows the fav_added notice on the screen.
        assertEquals(series.getString(R.string.fav_added),
                ((TextView) series.findViewById(R.id.noticeText)).getText().toString());

        menu.invoke(episode);
        chooseInSheet(series.getString(R.string.mark_unwatched));
        assertTrue(!ChannelStore.INSTANCE.isWatched(episode.getId()));
    }
}
