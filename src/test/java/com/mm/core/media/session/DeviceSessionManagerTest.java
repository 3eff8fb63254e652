/*
 * Logs DeviceSessionManager into devices served by the NetSDK Simulator. A wrong password must
 * give handle 0 with the SDK's password error. A dropped connection must reach registered
 * listeners and send a "disconnect" broadcast.
 */
package com.mm.core.media.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.Simulator;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSessionManagerTest {

    /**
     * Takes address, port and user from the first simulated device. A null password means the
     * simulator's own password; any other value is used as given.
     */
    private DeviceInfo device(int id, String password) {
        Simulator.Device sim = Simulator.devices().get(0);
        DeviceInfo device = new DeviceInfo();
        device.setId(id);
        device.setAddress(sim.address);
        device.setPort(sim.port);
        device.setUserName(sim.user);
        device.setPassword(password == null ? sim.password : password);
        return device;
    }

    @Test
    public void wrongPasswordGivesNoHandleAndTheSdkError() {
        LoginHandle login = DeviceSessionManager.getInstance().login(device(101, "wrong"));
        // Handle 0 means the login failed; the reason is in errorCode.
        assertEquals(0, login.handle);
        assertEquals(INetSDK.NET_LOGIN_ERROR_PASSWORD, login.errorCode);
    }

    @Test
    public void droppedDeviceReachesListenersAndBroadcast() {
        DeviceInfo device = device(102, null);
        assertTrue(DeviceSessionManager.getInstance().login(device).handle > 0);
        // A one-element array lets the anonymous listener write a value the test can read
        // afterwards.
        final int[] dropped = { -1 };
        DeviceSessionListener listener = new DeviceSessionListener() {
            @Override
            public void onDisconnect(String devIp, int errorId, int deviceId) {
                dropped[0] = deviceId;
            }
        };
        DeviceSessionManager.getInstance().addListener(listener);

        Simulator.dropDevice(device.getAddress(), device.getPort());
        // The notification is expected through the main looper, so queued work is run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The listener is removed before asserting, so a failure does not leave it on the shared
        // manager.
        DeviceSessionManager.getInstance().removeListener(listener);
        assertEquals(102, dropped[0]);
        assertEquals("disconnect", shadowOf(MyApplication.getInstance()).getBroadcastIntents().get(0).getAction());
    }
}
