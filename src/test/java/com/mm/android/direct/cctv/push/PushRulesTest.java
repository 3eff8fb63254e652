/*
 * Calls PushManager.subscribe directly on a login handle to the simulated recorder. It checks how
 * event keys, tokens and subscription ids reach the simulator. It then checks MessageCoverHelper's
 * cover choice when the device type is null, empty or set.
 */
package com.mm.android.direct.cctv.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.Simulator;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.messagemodule.cover.MessageCoverHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    /** A key "A&B" subscribes both events; an empty map cancels only that subscription; no token, no subscription. */
    @Test
    public void subscriptionKeysSplitAndAnEmptyMapCancels() {
        Simulator.Device recorder = PreviewTesting.device("recorder");
        // Simulator state outlives each test, so earlier subscriptions are cleared first; the
        // login taken under rules is released at the end.
        recorder.pushSubscriptions.clear();
        long login = LoginManager.instance().getLoginHandle("rules", recorder.address, recorder.port, recorder.user,
                recorder.password).handle;
        HashMap<String, ArrayList<Integer>> events = new HashMap<String, ArrayList<Integer>>();
        // A key joined with & is split into both events, each with this channel list.
        events.put("VideoAbnormalDetection&SceneChange", new ArrayList<Integer>(Arrays.asList(1)));
        // A null channel list still subscribes the event, because the key reaches the simulator.
        events.put("StorageFailure", null);
        PushManager push = PushManager.getInstance();
        // Without a token nothing is subscribed and subscribe returns false.
        assertFalse(push.subscribe(login, null, 500654080L, events, "a", "Recorder"));
        assertTrue(push.subscribe(login, "token", 500654080L, events, "a", "Recorder"));
        // The same events under id b make a second, separate subscription.
        assertTrue(push.subscribe(login, "token", 500654080L, events, "b", "Recorder"));
        assertEquals(Arrays.asList(1), recorder.pushSubscriptions.get("a").get("SceneChange"));
        assertEquals(Arrays.asList(1), recorder.pushSubscriptions.get("a").get("VideoAbnormalDetection"));
        assertTrue(recorder.pushSubscriptions.get("a").containsKey("StorageFailure"));

        // An empty map cancels only subscription a, and b stays.
        assertTrue(push.subscribe(login, "token", 500654080L, new HashMap<String, ArrayList<Integer>>(), "a", "Recorder"));
        assertNull(recorder.pushSubscriptions.get("a"));
        assertTrue(recorder.pushSubscriptions.containsKey("b"));
        LoginManager.instance().logoutAll("rules");
    }

    /** The cover of an accessory message needs no device type (it used to throw), and an empty type is no lock. */
    @Test
    public void coversWithoutDeviceType() {
        // A null device type still gives the cover chosen by the message type.
        assertEquals(R.drawable.message_module_message_cover_pir, MessageCoverHelper.getCoverByDeviceType("alarmPIR", null));
        // An empty type falls back to the default cover, while LOCK gives the lock cover.
        assertEquals(R.drawable.message_module_common_defaultcover_small, MessageCoverHelper.getCoverByDeviceType("other", ""));
        assertEquals(R.drawable.message_module_message_cover_lock, MessageCoverHelper.getCoverByDeviceType("other", "LOCK"));
    }
}
