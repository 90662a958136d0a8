/*
 * Scales rectangles about the origin by multiplying every coordinate by one factor; the Rect
 * overload converts to RectF first and then delegates.
 */
package com.miterix.xphotoview;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectScaleUtils {
    /**
     * 按照缩放进行移动后rect四个点的位置
     */
    public static RectF scaleRect(Rect rect, float scale) {
        RectF srcRect = new RectF(rect);
        return scaleRectF(srcRect, scale);
    }

    /**
     * 按照缩放进行移动后rect四个点的位置
     */
    public static RectF scaleRectF(RectF rect, float scale) {
        float left = rect.left * scale;
        float top = rect.top * scale;
        // Right works out to rect.right * scale; for example (10,20,30,60) at scale 2 gives
        // (20,40,60,120).
        float right = left + rect.width() * scale;
        float bottom = top + rect.height() * scale;

        return new RectF(left, top, right, bottom);
    }
}
