package com.mm.android.direct.cctv.playback;

import com.company.NetSDK.NET_TIME;

/**
 * A channel waiting to be opened in a window, when several were picked at once.
 */
public class PlaybackTaskInfo {

    final int win;
    final int channelId;
    final NET_TIME startTime;
    final NET_TIME endTime;
    final int playbackType;
    final boolean isMulti;

    public PlaybackTaskInfo(int win, int channelId, NET_TIME startTime, NET_TIME endTime, int playbackType,
            boolean isMulti) {
        this.win = win;
        this.channelId = channelId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.playbackType = playbackType;
        this.isMulti = isMulti;
    }
}
