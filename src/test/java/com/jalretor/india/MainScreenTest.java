/*
 * Robolectric tests of MainActivity's lists, drawer and menu items, run against the stub catalogue
 * set up by AppTestBase. Each test launches MainActivity through the splash screen and clicks a
 * view. It then follows the started intent to check the target screen's title and contents, or
 * reads a chooser's wrapped intent or the latest toast. Drawer tests open the drawer without
 * animation, then call settle so its closing animation finishes before the state is checked.
 */
package com.jalretor.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretor.india.utils.Config;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A whole category, genres, favourites, info pages and the drawer actions. */
public class MainScreenTest extends AppTestBase {

    /**
     * Throws ClassCastException if the view found under id is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void moreOpensTheWholeCategoryThreeARow() {
        MainActivity main = launchMain();
        // Row 2 is the third category in the stub catalogue, and its btnMore opens that whole
        // category.
        row(main.findViewById(R.id.recyclerView), 2).findViewById(R.id.btnMore).performClick();
        ShowAllActivity all = follow(main, ShowAllActivity.class).get();
        assertEquals("Radio", text(all.getWindow().getDecorView(), R.id.custom_toolbar_title));
        RecyclerView grid = all.findViewById(R.id.recyclerView);
        // A span count of 3 is the "three a row" named in the test.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Music Live", text(row(grid, 2), R.id.tvTitle));
    }

    @Test
    public void genresExpandCollapseAndOpenAGenre() {
        MainActivity main = launchMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        RecyclerView genres = main.findViewById(R.id.nav_recyclerView);
        ImageView indicator = main.findViewById(R.id.indicator);
        main.findViewById(R.id.rl_genres).performClick();
        assertEquals(View.VISIBLE, genres.getVisibility());
        // getCreatedFromResId identifies the resource the drawable was built from, so the
        // indicator's state is checked by resource id.
        assertEquals(R.drawable.ic_indicator_expanded, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.rl_genres).performClick();
        assertEquals(View.GONE, genres.getVisibility());
        assertEquals(R.drawable.ic_indicator, shadowOf(indicator.getDrawable()).getCreatedFromResId());

        // Expands the genre list again, so it is visible and can be laid out before a genre row is
        // clicked.
        main.findViewById(R.id.rl_genres).performClick();
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        row(genres, 1).performClick();
        // Draws frames so the drawer's closing animation runs to its end before isDrawerOpen is
        // read.
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        ShowAllActivity all = follow(main, ShowAllActivity.class).get();
        assertEquals("Movies", text(all.getWindow().getDecorView(), R.id.custom_toolbar_title));
        // The Movies genre holds two channels in the stub catalogue.
        assertEquals(2, ((RecyclerView) all.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void favouritesShowSavedStationsOrTheEmptyView() throws Exception {
        MainActivity main = launchMain();
        // Nothing is stored under fav_list yet, so no_fav shows and the list is hidden.
        main.findViewById(R.id.rl_fav).performClick();
        ShowAllActivity none = follow(main, ShowAllActivity.class).get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_fav).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.recyclerView).getVisibility());

        // Stores the second channel of the third category as a one-element JSON array string under
        // shared_fav_list. commit writes it synchronously, before the next click reads it.
        JSONArray saved = new JSONArray().put(Config.jsonArray.getJSONObject(2).getJSONArray("cat_list").getJSONObject(1));
        app.getSharedPreferences(Config.shared_pref_name, 0).edit().putString(Config.shared_fav_list, saved.toString()).commit();
        main.findViewById(R.id.rl_fav).performClick();
        ShowAllActivity favourites = follow(main, ShowAllActivity.class).get();
        assertEquals("Favourites", text(favourites.getWindow().getDecorView(), R.id.custom_toolbar_title));
        assertEquals(View.GONE, favourites.findViewById(R.id.no_fav).getVisibility());
        assertEquals("Hits FM", text(row(favourites.findViewById(R.id.recyclerView), 0), R.id.tvTitle));
    }

    @Test
    public void infoPagesOpenOnlineAndToastOffline() {
        MainActivity main = launchMain();
        int[] items = {R.id.rl_disclaimer, R.id.rl_help, R.id.rl_privacy, R.id.rl_dmca};
        String[] titles = {"Disclaimer", "Help / FAQ", "Privacy Policy", "DMCA"};
        String[] pages = {"disclaimer.html", "help.html", "privacypolicy.html", "dmca.html"};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            WebviewActivity page = follow(main, WebviewActivity.class).get();
            assertEquals(titles[i], page.getSupportActionBar().getTitle().toString());
            // Each info page must load a URL that ends in /malayalam/ followed by its file name.
            assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/malayalam/" + pages[i]));
        }

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, Config.isNetworkAvailable reports offline. The help item
        // must then start nothing and show the internet_not_available toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.rl_help).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateUsFallsBackToTheWebLink() {
        MainActivity main = launchMain();
        // With checkActivities on, startActivity throws for intents that no activity resolves. The
        // browser entry added below makes the web link the intent that resolves.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.google_app_link)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        for (int item : new int[] {R.id.rl_rate_us, R.id.rl_rate_us1}) {
            main.findViewById(item).performClick();
            // Both rate items must end at the web link's URI.
            assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
        }
    }

    @Test
    public void shareFeedbackHomeSearchAndExit() {
        MainActivity main = launchMain();
        main.findViewById(R.id.rl_share).performClick();
        // The share item starts a chooser, and the intent it wraps is read from EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        main.findViewById(R.id.rl_submit_feedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // message/rfc822 is the MIME type of an email message.
        assertEquals("message/rfc822", mail.getType());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.rl_home).performClick();
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        main.findViewById(R.id.search).performClick();
        // follow asserts that the started intent targets SearchActivity.
        follow(main, SearchActivity.class);

        drawer.openDrawer(GravityCompat.START, false);
        // Pressing back with the drawer open must close the drawer without finishing the activity.
        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.findViewById(R.id.power).performClick();
        assertTrue(main.isFinishing());
        // A fresh MainActivity is launched for rl_exit, because the first one is already
        // finishing.
        MainActivity other = launchMain();
        other.findViewById(R.id.rl_exit).performClick();
        assertTrue(other.isFinishing());
    }
}
