package app.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bzh.fluxtv.player.Channel;
import bzh.fluxtv.stubs.ProviderServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Téléchargements de films : transfert depuis le serveur de substitution, reprise, suppression. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private static final Path DATA = Paths.get("..", "stubs", "data");

    private ProviderServer server;
    private Application app;
    private final List<DownloadProgress> reports = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ProviderServer.start(0, DATA);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Channel film(String id) {
        String url = "http://127.0.0.1:" + server.port() + "/movie/demo/demo123/1001.mkv";
        return new Channel(id, "Le Gardien du Phare", url, null, "vod:11", null, "FluxTV-test", null, 0, 0, null);
    }

    private WorkResult download(Channel channel) throws InterruptedException {
        ChannelCacheWorker worker = new ChannelCacheWorker(app, channel, reports::add);
        return BuildersKt.<WorkResult>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> worker.run(cont));
    }

    private File finished(Channel channel) {
        return new File(DownloadManager.INSTANCE.getFilmsDir(app), channel.getId().replace(':', '_') + ".mkv");
    }

    @Test
    public void filmLandsInFilmsAndInTheDownloadsGroup() throws Exception {
        Channel channel = film("vod:1001");
        assertEquals(WorkResult.DONE, download(channel));

        byte[] expected = Files.readAllBytes(DATA.resolve("media/sample.mkv"));
        assertArrayEquals(expected, Files.readAllBytes(finished(channel).toPath()));
        Channel listed = null;
        for (Channel c : DownloadManager.INSTANCE.loadIndex(app)) if (c.getId().equals(channel.getId())) listed = c;
        assertEquals("file://" + finished(channel).getAbsolutePath(), listed.getUrl());
        assertEquals(app.getString(bzh.fluxtv.player.R.string.group_downloads), listed.getGroup());
        assertTrue(reports.get(reports.size() - 1).done);
        assertFalse(DownloadManager.INSTANCE.isDownloadingActive(channel.getId()));
    }

    @Test
    public void resumeContinuesFromThePartFileLength() throws Exception {
        Channel channel = film("vod:1001-resume");
        File part = DownloadManager.INSTANCE.getPartFile(app, channel);
        byte[] head = new byte[3000];
        Arrays.fill(head, (byte) 'X');
        Files.write(part.toPath(), head);

        assertEquals(WorkResult.DONE, download(channel));

        byte[] expected = Files.readAllBytes(DATA.resolve("media/sample.mkv"));
        byte[] got = Files.readAllBytes(finished(channel).toPath());
        assertEquals(expected.length, got.length);
        // The first 3000 bytes come from the .part file, the rest from the Range request.
        assertArrayEquals(head, Arrays.copyOfRange(got, 0, 3000));
        assertArrayEquals(Arrays.copyOfRange(expected, 3000, expected.length), Arrays.copyOfRange(got, 3000, got.length));
        assertFalse(part.exists());
        assertNull(DownloadManager.INSTANCE.getDownloadState(app, channel.getId()));
    }

    @Test
    public void finishedAndPartialDownloadsAreDeleted() throws Exception {
        Channel done = film("vod:1001-delete");
        assertEquals(WorkResult.DONE, download(done));
        DownloadManager.INSTANCE.deleteChannelFiles(app, done.getId());
        assertFalse(finished(done).exists());
        assertFalse(DownloadManager.INSTANCE.isInIndex(app, done.getId()));

        Channel partial = film("vod:1001-partial");
        File part = DownloadManager.INSTANCE.getPartFile(app, partial);
        Files.write(part.toPath(), new byte[1200]);
        DownloadManager.INSTANCE.savePartial(app, partial, 1200, 8261, part);
        assertEquals(14, DownloadManager.INSTANCE.getDownloadState(app, partial.getId()).percent());
        DownloadManager.INSTANCE.deletePartial(app, partial);
        assertFalse(part.exists());
        assertNull(DownloadManager.INSTANCE.getDownloadState(app, partial.getId()));
    }
}
