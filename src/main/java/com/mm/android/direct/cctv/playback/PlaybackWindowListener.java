package com.mm.android.direct.cctv.playback;

import android.os.Message;

import com.mm.Api.Time;

/**
 * What the playback screen hears from its PlaybackController, on the main thread: the play window's
 * events and players' results, relayed under the screen's names.
 */
public interface PlaybackWindowListener {

    /** A play attempt ended: errCode 1 = playing, else the error; errType 0 = opening. */
    void onPlayerResult(int win, int errCode, int errType);

    /** A stream that played failed. */
    void onPlayError(int win, int errCode, int playHandle);

    /** Player status: 0 playing, 1 opening, 2 stopped, 3 paused. */
    void onPlayStatusChanged(int win, int status);

    /** The record time a window shows, each second while it plays. */
    void onPlayTimeUpdate(int win, Time time);

    /** A window started or ended loading; at the end resId is the text to show. */
    void onWindowLoadingChanged(int win, boolean loadingStart, int resId);

    void onHandlerMessage(Message msg);

    /** The link to a device dropped; its windows stopped. */
    void onDeviceDisconnected(String deviceName, int channel, int deviceId);

    void updateSoundIcon(boolean isOn);

    void updateFisheyeIcon(boolean isOn);

    /** A capture or recording was tried; resId tells why it failed. */
    void onStreamError(boolean success, int resId);

    /** A tap on a window's refresh or replay cover. */
    void onPlayRequested(int win);

    /** A tap on an empty window's "+". */
    void onAddWindowRequested(int win);

    /** The windows were cleared (-1 = all): the controls go back to nothing played. */
    void onPageRefresh(int win);

    /** The window played to the end of its recordings. */
    void onRecordStartFound(int win);

    void onMoveWindowBegin(int win);

    void onMovingWindow(int win, float rawX, float rawY);

    /** true = the drop was taken (the window is removed). */
    boolean onMoveWindowEnd(int win, float rawX, float rawY);

    void onPageChange(int newPage, int oldPage, int pageCount);

    /** A recording of the window ended: errCode 0 = written. */
    void onRecordStop(int win, int errCode);

    void onSelectWinIndexChange(int win, int oldWin);

    void onStreamPlayed(int win);

    void onStreamStartRequest(int win);

    void onWindowSelected(int win);
}
