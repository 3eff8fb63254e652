package com.mm.android.direct.door.eventmassage;

import android.content.Context;

/**
 * Reads the door-call pushes. A push payload has the fields of the app's other pushes, joined by
 * "::": kind, device id, channel, event type, then the call's media key ("NULL" or absent: none);
 * and forgets the door stations' stored events (kept in preferences per device).
 */
public class EventMessageManager {

    private static final EventMessageManager INSTANCE = new EventMessageManager();

    public static EventMessageManager getInstance() {
        return INSTANCE;
    }

    public EventMessage parse(String pushPayload) {
        String[] fields = pushPayload.split("::");
        EventMessage message = new EventMessage();
        message.deviceId = Integer.parseInt(fields[1]);
        if (fields.length > 4 && !"NULL".equals(fields[4])) {
            message.mediaKey = fields[4];
        }
        return message;
    }

    /** Forgets the stored events of the device (kept in preferences per device). */
    public void clearEvents(Context context, int deviceId) {
        context.getSharedPreferences("door_events_" + deviceId, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
