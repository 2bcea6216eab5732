/*
 * Stand-in for the YouTube Android Player API (see YouTubePlayerView): the activity that hosts a
 * YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
