package com.mm.android.direct.cctv.window;

/**
 * The states a play window cell can show on its cover.
 */
public class PlaybackEnums {

    public enum PlaybackAction {
        NONE, NORMAL, LOCK, REFRESH, PLAYING, REPLAY, PROGRESS
    }
}
