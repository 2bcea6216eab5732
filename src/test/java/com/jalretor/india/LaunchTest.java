/*
 * Robolectric tests of launch. The splash screen reads the catalogue from the database file named
 * by the firebase.database.file property, stores it in Config.jsonArray, then finishes and starts
 * MainActivity. AppTestBase points that property at stubs/database.json. The failure tests replace
 * it with a temporary file, or with a path that does not exist, before building the splash.
 */
package com.jalretor.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalretor.india.utils.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** Loading the catalogue and browsing it. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherLoadsCatalogueAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Passes only if a non-default typeface was applied to the title when the layout was
        // inflated.
        assertNotEquals(Typeface.DEFAULT, ((TextView) splash.findViewById(R.id.textView)).getTypeface());
        // Runs the tasks posted to the main looper, so work queued during setup completes before
        // the checks.
        idle();
        assertEquals(3, Config.jsonArray.length());
        assertTrue(splash.isFinishing());
        MainActivity main = follow(splash, MainActivity.class).get();

        RecyclerView categories = main.findViewById(R.id.recyclerView);
        assertEquals(3, categories.getAdapter().getItemCount());
        // row lays the list out first, so a view holder exists at position 1. The nested channel
        // list needs the same call before its row can be read.
        android.view.View movies = row(categories, 1);
        assertEquals("Movies", ((TextView) movies.findViewById(R.id.itemTitle)).getText().toString());
        RecyclerView channels = movies.findViewById(R.id.recycler_view_list);
        assertEquals("Film Night", ((TextView) row(channels, 1).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void dataThatIsNotAListKeepsTheSplash() throws Exception {
        File file = File.createTempFile("radio", ".json");
        // Here radio_data is an object rather than an array, and the splash must neither finish
        // nor start another screen.
        Files.write(file.toPath(), "{\"radio_data\": {\"cat_name\": \"News\"}}".getBytes());
        System.setProperty("firebase.database.file", file.getPath());
        assertSplashStays();
    }

    @Test
    public void unreadableDatabaseKeepsTheSplash() {
        System.setProperty("firebase.database.file", "stubs/no-such-file.json");
        assertSplashStays();
    }

    private void assertSplashStays() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertFalse(splash.isFinishing());
        // A null result means no activity was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
