/*
 * Robolectric tests of channel playback in LiveActivity, run against local servers. The first run
 * starts a JDK HttpServer on a free port, which serves a one-segment HLS playlist and counts
 * requests. It also starts a stub search server that answers from stubs/live_videos.json, and
 * stores that server's URL in youtube.search.url. Before each test, a new temporary database file
 * holds one category with three channels: an HLS URL, a youtu.be link, and a ch_id with an empty
 * URL. The tests reach LiveActivity through MainActivity. They tell the players apart by counting
 * playlist fetches and by reading the text of yt_main.
 */
package com.jalretor.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.youtube.SearchServer;

/** Watching a channel, and full screen. */
public class LiveTest extends AppTestBase {
    /**
     * Static and never reset, so the count carries over between tests. Tests compare it against a
     * snapshot taken beforehand instead of against zero.
     */
    private static final AtomicInteger playlistRequests = new AtomicInteger();
    private static HttpServer streams;

    @Before
    public void serveStreamsAndSearch() throws Exception {
        // The servers start once and are kept running. The database file is rewritten on every
        // run, because AppTestBase resets the property before each test.
        if (streams == null) {
            // Port 0 makes the system pick a free port. The chosen port is read back later through
            // getAddress.
            streams = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            streams.createContext("/live/index.m3u8", exchange -> {
                playlistRequests.incrementAndGet();
                // A minimal playlist with one 10-second segment. The segment itself is never
                // served, so only playlist requests increase the count.
                byte[] body = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nsegment0.ts\n".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            streams.start();
            HttpServer search = SearchServer.start(0, "stubs/live_videos.json");
            System.setProperty("youtube.search.url", "http://127.0.0.1:" + search.getAddress().getPort() + "/youtube/v3/search/");
        }
        String hls = "http://127.0.0.1:" + streams.getAddress().getPort() + "/live/index.m3u8";
        File file = File.createTempFile("radio", ".json");
        // Channel 0 points at the local HLS playlist. Channel 1 is a youtu.be URL whose
        // 11-character id, aBcDeFgHiJk, fits the pattern in Config.getVideoId. Channel 2 has only
        // a ch_id and an empty URL, so its video can come only from the search stub.
        Files.write(file.toPath(), ("{\"radio_data\": [{\"cat_id\": 1, \"cat_name\": \"Live\", \"cat_list\": ["
                + "{\"ch_id\": \"\", \"ch_name\": \"Stream\", \"ch_image\": \"http://127.0.0.1:9/logo.png\", \"ch_url\": \"" + hls + "\"},"
                + "{\"ch_id\": \"\", \"ch_name\": \"Tube\", \"ch_image\": \"http://127.0.0.1:9/logo.png\", \"ch_url\": \"https://youtu.be/aBcDeFgHiJk\"},"
                + "{\"ch_id\": \"UCnewsChannel0000000001\", \"ch_name\": \"Desk\", \"ch_image\": \"http://127.0.0.1:9/logo.png\", \"ch_url\": \"\"}]}]}").getBytes());
        System.setProperty("firebase.database.file", file.getPath());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Loops until done is true or SystemClock's uptime passes 10000 ms beyond the start.
        // Between checks it idles the main looper and sleeps 20 ms, so results from background
        // threads get delivered. It never fails by itself, which is why callers assert afterwards.
        long end = SystemClock.uptimeMillis() + 10000;
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // A last idle delivers anything posted after the final check.
        idle();
    }

    private ActivityController<LiveActivity> openChannel(int position) {
        MainActivity main = launchMain();
        // Row 0 is the only category in the temporary file, and position selects one of its three
        // channels.
        RecyclerView channels = row(main.findViewById(R.id.recyclerView), 0).findViewById(R.id.recycler_view_list);
        row(channels, position).performClick();
        return follow(main, LiveActivity.class);
    }


    @Test
    public void playsHlsYoutubeAndLookedUpChannelsAndSwitchesAmongThem() throws Exception {
        // Takes a snapshot because the counter is shared across tests.
        int before = playlistRequests.get();
        LiveActivity live = openChannel(0).get();
        TextView youtube = live.findViewById(R.id.yt_main);
        await(() -> playlistRequests.get() > before);
        assertTrue(playlistRequests.get() > before);
        RecyclerView grid = live.findViewById(R.id.recycleView);

        row(grid, 1).performClick();
        await(() -> youtube.getText().toString().equals("Playing aBcDeFgHiJk"));
        assertEquals("Playing aBcDeFgHiJk", youtube.getText().toString());
        // The video view is hidden while the YouTube player shows.
        assertEquals(View.GONE, live.findViewById(R.id.video).getVisibility());

        int switched = playlistRequests.get();
        row(grid, 0).performClick();
        // After switching back to HLS, yt_view is no longer in the hierarchy, so the lookup
        // returns null rather than a hidden view.
        assertNull(live.findViewById(R.id.yt_view));
        assertEquals(View.VISIBLE, live.findViewById(R.id.video).getVisibility());
        await(() -> playlistRequests.get() > switched);
        assertTrue(playlistRequests.get() > switched);

        // Channel 2's id is expected to come from the search stub's response.
        row(grid, 2).performClick();
        await(() -> youtube.getText().toString().equals("Playing LiveDesk001"));
        assertEquals("Playing LiveDesk001", youtube.getText().toString());

        // Goes to HLS and straight back to the youtu.be channel. This checks that the YouTube view
        // is recreated and visible after it was removed.
        row(grid, 0).performClick();
        row(grid, 1).performClick();
        await(() -> youtube.getText().toString().equals("Playing aBcDeFgHiJk"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.yt_view).getVisibility());
    }

    @Test
    public void openingALookedUpChannelCuesItsLiveVideo() throws Exception {
        LiveActivity live = openChannel(2).get();
        TextView youtube = live.findViewById(R.id.yt_main);
        await(() -> youtube.getText().toString().equals("Playing LiveDesk001"));
        assertEquals("Playing LiveDesk001", youtube.getText().toString());
    }

    @Test
    public void fullScreenIconAndRotationSwitchLayout() {
        ActivityController<LiveActivity> controller = openChannel(0);
        LiveActivity live = controller.get();
        // The banner is taken as the first child of banner_container.
        View banner = ((ViewGroup) live.findViewById(R.id.banner_container)).getChildAt(0);
        LinearLayout players = live.findViewById(R.id.players);
        // Records the portrait height to compare against after the landscape round trip.
        int portraitHeight = players.getLayoutParams().height;

        live.findViewById(R.id.exo_fullscreen_icon).performClick();
        // The click only requests an orientation. Robolectric does not rotate the screen, so the
        // test sets the qualifiers and delivers the configuration change itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(live.getResources().getConfiguration());
        assertEquals(View.GONE, banner.getVisibility());
        assertNotEquals(portraitHeight, players.getLayoutParams().height);
        // In landscape, FLAG_FULLSCREEN must be set on the window.
        assertTrue((live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        live.findViewById(R.id.exo_fullscreen_icon).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(live.getResources().getConfiguration());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(portraitHeight, players.getLayoutParams().height);
        // Back in portrait, the flag must be cleared.
        assertEquals(0, live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
