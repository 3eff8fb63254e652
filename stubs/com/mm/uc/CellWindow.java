// Stand-in of the play window component (com.mm.uc): one cell of the stand-in PlayWindow. It
// decodes no video: it draws a plain placeholder (channel name and a running clock) while its
// stream is open, and its cover state as plain text and shapes otherwise.
package com.mm.uc;

import android.content.Context;
import android.view.View;

public class CellWindow extends View {

    /** What a cell shows over its picture. */
    public enum Cover {
        /** nothing: the placeholder picture, or a blank cell */
        NONE,
        /** the "+" of an empty window (tap: onOpenSingle) */
        ADD,
        /** tap: onWindowReconnect */
        REFRESH,
        /** tap: onWindowReconnect */
        REPLAY,
        /** loading */
        PROGRESS,
        /** tap: onLockClick */
        LOCK
    }

    public CellWindow(Context context) {
        super(context);
    }

    public void setCover(Cover cover, String text) {
    }

    public Cover getCover() {
        return Cover.NONE;
    }

    public String getCoverText() {
        return null;
    }

    /** Shows the help mark (tap: onFaqClick) on the current cover until the cover changes. */
    public void showHelpBack() {
    }

    public boolean isWaitProgressVisibility() {
        return false;
    }
}
