package com.mm.android.direct.cloud.playback;

import com.mm.Api.Time;

/** The cloud record player's screen, as PlaybackCloudPresenter drives it. */
public interface PlaybackListener {

    void setupPlayback();

    void onPlayerStatusChanged(int status);

    /** A player event of the window: 1 = played, 11 = wrong cloud password, else an error (extra = its code). */
    void onPlayWindowEvent(int window, int event, int extra);

    /** The record time played. */
    void onTimeChanged(int window, Time time);

    void setSeekEnabled(boolean enabled);

    String getPlaybackSource();

    /** 0 = playing, 1-4 = paused, stopped, ended or failed. */
    void onPlayStateChanged(int state);

    void updateSoundIcon(boolean on);

    void goBack();

    void onPlayStarted(int window);

    void toggleMenu();

    void onPlayEnded(int window);

    void requestProgress();
}
