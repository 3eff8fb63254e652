package com.mm.android.direct.cctv.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.common.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * What a playback window plays (its "winCell" flag): the channel, the span, the recordings found in
 * it, and the time bar's day, zoom and position (seconds after the start of the day).
 */
public class WindowPlaybackState {

    final int channelId;
    final NET_TIME startTime;
    final NET_TIME endTime;
    private List<NET_RECORDFILE_INFO> records = new ArrayList<NET_RECORDFILE_INFO>();
    private final Date startDate;
    private float progress;
    private float seekProgress;
    /** Index into PlaybackController's speeds. */
    int speed = PlaybackController.NORMAL_SPEED;
    boolean fishEye;

    WindowPlaybackState(int channelId, NET_TIME startTime, NET_TIME endTime) {
        this.channelId = channelId;
        this.startTime = startTime;
        this.endTime = endTime;
        Calendar day = Calendar.getInstance();
        day.setTime(TimeUtils.toDate(startTime));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        startDate = day.getTime();
        progress = (TimeUtils.toTimestamp(startTime) - startDate.getTime() / 1000L);
    }

    public List<NET_RECORDFILE_INFO> getRecords() {
        return records;
    }

    void setRecords(List<NET_RECORDFILE_INFO> records) {
        this.records = records;
    }

    /** The start of the day the time bar shows. */
    public Date getStartDate() {
        return startDate;
    }

    /** The time bar shows the whole day. */
    public float getScale() {
        return 1f;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** Where the time bar is being dragged to. */
    public void setSeekProgress(float seekProgress) {
        this.seekProgress = seekProgress;
    }
}
