package com.mm.android.direct.cctv.preview;

import static com.mm.android.direct.cctv.preview.PreviewTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The tools of the live preview (record, snapshot, talk, audio, stream, instant playback). */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewToolsTest {

    private static final int PLAYING = PlayWindow.STATUS_PLAYING;

    @After
    public void logOut() {
        logoutAll();
    }

    /** The recorder stored, its first two channels playing. */
    private static void twoPlaying() {
        open(new ArrayList<Integer>(addRecorder().subList(0, 2)));
        waitStatus(PLAYING, PLAYING);
    }

    private static int icon(int id) {
        return shadowOf(((ImageView) app.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void soundSwitchesTheSelectedWindowsAudio() {
        twoPlaying();
        tap(1);
        click(R.id.menu_sound);
        assertTrue(playWindow().isAudioOpen(1));
        assertEquals(R.drawable.menu_first_soundon, icon(R.id.menu_sound));
        assertTrue(app.findViewById(R.id.menu_hor_sound).isSelected());

        tap(0); // one window sounds at a time
        click(R.id.menu_sound);
        assertTrue(playWindow().isAudioOpen(0));
        assertFalse(playWindow().isAudioOpen(1));

        click(R.id.menu_sound);
        assertFalse(playWindow().isAudioOpen(0));
        assertEquals(R.drawable.menu_first_soundoff, icon(R.id.menu_sound));
    }
}
