package com.mm.android.direct.door.eventmassage;

/**
 * A door-call push: the calling station and the key of its call's media.
 */
public class EventMessage {

    /** The station's device id (a cloud device: its row id + 1000000). */
    public int deviceId;
    /** null when the push carries none. */
    public String mediaKey;
}
