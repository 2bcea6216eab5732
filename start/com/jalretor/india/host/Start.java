/*
 * The host's part of starting the app: Robolectric launches SplashActivity as Android would, with
 * the database file that -Dfirebase.database.file names (stubs/database.json), follows it to
 * MainActivity and prints each category with its channels as MainActivity shows them.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.jalretor.india.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalretor.india.MainActivity;
import com.jalretor.india.R;
import com.jalretor.india.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        // Android installs the manifest's content providers before the app starts; Robolectric leaves that to its host.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalretor.india.com.squareup.picasso");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("The splash stays open: radio_data is not a list of categories.");
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView categories = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = categories.getAdapter().createViewHolder(categories, 0);
            categories.getAdapter().bindViewHolder(row, i);
            System.out.println(((TextView) row.itemView.findViewById(R.id.itemTitle)).getText());
            RecyclerView channels = row.itemView.findViewById(R.id.recycler_view_list);
            for (int j = 0; j < channels.getAdapter().getItemCount(); j++) {
                RecyclerView.ViewHolder card = channels.getAdapter().createViewHolder(channels, 0);
                channels.getAdapter().bindViewHolder(card, j);
                System.out.println("    " + ((TextView) card.itemView.findViewById(R.id.tvTitle)).getText());
            }
        }
    }
}
