/*
 * Checks that when the stored recorder refuses the login, picking an entry of the remote-config
 * list shows the password error and starts no screen.
 */
package com.mm.android.direct.cctv.remoteconfig;

import static com.mm.android.direct.cctv.remoteconfig.RemoteConfigTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.stanley.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TeleConfigListActivityTest {

    @Test
    public void refusedLoginShowsTheErrorAndOpensNothing() {
        // The stored password has one extra character, so the simulated login is refused.
        int id = addRecorder(recorder().password + "x");
        TeleConfigListActivity list = list(id);
        shadowOf((ListView) list.findViewById(R.id.remote_config_list)).performItemClick(0);
        // A progress dialog does not count; the wait ends at the first other dialog, the error
        // alert.
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && !(dialog instanceof ProgressDialog);
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.login_error_password), shadowOf(dialog).getMessage());
        // No config screen may start after the refusal.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
