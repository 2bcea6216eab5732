/*
 * Plays the URL of the entry at Config.index in Config.audioList through one MediaPlayer, which is
 * created on first use, reset on later uses and prepared asynchronously. Screens reach the service
 * through LocalBinder, or by sending the Config.broadcast_PLAY_NEW_AUDIO broadcast, which the
 * receiver registered in onCreate turns into playNewAudio. Progress goes to one static
 * RadioInterface: buffering before preparing, stopBuffering and pause() once playback starts,
 * play() after pausing, and error() on failure. The skip methods move Config.index around the list
 * in a circle and then call playNewAudio.
 */
package com.jalretor.india.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.jalretor.india.extra.RadioInterface;
import com.jalretor.india.utils.Config;

/**
 * Plays the station at Config.index in Config.audioList with Android's media player, and tells
 * the registered screen what it does.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    /**
     * Static, so a screen can register before the service is created. It is one listener shared by
     * all instances, and each setInterface call replaces it. While it is null, no callbacks are
     * sent.
     */
    private static RadioInterface radioInterface;
    private final IBinder iBinder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    /**
     * Set before the data source is applied, so it holds the new URL even when preparing fails.
     */
    private String currentPlayingURL;

    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playNewAudio();
        }
    };

    public static void setInterface(RadioInterface radioInterface) {
        MediaPlayerService.radioInterface = radioInterface;
    }

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so broadcasts are handled only while the
        // service exists.
        registerReceiver(playNewAudio, new IntentFilter(Config.broadcast_PLAY_NEW_AUDIO));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(playNewAudio);
        if (mediaPlayer != null) {
            // Nulling the field after release makes isPlaying report false and makes onPlay do
            // nothing, until playNewAudio builds a new player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public String getCurrentPlayingURL() {
        return currentPlayingURL;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void playNewAudio() {
        // Config.audioList must be filled and Config.index must be in range before this call.
        // Otherwise the lookup throws.
        currentPlayingURL = Config.audioList.get(Config.index).getChUrl();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            // A player that has been used must be reset to its idle state before setDataSource is
            // accepted again. The reset also stops the previous station.
            mediaPlayer.reset();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (radioInterface != null) {
            radioInterface.buffering();
        }
        try {
            mediaPlayer.setDataSource(currentPlayingURL);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Synchronous failures, such as a rejected data source, go through the same handler as
            // asynchronous player errors, so the screen receives error() in both cases.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // stopBuffering is sent before pause(), so the screen leaves its buffering state before it
        // switches icons.
        if (radioInterface != null) {
            radioInterface.stopBuffering();
            radioInterface.pause();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (radioInterface != null) {
            radioInterface.error();
        }
        // Returning true tells MediaPlayer the error is handled, so it does not go on to call a
        // completion listener.
        return true;
    }

    public void onPlay() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (radioInterface != null) {
                radioInterface.pause();
            }
        }
    }

    public void onPause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            if (radioInterface != null) {
                radioInterface.play();
            }
        }
    }

    public void onSkipToNext() {
        // Wraps forward. With 5 stations, index 4 becomes (4 + 1) % 5 = 0. An empty list throws
        // ArithmeticException from the modulo.
        Config.index = (Config.index + 1) % Config.audioList.size();
        playNewAudio();
        if (radioInterface != null) {
            // Sent after playNewAudio has already sent buffering().
            radioInterface.next();
        }
    }

    public void onSkipToPrevious() {
        // Adding the size before the modulo keeps the result non-negative. With 5 stations, index
        // 0 becomes (0 - 1 + 5) % 5 = 4.
        Config.index = (Config.index - 1 + Config.audioList.size()) % Config.audioList.size();
        playNewAudio();
        if (radioInterface != null) {
            radioInterface.prev();
        }
    }

    /**
     * Tells the registered screen that the station already plays.
     */
    public void updateData() {
        // A paused player, a player still preparing, or no player at all produces no callback.
        if (radioInterface != null && isPlaying()) {
            radioInterface.pause();
        }
    }
}
