/*
 * Radio button that moves its left compound drawable next to the text when the gravity is exactly
 * CENTER, instead of leaving it at the left edge.
 */
package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

public class CustomRadioButton extends AppCompatRadioButton {
    public CustomRadioButton(Context context) {
        super(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Index 0 is the left drawable, so the button must have one set.
        Drawable drawable = getCompoundDrawables()[0];
        int startPx = 0;
        // Centres drawable and text together: width 300, text 100 and drawable 40 give
        // (300-100-40)/2 = 80. Any other gravity, such as CENTER_VERTICAL alone, keeps startPx at
        // 0.
        if (getGravity() == Gravity.CENTER) {//居中显示时计算图片开始x坐标
            float textWidth = getPaint().measureText(getText().toString());//计算文本宽度
            startPx = (int) (getWidth() - textWidth - drawable.getIntrinsicWidth()) / 2;
        }
        drawable.setBounds(startPx, 0, drawable.getIntrinsicWidth() + startPx, drawable.getIntrinsicHeight());
    }
}
