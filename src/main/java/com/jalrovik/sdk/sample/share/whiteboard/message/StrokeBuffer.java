/*
 * Holds the points of one stroke for two independent consumers. For drawing, addPoint puts points
 * in pendingPoints, and takeSegment moves them into drawnPoints in runs of two to four; it
 * replaces segment ends with midpoints so that consecutive segments join smoothly. canFlush tells
 * the caller when such a run is ready. For sending, points queued by addCurrentPoint are batched
 * by toLineMessage into LineMessage packets, and the first packet carries width and color. Setting
 * completed switches both paths to accept the short leftover tail.
 */
package com.jalrovik.sdk.sample.share.whiteboard.message;

import com.valvirex.sdk.model.LineMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一条笔画的点缓存:按段取出待绘制的点,并把新点打包成线条消息
 */
public class StrokeBuffer {
    
    /**
     * Opaque red as RGBA, stored in one array that every buffer built with the no-argument
     * constructor shares.
     */
    private static final float[] defaultColor = new float[]{1f, 0f, 0f, 1f};
    private long seq;
    private float[] color;
    private int width;
    private boolean completed;
    private ArrayList<Vec2f> vertices;

    /**
     * Both lists are synchronized wrappers, and the mutating methods also lock this buffer, so
     * moving a point from pending to drawn happens as one step.
     */
    private List<Point2> drawnPoints = Collections.synchronizedList(new ArrayList<Point2>());
    private List<Point2> pendingPoints = Collections.synchronizedList(new ArrayList<Point2>());
    
    /**
     * 尚未打包进消息的点
     */
    private List<Point2> currentPoints;

    /**
     * 标记是否已经发送过消息
     */
    private boolean messageSent;

    /**
     * Whether the last segment came from a four-point branch
     */
    private boolean lastSegmentFull;

    public StrokeBuffer(float[] color, int width) {
        this.color = color;
        this.width = width;
        this.seq = -1;
        this.completed = false;
        this.vertices = new ArrayList<Vec2f>(3);
        this.currentPoints =  new ArrayList<Point2>(4);
        this.messageSent = false;
    }

    public StrokeBuffer() {
        this(defaultColor, 200);
    }

    public StrokeBuffer(final float[] color, final int width, long seq) {
        this(color, width);
        this.seq = seq;
    }

    public long getSeq() {

        return this.seq;
    }

    public float[] getColor() {

        return this.color;
    }

    public int getWidth() {

        return this.width;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public ArrayList<Vec2f> getVertices() {

        return vertices;
    }

    /**
     * True under the same point counts for which takeSegment returns a non-zero count, so a caller
     * can check before taking.
     */
    public boolean canFlush() {

        // At least 5 points for the first segment, 4 once points have been drawn
        return ((drawnPoints.isEmpty() && pendingPoints.size() > 4) ||
                (!drawnPoints.isEmpty() && pendingPoints.size() > 3))
                ||
                // When completed, the remaining tail points
                (isCompleted() && ((drawnPoints.isEmpty() && pendingPoints.size() >= 2) ||
                (!drawnPoints.isEmpty() && pendingPoints.size() >= 1)));
    }

    /**
     * Returns the newest pending point, else the newest drawn point, else null for an empty
     * stroke.
     */
    public synchronized Point2 lastPoint() {

        Point2 last = null;
        if (pendingPoints.size() > 0) {
            last = pendingPoints.get(pendingPoints.size() - 1);
        } else {
            if (drawnPoints.size() > 0) {
                last = drawnPoints.get(drawnPoints.size() - 1);
            }
        }
        return last;
    }

    public synchronized void addPoint(Point2 point) {

        pendingPoints.add(point);
    }

    public synchronized void markDrawn(Point2 point) {

        pendingPoints.remove(point);
        drawnPoints.add(point);
    }

    /**
     * Unlocked variant for use from takeSegment, which already holds this buffer's lock.
     */
    public void markDrawnUnsafe(Point2 point) {

        pendingPoints.remove(point);
        drawnPoints.add(point);
    }

    public synchronized boolean isDrawn(Point2 point) {

        return drawnPoints.contains(point);
    }

    /**
     * Fills segment, which needs room for four entries, and returns how many entries are valid: 4
     * for a full segment, 3 or 2 for the completed tail, and 0 when nothing is ready.
     */
    public synchronized int takeSegment(Point2[] segment) {

        int count = 0;

        if (drawnPoints.isEmpty() && pendingPoints.size() > 4) {

            segment[0] = pendingPoints.remove(0);
            segment[1] = pendingPoints.remove(0);
            segment[2] = pendingPoints.remove(0);
            segment[3] = pendingPoints.remove(0);
            // post stays pending; it only shapes the midpoint that ends this segment and begins
            // the next one.
            Point2 post = pendingPoints.get(0);

            // All four real points are marked drawn, including the one that segment[3] then drops.
            // That point and the third one stay at the end of drawnPoints, where they serve as the
            // next segment's pre.
            markDrawnUnsafe(segment[0]);
            markDrawnUnsafe(segment[1]);
            markDrawnUnsafe(segment[2]);
            markDrawnUnsafe(segment[3]);

            // Points (0,0), (10,0), (20,0), (30,0) with post (40,10) give the segment end (30,5);
            // integer division truncates odd sums.
            int x = (segment[2].getX() + post.getX()) / 2;
            int y = (segment[2].getY() + post.getY()) / 2;
            segment[3] = new Point2(x, y);

            count = 4;
            lastSegmentFull = true;
        } else if (!drawnPoints.isEmpty() && pendingPoints.size() > 3) {

            // The second-to-last drawn point is the previous segment's last control point, so its
            // midpoint with the next pending point reproduces that segment's end: pre (20,0) and
            // (40,10) give (30,5) again. The first branch always leaves four drawn points.
            Point2 pre = drawnPoints.get(drawnPoints.size() - 2);

            segment[1] = pendingPoints.remove(0);

            int x = (pre.getX() + segment[1].getX()) / 2;
            int y = (pre.getY() + segment[1].getY()) / 2;
            segment[0] = new Point2(x, y);

            segment[2] = pendingPoints.remove(0);
            segment[3] = pendingPoints.remove(0);
            Point2 post = pendingPoints.get(0);

            markDrawnUnsafe(segment[1]);
            markDrawnUnsafe(segment[2]);
            markDrawnUnsafe(segment[3]);

            x = (segment[2].getX() + post.getX()) / 2;
            y = (segment[2].getY() + post.getY()) / 2;
            segment[3] = new Point2(x, y);

            count = 4;
            lastSegmentFull = true;
        } else if (isCompleted()) {

            // Process tail part

            if (drawnPoints.isEmpty() && pendingPoints.size() > 2) {

                // With three or more pending points and nothing drawn, the first two become drawn
                // and the third only sets the midpoint end.
                segment[0] = pendingPoints.remove(0);
                segment[1] = pendingPoints.remove(0);
                segment[2] = pendingPoints.get(0);

                markDrawnUnsafe(segment[0]);
                markDrawnUnsafe(segment[1]);

                // Replace post point with artificial point
                int x = (segment[1].getX() + segment[2].getX()) / 2;
                int y = (segment[1].getY() + segment[2].getY()) / 2;
                segment[2] = new Point2(x, y);

                count = 3;
            } else if (!drawnPoints.isEmpty() && pendingPoints.size() > 1) {

                // Replace pre point with artificial point
                Point2 pre = drawnPoints.get(drawnPoints.size() - (lastSegmentFull ? 2 : 1));
                lastSegmentFull = false;

                segment[1] = pendingPoints.remove(0);

                int x = (pre.getX() + segment[1].getX()) / 2;
                int y = (pre.getY() + segment[1].getY()) / 2;
                segment[0] = new Point2(x, y);

                segment[2] = pendingPoints.get(0);

                markDrawnUnsafe(segment[1]);

                // Replace post point with artificial point
                x = (segment[1].getX() + segment[2].getX()) / 2;
                y = (segment[1].getY() + segment[2].getY()) / 2;
                segment[2] = new Point2(x, y);

                count = 3;
            } else if (drawnPoints.isEmpty() && pendingPoints.size() > 1) {

                // Exactly two points remain and nothing was drawn, so both are returned unchanged
                // as a plain line.
                segment[0] = pendingPoints.remove(0);
                segment[1] = pendingPoints.remove(0);

                markDrawnUnsafe(segment[0]);
                markDrawnUnsafe(segment[1]);

                count = 2;
            } else if (!drawnPoints.isEmpty() && pendingPoints.size() >= 1) {

                // Exactly one point is left, and it is joined directly to the last drawn point
                // without midpoints.
                segment[0] = drawnPoints.get(drawnPoints.size() - 1);
                segment[1] = pendingPoints.remove(0);

                markDrawnUnsafe(segment[1]);

                count = 2;
            }
        }
        return count;
    }

    //--------------- 发包算法 ------------------------------
    public void addCurrentPoint(Point2 currentPoint) {
        // Queue for the message path only; these points are separate from pendingPoints.
        this.currentPoints.add(currentPoint);
    }

    //把尚未打包的点构造成线条消息,点不够时返回 null
    public LineMessage toLineMessage(long seq, PenType penType) {
        // While the stroke is in progress, a first message needs five points and later ones need
        // four; once it is completed, two points suffice for a first message and any one point
        // afterwards.
        final boolean ready;
        if(
                (!isCompleted() && (!messageSent && currentPoints.size() > 4 || messageSent && currentPoints.size() > 3))
                        || (isCompleted() && (!messageSent && currentPoints.size() > 1 || messageSent && currentPoints.size() > 0))
        ){
            ready = true;
        }else {
            ready = false;
        }

        LineMessage lineMessage = null;
        if(ready){
            lineMessage = new LineMessage();
            for (int i = 0; i < currentPoints.size(); i++) {
                final Point2 currentPoint = currentPoints.get(i);
                final LineMessage.PointInfo pointInfo = new LineMessage.PointInfo();
                pointInfo.setX(currentPoint.getX());
                pointInfo.setY(currentPoint.getY());

                // Only the very first point of the stroke's first message carries width and color.
                if (!messageSent && i == 0) {
                    // 开始点
                    pointInfo.setW(getWidth());
                    // The seq argument, not the field, fills the upper bits, with alpha in the low
                    // byte: seq 0x1234 with a normal pen gives 0x1234FF, sent as "#1234ff", while
                    // the eraser sends "#0".
                    long color = seq << 8;
                    int alpha;
                    if (PenType.TRANSLUCENT.equals(penType)) {
                        alpha = 0x7F;
                        color |= alpha;
                    } else if(PenType.ERASER.equals(penType)){
                        alpha = 0x0;
                        color = 0x0;
                    }else {
                        alpha = 0xFF;
                        color |= alpha;
                    }
                    pointInfo.setC(toHexColor(color));
                } else if (isCompleted() && i == currentPoints.size() - 1){
                    // 结束点
                    pointInfo.setW(0);
                }

                lineMessage.getP().add(pointInfo);
            }
            // Sent points are dropped; when a message is not ready, they stay queued and null is
            // returned.
            currentPoints.clear();
            messageSent = true;
        }
        return lineMessage;
    }

    /**
     * Truncates the value to 32 bits and prints lowercase hex without leading zeros.
     */
    private String toHexColor(long rgba){
        return "#" + Integer.toHexString((int) rgba);
    }
}
