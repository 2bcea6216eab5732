package com.jalretor.india.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalretor.india.models.CatListModel;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State shared between the screens and the player service: the catalogue, the list and position
 * of the channel being watched or heard, and where the radio screen was opened from.
 */
public class Config {
    public static final String shared_pref_name = "radio_prefs";
    public static final String shared_fav_list = "fav_list";
    public static final String broadcast_PLAY_NEW_AUDIO = "com.jalretor.india.PlayNewAudio";
    public static final String YT_KEY = "YOUR_YOUTUBE_API_KEY";

    private static final Pattern YOUTUBE_URL = Pattern.compile(
            "^(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/)|youtu\\.be/)([\\w-]{11})");

    public static JSONArray jsonArray = new JSONArray();
    public static JSONArray itemArray = new JSONArray();
    public static ArrayList<CatListModel> audioList;
    public static int index;
    public static String cat_name;
    public static boolean flag;
    public static boolean fromMain;
    public static boolean fromRadio;

    public static void setItemArray(JSONArray itemArray) {
        Config.itemArray = itemArray;
    }

    public static void setIndex(int index) {
        Config.index = index;
    }

    public static void setCat_name(String cat_name) {
        Config.cat_name = cat_name;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The id in a YouTube watch, short or embed URL; null for any other URL.
     */
    public static String getVideoId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_URL.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }
}
