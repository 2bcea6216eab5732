/*
 * Stand-in for the YouTube Android Player API, which no registry here serves. It renders no
 * video: the view shows which video it holds and whether it plays. initialize() always succeeds;
 * cueVideo() reports loading, then onLoaded on the main thread.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The real YouTubePlayerView is a ViewGroup that plays video; this TextView only writes the held
 * video and its state.
 */
public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Player player = new Player();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener listener;
        private String videoId;
        private boolean playing;

        private void show() {
            setText(videoId == null ? "" : (playing ? "Playing " : "Paused ") + videoId);
        }

        @Override
        public void cueVideo(final String videoId) {
            this.videoId = videoId;
            playing = false;
            show();
            if (listener != null) {
                listener.onLoading();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded(videoId);
                    }
                });
            }
        }

        @Override
        public void play() {
            playing = videoId != null;
            show();
        }

        @Override
        public void pause() {
            playing = false;
            show();
        }

        @Override
        public void release() {
            videoId = null;
            playing = false;
            show();
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }
    }
}
