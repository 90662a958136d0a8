/*
 * Concrete string picker that centres each row's text horizontally and shrinks and lightens it
 * with its distance from the middle row.
 */
package com.rallefen.hmdoctor.common.scrollpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

/**
 * 文字滚动选择器：选中行文字大、颜色深，离中间越远越小越浅
 */
public class StringScrollPicker extends ScrollPickerView<String> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;
    private final float minTextSize;

    public StringScrollPicker(Context context) {
        this(context, null);
    }

    public StringScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StringScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity makes sizes follow the user's font scale: 20sp at the centre down to 14sp
        // one row away.
        maxTextSize = 20 * scaled;
        minTextSize = 14 * scaled;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawItem(Canvas canvas, List<String> data, int position, float top, float itemHeight, float distanceToCenter) {
        String text = data.get(position);
        // A null entry leaves its row blank.
        if (text == null) {
            return;
        }
        // Distance is clamped to one row, so rows farther out look the same as the direct
        // neighbours. Half a row off gives 17sp.
        float d = Math.min(1f, Math.abs(distanceToCenter));
        paint.setTextSize(maxTextSize - (maxTextSize - minTextSize) * d);
        // Gray runs from 0x33 at the centre to 0xBB one row away, and is 0x77 at half a row.
        int gray = (int) (0x33 + (0xBB - 0x33) * d);
        paint.setColor(Color.rgb(gray, gray, gray));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs
        // vertically within the row.
        float baseline = top + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, paint);
    }
}
