package com.mm.android.direct.door;

/**
 * What DoorPreviewController tells the door preview screen, on the main thread.
 */
public interface DoorPreviewCallback {

    /** A tap on the empty window. */
    void onAddWindowClick(int window);

    void onFullScreenChanged(boolean isLandscape);

    /** 1003: about once a second while window 0 records. */
    void onPlayWindowEvent(int event);

    /** A tap on the lock cover of an encrypted cloud window. */
    void onClickLock(int window);

    /** A recording ended: status 0 = written, else the storage is full. */
    void onRecordStop(int window, int status);

    void onRecordFinished(int window, boolean isRecord);

    void onStatusMessage(String message);
}
