/*
 * ImageView that draws its picture clipped to the largest circle centred in the view.
 */
package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形图片（头像）
 */
public class RImageView extends AppCompatImageView {
    private final Path clipPath = new Path();

    public RImageView(Context context) {
        this(context, null);
    }

    public RImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            // The clip path is rebuilt on every draw so it follows size changes. Example: a 100 by
            // 80 view gets a circle of radius 40 at (50, 40).
            clipPath.reset();
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            // save and restore keep the clip from reaching any drawing after this view's content.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            // With no size yet there is nothing to clip to, so the image is drawn as normal.
            super.onDraw(canvas);
        }
    }
}
