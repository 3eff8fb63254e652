package com.mm.android.direct.cctv.playback;

/**
 * Who else hears of the playback screen: the section that refreshes after each play result, and
 * whoever shows the progress of the clips being downloaded (none yet).
 */
public class PlaybackCallbacks {

    public interface RefreshCallback {
        void refresh();
    }

    public interface DataCallback {
        void onProgress(int percent, String fileBaseName);
    }

    public static RefreshCallback refreshCallback;
    public static DataCallback dataCallback;
}
