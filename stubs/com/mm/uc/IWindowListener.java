// Stand-in of the play window component (com.mm.uc): the gestures of the stand-in PlayWindow,
// delivered on the main thread.
package com.mm.uc;

public interface IWindowListener {

    enum Direction {
        Left, Right, Up, Down, Left_up, Left_down, Right_up, Right_down
    }

    enum ZoomType {
        ZOOM_IN, ZOOM_OUT
    }

    /** A tap picked this window. */
    default void onWindowSelected(int win) {
    }

    /** The selection was set by a tap, double tap, maximize/resume, swap or page change (also when unchanged). */
    default void onSelectWinIndexChange(int win, int oldWin) {
    }

    /** The selected window index changed to another window. */
    default void onWindowIndexChanged(int win) {
    }

    /** Double tap; split = cells shown before it. true = handled, false = the window maximizes/resumes. */
    default boolean onWindowDoubleClick(int win, int split) {
        return false;
    }

    /** Long press on a cell holding a camera starts a drag. */
    default void onMoveWindowBegin(int win) {
    }

    /** The dragged cell moved; screen (raw) coordinates. */
    default void onMovingWindow(int win, float rawX, float rawY) {
    }

    /** The drag ended; true = the listener took the drop, false = the window drops it on a cell. */
    default boolean onMoveWindowEnd(int win, float rawX, float rawY) {
        return false;
    }

    /** A dragged camera went into the empty window dst. */
    default void onWindowMoved(int src, int dst) {
    }

    /** The cameras of src and dst were swapped; page = the page it happened on. */
    default void onWindowSwapped(int src, int dst, int page) {
    }

    /** A horizontal fling changed the page, or a double tap maximized or resumed a window. */
    default void onPageChange(int newPage, int oldPage, int pageCount) {
    }

    /** A swipe in a PTZ-enabled cell; true takes it as the PTZ gesture of the screen's mode, false drops it. */
    default boolean onPtzTouch(int win, Direction direction) {
        return false;
    }

    default void onPtzDirection(Direction direction) {
    }

    default void onPtzRelease(Direction direction) {
    }

    /** A pinch in a PTZ-enabled cell. */
    default void onPtzZoom(int win, ZoomType type) {
    }

    /** Tap on a refresh or replay cover. */
    default void onWindowReconnect(int win) {
    }

    /** Tap on the help mark shown by CellWindow.showHelpBack(). */
    default void onFaqClick(int win) {
    }

    /** Tap on a lock cover. */
    default void onLockClick(int win) {
    }

    /** Tap on the "+" of an empty cell. */
    default void onOpenSingle(int win) {
    }
}
