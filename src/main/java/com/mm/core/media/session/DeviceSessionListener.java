package com.mm.core.media.session;

/**
 * Told on the main thread when the link to a logged-in device drops.
 */
public interface DeviceSessionListener {
    void onDisconnect(String devIp, int errorId, int deviceId);
}
