package com.mm.android.mobilecommon.entity.message;

/** A cloud message: the device (and its accessory type), the channel and the event type. */
public class MessageInfo {

    /** What a message's channel id names: a channel of the device, or the device itself. */
    public enum Category {
        Channel, Device
    }

    private final String deviceType;
    private final String eventType;
    private final String deviceName;
    private final String channelId;

    public MessageInfo(String deviceType, String eventType, String deviceName, String channelId) {
        this.deviceType = deviceType;
        this.eventType = eventType;
        this.deviceName = deviceName;
        this.channelId = channelId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getEventType() {
        return eventType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getChannelId() {
        return channelId;
    }
}
