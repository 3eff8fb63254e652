package com.mm.request;

import com.mm.model.DeviceInfo;

/**
 * A request to StreamManager: play (or talk to) a channel of a device in a window.
 */
public class PlayRequest {

    /** The play window's window index; -1 = no window (device talk). */
    public int windowIndex;
    public DeviceInfo device;
    /** The channel's number on the device, as text. */
    public String channelNum;
    public boolean autoPlay;
    public boolean isSilent;
    public boolean autoReconnect;
    public boolean isTalk;
    public boolean isPreview;
    public boolean isPlayback;
    public Object extra;
}
