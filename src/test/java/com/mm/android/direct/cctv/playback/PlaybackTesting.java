package com.mm.android.direct.cctv.playback;

import static com.mm.android.direct.cctv.preview.PreviewTesting.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.company.NetSDK.Simulator;
import com.mm.android.direct.cloud.CloudTesting;
import com.mm.android.direct.commonmodule.utility.StorageUtils;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Drives the playback section the way a user does, on the simulated recorder (devices.json). */
public class PlaybackTesting {

    /** Starts the app and opens the playback section from the side menu. */
    public static PlaybackFragment openPlayback() {
        start();
        ListView menu = (ListView) app.findViewById(R.id.menu);
        int item = 0;
        while (!app.getString(R.string.menu_playback).equals(menu.getItemAtPosition(item))) {
            item++;
        }
        menu.performItemClick(null, item, item);
        idle();
        return playback();
    }

    /** Starts the app on the simulated cloud, signs in (on cloud storage) and opens the playback section. */
    public static PlaybackFragment openCloudPlayback() {
        CloudTesting.start();
        CloudTesting.signInOnCloudStorage(app);
        CloudTesting.menu(app, R.string.menu_playback);
        return playback();
    }

    public static PlaybackFragment playback() {
        PlayBackTabFragment tab = (PlayBackTabFragment) app.getSupportFragmentManager().findFragmentById(R.id.content);
        return (PlaybackFragment) tab.getChildFragmentManager().findFragmentById(R.id.playback_tab_content);
    }

    /**
     * Answers the device list the playback screen started (request 120): the span on 2024-05-01,
     * the type (a radio button id) and the channel rows (row 0 is the recorder, 1-4 its channels).
     */
    public static DeviceListPlaybackActivity pick(String type, String start, String end, int typeButton, int... rows) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(type, started.intent.getStringExtra("type"));
        DeviceListPlaybackActivity list = Robolectric.buildActivity(DeviceListPlaybackActivity.class, started.intent)
                .setup().get();
        ((EditText) list.findViewById(R.id.playback_day)).setText("2024-05-01");
        ((EditText) list.findViewById(R.id.playback_start)).setText(start);
        ((EditText) list.findViewById(R.id.playback_end)).setText(end);
        ((RadioButton) list.findViewById(typeButton)).setChecked(true);
        for (int row : rows) {
            ((ListView) list.findViewById(R.id.device_list)).performItemClick(null, row, row);
        }
        if ("multiopen".equals(type)) {
            list.findViewById(R.id.device_list_confirm).performClick();
        }
        if (list.isFinishing()) {
            shadowOf(screen).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        }
        idle();
        return list;
    }

    /** Opens channel row {@code row} in the empty window {@code win} from 08:00 to 12:30, all types. */
    public static void openChannel(int win, int row) {
        tap(win);
        pick("singleopen", "08:00:00", "12:30:00", R.id.playback_type_all, row);
    }

    /** The record time window {@code win} shows, HH:mm:ss. */
    public static String recordTime(int win) {
        return playWindow().getPlayTime(win).toShortString();
    }

    /** The record time window {@code win} shows, in seconds since the epoch. */
    public static long recordSeconds(int win) {
        return playWindow().getPlayTime(win).toSeconds();
    }

    /** A finger put on the portrait time bar at a share of its width (of the day), and lifted. */
    public static void dragBar(float share) {
        View bar = app.findViewById(R.id.playBackSeekBar);
        float x = share * bar.getWidth();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** The files of a folder under the app's root folder whose names end with {@code suffix}. */
    public static File[] files(String folder, final String suffix) {
        File[] found = new File(StorageUtils.getRootPath() + folder).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(suffix);
            }
        });
        return found == null ? new File[0] : found;
    }

    public static List<Integer> recorderPlaybacks() {
        return playbacks("recorder");
    }

    /** The channels of the simulated device's open playback streams (a devices.json kind), in order. */
    public static List<Integer> playbacks(String kind) {
        Simulator.Device d = device(kind);
        List<Integer> channels = new ArrayList<Integer>(Simulator.openPlaybacks(d.address, d.port));
        Collections.sort(channels);
        return channels;
    }
}
