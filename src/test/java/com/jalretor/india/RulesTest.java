/*
 * Checks two rules: how Config.getVideoId pulls an id out of YouTube links, and how
 * CircularSeekBar's lock keeps a touch from carrying progress across the top.
 */
package com.jalretor.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalretor.india.utils.Config;
import com.jalretor.india.view.CircularSeekBar;

import org.junit.Test;

/** The rules that watching a channel and the volume ring rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void videoIdComesFromWatchShortAndEmbedUrlsOnly() {
        // The id comes from the v parameter wherever it sits, from the youtu.be path, or from the
        // embed path without its query.
        assertEquals("aBcDeFgHiJk", Config.getVideoId("https://www.youtube.com/watch?v=aBcDeFgHiJk"));
        assertEquals("aBcDeFgHiJk", Config.getVideoId("https://m.youtube.com/watch?feature=share&v=aBcDeFgHiJk"));
        assertEquals("aBcDeFgHiJk", Config.getVideoId("https://youtu.be/aBcDeFgHiJk"));
        assertEquals("aBcDeFgHiJk", Config.getVideoId("https://www.youtube.com/embed/aBcDeFgHiJk?autoplay=1"));
        assertNull(Config.getVideoId("http://127.0.0.1:8089/live/index.m3u8"));
        assertNull(Config.getVideoId(""));
    }

    @Test
    public void lockedRingDoesNotJumpAcrossTheTop() {
        CircularSeekBar ring = new CircularSeekBar(app, null);
        // On a 200-pixel square centred at (100, 100), a touch at (110, 0) lies about 5.7 degrees
        // past the top, 1.6% of a turn, which gives 2.
        ring.layout(0, 0, 200, 200);
        ring.setProgress(98);
        touch(ring, 110, 0);
        assertEquals(2, ring.getProgress());
        ring.setProgress(98);
        // Locked, the same touch from 98 stops at 100, and (90, 0), just left of the top, stops 2
        // at 0.
        ring.setLockEnabled(true);
        touch(ring, 110, 0);
        assertEquals(100, ring.getProgress());
        ring.setProgress(2);
        touch(ring, 90, 0);
        assertEquals(0, ring.getProgress());
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }
}
