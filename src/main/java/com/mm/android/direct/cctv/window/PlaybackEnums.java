package com.mm.android.direct.cctv.window;

import com.mm.uc.CellWindow;

/**
 * The states a play window cell can show on its cover.
 */
public class PlaybackEnums {

    public enum PlaybackAction {
        NONE, NORMAL, LOCK, REFRESH, PLAYING, REPLAY, PROGRESS
    }

    /** The cover a cell shows in a state. */
    public static CellWindow.Cover toCover(PlaybackAction action) {
        switch (action) {
            case NORMAL:
                return CellWindow.Cover.ADD;
            case LOCK:
                return CellWindow.Cover.LOCK;
            case REFRESH:
                return CellWindow.Cover.REFRESH;
            case REPLAY:
                return CellWindow.Cover.REPLAY;
            case PROGRESS:
                return CellWindow.Cover.PROGRESS;
            default:
                return CellWindow.Cover.NONE;
        }
    }
}
