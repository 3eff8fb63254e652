package com.mm.android.mobilecommon.entity.message;

/** An alarm message of the cloud account's list; the cloud may give it a title of its own. */
public class AlarmMessage extends MessageInfo {

    private final String title;

    public AlarmMessage(String title, String deviceType, String eventType, String deviceName, String channelId) {
        super(deviceType, eventType, deviceName, channelId);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
