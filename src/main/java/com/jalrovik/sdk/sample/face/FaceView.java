package com.jalrovik.sdk.sample.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 人脸识别结果的标注框：在画面上框出一张人脸并写上识别到的名字。
 */
public class FaceView extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String name;

    public FaceView(Context context) {
        this(context, null);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.GREEN);
        textPaint.setColor(Color.GREEN);
        textPaint.setTextSize(28);
    }

    public void setName(String name) {
        this.name = name;
        invalidate();
    }

    public String getName() {
        return name;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), framePaint);
        if (name != null) {
            canvas.drawText(name, 4, getHeight() - 6, textPaint);
        }
    }
}
