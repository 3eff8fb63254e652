package com.mm.android.direct.cctv.preview;

/**
 * What the live preview keeps with a window's channel (play window flag "winCell"; it moves with
 * the channel when windows are swapped).
 */
public class PlaybackFlag {

    private int streamType;
    private boolean talking;
    private boolean success;

    public PlaybackFlag(int streamType) {
        this.streamType = streamType;
    }

    /** 2 main stream, 3 sub stream. */
    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setTalking(boolean talking) {
        this.talking = talking;
    }

    /** Instant playback opened in the window. */
    public void setSuccess(boolean success) {
        this.success = success;
    }
}
