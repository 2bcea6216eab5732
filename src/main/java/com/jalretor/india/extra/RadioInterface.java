package com.jalretor.india.extra;

/**
 * What MediaPlayerService tells the screen showing the station. The screens show the play icon on
 * play() and the pause icon on pause().
 */
public interface RadioInterface {
    void play();

    void pause();

    void next();

    void prev();

    void error();

    void buffering();

    void stopBuffering();
}
