// Stand-in of the play window component (com.mm.uc): the player settings of a PlayWindow. The
// stand-in player decodes nothing, so it only keeps what it is told.
package com.mm.uc;

import android.util.SparseIntArray;

public class PlayerComponent {
    private final PlayWindow playWindow;
    private final SparseIntArray realPlayModes = new SparseIntArray();

    PlayerComponent(PlayWindow playWindow) {
        this.playWindow = playWindow;
    }

    /** Keeps the window's real-play mode (0 normal, 1 smooth, 2 real-time); 0 = done, -1 = no stream plays there. */
    public long setRealPlayPolicy(int win, int policy, int mode, int delayMs, long reserved) {
        if (!playWindow.isStreamPlayed(win)) {
            return -1;
        }
        realPlayModes.put(win, mode);
        return 0;
    }

    /** The mode set for the window, -1 if none (inspection hook). */
    public int getRealPlayMode(int win) {
        return realPlayModes.get(win, -1);
    }

    /** The stand-in cells have no native surface to let go of. */
    public void onSurfaceViewNativeWindowDestroy(int win) {
    }
}
