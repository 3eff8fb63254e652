package com.mm.android.direct.door.eventmassage;

import android.content.Context;

/** The door stations' stored events, kept in preferences per device. */
public class EventMessageManager {

    private static final EventMessageManager instance = new EventMessageManager();

    public static EventMessageManager getInstance() {
        return instance;
    }

    /** Forgets the stored events of the device. */
    public void clearEvents(Context context, int deviceId) {
        context.getSharedPreferences("door_events_" + deviceId, 0).edit().clear().apply();
    }
}
