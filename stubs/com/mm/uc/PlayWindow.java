// Stand-in of the play window component (com.mm.uc): a grid of cells (1/4/9/16 per page) with
// pages, selection and the gestures of the real window. It decodes no video: playAsync logs in
// through the login component stand-in and opens the live stream with the device SDK stand-in on a
// worker thread (a playback camera: a playback stream of its recordings), then reports on the main
// thread; a playing cell draws a plain placeholder. A snapshot writes that placeholder as an image
// file, a recording a RecordFile.
package com.mm.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.Simulator;
import com.mm.Api.Camera;
import com.mm.Api.CloudRecordCamera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.FileCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PlayWindow extends ViewGroup {

    /** Prefix of a cloud relay's login (the cloud's link to the device) where a slot keeps its login id. */
    private static final String RELAY = "relay:";
    /** getPlayerStatus codes. */
    public static final int STATUS_PLAYING = 0;
    public static final int STATUS_OPENING = 1;
    public static final int STATUS_STOPPED = 2;
    public static final int STATUS_PAUSED = 3;

    public static boolean isDoorMode;

    /** One worker for all logins and streams, so SDK calls never run on the UI thread nor overlap. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "PlayWindow-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CellWindow> cells = new ArrayList<CellWindow>();
    private final PlayerComponent playerComponent = new PlayerComponent(this);
    private final Paint dragPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IWindowListener windowListener;
    private IPlayerEventListener playerListener;
    private IWindowPolicy windowPolicy;
    private boolean freezeMode;
    private int cellsPerPage = 1;
    private int currentPage;
    private int selected;
    private int maximized = -1;

    private GestureDetector gestures;
    private ScaleGestureDetector pinch;
    private int dragWin = -1;
    private float dragX;
    private float dragY;
    private IWindowListener.Direction ptzDirection;
    private boolean ptzVetoed;
    private int pinchWin = -1;
    private float pinchFactor;
    private boolean ticking;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ticking = false;
            for (int i = 0; i < cells.size(); i++) {
                reportPlayTime(i);
            }
            startTicking();
        }
    };

    public PlayWindow(Context context) {
        super(context);
        setUp(context);
    }

    public PlayWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    private void setUp(Context context) {
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        gestures = new GestureDetector(context, new Gestures());
        pinch = new ScaleGestureDetector(context, new Pinch());
    }

    // ---- setup ----

    /** Creates the cells: windows in all, cellsPerPage on a page, showing firstPage. */
    public void init(int windows, int cellsPerPage, int firstPage) {
        for (CellWindow cell : cells) {
            closeStream(cell.slot, true);
        }
        removeAllViews();
        cells.clear();
        for (int i = 0; i < windows; i++) {
            CellWindow cell = new CellWindow(getContext());
            cells.add(cell);
            addView(cell);
        }
        this.cellsPerPage = cellsPerPage;
        currentPage = firstPage;
        maximized = -1;
        selected = Math.min(firstPage * cellsPerPage, windows - 1);
        relayout();
    }

    public void setWindowListener(IWindowListener listener) {
        windowListener = listener;
    }

    public void setPlayerEventListener(IPlayerEventListener listener) {
        playerListener = listener;
    }

    public void setWindowPolicy(IWindowPolicy policy) {
        windowPolicy = policy;
    }

    /** Frozen: no page change, drag or maximize by gestures. */
    public void setFreezeMode(boolean freeze) {
        freezeMode = freeze;
    }

    public PlayerComponent getPlayerComponent() {
        return playerComponent;
    }

    /** The window's cell; null for a window the grid does not have. */
    public CellWindow getWindow(int win) {
        return win >= 0 && win < cells.size() ? cells.get(win) : null;
    }

    // ---- selection, split and pages ----

    /** Selects a window (and shows its page) without telling the listener. */
    public void setCellSelected(int win) {
        selected = win;
        if (maximized >= 0) {
            maximized = win;
        } else {
            currentPage = win / cellsPerPage;
        }
        relayout();
    }

    public int getSelectedWindowIndex() {
        return selected;
    }

    /** Cells shown now: 1 while a window is maximized, else the cells of a page. */
    public int getSplitNumber() {
        return maximized >= 0 ? 1 : cellsPerPage;
    }

    public int getPageCellNumber() {
        return cellsPerPage;
    }

    public int getPageCount() {
        return (cells.size() + cellsPerPage - 1) / cellsPerPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Cells keep their place (a drop swaps cameras), so position and window index are the same. */
    public int getWinIndex(int position) {
        return position;
    }

    public int getWinPosition(int win) {
        return win;
    }

    /** The window whose stream has this handle, or -1. */
    public int getWinIndexByPlayHandle(long playHandle) {
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i).slot.realHandle == playHandle) {
                return i;
            }
        }
        return -1;
    }

    /** 1, 4, 9 or 16 cells a page; shows the page of the selected window and reports it. */
    public void setSplitMode(int cellsPerPage) {
        int old = currentPage;
        this.cellsPerPage = cellsPerPage;
        maximized = -1;
        currentPage = selected / cellsPerPage;
        relayout();
        if (windowListener != null) {
            windowListener.onPageChange(currentPage, old, getPageCount());
        }
    }

    public void maximizeWindow(int win) {
        maximized = win;
        select(win, false);
    }

    public void resumeWindow(int win) {
        maximized = -1;
        currentPage = win / cellsPerPage;
        select(win, false);
    }

    /** Drops a drag in progress without telling the listener. */
    public void resetDrag() {
        dragWin = -1;
        invalidate();
    }

    private void select(int win, boolean tapped) {
        int old = selected;
        selected = win;
        relayout();
        if (windowListener != null) {
            if (tapped) {
                windowListener.onWindowSelected(win);
            }
            windowListener.onSelectWinIndexChange(win, old);
            if (win != old) {
                windowListener.onWindowIndexChanged(win);
            }
        }
    }

    private void changePage(int page) {
        int old = currentPage;
        currentPage = page;
        relayout();
        if (windowListener != null) {
            windowListener.onPageChange(page, old, getPageCount());
        }
        select(page * cellsPerPage, false);
    }

    private boolean isOnPage(int win) {
        return maximized >= 0 ? win == maximized : win / cellsPerPage == currentPage;
    }

    private void relayout() {
        for (int i = 0; i < cells.size(); i++) {
            CellWindow cell = cells.get(i);
            cell.setVisibility(isOnPage(i) ? VISIBLE : GONE);
            cell.setSelected(i == selected);
        }
        requestLayout();
        invalidate();
    }

    private int columns() {
        return (int) Math.ceil(Math.sqrt(getSplitNumber()));
    }

    private int rows() {
        return (getSplitNumber() + columns() - 1) / columns();
    }

    /** Place of a shown window within the grid. */
    private int slotOf(int win) {
        return maximized >= 0 ? 0 : win % cellsPerPage;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
        setMeasuredDimension(width, height);
        int cellWidth = width / columns();
        int cellHeight = height / rows();
        for (CellWindow cell : cells) {
            if (cell.getVisibility() != GONE) {
                cell.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cols = columns();
        int cellWidth = (r - l) / cols;
        int cellHeight = (b - t) / rows();
        for (int i = 0; i < cells.size(); i++) {
            if (isOnPage(i)) {
                int place = slotOf(i);
                int x = (place % cols) * cellWidth;
                int y = (place / cols) * cellHeight;
                cells.get(i).layout(x, y, x + cellWidth, y + cellHeight);
            }
        }
    }

    /** The shown window under a point of this view, or -1. */
    private int hit(float x, float y) {
        for (int i = 0; i < cells.size(); i++) {
            View cell = cells.get(i);
            if (isOnPage(i) && x >= cell.getLeft() && x < cell.getRight() && y >= cell.getTop() && y < cell.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private int indexOf(CellWindow.Slot slot) {
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i).slot == slot) {
                return i;
            }
        }
        return -1;
    }

    // ---- cameras and flags ----

    /** Puts a camera into a window (an open stream of the window is stopped first). */
    public void addCamera(int win, Camera camera) {
        CellWindow cell = cells.get(win);
        stopWindow(win, true);
        cell.slot.camera = camera;
        if (cell.slot.cover == CellWindow.Cover.ADD) {
            cell.slot.cover = CellWindow.Cover.NONE;
        }
        cell.invalidate();
    }

    /** The window's camera; null for an empty window, or one the grid does not have. */
    public Camera getCamera(int win) {
        return win >= 0 && win < cells.size() ? cells.get(win).slot.camera : null;
    }

    /** Stops the window and empties it (its cover becomes the "+"). */
    public void removeCamera(int win) {
        stopWindow(win, true);
        cells.get(win).slot.camera = null;
        cells.get(win).setCover(CellWindow.Cover.ADD, null);
    }

    public void clearCameras() {
        for (int i = 0; i < cells.size(); i++) {
            removeCamera(i);
        }
    }

    public boolean isCameraExist(int win) {
        return cells.get(win).slot.camera != null;
    }

    public Map<Integer, Camera> getAllCameras() {
        Map<Integer, Camera> cameras = new TreeMap<Integer, Camera>();
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i).slot.camera != null) {
                cameras.put(i, cells.get(i).slot.camera);
            }
        }
        return cameras;
    }

    /** Data the app keeps with a window's content (it moves with the camera on a drop). */
    public void addFlag(int win, String key, Object value) {
        cells.get(win).slot.flags.put(key, value);
    }

    public Object getFlag(int win, String key) {
        return cells.get(win).slot.flags.get(key);
    }

    // ---- player state ----

    /** 0 playing, 1 opening, 2 stopped, 3 paused (playback streams only). */
    public int getPlayerStatus(int win) {
        return cells.get(win).slot.status;
    }

    public boolean isStreamPlayed(int win) {
        return cells.get(win).slot.status == STATUS_PLAYING;
    }

    /** The window is recording (startRecord). */
    public boolean isRecording(int win) {
        return cells.get(win).slot.recordPath != null;
    }

    public boolean isLockShow(int win) {
        return cells.get(win).slot.cover == CellWindow.Cover.LOCK;
    }

    /** The e-zoom factor of the cell (1 = none). */
    public float getScale(int win) {
        return cells.get(win).slot.scale;
    }

    // ---- playing ----

    /**
     * Opens the window's camera: a live DirectBaseCamera logs in with its LoginParam and opens
     * RealPlayEx(channel, streamType) on the worker. Callbacks (main thread): onStreamStartRequest
     * and onPlayerStatus(1), then onPlayerStatus(0), onStreamPlayed and onPlayerResult(win, 1, 0),
     * or onPlayerStatus(2) and onPlayerResult(win, error, 0). A DirectPBCamera opens
     * PlayBackByTimeEx(channel, startTime, endTime, recordType) instead; while it plays,
     * onPlayerTime reports the record time each second, and onPlayerEnd its end (the stream is then
     * closed). An RTSPCamera streams the cloud device's channel through the cloud's relay (on
     * its stream type), a CloudRecordCamera plays the cloud recording like a device playback; their result
     * is 4 when they play, and a wrong cloud password shows the lock and raises
     * onPlayerEvent(win, 11, 0) before the result 7. Other cameras get
     * NET_ERROR_UNSUPPORTED.
     */
    public void playAsync(int win) {
        final CellWindow cell = cells.get(win);
        final CellWindow.Slot slot = cell.slot;
        final Camera camera = slot.camera;
        if (camera == null) {
            return;
        }
        closeStream(slot, true);
        final int generation = slot.generation;
        slot.status = STATUS_OPENING;
        slot.cover = CellWindow.Cover.PROGRESS;
        slot.help = false;
        cell.invalidate();
        startTicking();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int at = indexOf(slot);
                if (playerListener != null && at >= 0) {
                    playerListener.onStreamStartRequest(at);
                    playerListener.onPlayerStatus(at, STATUS_OPENING);
                }
            }
        });
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                open(slot, generation, camera);
            }
        });
    }

    /** On the worker: login and stream, then the result goes to the main thread. */
    private void open(final CellWindow.Slot slot, final int generation, Camera camera) {
        int error = 0;
        long realHandle = 0;
        String loginId = null;
        if (camera instanceof DirectBaseCamera) {
            DirectBaseCamera direct = (DirectBaseCamera) camera;
            LoginParam param = direct.loginParam;
            LoginHandle login = LoginManager.instance().getLoginHandle(param.deviceID, param.address, param.port,
                    param.userName, param.password);
            if (login.handle == 0) {
                error = login.errorCode;
            } else {
                if (camera instanceof DirectPBCamera) {
                    DirectPBCamera pb = (DirectPBCamera) camera;
                    realHandle = INetSDK.PlayBackByTimeEx(login.handle, direct.channel, pb.startTime, pb.endTime,
                            pb.recordType);
                } else {
                    realHandle = INetSDK.RealPlayEx(login.handle, direct.channel, direct.getStreamType());
                }
                if (realHandle == 0) {
                    error = INetSDK.GetLastError();
                    LoginManager.instance().release(param.deviceID);
                } else {
                    loginId = param.deviceID;
                }
            }
        } else if (camera instanceof CloudRecordCamera) {
            CloudRecordCamera record = (CloudRecordCamera) camera;
            int[] refused = new int[1];
            long[] span = Easy4IpComponentApi.instance().OpenRecord(record.getSn(), record.getChannelNum(),
                    record.startTime, record.getPsk(), refused);
            realHandle = span == null ? 0 : Simulator.playFile(span[0], span[1]);
            error = refused[0];
        } else if (camera instanceof RTSPCamera) {
            RTSPCamera rtsp = (RTSPCamera) camera;
            int[] refused = new int[1];
            String[] relay = Easy4IpComponentApi.instance().OpenRelay(rtsp.getSn(), rtsp.getPsk(), refused);
            error = refused[0];
            if (relay != null) {
                // the cloud's own link to the device, not one of the app's device logins
                long login = INetSDK.LoginEx2(relay[0], Integer.parseInt(relay[1]), relay[2], relay[3], 20, null,
                        new NET_DEVICEINFO_Ex(), null);
                realHandle = login == 0 ? 0 : INetSDK.RealPlayEx(login, rtsp.getChannelNum(), rtsp.getStreamType());
                if (realHandle == 0) {
                    error = INetSDK.GetLastError();
                    INetSDK.Logout(login);
                } else {
                    loginId = RELAY + login;
                }
            }
        } else if (camera instanceof FileCamera) {
            FileCamera file = (FileCamera) camera;
            if (readSpan(file)) {
                realHandle = Simulator.playFile(file.startSeconds, file.endSeconds);
            } else {
                error = INetSDK.NET_ERROR_UNSUPPORTED;
            }
        } else {
            error = INetSDK.NET_ERROR_UNSUPPORTED;
        }
        final int code = error;
        final long handle = realHandle;
        final String id = loginId;
        final boolean playback = isPlaybackCamera(camera);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                opened(slot, generation, handle, id, code, playback);
            }
        });
    }

    /** The span of a .dav file of the recording form, or of an .mp4 as far as Android reads it; false if unreadable. */
    private static boolean readSpan(FileCamera file) {
        try {
            if (file.path.toLowerCase(Locale.US).endsWith(".mp4")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file.path);
                file.startSeconds = 0;
                file.endSeconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                retriever.release();
            } else {
                RecordFile record = RecordFile.read(file.path);
                file.startSeconds = record.startMs / 1000;
                file.endSeconds = record.endMs / 1000;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void opened(CellWindow.Slot slot, int generation, long realHandle, String loginId, int error,
            boolean playback) {
        if (slot.generation != generation) {
            // stopped or restarted meanwhile: close what was opened for nothing
            if (realHandle != 0) {
                WORKER.execute(closer(realHandle, loginId, playback));
            }
            return;
        }
        int at = indexOf(slot);
        if (realHandle != 0) {
            slot.realHandle = realHandle;
            slot.loginId = loginId;
            slot.status = STATUS_PLAYING;
            if (slot.cover == CellWindow.Cover.PROGRESS) {
                slot.cover = CellWindow.Cover.NONE;
            }
        } else {
            slot.status = STATUS_STOPPED;
            if (slot.cover == CellWindow.Cover.PROGRESS) {
                // a cloud stream refused for its password shows the lock (a tap: onLockClick)
                slot.cover = error == Easy4IpComponentApi.EVENT_WRONG_KEY ? CellWindow.Cover.LOCK : CellWindow.Cover.REFRESH;
            }
        }
        if (at < 0) {
            return;
        }
        cells.get(at).invalidate();
        if (playerListener != null) {
            playerListener.onPlayerStatus(at, slot.status);
            // a cloud (RTSP) stream reports 4 when it plays and 7 for a refused password
            boolean cloud = slot.camera instanceof RTSPCamera;
            if (error == Easy4IpComponentApi.EVENT_WRONG_KEY) {
                playerListener.onPlayerEvent(at, error, 0);
            }
            if (realHandle != 0) {
                playerListener.onStreamPlayed(at);
                playerListener.onPlayerResult(at, cloud ? 4 : 1, 0);
            } else {
                playerListener.onPlayerResult(at, cloud && error == Easy4IpComponentApi.EVENT_WRONG_KEY ? 7 : error, 0);
            }
        }
    }

    private static Runnable closer(final long realHandle, final String loginId, final boolean playback) {
        return new Runnable() {
            @Override
            public void run() {
                if (playback) {
                    INetSDK.StopPlayBack(realHandle);
                } else {
                    INetSDK.StopRealPlayEx(realHandle);
                }
                if (loginId != null && loginId.startsWith(RELAY)) {
                    INetSDK.Logout(Long.parseLong(loginId.substring(RELAY.length())));
                } else {
                    LoginManager.instance().release(loginId);
                }
            }
        };
    }

    /** Ends the slot's stream (on the worker; waits for it unless async); true if it was not stopped. */
    private boolean closeStream(CellWindow.Slot slot, boolean async) {
        slot.generation++;
        slot.audio = false;
        boolean wasOpen = slot.status != STATUS_STOPPED;
        slot.status = STATUS_STOPPED;
        if (slot.realHandle != 0) {
            Runnable close = closer(slot.realHandle, slot.loginId, isPlayback(slot));
            slot.realHandle = 0;
            slot.loginId = null;
            if (async) {
                WORKER.execute(close);
            } else {
                try {
                    WORKER.submit(close).get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
        return wasOpen;
    }

    /** Stops a window (and its recording): StopRealPlayEx, the login reference released, then onPlayerStatus(win, 2). */
    private void stopWindow(int win, boolean async) {
        final CellWindow cell = cells.get(win);
        final CellWindow.Slot slot = cell.slot;
        stopRecord(win);
        if (!closeStream(slot, async)) {
            return;
        }
        if (slot.cover == CellWindow.Cover.PROGRESS) {
            slot.cover = CellWindow.Cover.NONE;
        }
        cell.invalidate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int at = indexOf(slot);
                if (playerListener != null && at >= 0) {
                    playerListener.onPlayerStatus(at, STATUS_STOPPED);
                }
            }
        });
    }

    public void stopAsync(int win) {
        stopWindow(win, true);
    }

    /** Like stopAsync, but the stream is closed when it returns. */
    public void stop(int win) {
        stopWindow(win, false);
    }

    // ---- playback streams (a DirectPBCamera) ----

    /** The record time a playback window shows, or null. */
    public Time getPlayTime(int win) {
        return playTime(cells.get(win).slot);
    }

    static Time playTime(CellWindow.Slot slot) {
        NET_TIME[] times = osd(slot);
        return times == null ? null : new Time(seconds(times[0]));
    }

    /** Pauses a playing playback window (status 3). */
    public void pause(int win) {
        CellWindow.Slot slot = cells.get(win).slot;
        if (slot.status == STATUS_PLAYING && isPlayback(slot) && INetSDK.PausePlayBack(slot.realHandle, true)) {
            setStatus(win, STATUS_PAUSED);
        }
    }

    /** Resumes a paused playback window. */
    public void resume(int win) {
        CellWindow.Slot slot = cells.get(win).slot;
        if (slot.status == STATUS_PAUSED && INetSDK.PausePlayBack(slot.realHandle, false)) {
            setStatus(win, STATUS_PLAYING);
        }
    }

    /** Speed factor of a playback window (1 normal, 2 faster, 0.5 slower). */
    public void setPlaySpeed(int win, float speed) {
        CellWindow.Slot slot = cells.get(win).slot;
        if (isPlayback(slot)) {
            INetSDK.SetPlayBackSpeed(slot.realHandle, speed);
        }
    }

    /** Shows the next frame of a playback window and leaves it paused. */
    public void playNextFrame(int win) {
        CellWindow.Slot slot = cells.get(win).slot;
        if (isPlayback(slot) && INetSDK.StepPlayBack(slot.realHandle, false)) {
            setStatus(win, STATUS_PAUSED);
        }
    }

    /** Jumps a playback window to offset seconds after the start of its camera's span. */
    public void seek(int win, long offset) {
        CellWindow.Slot slot = cells.get(win).slot;
        if (isPlayback(slot)) {
            INetSDK.SeekPlayBack(slot.realHandle, offset, 0);
            reportPlayTime(win);
        }
    }

    /** Like seek: the stand-in's streams seek at once. */
    public void seekAsync(int win, int seconds) {
        seek(win, seconds);
    }

    private static boolean isPlayback(CellWindow.Slot slot) {
        return slot.realHandle != 0 && isPlaybackCamera(slot.camera);
    }

    private static boolean isPlaybackCamera(Camera camera) {
        return camera instanceof DirectPBCamera || camera instanceof FileCamera || camera instanceof CloudRecordCamera;
    }

    /** {record time, end of the stream} of an open playback stream, else null. */
    private static NET_TIME[] osd(CellWindow.Slot slot) {
        NET_TIME[] times = { new NET_TIME(), new NET_TIME() };
        return isPlayback(slot) && INetSDK.GetPlayBackOsdTime(slot.realHandle, times[0], times[1]) ? times : null;
    }

    private void setStatus(int win, int status) {
        cells.get(win).slot.status = status;
        cells.get(win).invalidate();
        startTicking();
        if (playerListener != null) {
            playerListener.onPlayerStatus(win, status);
        }
    }

    /** Tells the record time of a playing playback window; at its end the stream is closed. */
    private void reportPlayTime(int win) {
        CellWindow.Slot slot = cells.get(win).slot;
        NET_TIME[] times = slot.status == STATUS_PAUSED ? null : osd(slot);
        if (times == null || playerListener == null) {
            return;
        }
        playerListener.onPlayerTime(win, new Time(seconds(times[0])));
        if (seconds(times[0]) >= seconds(times[1])) {
            stopWindow(win, true);
            playerListener.onPlayerEnd(win);
        }
    }

    private static long seconds(NET_TIME time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set((int) time.dwYear, (int) time.dwMonth - 1, (int) time.dwDay, (int) time.dwHour,
                (int) time.dwMinute, (int) time.dwSecond);
        return calendar.getTimeInMillis() / 1000;
    }

    /** Plays the stopped windows of the current page that hold a camera. */
    public void playCurPageAsync() {
        for (int i = currentPage * cellsPerPage; i < Math.min((currentPage + 1) * cellsPerPage, cells.size()); i++) {
            if (cells.get(i).slot.camera != null && cells.get(i).slot.status == STATUS_STOPPED) {
                playAsync(i);
            }
        }
    }

    public void stopCurPageAsync() {
        for (int i = currentPage * cellsPerPage; i < Math.min((currentPage + 1) * cellsPerPage, cells.size()); i++) {
            stopAsync(i);
        }
    }

    // ---- snapshot and recording ----

    /**
     * Writes the playing window's current picture (its placeholder: the channel's name and the
     * clock) at path, as JPEG for a .jpg/.jpeg path, else PNG; 1 = written, 0 = not playing or not written.
     */
    public int snapShot(int win, String path) {
        CellWindow cell = cells.get(win);
        if (cell.slot.status != STATUS_PLAYING) {
            return 0;
        }
        int w = cell.getWidth() > 0 ? cell.getWidth() : 352;
        int h = cell.getHeight() > 0 ? cell.getHeight() : 288;
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cell.drawPicture(new Canvas(picture), w, h);
        boolean jpeg = path.toLowerCase(Locale.US).endsWith(".jpg") || path.toLowerCase(Locale.US).endsWith(".jpeg");
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return picture.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out) ? 1 : 0;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return 0;
        } finally {
            picture.recycle();
        }
    }

    /**
     * Starts recording the playing window into a file of the stand-in's recording form
     * (RecordFile) at path, written when the recording stops; true if it started.
     */
    public boolean startRecord(int win, String path) {
        CellWindow.Slot slot = cells.get(win).slot;
        if (slot.status != STATUS_PLAYING || slot.recordPath != null) {
            return false;
        }
        slot.recordPath = path;
        slot.recordStart = System.currentTimeMillis();
        return true;
    }

    /**
     * Ends the window's recording: the file gets the channel's name and the recorded span, then
     * onRecordStop(win, 0) follows on the main thread (1 if the file could not be written).
     */
    public void stopRecord(int win) {
        final CellWindow.Slot slot = cells.get(win).slot;
        if (slot.recordPath == null) {
            return;
        }
        int error = 0;
        try {
            new RecordFile(cells.get(win).getTitle(), slot.recordStart, System.currentTimeMillis()).write(slot.recordPath);
        } catch (IOException e) {
            error = 1;
        }
        slot.recordPath = null;
        final int code = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int at = indexOf(slot);
                if (playerListener != null && at >= 0) {
                    playerListener.onRecordStop(at, code);
                }
            }
        });
    }

    /** A stopped cell of the stand-in shows no picture already. */
    public void hidePlayRander(int win) {
    }

    /** Keeps which player (live or playback) the window uses; the camera alone decides it here. */
    public void switchPlayer(int win, boolean playback) {
        cells.get(win).slot.playbackPlayer = playback;
    }

    // ---- audio: the cell keeps whether its sound is on; it ends with the stream ----

    /** Turns the sound of a playing window on; true if it is on. */
    public boolean playAudio(int win) {
        CellWindow.Slot slot = cells.get(win).slot;
        slot.audio = slot.status == STATUS_PLAYING;
        return slot.audio;
    }

    public void stopAudio(int win) {
        cells.get(win).slot.audio = false;
    }

    public void closeAllAudio() {
        for (CellWindow cell : cells) {
            cell.slot.audio = false;
        }
    }

    public boolean isAudioOpen(int win) {
        return cells.get(win).slot.audio;
    }

    /** The stand-in draws no record bars. */
    public void hideAllRecordbar() {
    }

    /** The stand-in draws no record bars. */
    public void reLoadReocordResource(int win) {
    }

    // ---- cell modes ----

    /** Back to scale 1. */
    public void setIdentity(int win) {
        cells.get(win).slot.scale = 1f;
        cells.get(win).invalidate();
    }

    /** A pinch on the cell scales it (getScale). */
    public void enableEZoom(int win) {
        cells.get(win).slot.eZoom = true;
    }

    public void disableEZoom(int win) {
        cells.get(win).slot.eZoom = false;
    }

    /** Swipes and pinches on the cell become PTZ events instead of drag, page change and e-zoom. */
    public void enablePTZ(int win) {
        cells.get(win).slot.ptz = true;
        cells.get(win).invalidate();
    }

    public void disablePTZ(int win) {
        cells.get(win).slot.ptz = false;
        cells.get(win).slot.ptzDirection = null;
        cells.get(win).invalidate();
    }

    /** Fish-eye view on a playing cell (the stand-in cannot tell the lens); true if it is on. */
    public boolean enableFishEye(int win) {
        CellWindow.Slot slot = cells.get(win).slot;
        slot.fishEye = slot.status == STATUS_PLAYING;
        cells.get(win).invalidate();
        return slot.fishEye;
    }

    public void disableFishEye(int win) {
        cells.get(win).slot.fishEye = false;
        cells.get(win).invalidate();
    }

    public boolean isFishEye(int win) {
        return cells.get(win).slot.fishEye;
    }

    /** The cell shows the PTZ direction being sent. */
    public void notifyPTZEvent(int win, IWindowListener.Direction direction) {
        cells.get(win).slot.ptzDirection = direction;
        cells.get(win).invalidate();
    }

    /** Button 0, 1 or 2 of the cell's toolbar blinks (a red dot a button). */
    public void startToolbarBtnFlash(int win, int button, IWindowComponent.FlashMode mode) {
        cells.get(win).slot.flashing.add(button);
        startTicking();
    }

    /** The stand-in draws no toolbar: its controls and bit rate text need no mode. */
    public void setUIControlMode(int mode, int toolbar) {
    }

    public void hideToolbarBitRateText(int win) {
    }

    /** The cell's title (the stand-in's toolbar text) becomes the text. */
    public void setToolbarText(int win, String text) {
        if (cells.get(win).slot.camera != null) {
            cells.get(win).slot.camera.setName(text);
            cells.get(win).invalidate();
        }
    }

    /** The stand-in sends no strategy messages, so it keeps none. */
    public void addStrategy(int event, int sub, int code) {
    }

    public void stopToolbarBtnFlash(int win, int button, IWindowComponent.FlashMode mode) {
        cells.get(win).slot.flashing.remove(button);
        cells.get(win).invalidate();
    }

    /** Button 0, 1 or 2 of the cell's toolbar blinks (inspection hook). */
    public boolean isToolbarBtnFlashing(int win, int button) {
        return cells.get(win).slot.flashing.contains(button);
    }

    // ---- drawing: clocks, spinners and blinking need a redraw each second ----

    private void startTicking() {
        if (ticking || !isAttachedToWindow()) {
            return;
        }
        boolean busy = false;
        for (CellWindow cell : cells) {
            CellWindow.Slot slot = cell.slot;
            if (slot.status != STATUS_STOPPED || slot.cover == CellWindow.Cover.PROGRESS || !slot.flashing.isEmpty()) {
                cell.invalidate();
                busy = true;
            }
        }
        if (busy) {
            ticking = true;
            mainHandler.postDelayed(tick, 1000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTicking();
    }

    @Override
    protected void onDetachedFromWindow() {
        mainHandler.removeCallbacks(tick);
        ticking = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragWin >= 0) {
            // the dragged cell follows the finger as a half-size ghost
            View cell = cells.get(dragWin);
            float w = cell.getWidth() / 2f;
            float h = cell.getHeight() / 2f;
            dragPaint.setStyle(Paint.Style.FILL);
            dragPaint.setColor(Color.argb(140, 58, 160, 255));
            canvas.drawRect(dragX - w / 2, dragY - h / 2, dragX + w / 2, dragY + h / 2, dragPaint);
        }
    }

    // ---- gestures ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (dragWin >= 0) {
            drag(event, action);
            return true;
        }
        pinch.onTouchEvent(event);
        gestures.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (ptzDirection != null && windowListener != null) {
                windowListener.onPtzRelease(ptzDirection);
            }
            ptzDirection = null;
            ptzVetoed = false;
        }
        return true;
    }

    private void drag(MotionEvent event, int action) {
        int win = dragWin;
        if (action == MotionEvent.ACTION_MOVE) {
            dragX = event.getX();
            dragY = event.getY();
            invalidate();
            if (windowListener != null) {
                windowListener.onMovingWindow(win, event.getRawX(), event.getRawY());
            }
        } else if (action == MotionEvent.ACTION_UP) {
            resetDrag();
            boolean taken = windowListener != null && windowListener.onMoveWindowEnd(win, event.getRawX(), event.getRawY());
            int target = hit(event.getX(), event.getY());
            if (!taken && target >= 0 && target != win) {
                swap(win, target);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            resetDrag();
        }
    }

    /** Swaps the contents (camera, stream, cover, flags, tag) of two cells; the selection follows. */
    private void swap(int src, int dst) {
        CellWindow from = cells.get(src);
        CellWindow to = cells.get(dst);
        boolean occupied = to.slot.camera != null;
        CellWindow.Slot slot = from.slot;
        from.slot = to.slot;
        to.slot = slot;
        Object tag = from.getTag();
        from.setTag(to.getTag());
        to.setTag(tag);
        from.invalidate();
        to.invalidate();
        select(dst, false);
        if (windowListener != null) {
            if (occupied) {
                windowListener.onWindowSwapped(src, dst, currentPage);
            } else {
                windowListener.onWindowMoved(src, dst);
            }
        }
    }

    private static IWindowListener.Direction direction(float dx, float dy) {
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        IWindowListener.Direction[] sectors = {
                IWindowListener.Direction.Left, IWindowListener.Direction.Left_down, IWindowListener.Direction.Down,
                IWindowListener.Direction.Right_down, IWindowListener.Direction.Right, IWindowListener.Direction.Right_up,
                IWindowListener.Direction.Up, IWindowListener.Direction.Left_up, IWindowListener.Direction.Left};
        return sectors[(int) Math.round((angle + 180) / 45)];
    }

    private final class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /** Selects the cell, then acts on its cover: "+", refresh/replay, lock or help mark. */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int win = hit(e.getX(), e.getY());
            if (win < 0) {
                return true;
            }
            CellWindow cell = cells.get(win);
            boolean help = cell.isOnHelp(e.getX() - cell.getLeft(), e.getY() - cell.getTop());
            CellWindow.Cover cover = cell.slot.cover;
            select(win, true);
            if (windowListener == null) {
                return true;
            }
            if (help) {
                windowListener.onFaqClick(win);
            } else if (cover == CellWindow.Cover.ADD) {
                windowListener.onOpenSingle(win);
            } else if (cover == CellWindow.Cover.REFRESH || cover == CellWindow.Cover.REPLAY) {
                windowListener.onWindowReconnect(win);
            } else if (cover == CellWindow.Cover.LOCK) {
                windowListener.onLockClick(win);
            }
            return true;
        }

        /**
         * Asks the listener; unhandled, a maximized cell is resumed, else the cell is maximized,
         * and the change of what is shown is reported as a page change.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            int win = hit(e.getX(), e.getY());
            if (win < 0) {
                return true;
            }
            boolean handled = windowListener != null && windowListener.onWindowDoubleClick(win, getSplitNumber());
            int page = currentPage;
            if (!handled && !freezeMode && maximized >= 0) {
                resumeWindow(win);
            } else if (!handled && !freezeMode && cellsPerPage > 1) {
                maximizeWindow(win);
            } else {
                select(win, false);
                return true;
            }
            if (windowListener != null) {
                windowListener.onPageChange(currentPage, page, getPageCount());
            }
            return true;
        }

        /** Starts dragging a cell that holds a camera. */
        @Override
        public void onLongPress(MotionEvent e) {
            int win = hit(e.getX(), e.getY());
            if (freezeMode || win < 0 || cells.get(win).slot.camera == null || cells.get(win).slot.ptz) {
                return;
            }
            dragWin = win;
            dragX = e.getX();
            dragY = e.getY();
            invalidate();
            if (windowListener != null) {
                windowListener.onMoveWindowBegin(win);
            }
        }

        /** In a PTZ cell the first swipe direction is offered (onPtzTouch) and, if taken, sent. */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int win = e1 == null ? -1 : hit(e1.getX(), e1.getY());
            if (win < 0 || !cells.get(win).slot.ptz || pinch.isInProgress() || ptzVetoed || ptzDirection != null) {
                return false;
            }
            IWindowListener.Direction direction = direction(e2.getX() - e1.getX(), e2.getY() - e1.getY());
            if (windowListener == null) {
                return true;
            }
            if (windowListener.onPtzTouch(win, direction)) {
                ptzDirection = direction;
                windowListener.onPtzDirection(direction);
            } else {
                ptzVetoed = true;
            }
            return true;
        }

        /** A horizontal fling turns the page (not while frozen, maximized, zoomed in or in PTZ). */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int win = e1 == null ? -1 : hit(e1.getX(), e1.getY());
            if (freezeMode || maximized >= 0 || win < 0 || cells.get(win).slot.ptz || cells.get(win).slot.scale > 1f
                    || Math.abs(velocityX) <= Math.abs(velocityY)) {
                return false;
            }
            int page = velocityX < 0 ? currentPage + 1 : currentPage - 1;
            if (page >= 0 && page < getPageCount()) {
                changePage(page);
            }
            return true;
        }
    }

    /** Pinch: e-zoom of the cell, or onPtzZoom once per pinch in a PTZ cell. */
    private final class Pinch extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            int win = hit(detector.getFocusX(), detector.getFocusY());
            if (win < 0 || !(cells.get(win).slot.ptz || cells.get(win).slot.eZoom)) {
                return false;
            }
            pinchWin = win;
            pinchFactor = 1f;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            CellWindow.Slot slot = cells.get(pinchWin).slot;
            pinchFactor *= detector.getScaleFactor();
            if (!slot.ptz) {
                slot.scale = Math.max(1f, Math.min(8f, slot.scale * detector.getScaleFactor()));
                cells.get(pinchWin).invalidate();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (cells.get(pinchWin).slot.ptz && pinchFactor != 1f && windowListener != null) {
                windowListener.onPtzZoom(pinchWin, pinchFactor > 1f ? IWindowListener.ZoomType.ZOOM_IN
                        : IWindowListener.ZoomType.ZOOM_OUT);
            }
            pinchWin = -1;
        }
    }
}
