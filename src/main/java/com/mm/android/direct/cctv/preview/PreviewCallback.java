package com.mm.android.direct.cctv.preview;

import android.os.Bundle;

import com.mm.module.live.media.RecordManager;
import com.mm.uc.IWindowListener;

/**
 * The live preview screen as ChannelSource sees it: the play window's gestures and player results
 * (relayed by ChannelSource) and the presenter's own news, all on the main thread.
 */
public interface PreviewCallback extends IWindowListener, RecordManager.RecordCallback {

    /** what: 105 device disconnected, 107 play failed, -2147483269 no right; Bundle "num", "textName", "code". */
    void onBundleEvent(int what, Bundle bundle);

    void onShowMessage(String message);

    /** Before a batch of channels is opened. */
    void onWaitStart();

    /** After a batch of channels was opened. */
    void onPlayDone();

    void onConfigResult(boolean instantPlayback, int pos);

    /** 1 = maximize window 0, else the split to show. */
    void onWindowMaximize(int split);

    /** The remembered channels were opened again: the memory button now closes all. */
    void onCloseAllPressed();

    /** All windows were stopped (or closed). */
    void onPlayStopped();

    void onOperationResult(int error);

    void onPageLoaded(int error, int quality, int token);

    /** The windows of page {@code page} ({@code pageCells} a page) changed and are shown now. */
    void onWindowRefresh(int pageCells, int page, int type, int extra);

    void onSoundChanged(boolean open);

    /** A window's player result: code 1 = playing, else the error of the login or the stream. */
    void onPlayerResult(int win, int code, int type);

    void onStreamStartRequest(int win);

    void onStreamPlayed(int win);

    /** A recording of the window ended: err 0 = written, else the file could not be written. */
    void onRecordStop(int win, int err);
}
