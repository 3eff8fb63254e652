/*
 * Starts the launcher activity and checks that it stores itself in the static instance field and
 * shows the menu and content views.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.widget.ListView;

import com.mm.android.direct.gdmssphone.stanley.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCTVMainActivityTest {

    @Test
    public void launcherShowsMenuAndContentArea() {
        CCTVMainActivity activity = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
        assertSame(activity, CCTVMainActivity.instance);
        // The cast also fails the test, with a ClassCastException, if the menu view is not a
        // ListView.
        assertNotNull((ListView) activity.findViewById(R.id.menu));
        assertNotNull(activity.findViewById(R.id.content));
    }
}
