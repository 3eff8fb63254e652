// Stand-in of the play SDK's camera classes (com.mm.Api): a local recording file (a .dav in the
// stand-in's recording form, com.mm.uc.RecordFile, or an .mp4); the stand-in PlayWindow plays its
// span like a playback stream.
package com.mm.Api;

public class FileCamera extends Camera {
    public final String path;
    /** The file's span in seconds since the epoch (an .mp4: 0 to its length), known once a window opened it. */
    public long startSeconds;
    public long endSeconds;

    public FileCamera(String path) {
        this.path = path;
    }
}
