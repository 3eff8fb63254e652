package com.mm.android.direct.cctv.push;

import com.company.NetSDK.INetSDK;

import java.util.ArrayList;
import java.util.HashMap;

/** The push subscriptions of this phone on the devices. */
public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Asks the device, on a login, to push the events (event → channels; a key "A&B" is events A and
     * B) to this phone's token for {@code period} under the name {@code pushUid}; an empty map cancels
     * that subscription. Runs on the caller's thread.
     */
    public boolean subscribe(long loginHandle, String token, long period, HashMap<String, ArrayList<Integer>> events,
            String pushUid, String deviceName) {
        HashMap<String, ArrayList<Integer>> split = new HashMap<String, ArrayList<Integer>>();
        for (String key : events.keySet()) {
            for (String event : key.split("&")) {
                split.put(event, events.get(key));
            }
        }
        return INetSDK.SetPushSubscription(loginHandle, token, pushUid, period, split);
    }
}
