/*
 * Registers callbacks on the AlarmControlManager and TriggerModeManager singletons against a
 * simulated recorder. An alarm-control request must answer through the trigger-mode callback with
 * no modes. An invalid switch must end in the error callback without changing the simulated
 * output.
 */
package com.mm.logic.remote.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.Simulator;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.cctv.remoteconfig.RemoteConfigTesting;
import com.mm.device.DeviceManager;
import com.mm.logic.remote.disk.TriggerModeManager;
import com.mm.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the alarm output and disk jobs: the trigger-mode answer, a failed switch. */
@RunWith(RobolectricTestRunner.class)
public class AlarmControlManagerTest {

    /**
     * Slots for the alarm result, alarm error and trigger result callbacks. 1 means not called
     * yet, and waitUntil polls until a slot leaves 1.
     */
    private final int[] codes = { 1, 1, 1 };

    private final AlarmControlManager.AlarmControlCallback alarm = new AlarmControlManager.AlarmControlCallback() {
        @Override
        public void onAlarmControlResult(int errorCode, ALARM_CONTROL[] controls) {
            codes[0] = errorCode;
        }

        @Override
        public void onAlarmControlError(int errorCode, ALARM_CONTROL[] controls) {
            codes[1] = errorCode;
        }
    };

    private final TriggerModeManager.TriggerModeCallback trigger = new TriggerModeManager.TriggerModeCallback() {
        @Override
        public void onTriggerModeResult(int errorCode, TRIGGER_MODE_CONTROL[] controls) {
            codes[2] = errorCode;
            // The request must deliver a null array, not an empty one.
            assertNull(controls);
        }

        @Override
        public void onTriggerModeError(int errorCode, TRIGGER_MODE_CONTROL[] controls) {
        }

        @Override
        public void onHddStateResult(int errorCode, SDK_HARDDISK_STATE state) {
        }
    };

    @Test
    public void requestAnswersNoTriggerModesAndABadSwitchIsAnError() {
        DeviceInfo recorder = DeviceManager.getInstance().getDeviceById(RemoteConfigTesting.addRecorder(
                PreviewTesting.device("recorder").password));
        AlarmControlManager.getInstance().register(alarm);
        TriggerModeManager.getInstance().register(trigger);

        AlarmControlManager.getInstance().requestAlarmControl(recorder);
        // The answer arrives asynchronously, so the test polls instead of asserting at once.
        RemoteConfigTesting.waitUntil(() -> codes[2] != 1);
        // 0x8000004F is above Integer.MAX_VALUE, so the literal is a negative int and is compared
        // as one.
        assertEquals(0x8000004F, codes[2]);

        AlarmControlManager.getInstance().setAlarmControl(recorder, 5, 1);
        RemoteConfigTesting.waitUntil(() -> codes[1] != 1);
        // codes[0] still being 1 shows the result callback never ran.
        assertEquals(1, codes[0]);
        // Output 1 of the simulated recorder stays off (0).
        assertEquals(0, Simulator.find(recorder.getAddress(), recorder.getPort()).alarmOutStates[1]);
    }
}
