/*
 * Integer whiteboard point that can belong to a StrokeBuffer and converts itself to a GL vertex.
 */
package com.jalrovik.sdk.sample.share.whiteboard.message;

/**
 * 2D point
 *
 */
public class Point2 {
    private int x;
    private int y;
    private StrokeBuffer line;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
        this.line = null;
    }

    public Point2(final int x, final int y, StrokeBuffer line) {
        this(x, y);
        this.line = line;
    }

    public StrokeBuffer getLine() {

        return line;
    }

    /**
     * Also appends this point to the stroke's pending points, which the three-argument constructor
     * does not do.
     */
    public void setLine(final StrokeBuffer line) {

        this.line = line;
        line.addPoint(this);
    }

    public int getX() {

        return x;
    }

    public int getY() {

        return y;
    }

    /**
     * Maps 0..1000 to -1..1, with y flipped and scaled: x 250 and y 250 give (-0.5, 0.5 * ratio).
     */
    public Vec2f toVertex(float ratio) {
        return new Vec2f(x / 500.0F - 1f,
                (1f - y / 500.0F) * ratio);
    }

    @Override
    public String toString() {
        return "Point [line=" + line + ", getX()=" + getX() + ", getY()=" + getY() + "]";
    }

}
