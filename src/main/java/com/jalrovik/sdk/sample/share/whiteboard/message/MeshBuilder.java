/*
 * Collects one shape's vertices, RGBA colors and triangle indices in fixed arrays, then copies
 * them into shared GL buffers; indices are added relative to the shape's first vertex and are
 * rebased in writeTo onto the vertices already in the target buffer.
 */
package com.jalrovik.sdk.sample.share.whiteboard.message;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MeshBuilder {
    private float[] positions;
    private int positionCount = 0;
    private float[] colors;
    private int colorCount = 0;
    private short[] baseIndices;
    private int indexCount = 0;
    private short[] indices;
    private float alpha = 1.0f;

    /**
     * Capacity comes from vertex plus 8: for vertex 2, size is 10, which gives room for 300
     * position floats (100 vertices), 400 color floats and 240 indices; adding past that throws
     * ArrayIndexOutOfBoundsException.
     */
    public MeshBuilder(final int vertex, final float alpha) {

        int size = vertex + 8;
        this.positions = new float[size * 10 * 3];
        this.colors = new float[size * 10 * 4];
        this.baseIndices = new short[(size) * 8 * 3];
        this.indices = new short[(size) * 8 * 3];
        this.positionCount = 0;
        this.colorCount = 0;
        this.indexCount = 0;
        this.alpha = alpha;
    }

    public float getAlpha() {

        return alpha;
    }

    public void setAlpha(final float alpha) {

        this.alpha = alpha;
    }

    public void addPosition(Vec2f position) {

        positions[positionCount++] = position.x;
        positions[positionCount++] = position.y;
        positions[positionCount++] = 0.0f;
    }

    public void addColor(final float[] color) {

        colors[colorCount++] = color[0];
        colors[colorCount++] = color[1];
        colors[colorCount++] = color[2];
        colors[colorCount++] = color[3];
    }

    public void addIndex(final short index) {

        baseIndices[indexCount++] = index;
    }

    /**
     * relative -> absolute
     */
    public void writeTo(final FloatBuffer positions, final FloatBuffer colors, final ShortBuffer indices) {

        // Counts the vertices already in the target buffer at three floats each: a buffer at
        // position 12 gives offset 4, so relative index 0 becomes 4. This must be read before the
        // positions below are put.
        final short currentIndex = (short) (positions.position() / 3);

        for (int i = 0; i < indexCount; i++) {
            this.indices[i] = (short) (baseIndices[i] + currentIndex);
        }

        positions.put(this.positions, 0, positionCount);
        colors.put(this.colors, 0, colorCount);
        indices.put(this.indices, 0, indexCount);
    }

}
