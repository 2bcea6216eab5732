/*
 * Drives SearchActivity from the main screen: each change of the search text re-filters the
 * channels of every category, and a result click opens LiveActivity on that channel.
 */
package com.jalretor.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalretor.india.utils.Config;

import org.junit.Test;

/** Search, and the screen's real ad SDKs: they load offline without harm, and back leaves it. */
public class SearchTest extends AppTestBase {

    @Test
    public void everyKeystrokeListsMatchingChannelsOfAllCategories() throws Exception {
        MainActivity main = launchMain();
        main.findViewById(R.id.search).performClick();
        SearchActivity search = follow(main, SearchActivity.class).get();
        EditText field = search.findViewById(R.id.search);
        View cross = search.findViewById(R.id.cross);
        RecyclerView results = search.findViewById(R.id.recyclerView);

        // Matching ignores case: "F" finds three channels and "fM" finds two, with Hits FM second
        // and its category name, Radio, as subtext.
        field.setText("F");
        assertEquals(View.VISIBLE, cross.getVisibility());
        assertEquals(3, results.getAdapter().getItemCount());
        field.setText("fM");
        assertEquals(2, results.getAdapter().getItemCount());
        View hits = row(results, 1);
        assertEquals("Hits FM", ((TextView) hits.findViewById(R.id.tv_song_name)).getText().toString());
        assertEquals("Radio", ((TextView) hits.findViewById(R.id.tv_song_subtext)).getText().toString());

        // Clicking a result points Config.itemArray and Config.index at that channel, so
        // LiveActivity finds Hits FM there.
        hits.performClick();
        follow(search, LiveActivity.class);
        assertEquals("Hits FM", Config.itemArray.getJSONObject(Config.index).getString("ch_name"));

        field.setText("");
        assertEquals(View.GONE, cross.getVisibility());
        field.setText("news");
        assertEquals(1, results.getAdapter().getItemCount());
        // The cross clears the field, hides itself and empties the list.
        cross.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, cross.getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());

        search.onBackPressed();
        assertTrue(search.isFinishing());
    }
}
