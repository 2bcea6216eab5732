/*
 * Robolectric tests drive the radio station screen and the main screen's mini player by clicks and
 * touches, then check the bound MediaPlayerService, the icons' source drawables and the shared
 * preferences. Config is static state the screens read and write, so each test sets it before
 * building a screen, and the looper is idled past the 100 ms stream preparation before playback is
 * checked.
 */
package com.jalretor.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalretor.india.service.MediaPlayerService;
import com.jalretor.india.utils.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The radio station screen and the mini player. */
public class RadioTest extends AppTestBase {
    /**
     * The one instance every screen binds to, so asserts on it see what the screens started.
     */
    private MediaPlayerService service;
    /**
     * ShadowMediaPlayer matches streams by exact data source, so these must equal the URLs in the
     * station list.
     */
    private static final String MELODY = "http://127.0.0.1:8089/radio/melody.mp3";
    private static final String HITS = "http://127.0.0.1:8089/radio/hits.mp3";

    /** The host's part: Android's media player knows the two streams, and binding reaches the service. */
    @Before
    public void startService() throws Exception {
        // A one-hour duration and a 100 ms preparation delay, which the one-second idles cover.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MELODY), new ShadowMediaPlayer.MediaInfo(3600000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HITS), new ShadowMediaPlayer.MediaInfo(3600000, 100));
        // A channel with an empty URL fails as soon as its data source is set.
        ShadowMediaPlayer.addException(DataSource.toDataSource(""), new IOException("no stream"));
        service = Robolectric.setupService(MediaPlayerService.class);
        // Any bindService for this component gets this service's binder, so screens and tests
        // share one player.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        // Stations are the cat_list of the third radio_data category: index 0 is Radio Melody FM,
        // then Hits FM, and the last is Music Live.
        Config.itemArray = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/database.json"))))
                .getJSONArray("radio_data").getJSONObject(2).getJSONArray("cat_list");
        Config.fromMain = true;
    }

    /**
     * Config.index must be set before the build, since the screen shows that station once set up.
     */
    private RadioStationActivity openStation(int index) {
        Config.index = index;
        RadioStationActivity radio = Robolectric.buildActivity(RadioStationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return radio;
    }

    /**
     * Returns the resource id the drawable was created from, which compares with R.drawable ids;
     * any ancestor view, such as the decor view, works.
     */
    private static int icon(View activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(RadioStationActivity radio, int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    @Test
    public void stationPlaysTogglesSkipsSetsVolumeAndFavourites() throws Exception {
        RadioStationActivity radio = openStation(0);
        View screen = radio.getWindow().getDecorView();
        assertEquals("Radio Melody FM", text(radio, R.id.tv_radio_name));
        assertTrue(service.isPlaying());
        assertEquals(MELODY, service.getCurrentPlayingURL());
        assertEquals(View.GONE, radio.findViewById(R.id.smoothProgressBar).getVisibility());
        assertEquals(R.drawable.ic_pause, icon(screen, R.id.play));

        // Play toggles: one click pauses and shows the play icon, and the next click resumes.
        radio.findViewById(R.id.play).performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, icon(screen, R.id.play));
        radio.findViewById(R.id.play).performClick();
        assertTrue(service.isPlaying());

        radio.findViewById(R.id.next).performClick();
        idle();
        assertEquals("Hits FM", text(radio, R.id.tv_radio_name));
        assertEquals(HITS, service.getCurrentPlayingURL());
        // Stepping wraps both ways: from Hits FM, two prevs pass Radio Melody FM to the last
        // station, and next from there returns to index 0.
        radio.findViewById(R.id.prev).performClick();
        radio.findViewById(R.id.prev).performClick();
        assertEquals("Music Live", text(radio, R.id.tv_radio_name));
        radio.findViewById(R.id.next).performClick();
        assertEquals(0, Config.index);

        // The ring turns a touch's angle around its centre, clockwise from the top, into that
        // share of the maximum music volume.
        View ring = radio.findViewById(R.id.circularSeekBar);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        long now = SystemClock.uptimeMillis();
        float x = ring.getWidth() / 2f, y = ring.getHeight() / 2f;
        // Right of centre is a quarter turn: with a maximum of 15, round(3.75) gives 4.
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + 10, y, 0));
        assertEquals(Math.round(max / 4f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Below centre is half a turn, so round(7.5) gives 8 for a maximum of 15.
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y + 10, 0));
        assertEquals(Math.round(max / 2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        radio.findViewById(R.id.fav).performClick();
        assertEquals(R.drawable.ic_mark_fav_selected, icon(screen, R.id.fav));
        JSONArray favourites = new JSONArray(app.getSharedPreferences(Config.shared_pref_name, 0).getString(Config.shared_fav_list, "[]"));
        assertEquals(MELODY, favourites.getJSONObject(0).getString("ch_url"));
        // The second click unfavourites, leaving the key as an empty JSON array.
        radio.findViewById(R.id.fav).performClick();
        assertEquals("[]", app.getSharedPreferences(Config.shared_pref_name, 0).getString(Config.shared_fav_list, null));
    }

    @Test
    public void sleepTimerPausesAndClosesWhenDueAndResetCancelsIt() {
        RadioStationActivity radio = openStation(0);
        View screen = radio.getWindow().getDecorView();
        radio.findViewById(R.id.sleep_timer).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar).getRootView();
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(2);
        dialog.findViewById(R.id.but_setSleepTime).performClick();
        // The bar counts minutes: progress 2 is stored as 120000 ms and turns the timer icon on.
        assertEquals(120000, app.getSharedPreferences(Config.shared_pref_name, 0).getInt("sleepTime", 0));
        assertEquals(R.drawable.ic_sleep_timer_on, icon(screen, R.id.sleep_timer));
        radio.findViewById(R.id.sleep_timer).performClick();
        dialog = ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar).getRootView();
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(5);
        dialog.findViewById(R.id.but_setSleepTime).performClick();
        // Setting 5 minutes replaced the 2-minute timer, so 3 minutes later the stream still
        // plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(service.isPlaying());

        radio.findViewById(R.id.sleep_timer).performClick();
        // Reset stores 0 and cancels the pending timer: 6 minutes in all pass the 5-minute mark
        // with nothing stopped.
        ShadowDialog.getLatestDialog().findViewById(R.id.but_reset).performClick();
        assertEquals(0, app.getSharedPreferences(Config.shared_pref_name, 0).getInt("sleepTime", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(service.isPlaying());
        assertFalse(radio.isFinishing());

        radio.findViewById(R.id.sleep_timer).performClick();
        // Set again without moving the bar, the timer is due within a second; on firing it pauses,
        // finishes the screen and clears sleepTime.
        ShadowDialog.getLatestDialog().findViewById(R.id.but_setSleepTime).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(service.isPlaying());
        assertTrue(radio.isFinishing());
        assertEquals(0, app.getSharedPreferences(Config.shared_pref_name, 0).getInt("sleepTime", -1));
    }

    @Test
    public void playAndBackBeforeBindingChangeNothing() {
        // With binding refused, a play click must not fail, and back finishes without setting
        // Config.fromRadio, unlike back after binding.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MediaPlayerService.class));
        RadioStationActivity early = Robolectric.buildActivity(RadioStationActivity.class).setup().get();
        early.findViewById(R.id.play).performClick();
        early.onBackPressed();
        assertFalse(Config.fromRadio);
        assertTrue(early.isFinishing());
    }

    @Test
    public void failingStreamAndNoNetworkShowTheBarAndPowerStops() {
        // Station 2's stream fails: the bar shows the unavailable-channel text and no loading bar
        // is left.
        RadioStationActivity radio = openStation(2);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.no_internet_bar).getVisibility());
        assertEquals(radio.getString(R.string.current_channel_is_not_available), text(radio, R.id.tv_no_internet));
        assertEquals(View.GONE, radio.findViewById(R.id.smoothProgressBar).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the next switch shows the no-network text instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        radio.findViewById(R.id.next).performClick();
        assertEquals(radio.getString(R.string.no_network_bar_text), text(radio, R.id.tv_no_internet));

        radio.findViewById(R.id.power).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(radio.isFinishing());
    }

    @Test
    public void miniPlayerShowsThePlayingStationOnReturnToMain() {
        RadioStationActivity radio = openStation(0);
        // Back after binding sets Config.fromRadio, and the main screen launched next shows the
        // mini player with the current station.
        radio.onBackPressed();
        assertTrue(Config.fromRadio);

        MainActivity main = launchMain();
        idle();
        View screen = main.getWindow().getDecorView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_bar).getVisibility());
        assertEquals("Radio Melody FM", ((TextView) main.findViewById(R.id.tv_song_name)).getText().toString());
        assertEquals(R.drawable.ic_pause, icon(screen, R.id.iv_song_info_options_toggle));

        // The mini player drives the same service: pause swaps the icon, and next plays Hits FM
        // after the preparation delay.
        main.findViewById(R.id.iv_song_info_options_toggle).performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, icon(screen, R.id.iv_song_info_options_toggle));
        main.findViewById(R.id.iv_song_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Hits FM", ((TextView) main.findViewById(R.id.tv_song_name)).getText().toString());
        assertTrue(service.isPlaying());
    }
}
