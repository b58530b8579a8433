/*
 * Builds a fixed demo catalog and programme guide once at class load, and switches the app's
 * settings over to them. Three live entries carry the ids demo.live1 to demo.live3 and the numbers
 * 1 to 3. Three films have a null id and number 0. demoPrograms maps each live id to three
 * programme titles.
 */
package app.ui2;

import android.content.Context;

import bzh.fluxtv.player.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class DemoData {
    public static final List<CatalogEntry> demoChannels;
    public static final Map demoPrograms;

    static {
        CatalogEntry[] entries = new CatalogEntry[6];
        // Mask 2 blanks the text so that the string resource is used; the film titles below use
        // mask 1, which zeroes the resource id and keeps the literal text.
        entries[0] = new CatalogEntry("demo.live1", 1, new LocalizedText(R.string.demo_live1, 2, null), "live1.webp", true, "https://demo.unified-streaming.com/k8s/live/stable/live.isml/.m3u8", "live1_en.webp");
        entries[1] = new CatalogEntry("demo.live2", 2, new LocalizedText(R.string.demo_live2, 2, null), "live2.webp", true, "https://test-streams.mux.dev/tos_ismc/main.m3u8", "live2_en.webp");
        entries[2] = new CatalogEntry("demo.live3", 3, new LocalizedText(R.string.demo_live3, 2, null), "live3.webp", true, "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8");
        // Two films use a longer constructor that adds plot and genre resources, a number and a
        // backdrop image; Elephants Dream uses the shorter form with null as its last argument.
        entries[3] = new CatalogEntry(null, 0, new LocalizedText(0, 1, "Tears of Steel (2012)"), "poster_tos.webp", false, "https://download.blender.org/demo/movies/ToS/tears_of_steel_720p.mov", "poster_tos_en.webp", R.string.demo_plot_tos, R.string.genre_scifi, 12, "backdrop_tos.webp");
        entries[4] = new CatalogEntry(null, 0, new LocalizedText(0, 1, "Elephants Dream (2006)"), "poster_ed.webp", false, "https://download.blender.org/ED/elephantsdream-1024-h264-st-aac.mov", null);
        entries[5] = new CatalogEntry(null, 0, new LocalizedText(0, 1, "Sintel (2010)"), "poster_sintel.webp", false, "https://download.blender.org/durian/movies/Sintel.2010.1080p.mkv", "poster_sintel_en.webp", R.string.demo_plot_sintel, R.string.genre_fantasy, 15, "backdrop_sintel.webp");
        demoChannels = CollectionsKt.listOf(entries);
        Pair[] programmes = {new Pair("demo.live1", CollectionsKt.listOf(new LocalizedText[]{new LocalizedText(R.string.demo_prog_pattern, 2, null), new LocalizedText(R.string.demo_prog_clock, 2, null), new LocalizedText(R.string.demo_prog_signal, 2, null)})), new Pair("demo.live2", CollectionsKt.listOf(new LocalizedText[]{new LocalizedText(0, 1, "Tears of Steel"), new LocalizedText(R.string.demo_prog_short, 2, null), new LocalizedText(R.string.demo_prog_scifi, 2, null)})), new Pair("demo.live3", CollectionsKt.listOf(new LocalizedText[]{new LocalizedText(0, 1, "Big Buck Bunny"), new LocalizedText(R.string.demo_prog_short, 2, null), new LocalizedText(R.string.demo_prog_animation, 2, null)}))};
        // mapCapacity(3) sizes the map for the three pairs, and LinkedHashMap keeps them in
        // insertion order.
        LinkedHashMap programmesByChannel = new LinkedHashMap(MapsKt.mapCapacity(3));
        MapsKt.putAll(programmesByChannel, programmes);
        demoPrograms = programmesByChannel;
    }

    public static void seedDemo(Context context) {
        // Caches are cleared only when switching from another playlist; this test must run before
        // setPlaylist, because after that call the comparison would always match.
        if (!Intrinsics.areEqual(AppSettings.getPlaylist(context), "demo:fluxtv")) {
            ChannelRepository.INSTANCE.clearCaches(context);
        }
        AppSettings.setSource(context, "m3u");
        AppSettings.setPlaylist(context, "demo:fluxtv");
        AppSettings.setEpg(context, "demo:epg");
    }
}
