package com.mm.android.direct.cctv.localfile;

import com.mm.Api.Time;

/**
 * What the local file player tells its screen: the play window's events and the player's results.
 */
public interface PlaybackListener {

    /** The play result of the file: errCode 1 = playing (errType 0), else the error. */
    void onPlayerResult(int win, int errCode, int errType);

    /** 0 playing, 1 opening, 2 stopped, 3 paused. */
    void onPlayStateChanged(int win, int state);

    /** Once the file's span is known. */
    void onTimeRangeUpdate(int win, Time start, Time end);

    /** Each second while it plays: the time shown. */
    void onProgressUpdate(int win, Time time);

    void onPlaybackFinished(int win);

    void onPlaybackStopped(int win);

    void onSoundStateChanged(boolean open);

    void onFishEyeStateChanged(boolean open);

    /** An operation failed; msgResId says why. */
    void onAvailabilityChanged(boolean ok, int msgResId);

    void onWindowSelected(int win);

    void onRecordStop(int win, int err);

    void onPlayerInfo(int win, int first, int second);

    void onStreamPlayed(int win);

    void onWindowEvent(int win);

    void onWindowReset(int win);

    void onPlayerMessage(String message, int win, int code);

    void onMoveWindowBegin(int win);

    boolean onMoveWindowEnd(int win, float x, float y);

    void onMovingWindow(int win, float x, float y);

    void onPageChange(int page, int oldPage, int pageCount);

    void onStreamStartRequest(int win);

    void onSelectWinIndexChange(int win, int oldWin);

    void onPlayerFlagChanged(int win, boolean flag, int value);
}
