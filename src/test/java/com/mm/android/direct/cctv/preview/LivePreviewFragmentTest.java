/*
 * Drives the live preview screen in Robolectric through the shared PreviewTesting helpers. Each
 * test opens the preview with channel ids taken from simulated devices, then acts on the play
 * window with taps, drags, swipes, menu clicks or the back key. It then checks the result in two
 * places: the player status of each window and the list of streams the simulated recorder or
 * camera reports. Playback starts and stops in the background, so these checks go through
 * waitStatus or waitUntil rather than a single assertion. The @After hook logs every device out
 * after each test.
 */
package com.mm.android.direct.cctv.preview;

import static com.mm.android.direct.cctv.preview.PreviewTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LivePreviewFragmentTest {

    /**
     * Short names for the play window's two status constants, so each waitStatus call reads as one
     * expected status per window.
     */
    private static final int PLAYING = PlayWindow.STATUS_PLAYING;
    private static final int STOPPED = PlayWindow.STATUS_STOPPED;

    /**
     * Runs after every test, whether it passed or failed, so the logins made by addRecorder or
     * addDevice end with that test.
     */
    @After
    public void logOut() {
        logoutAll();
    }

    @Test
    public void channelsGivenInArgumentsPlay() {
        ArrayList<Integer> ids = addRecorder();
        // Only the first two recorder channels are opened, so the third window stays stopped and
        // the recorder reports streams 0 and 1.
        open(new ArrayList<Integer>(ids.subList(0, 2)));
        waitStatus(PLAYING, PLAYING, STOPPED);
        assertEquals(Arrays.asList(0, 1), recorderStreams());
    }

    @Test
    public void channelsPickedWithAddButtonAndPlusPlay() {
        addRecorder();
        // The preview is started without a channel argument, so the add button in the title is the
        // only source of channels in this test.
        start();
        click(R.id.title_right_image);
        pickChannels("multiopen", 1, 2); // the recorder's first two channels
        waitStatus(PLAYING, PLAYING, STOPPED);

        tap(2); // the "+" of the empty window
        // Picking item 4 in single-open mode fills only the tapped window and adds stream 3, so
        // the streams become 0, 1 and 3.
        pickChannels("singleopen", 4);
        waitStatus(PLAYING, PLAYING, PLAYING);
        assertEquals(Arrays.asList(0, 1, 3), recorderStreams());
    }

    @Test
    public void homeStartStopsAndPlaysSelectedWindow() {
        open(addRecorder());
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING);
        // Window 1 is selected first, so home_start acts on that window alone: only stream 1
        // leaves the list, which becomes 0, 2, 3.
        tap(1);
        click(R.id.home_start);
        waitStatus(PLAYING, STOPPED, PLAYING, PLAYING);
        // waitUntil polls instead of asserting once, which leaves time for the stop to reach the
        // simulated recorder.
        waitUntil(() -> recorderStreams().equals(Arrays.asList(0, 2, 3)));
        // The button's selected state follows the selected window: it is unselected after the stop
        // and selected again after the restart.
        assertFalse(app.findViewById(R.id.home_start).isSelected());

        click(R.id.home_start);
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING);
        assertEquals(Arrays.asList(0, 1, 2, 3), recorderStreams());
        assertTrue(app.findViewById(R.id.home_start).isSelected());
    }

    @Test
    public void splitMenuChangesTheGridAndPlaysWhatItShows() {
        open(recorderAndCamera());
        // Four recorder channels fill the four windows of page one, while the fifth channel sits
        // past that page and stays stopped.
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING, STOPPED);
        click(R.id.menu_split);
        assertEquals(View.VISIBLE, app.findViewById(R.id.menu_second_windows).getVisibility());
        View tips = app.findViewById(R.id.preview_pageTips);
        // The tips show the page count, which is 16 windows divided by the split and rounded up:
        // 16/4 gives 1/4, 16/9 gives 1/2, and 16/16 is a single page, so the tips hide.
        assertEquals("1/4", tips.getContentDescription());
        click(R.id.livepreview_ninesplit_btn);
        assertEquals(9, playWindow().getSplitNumber());
        assertEquals("1/2", tips.getContentDescription());
        // With nine windows per page the fifth channel is now on page one, so it starts playing.
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING, PLAYING);
        click(R.id.livepreview_sixteensplit_btn);
        assertEquals(16, playWindow().getSplitNumber());
        assertEquals(View.GONE, tips.getVisibility()); // one page: no tips
        click(R.id.livepreview_foursplit_btn);
        assertEquals(4, playWindow().getSplitNumber());
        assertEquals("1/4", tips.getContentDescription());
        assertEquals(View.VISIBLE, tips.getVisibility());
        // Back at four windows the fifth channel leaves the visible page, so the test waits for it
        // to stop and for the camera to report no streams.
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING, STOPPED);
        waitUntil(() -> cameraStreams().isEmpty());

        rotate(true); // landscape cycles 4 -> 9 -> 16 -> 4
        click(R.id.menu_hor_window_mode);
        assertEquals(9, playWindow().getSplitNumber());
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING, PLAYING);
        // Two more presses go 9 -> 16 -> 4, which completes the cycle.
        click(R.id.menu_hor_window_mode);
        click(R.id.menu_hor_window_mode);
        assertEquals(4, playWindow().getSplitNumber());
        // Returns the screen to portrait before the test ends.
        rotate(false);
    }

    @Test
    public void swipePlaysTheNextPage() {
        open(recorderAndCamera());
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING, STOPPED);
        doubleTap(0); // a maximise and back first: the page turn after it must still play
        doubleTap(0);
        // A leftward swipe over window 0 turns to page 1. Only the fifth channel, the camera's, is
        // there, so the recorder windows stop and camera stream 0 starts.
        swipe(0, -200);
        assertEquals(1, playWindow().getCurrentPage());
        waitStatus(STOPPED, STOPPED, STOPPED, STOPPED, PLAYING);
        waitUntil(() -> recorderStreams().isEmpty());
        assertEquals(Arrays.asList(0), cameraStreams());
    }

    @Test
    public void nineSplitSwipesToItsSecondPage() {
        open(new ArrayList<Integer>(addRecorder().subList(0, 2)));
        waitStatus(PLAYING, PLAYING);
        click(R.id.menu_split);
        click(R.id.livepreview_ninesplit_btn);
        swipe(0, -200); // page 2 holds windows 9-15 and two places past them
        assertEquals("2/2", app.findViewById(R.id.preview_pageTips).getContentDescription());
        // Window 9 is shown on the second page even though only two channels were opened; because
        // nothing from the recorder is visible there, its stream list empties.
        assertTrue(playWindow().getWindow(9).isShown());
        waitUntil(() -> recorderStreams().isEmpty());
        click(R.id.livepreview_foursplit_btn); // the split is kept for the next start
    }

    @Test
    public void selectMaximiseAndSwapByDragging() {
        open(addRecorder());
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING);
        tap(1);
        // A single tap only selects the window; a double tap maximises it to a split of 1, and a
        // second double tap restores 4.
        assertEquals(1, playWindow().getSelectedWindowIndex());
        doubleTap(1);
        assertEquals(1, playWindow().getSplitNumber());
        doubleTap(1);
        assertEquals(4, playWindow().getSplitNumber());

        // Dropping window 0 on the centre of window 3 swaps their cameras. Recorder-Gate ends up
        // in window 3 and Recorder-Garage in window 0, and all four windows keep playing
        // afterwards.
        drag(0, centre(3));
        assertEquals("Recorder-Gate", playWindow().getCamera(3).getName());
        assertEquals("Recorder-Garage", playWindow().getCamera(0).getName());
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING);
    }

    @Test
    public void dragOntoDeleteBarClosesTheWindow() {
        open(addRecorder());
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING);
        int[] at = new int[2];
        // The drop point is placed 10 px right of and 1 px below the play window's top-left corner
        // on screen.
        playWindow().getLocationOnScreen(at);
        drag(2, new float[] {at[0] + 10, at[1] + 1}); // the delete bar shows over the play window's top edge
        // Only window 2 is emptied, so only stream 2 leaves the recorder's list.
        assertFalse(playWindow().isCameraExist(2));
        waitUntil(() -> recorderStreams().equals(Arrays.asList(0, 1, 3)));
    }

    @Test
    public void closeAllEmptiesTheWindowsAndReopensThem() {
        open(addRecorder());
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING);
        // home_memory_switch works as a toggle: the first click empties every window, and the
        // second click plays the four channels again.
        click(R.id.home_memory_switch);
        assertTrue(playWindow().getAllCameras().isEmpty());
        waitUntil(() -> recorderStreams().isEmpty());

        click(R.id.home_memory_switch);
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING);
    }

    @Test
    public void landscapeToolbarHidesItself() {
        open(addRecorder());
        rotate(true);
        assertEquals(View.GONE, app.findViewById(R.id.title_layout).getVisibility());
        assertEquals(View.VISIBLE, app.findViewById(R.id.preview32_landscape).getVisibility());
        // The landscape toolbar first shows and then hides by itself, so the test waits for GONE
        // instead of asserting it at once.
        waitUntil(() -> app.findViewById(R.id.preview32_landscape).getVisibility() == View.GONE);
        tap(0); // the selected window again: the toolbar comes back
        assertEquals(View.VISIBLE, app.findViewById(R.id.preview32_landscape).getVisibility());
        rotate(false);
        assertEquals(View.VISIBLE, app.findViewById(R.id.title_layout).getVisibility());
    }

    @Test
    public void backStopsEverything() {
        open(addRecorder());
        waitStatus(PLAYING, PLAYING, PLAYING, PLAYING);
        // The key event goes straight to app.onKeyDown. Afterwards every stream closes, the
        // windows empty and the keep-screen-on bit is cleared.
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> recorderStreams().isEmpty());
        assertTrue(playWindow().getAllCameras().isEmpty());
        // Masking with FLAG_KEEP_SCREEN_ON keeps only that bit, so 0 means the flag is no longer
        // set.
        assertEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void refusedLoginShowsTheErrorInItsWindow() {
        // The recorder is added with the wrong password, so its login is refused.
        open(addDevice("recorder", "wrong"));
        // The cover text stays null until the failure arrives. After that it holds the error
        // string, " - " and the channel name, and the window stays stopped.
        waitUntil(() -> playWindow().getWindow(0).getCoverText() != null);
        assertEquals(app.getString(R.string.login_error_password) + " - Recorder-Gate",
                playWindow().getWindow(0).getCoverText());
        assertEquals(STOPPED, playWindow().getPlayerStatus(0));
    }
}
