/*
 * Tests the screen that plays a local recording file. Each test writes a 30-second recording,
 * opens the screen with the intent the package manager resolves for that file, and waits until
 * cell 0 of the play window plays. It then drives buttons, the seek bar or the clock, and checks
 * the cell's status, the time labels and the files written. open also hands the screen to
 * PreviewTesting, whose click, later, idle and waitUntil helpers every test calls after it. Play
 * positions are compared as seconds past the recording's start, which start() parses from the same
 * text that recording() uses.
 */
package com.mm.android.direct.cctv.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cctv.preview.PreviewTesting;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.uc.CellWindow;
import com.mm.uc.PlayWindow;
import com.mm.uc.RecordFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** Local file playback, opened as the system opens a .dav file (ACTION_VIEW). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilePlayBackActivityTest {

    /**
     * The screen that window() and text() read from; the first test replaces it with a screen
     * opened by extras, so its last checks read that screen.
     */
    private FilePlayBackActivity screen;
    /**
     * Kept from open so that the last test can take the screen through pause, stop and destroy
     * itself.
     */
    private ActivityController<FilePlayBackActivity> controller;

    /** A 30 s recording of "Gate" from 08:00:00, in the folder live view records into. */
    private static File recording() throws Exception {
        // Parsed with Locale.US in the default time zone; start() parses the same text the same
        // way, so playSeconds() counts from this instant.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-05-01 08:00:00").getTime();
        File file = new File(StorageUtils.getRootPath() + "/snapshot/video/gate.dav");
        // The recording carries its channel name and its start and end in ms; start + 30000 makes
        // the screen show 08:00:00 to 08:00:30.
        new RecordFile("Gate", start, start + 30000).write(file.getPath());
        return file;
    }

    /** The system's intent for the file, resolved through the manifest. */
    private FilePlayBackActivity open(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        // Exactly one activity in the manifest must claim ACTION_VIEW for a .dav file; zero or
        // several fail here, before any screen is built.
        assertEquals(1, handlers.size());
        ResolveInfo found = handlers.get(0);
        // The intent is made explicit with the resolved component, as the system's launch would
        // be.
        view.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        controller = Robolectric.buildActivity(FilePlayBackActivity.class, view).setup();
        screen = controller.get();
        // Hands the screen to PreviewTesting for the shared helpers.
        PreviewTesting.screen = screen;
        return screen;
    }

    private PlayWindow window() {
        return (PlayWindow) screen.findViewById(R.id.playwindow);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void playing() {
        // Waits for both the playing status and the filled start label before a test reads times.
        PreviewTesting.waitUntil(() -> window().getPlayerStatus(0) == PlayWindow.STATUS_PLAYING
                && "08:00:00".equals(text(R.id.file_playBack_startTime)));
    }

    private long playSeconds() {
        // getPlayTime gives absolute seconds; subtracting start() gives the offset into the clip,
        // e.g. 2 s in gives 2.
        return window().getPlayTime(0).toSeconds() - start();
    }

    private static long start() {
        // Wraps the checked parse exception in an AssertionError, so that playSeconds() needs no
        // throws clause.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-05-01 08:00:00").getTime() / 1000;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void recordingPlaysWithItsSpan_otherFilesAreRefused() throws Exception {
        open(recording());
        playing();
        assertEquals("08:00:30", text(R.id.file_playBack_endTime));
        assertEquals("08:00:00", text(R.id.file_playBackStartTime_hor));
        // Advances the clock 2.5 s; the label and the bar both show whole seconds, so 08:00:02 and
        // progress 2.
        PreviewTesting.later(2500);
        assertEquals("08:00:02", text(R.id.file_playBack_currentTime));
        assertEquals(2f, ((DVRSeekBar) screen.findViewById(R.id.file_playBack_seekbar)).getProgress(), 0f);

        File clip = new File(StorageUtils.getRootPath() + "/clip.txt");
        clip.createNewFile();
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip));
        // No activity claims a .txt file, so the screen is forced on it below with an explicit
        // class.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(other, 0).isEmpty());
        other.setClass(RuntimeEnvironment.getApplication(), FilePlayBackActivity.class);
        Robolectric.buildActivity(FilePlayBackActivity.class, other).setup();
        // The screen refuses a non-.dav file with the davplayer_notice toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.davplayer_notice), ShadowToast.getTextOfLatestToast());

        // a local files list opens it with extras; a .dav not in the recording form fails in the window
        File broken = new File(StorageUtils.getRootPath() + "/broken.dav");
        broken.createNewFile();
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), FilePlayBackActivity.class)
                .putExtra("fileName", broken.getPath()).putExtra("name", "broken");
        // screen now points to the extras-opened screen, so window() reads its play window.
        screen = Robolectric.buildActivity(FilePlayBackActivity.class, extras).setup().get();
        // A .dav without the recording form ends with the REFRESH cover and a stopped player.
        PreviewTesting.waitUntil(() -> window().getWindow(0).getCover() == CellWindow.Cover.REFRESH);
        assertEquals(PlayWindow.STATUS_STOPPED, window().getPlayerStatus(0));
    }

    @Test
    public void pauseSpeedAndFrameStep() throws Exception {
        open(recording());
        playing();
        // The play button toggles; the clip was just started, so 3 s of paused clock leaves the
        // offset at 0.
        PreviewTesting.click(R.id.file_playback_play);
        assertEquals(PlayWindow.STATUS_PAUSED, window().getPlayerStatus(0));
        PreviewTesting.later(3000);
        assertEquals(0, playSeconds());
        PreviewTesting.click(R.id.file_playback_play);
        assertEquals(PlayWindow.STATUS_PLAYING, window().getPlayerStatus(0));

        PreviewTesting.click(R.id.file_playback_fast);
        // The speed shows as a suffix on the cell's camera name.
        assertTrue(window().getCamera(0).getName().endsWith("x2"));
        long before = playSeconds();
        PreviewTesting.later(2000);
        // At x2, 2 s of clock moves the play position 4 s, within a tolerance of 1.
        assertEquals(before + 4, playSeconds(), 1);
        // From x2, two slow taps step to x1 and then to x1/2.
        PreviewTesting.click(R.id.file_playback_slow);
        PreviewTesting.click(R.id.file_playback_slow);
        assertTrue(window().getCamera(0).getName().endsWith("x1/2"));

        // A frame step leaves the player paused.
        PreviewTesting.click(R.id.file_playback_frame);
        assertEquals(PlayWindow.STATUS_PAUSED, window().getPlayerStatus(0));
    }

    @Test
    public void dragOnTheBarSeeks() throws Exception {
        open(recording());
        playing();
        DVRSeekBar bar = (DVRSeekBar) screen.findViewById(R.id.file_playBack_seekbar);
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The drag runs from a quarter to half of the bar's width; the bar spans the 30 s clip, so
        // releasing at half seeks to 15 s.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        // The bar counts as pressed while the finger is down.
        assertTrue(bar.isPressed());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        PreviewTesting.idle();
        assertEquals(15, playSeconds(), 1);
    }

    @Test
    public void snapshotSoundReplayAndBack() throws Exception {
        open(recording());
        playing();
        PreviewTesting.click(R.id.file_hor_menucamera);
        // The snapshot is written as exactly one .jpg in the snapshot folder.
        assertEquals(1, new File(StorageUtils.getRootPath() + "/snapshot/").list((d, n) -> n.endsWith(".jpg")).length);
        PreviewTesting.click(R.id.file_hor_menusound);
        assertTrue(window().isAudioOpen(0));
        assertTrue(screen.findViewById(R.id.file_playback_menusound_hor).isSelected());
        PreviewTesting.click(R.id.file_hor_menusound);
        assertFalse(window().isAudioOpen(0));

        // 31 s runs past the clip's 30 s end, so the cell stops with the REPLAY cover; play then
        // restarts it from offset 0.
        PreviewTesting.later(31000);
        assertEquals(CellWindow.Cover.REPLAY, window().getWindow(0).getCover());
        PreviewTesting.click(R.id.file_playback_play);
        playing();
        assertEquals(0, playSeconds(), 1);

        // Back only finishes the screen; it is destroyed further down.
        PreviewTesting.click(R.id.title_left_image);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy(); // as Android does once Back finished it; then what is queued runs
        PreviewTesting.idle();
        assertTrue(screen.isDestroyed());
    }
}
