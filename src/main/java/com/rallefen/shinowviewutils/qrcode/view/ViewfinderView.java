/*
 * Draws the scanning overlay on top of the camera preview: a dimmed mask around a centered square,
 * a green border on that square, and yellow dots for candidate points. The capture screen passes
 * in the preview size and adds points through addPossibleResultPoint. A lock on the point list is
 * shared by that method and onDraw. onDraw maps each point from preview coordinates to view
 * coordinates.
 */
package com.rallefen.shinowviewutils.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码取景框：中间方框外为半透明遮罩，识别过程中发现的可能的定位点画成小圆点
 */
public final class ViewfinderView extends View {
    /**
     * Only the 20 newest points are kept, and the oldest is dropped first.
     */
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    /**
     * Stays zero until setPreviewSize is called, and onDraw draws no points while either value is
     * zero.
     */
    private int previewWidth;
    private int previewHeight;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 相机预览画面的尺寸（用于把定位点换算到屏幕坐标）
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public Rect getFramingRect() {
        // A square three fifths of the shorter side, centered: a 1080x1920 view gives size 648,
        // left 216 and top 636.
        int size = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        // The same Rect instance is returned on every call, so a caller that keeps it must copy
        // it.
        frame.set(left, top, left + size, top + size);
        return frame;
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
        // postInvalidate can be called from any thread and schedules a redraw on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect f = getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, f.top, paint);
        // The mask is four rectangles around the frame, and the +1 offsets keep the frame's own
        // bottom row and right column unmasked.
        canvas.drawRect(0, f.top, f.left, f.bottom + 1, paint);
        canvas.drawRect(f.right + 1, f.top, width, f.bottom + 1, paint);
        canvas.drawRect(0, f.bottom + 1, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GREEN);
        canvas.drawRect(f, paint);
        if (previewWidth > 0 && previewHeight > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.YELLOW);
            float sx = width / (float) previewWidth;
            float sy = height / (float) previewHeight;
            boolean portrait = height > width;
            // Frames are taken as landscape: frameW is the longer preview side and frameH the
            // shorter, in whichever order setPreviewSize received them.
            int frameW = Math.max(previewWidth, previewHeight);
            int frameH = Math.min(previewWidth, previewHeight);
            synchronized (possibleResultPoints) {
                for (ResultPoint p : possibleResultPoints) {
                    if (portrait) {
                        // Portrait turns each point a quarter turn: view x comes from preview y
                        // counted from the far edge and view y from preview x. A 1920x1080 preview
                        // on a 1080x1920 view puts point (960, 540) at (540, 960).
                        canvas.drawCircle((frameH - p.getY()) * width / (float) frameH, p.getX() * height / (float) frameW, 4 * getResources().getDisplayMetrics().density, paint);
                    } else {
                        // In landscape each axis is scaled straight from preview size to view
                        // size.
                        canvas.drawCircle(p.getX() * sx, p.getY() * sy, 4 * getResources().getDisplayMetrics().density, paint);
                    }
                }
            }
        }
    }
}
