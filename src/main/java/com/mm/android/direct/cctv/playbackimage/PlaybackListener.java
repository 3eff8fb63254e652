package com.mm.android.direct.cctv.playbackimage;

import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.model.DeviceInfo;

import java.util.ArrayList;

/**
 * What picture playback tells its screen, from the controller's thread.
 */
public interface PlaybackListener {

    /** type 1 no record, 2 the pictures could not be loaded, 3 error err, 4 no channel, 5 disconnected, 7 no permission. */
    void onPlayerMessage(int type, int err);

    /** The record time of the picture shown. */
    void onTimeUpdate(int win, NET_TIME time);

    /** The device's channel is open and its recordings found. */
    void onChannelOpened(DeviceInfo device, int channelNum);

    /** The recordings in the span. */
    void onTimeClipsReady(ArrayList<Pair<NET_TIME, NET_TIME>> clips);

    /** true = playing, false = paused. */
    void onLoadingChanged(boolean playing);

    /** The end of the span was shown. */
    void onPlaybackEnded();

    /** A new picture file. */
    void onSnapshotReady(String path);
}
