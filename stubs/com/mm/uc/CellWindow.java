// Stand-in of the play window component (com.mm.uc): one cell of the stand-in PlayWindow. It
// decodes no video: while its stream is open it draws a plain placeholder (a dark fill, the
// channel's name and a running clock: the record time of a playback stream); otherwise it draws
// its cover state as plain text and shapes.
package com.mm.uc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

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

    /** What the cell holds; PlayWindow swaps it whole between two cells on a drop. */
    static final class Slot {
        Camera camera;
        int status = PlayWindow.STATUS_STOPPED;
        int generation;
        long realHandle;
        String loginId;
        final Map<String, Object> flags = new HashMap<String, Object>();
        Cover cover = Cover.ADD;
        String coverText;
        boolean help;
        float scale = 1f;
        boolean eZoom;
        boolean ptz;
        boolean fishEye;
        boolean playbackPlayer;
        boolean audio;
        /** The file being recorded (null = not recording) and when the recording started. */
        String recordPath;
        long recordStart;
        IWindowListener.Direction ptzDirection;
        final TreeSet<Integer> flashing = new TreeSet<Integer>();
    }

    Slot slot = new Slot();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CellWindow(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Sets the cover and its text (null for none); drops the help mark. */
    public void setCover(Cover cover, String text) {
        slot.cover = cover;
        slot.coverText = text;
        slot.help = false;
        invalidate();
    }

    public Cover getCover() {
        return slot.cover;
    }

    public String getCoverText() {
        return slot.coverText;
    }

    /** Shows the help mark "?" (tap: onFaqClick) on the current cover until the cover changes. */
    public void showHelpBack() {
        slot.help = true;
        invalidate();
    }

    public boolean isWaitProgressVisibility() {
        return slot.cover == Cover.PROGRESS;
    }

    /** The text drawn as the cell's title: the camera's name, else where it comes from. */
    String getTitle() {
        Camera camera = slot.camera;
        if (camera == null) {
            return null;
        }
        if (camera.getName() != null) {
            return camera.getName();
        }
        if (camera instanceof DirectBaseCamera) {
            DirectBaseCamera direct = (DirectBaseCamera) camera;
            return direct.loginParam.deviceID + " / " + (direct.channel + 1);
        }
        if (camera instanceof RTSPCamera) {
            RTSPCamera rtsp = (RTSPCamera) camera;
            return rtsp.getSn() + " / " + (rtsp.getChannelNum() + 1);
        }
        return null;
    }

    /** The corner square of the help mark. */
    boolean isOnHelp(float x, float y) {
        float size = helpSize();
        return slot.help && x >= getWidth() - size && y <= size;
    }

    private float helpSize() {
        return Math.min(getWidth(), getHeight()) / 4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPicture(canvas, getWidth(), getHeight());
    }

    /** Draws what the cell shows at a size of w x h (also for PlayWindow.snapShot). */
    void drawPicture(Canvas canvas, int w, int h) {
        float unit = Math.max(10f, Math.min(w, h) / 9f);
        boolean playing = slot.status == PlayWindow.STATUS_PLAYING || slot.status == PlayWindow.STATUS_PAUSED;
        canvas.drawColor(playing ? Color.rgb(40, 52, 60) : Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(unit * 0.8f);
        paint.setTextAlign(Paint.Align.LEFT);
        String title = getTitle();
        if (title != null) {
            paint.setColor(playing ? Color.WHITE : Color.GRAY);
            canvas.drawText(fit(title, w - unit), unit / 2, unit, paint);
        }
        if (playing) {
            paint.setTextAlign(Paint.Align.RIGHT);
            Time recordTime = PlayWindow.playTime(slot);
            Time shown = recordTime != null ? recordTime : new Time(System.currentTimeMillis() / 1000);
            canvas.drawText(shown.toShortString(), w - unit / 2, h - unit / 2, paint);
            drawModes(canvas, unit, h);
        }
        drawCover(canvas, w, h, unit);
        if (!slot.flashing.isEmpty() && (System.currentTimeMillis() / 1000) % 2 == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            float x = w - unit;
            for (int i = 0; i < slot.flashing.size(); i++) {
                canvas.drawCircle(x, unit * 1.8f, unit / 4, paint);
                x -= unit * 0.7f;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(isSelected() ? 2 * density : 1);
        paint.setColor(isSelected() ? Color.rgb(58, 160, 255) : Color.DKGRAY);
        canvas.drawRect(0.5f, 0.5f, w - 0.5f, h - 0.5f, paint);
    }

    private void drawModes(Canvas canvas, float unit, int h) {
        StringBuilder modes = new StringBuilder();
        if (slot.ptz) {
            modes.append("PTZ");
            if (slot.ptzDirection != null) {
                modes.append(' ').append(slot.ptzDirection.name());
            }
            modes.append("  ");
        }
        if (slot.eZoom && slot.scale > 1f) {
            modes.append(String.format("x%.1f  ", slot.scale));
        }
        if (slot.fishEye) {
            modes.append("FISHEYE  ");
        }
        if (slot.status == PlayWindow.STATUS_PAUSED) {
            modes.append("PAUSED");
        }
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(modes.toString(), unit / 2, h - unit / 2, paint);
    }

    private void drawCover(Canvas canvas, int w, int h, float unit) {
        float cx = w / 2f;
        float cy = h / 2f;
        float r = Math.min(w, h) / 6f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(Math.max(2f, r / 6));
        paint.setStyle(Paint.Style.STROKE);
        switch (slot.cover) {
            case ADD:
                canvas.drawLine(cx - r, cy, cx + r, cy, paint);
                canvas.drawLine(cx, cy - r, cx, cy + r, paint);
                break;
            case REFRESH:
                canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -60, 300, false, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(triangle(cx + r * 0.5f, cy - r * 0.87f, r / 2.5f, 0), paint);
                break;
            case REPLAY:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(triangle(cx, cy, r, 90), paint);
                break;
            case PROGRESS:
                paint.setColor(Color.rgb(58, 160, 255));
                canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r),
                        (System.currentTimeMillis() / 100) % 360, 270, false, paint);
                break;
            case LOCK:
                canvas.drawArc(new RectF(cx - r / 2, cy - r, cx + r / 2, cy), 180, 180, false, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(cx - r * 0.7f, cy - r / 2, cx + r * 0.7f, cy + r * 0.6f, paint);
                break;
            default:
                break;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(unit * 0.7f);
        paint.setColor(Color.LTGRAY);
        String label = slot.cover == Cover.NONE || slot.cover == Cover.ADD ? null : slot.cover.name();
        if (label != null) {
            canvas.drawText(label, cx, cy + r + unit, paint);
        }
        if (slot.coverText != null) {
            canvas.drawText(fit(slot.coverText, w - unit), cx, cy + r + unit * 2, paint);
        }
        if (slot.help) {
            float size = helpSize();
            paint.setColor(Color.rgb(255, 190, 0));
            canvas.drawCircle(w - size / 2, size / 2, size / 3, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(size / 2);
            canvas.drawText("?", w - size / 2, size * 0.68f, paint);
        }
    }

    /** An isosceles triangle around (x, y) pointing at angle degrees (0 = up, 90 = right). */
    private static Path triangle(float x, float y, float r, float angle) {
        Path path = new Path();
        double a = Math.toRadians(angle);
        for (int i = 0; i < 3; i++) {
            double t = a + i * 2 * Math.PI / 3;
            float px = x + (float) (r * Math.sin(t));
            float py = y - (float) (r * Math.cos(t));
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.close();
        return path;
    }

    private String fit(String text, float width) {
        int n = paint.breakText(text, true, Math.max(width, 0), null);
        return n >= text.length() ? text : text.substring(0, Math.max(n - 1, 0)) + "…";
    }
}
