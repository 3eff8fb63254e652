package com.mm.module.live.media;

/**
 * Holder of the callback of local recording.
 */
public class RecordManager {

    /** The answer to a request to start or stop recording a window: 0 ok, else an error code. */
    public interface RecordCallback {

        void onStartResult(int code);

        void onStopResult(int code);
    }
}
