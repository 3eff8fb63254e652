package com.mm.android.direct.cctv.listener;

/**
 * What the playback section's title bar asks of the playback screen.
 */
public interface PlaybackEventListener {

    /** The "manage" button: pick up to four channels to play at once. */
    void openMultiDeviceList();
}
