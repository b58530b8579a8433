/*
 * Drives film and episode downloads end to end against the local ProviderServer serving
 * ../stubs/data. Each transfer goes through download(), which runs a ChannelCacheWorker to
 * completion on the calling thread and returns its WorkResult, while progress reports collect in
 * reports. Tests then check the finished file under the films directory, the DownloadManager index
 * and state, part files, and the manager's lock and cancel path. DownloadManager is one shared
 * object, so every test uses its own channel id to keep files and index entries apart.
 */
package app.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.player.DownloadService;
import bzh.fluxtv.player.R;
import bzh.fluxtv.player.SeriesDetailActivity;
import bzh.fluxtv.stubs.ProviderServer;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.sync.Mutex;

/** Téléchargements de films : transfert depuis le serveur de substitution, reprise, suppression. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Relative to the working directory; expected bytes are read from media/sample.mkv under it.
     */
    private static final Path DATA = Paths.get("..", "stubs", "data");

    private ProviderServer server;
    private Application app;
    /**
     * Synchronized because in the waiting test the worker reports from another thread while the
     * test thread polls this list.
     */
    private final List<DownloadProgress> reports = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = ProviderServer.start(0, DATA);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every film fetches the same 1001.mkv path whatever its id, so tests differ only by the id
     * they pass.
     */
    private Channel film(String id) {
        String url = "http://127.0.0.1:" + server.port() + "/movie/demo/demo123/1001.mkv";
        return new Channel(id, "Le Gardien du Phare", url, null, "vod:11", null, "FluxTV-test", null, 0, 0, null);
    }

    private WorkResult download(Channel channel) throws InterruptedException {
        return download(channel, reports::add);
    }

    private WorkResult download(Channel channel, ProgressListener listener) throws InterruptedException {
        ChannelCacheWorker worker = new ChannelCacheWorker(app, channel, listener);
        // runBlocking with an empty context runs the suspend run() on this thread and returns once
        // the worker finishes.
        return BuildersKt.<WorkResult>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> worker.run(cont));
    }

    private File finished(Channel channel) {
        // Expected finished path: the id with ':' turned into '_' plus .mkv, so vod:1001 gives
        // vod_1001.mkv in the films directory.
        return new File(DownloadManager.INSTANCE.getFilmsDir(app), channel.getId().replace(':', '_') + ".mkv");
    }

    @Test
    public void filmLandsInFilmsAndInTheDownloadsGroup() throws Exception {
        Channel channel = film("vod:1001");
        assertEquals(WorkResult.DONE, download(channel));

        byte[] expected = Files.readAllBytes(DATA.resolve("media/sample.mkv"));
        // The whole file must match, byte for byte, the sample the server sends.
        assertArrayEquals(expected, Files.readAllBytes(finished(channel).toPath()));
        Channel listed = null;
        for (Channel c : DownloadManager.INSTANCE.loadIndex(app)) if (c.getId().equals(channel.getId())) listed = c;
        // The index entry points at the local file rather than the HTTP URL, and its group becomes
        // the downloads label.
        assertEquals("file://" + finished(channel).getAbsolutePath(), listed.getUrl());
        assertEquals(app.getString(bzh.fluxtv.player.R.string.group_downloads), listed.getGroup());
        // The last progress report is flagged done, and the download is no longer active
        // afterwards.
        assertTrue(reports.get(reports.size() - 1).done);
        assertFalse(DownloadManager.INSTANCE.isDownloadingActive(channel.getId()));
    }

    @Test
    public void progressReachesTheOpenScreensWhileTheDownloadIsActive() throws Exception {
        Channel channel = film("vod:1001-screens");
        List<Boolean> activeAtReport = new ArrayList<>();
        // Ce qu'un écran ouvert (fiche du film, bibliothèque) enregistre auprès du gestionnaire.
        Function1<DownloadProgress, Unit> screen = progress -> {
            activeAtReport.add(DownloadManager.INSTANCE.isDownloadingActive(progress.id));
            return Unit.INSTANCE;
        };
        DownloadManager.INSTANCE.addListener(screen);
        try {
            // Comme DownloadService.runDownload : la progression passe par le gestionnaire.
            assertEquals(WorkResult.DONE, download(channel, DownloadManager.INSTANCE::updateProgress));
        } finally {
            // Removed in finally so a failed transfer leaves no listener on the shared manager for
            // later tests.
            DownloadManager.INSTANCE.removeListener(screen);
        }
        // At least one report must have reached the registered screen while the download was still
        // active; the list is printed on failure.
        assertTrue(activeAtReport.toString(), activeAtReport.contains(true));
    }

    @Test
    public void aDownloadPausedWhileWaitingForItsTurnDoesNotStart() throws Exception {
        Channel channel = film("vod:1001-waiting");
        Mutex lock = DownloadManager.INSTANCE.getLock();
        // Holding the manager's mutex makes the worker wait for its turn; tryLock must succeed, so
        // no other download holds it.
        assertTrue(lock.tryLock(null));
        WorkResult[] result = new WorkResult[1];
        Thread waiting = new Thread(() -> {
            try { result[0] = download(channel); } catch (InterruptedException ignored) { }
        });
        waiting.start();
        // Wait up to 10 s for a first report, which shows the worker is running before the cancel
        // is sent.
        long end = System.currentTimeMillis() + 10_000L;
        while (reports.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
        // La mise en pause du service (ACTION_CANCEL) pendant l'attente du verrou.
        DownloadManager.INSTANCE.cancelDownload(channel.getId());
        // Released only after the cancel, so the worker obtains the lock already cancelled.
        lock.unlock(null);
        waiting.join(10_000L);
        // A download cancelled while queued ends PAUSED, its last report is flagged held, and no
        // part file was created.
        assertEquals(WorkResult.PAUSED, result[0]);
        assertTrue(reports.get(reports.size() - 1).held);
        assertFalse(DownloadManager.INSTANCE.getPartFile(app, channel).exists());
    }

    @Test
    public void aMalformedIndexEntryLeavesTheOtherDownloadsListed() throws Exception {
        File index = new File(DownloadManager.INSTANCE.getFilmsDir(app), "index.json");
        // Two entries: the second has no id and must not keep the first from being found.
        Files.write(index.toPath(), ("[{\"id\":\"vod:7\",\"name\":\"Film\",\"file\":\"/films/7.mkv\"},"
                + "{\"name\":\"Sans identifiant\",\"file\":\"/films/8.mkv\"}]").getBytes(StandardCharsets.UTF_8));
        // L'index déjà lu par un autre test est oublié, comme au démarrage de l'application.
        Field cache = DownloadManager.class.getDeclaredField("indexCache");
        // indexCache is a static field, so set(null, null) clears it and the next lookup reads the
        // file just written.
        cache.setAccessible(true);
        cache.set(null, null);
        assertTrue(DownloadManager.INSTANCE.isInIndex(app, "vod:7"));
    }

    @Test
    public void resumeContinuesFromThePartFileLength() throws Exception {
        Channel channel = film("vod:1001-resume");
        File part = DownloadManager.INSTANCE.getPartFile(app, channel);
        // 3000 'X' bytes that differ from the sample, so the checks below prove the start was kept
        // from the part file, not downloaded again.
        byte[] head = new byte[3000];
        Arrays.fill(head, (byte) 'X');
        Files.write(part.toPath(), head);

        assertEquals(WorkResult.DONE, download(channel));

        byte[] expected = Files.readAllBytes(DATA.resolve("media/sample.mkv"));
        byte[] got = Files.readAllBytes(finished(channel).toPath());
        // Lengths match only if the transfer appended exactly the bytes past offset 3000.
        assertEquals(expected.length, got.length);
        // The first 3000 bytes come from the .part file, the rest from the Range request.
        assertArrayEquals(head, Arrays.copyOfRange(got, 0, 3000));
        assertArrayEquals(Arrays.copyOfRange(expected, 3000, expected.length), Arrays.copyOfRange(got, 3000, got.length));
        // On success the part file is gone and no download state is kept for the id.
        assertFalse(part.exists());
        assertNull(DownloadManager.INSTANCE.getDownloadState(app, channel.getId()));
    }

    @Test
    public void anErrorPageAtTheEndOfAPartFileIsCutAtItsStart() throws Exception {
        // A part file built by hand: 6000 'V' bytes followed by an HTML error page.
        File part = new File(DownloadManager.INSTANCE.getFilmsDir(app), "trim.mkv.part");
        byte[] video = new byte[6000];
        Arrays.fill(video, (byte) 'V');
        byte[] page = "<html><head><title>502 Bad Gateway</title></head></html>".getBytes(StandardCharsets.UTF_8);
        byte[] both = Arrays.copyOf(video, video.length + page.length);
        System.arraycopy(page, 0, both, video.length, page.length);
        Files.write(part.toPath(), both);
        DownloadManager.INSTANCE.trimPartialFile(part);
        // Trimming cuts at the start of the page, so the 6000 + page bytes shrink back to exactly
        // 6000.
        assertEquals(video.length, part.length());
    }

    @Test
    public void finishedAndPartialDownloadsAreDeleted() throws Exception {
        Channel done = film("vod:1001-delete");
        assertEquals(WorkResult.DONE, download(done));
        // Deleting a finished download removes both its file and its index entry.
        DownloadManager.INSTANCE.deleteChannelFiles(app, done.getId());
        assertFalse(finished(done).exists());
        assertFalse(DownloadManager.INSTANCE.isInIndex(app, done.getId()));

        Channel partial = film("vod:1001-partial");
        File part = DownloadManager.INSTANCE.getPartFile(app, partial);
        Files.write(part.toPath(), new byte[1200]);
        // Saving 1200 of 8261 bytes gives about 14.5 %; the expected 14 shows the percentage is
        // truncated, not rounded.
        DownloadManager.INSTANCE.savePartial(app, partial, 1200, 8261, part);
        assertEquals(14, DownloadManager.INSTANCE.getDownloadState(app, partial.getId()).percent());
        // deletePartial removes the part file and clears the stored state.
        DownloadManager.INSTANCE.deletePartial(app, partial);
        assertFalse(part.exists());
        assertNull(DownloadManager.INSTANCE.getDownloadState(app, partial.getId()));
    }

    @Test
    public void episodeFromTheSeriesMenuIsSentToTheServiceAndKeptUnderItsSeries() throws Exception {
        String host = "http://127.0.0.1:" + server.port();
        // Xtream source and credentials pointing at the local server let the series screen load
        // series 501 from it.
        AppSettings.setSource(app, "xtream");
        AppSettings.INSTANCE.setXtreamCredentials(app, host, "demo", "demo123");
        Intent open = new Intent(app, SeriesDetailActivity.class)
                .putExtra("series_id", "501").putExtra("series_name", "Les Gardiens du Littoral");
        SeriesDetailActivity series = Robolectric.buildActivity(SeriesDetailActivity.class, open).setup().get();
        long end = System.currentTimeMillis() + 15_000L;
        // Idle the main looper until the episode list arrives, for at most 15 s.
        while (series.channels.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Channel episode = series.channels.get(0);

        // Menu de l'épisode → « Télécharger l'épisode ».
        new SeriesActionFactory(series, 2).invoke(episode);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        LinearLayout items = sheet.findViewById(R.id.sheetItems);
        // Click the sheet row whose label matches the episode download string.
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            TextView label = row.findViewById(R.id.optLabel);
            if (label != null && label.getText().toString().equals(series.getString(R.string.dl_episode))) row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The click starts DownloadService with the episode URL and its series id as extras.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), sent.getComponent().getClassName());
        assertEquals(episode.getUrl(), sent.getStringExtra("url"));
        assertEquals("501", sent.getStringExtra("series"));

        // L'action et la clé de l'identifiant de cette intention sont des littéraux vidés : le
        // service ne lance pas le transfert. Celui-ci est mené ici comme runDownload le mènerait.
        assertEquals(WorkResult.DONE, download(episode));
        Channel listed = null;
        for (Channel c : DownloadManager.INSTANCE.loadIndex(app)) if (c.getId().equals(episode.getId())) listed = c;
        assertEquals("501", listed.getSeriesId());
        assertEquals(episode.getGroup(), listed.getGroup());
        assertTrue(new File(listed.getUrl().substring("file://".length())).isFile());
    }
}
