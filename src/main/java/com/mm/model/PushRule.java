/*
 * An immutable push rule: one event type of one channel that a device pushes to this phone, with
 * its subscription uid, push type and expiry in milliseconds. PushRegistry builds rules from the
 * columns of the pushs table and stores them there. Only code in com.mm.model can read the uid and
 * expiry, because those getters are package-private.
 */
package com.mm.model;

/** A push rule: one event type of one channel that the device pushes to this phone, until it expires. */
public class PushRule {

    private final int channelId;
    private final int deviceId;
    private final String pushUid;
    private final String eventType;
    private final int pushType;
    private final long expiresAtMs;

    /**
     * The channel comes before the device, and PushRegistry's query selects its columns in that
     * same order.
     */
    public PushRule(int channelId, int deviceId, String pushUid, String eventType, int pushType, long expiresAtMs) {
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.pushUid = pushUid;
        this.eventType = eventType;
        this.pushType = pushType;
        this.expiresAtMs = expiresAtMs;
    }

    public String getEventType() {
        return eventType;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getPushType() {
        return pushType;
    }

    public int getDeviceId() {
        return deviceId;
    }

    String getPushUid() {
        return pushUid;
    }

    long getExpiresAtMs() {
        return expiresAtMs;
    }
}
