package com.mm.android.direct.cctv.playback;

import static com.mm.android.direct.cctv.playback.PlaybackTesting.*;
import static com.mm.android.direct.cctv.preview.PreviewTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.device.ChannelManager;
import com.mm.uc.CellWindow;

import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.uc.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackFragmentTest {

    private static final int PLAYING = PlayWindow.STATUS_PLAYING;

    @After
    public void logOut() {
        logoutAll();
    }

    /** The colour the view shows at a share of its width, in the middle of its height. */
    private static int colourAt(View view, float share) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (share * view.getWidth()), view.getHeight() / 2);
    }

    @Test
    public void oneChannelPlaysFromTheStartOfItsSpan() {
        addRecorder();
        openPlayback();
        openChannel(0, 1);
        waitStatus(PLAYING);
        assertEquals("08:00:00", recordTime(0));
        assertEquals("Recorder-Gate", playWindow().getCamera(0).getName());
        assertEquals(Arrays.asList(0), recorderPlaybacks());
        // the clip 08:00-09:30 shows in the colour of "all" on the day's time bar
        View bar = app.findViewById(R.id.playBackSeekBar);
        assertEquals(app.getResources().getColor(R.color.colour_video_greeen_timebg_n), colourAt(bar, 8.75f / 24));
    }

    @Test
    public void severalChannelsOpenOneAfterAnother() {
        addRecorder();
        openPlayback();
        click(R.id.manage);
        pick("multiopen", "08:00:00", "12:30:00", R.id.playback_type_all, 1, 2, 4);
        waitStatus(PLAYING, PLAYING, PLAYING);
        assertEquals(Arrays.asList(0, 1, 3), recorderPlaybacks());
        assertEquals("Recorder-Garage", playWindow().getCamera(2).getName());
        assertEquals("09:00:00", recordTime(2)); // the first recording after the span's start
        assertTrue(PlaybackController.taskList.isEmpty());
    }

    @Test
    public void pushArgumentsPlayInOneFrozenCellThatReplaysWhenTapped() {
        addRecorder();
        start();
        Bundle args = new Bundle();
        args.putBoolean("isPushEvent", true);
        args.putInt("channelId", ChannelManager.getInstance().getChannelList(1).get(0).getId());
        args.putSerializable("startTime", new Date(124, 4, 1, 9, 29, 50));
        args.putSerializable("endTime", new Date(124, 4, 1, 9, 30, 0));
        PlayBackTabFragment tab = new PlayBackTabFragment();
        tab.setArguments(args);
        CCTVMainActivity.instance.replaceFragment(tab);
        idle();
        waitStatus(PLAYING);
        assertEquals(1, playWindow().getChildCount());
        assertEquals("09:29:50", recordTime(0));
        later(11000); // to the end: the cell stops and shows replay
        waitStatus(PlayWindow.STATUS_STOPPED);
        assertEquals(CellWindow.Cover.REPLAY, playWindow().getWindow(0).getCover());
        tap(0);
        waitStatus(PLAYING);
        assertEquals("09:29:50", recordTime(0));
    }
}
