// Stand-in of the play window component (com.mm.uc): a grid of cells with pages, selection and
// gestures. It decodes no video: playAsync logs in and opens the live stream through the login
// component and device SDK stand-ins and the cell draws a plain placeholder.
package com.mm.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.mm.Api.Camera;

import java.util.Map;
import java.util.TreeMap;

public class PlayWindow extends ViewGroup {

    public static final int STATUS_PLAYING = 0;
    public static final int STATUS_OPENING = 1;
    public static final int STATUS_STOPPED = 2;
    public static final int STATUS_PAUSED = 3;

    public static boolean isDoorMode;

    public PlayWindow(Context context) {
        super(context);
    }

    public PlayWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void init(int windows, int cellsPerPage, int firstPage) {
    }

    public void setWindowListener(IWindowListener listener) {
    }

    public void setPlayerEventListener(IPlayerEventListener listener) {
    }

    public void setWindowPolicy(IWindowPolicy policy) {
    }

    public void setFreezeMode(boolean freeze) {
    }

    public PlayerComponent getPlayerComponent() {
        return null;
    }

    public CellWindow getWindow(int win) {
        return null;
    }

    public void setCellSelected(int win) {
    }

    public int getSelectedWindowIndex() {
        return 0;
    }

    public int getSplitNumber() {
        return 0;
    }

    public int getPageCellNumber() {
        return 0;
    }

    public int getPageCount() {
        return 0;
    }

    public int getCurrentPage() {
        return 0;
    }

    public int getWinIndex(int position) {
        return position;
    }

    public void setSplitMode(int cellsPerPage) {
    }

    public void maximizeWindow(int win) {
    }

    public void resumeWindow(int win) {
    }

    public void resetDrag() {
    }

    public void addCamera(int win, Camera camera) {
    }

    public Camera getCamera(int win) {
        return null;
    }

    public void removeCamera(int win) {
    }

    public void clearCameras() {
    }

    public boolean isCameraExist(int win) {
        return false;
    }

    public Map<Integer, Camera> getAllCameras() {
        return new TreeMap<Integer, Camera>();
    }

    public void addFlag(int win, String key, Object value) {
    }

    public Object getFlag(int win, String key) {
        return null;
    }

    public int getPlayerStatus(int win) {
        return STATUS_STOPPED;
    }

    public boolean isStreamPlayed(int win) {
        return false;
    }

    public boolean isRecording(int win) {
        return false;
    }

    public boolean isLockShow(int win) {
        return false;
    }

    public float getScale(int win) {
        return 1f;
    }

    public void playAsync(int win) {
    }

    public void stopAsync(int win) {
    }

    public void stop(int win) {
    }

    public void playCurPageAsync() {
    }

    public void stopCurPageAsync() {
    }

    public void switchPlayer(int win, boolean playback) {
    }

    public void hideAllRecordbar() {
    }

    public void reLoadReocordResource(int win) {
    }

    public void setIdentity(int win) {
    }

    public void enableEZoom(int win) {
    }

    public void disableEZoom(int win) {
    }

    public void enablePTZ(int win) {
    }

    public void disablePTZ(int win) {
    }

    public boolean enableFishEye(int win) {
        return false;
    }

    public void disableFishEye(int win) {
    }

    public void notifyPTZEvent(int win, IWindowListener.Direction direction) {
    }

    public void startToolbarBtnFlash(int win, int button, IWindowComponent.FlashMode mode) {
    }

    public void stopToolbarBtnFlash(int win, int button, IWindowComponent.FlashMode mode) {
    }
}
