/*
 * Checks AppUtils.isRapidClick's half-second window against Robolectric's shadow clock, which
 * moves only when the test advances it.
 */
package com.mm.android.direct.commonmodule.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void aTapWithinHalfASecondOfTheLastAcceptedOneIsDropped() {
        // The first tap comes a second after clock start, so it is accepted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertFalse(AppUtils.isRapidClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        // 300 ms after the accepted tap, this tap is dropped.
        assertTrue(AppUtils.isRapidClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        // At 600 ms after the accepted tap, but only 300 ms after the dropped one, this tap is
        // accepted, so the window counts from the last accepted tap.
        assertFalse(AppUtils.isRapidClick());
    }
}
