/*
 * Draws a bold text label centered over a standard ProgressBar. The constructors read the text
 * size and the initial text from layout attributes and build the Paint. onDraw lets ProgressBar
 * paint the bar first. It then measures the text and draws it on top, in the color last passed to
 * setText (white until then).
 */
package com.symetia.ecg.axd.lib.collect.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.utils.LogUtils;

public class MyProgress extends ProgressBar {
	Paint paint;
	private int textColor = Color.WHITE;
	String text = "";

	public MyProgress(Context context) {
		super(context);
		System.out.println("1");
		initPaint(50);
	}

	public MyProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		System.out.println("2");
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyProgress);
		// getDimension returns pixels already scaled from dp or sp. It falls back to 50 when
		// android:textSize is absent.
		final float textsize2 = ta.getDimension(R.styleable.MyProgress_android_textSize, 50);
		text = ta.getString(R.styleable.MyProgress_android_text);
		
		LogUtils.e("textsize2-->" + textsize2);
		ta.recycle();
		initPaint(textsize2);
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		System.out.println("3");
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyProgress);
		float textsize3 = ta.getDimension(R.styleable.MyProgress_android_textSize, 50);
		text = ta.getString(R.styleable.MyProgress_android_text);
		LogUtils.e("textsize3-->" + textsize3);
		ta.recycle();
		initPaint(textsize3);
	}

	public synchronized void setProgress(int progress) {

		super.setProgress(progress);
	}

	synchronized protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect bounds = new Rect();
		// getTextBounds needs non-null text. It starts empty, but a layout without android:text
		// sets it to null, so there setText must come before the first draw.
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Centering uses the text's measured bounds. With width 200 and bounds centerX 40, x = 100
		// - 40 = 60. The bounds top is negative above the baseline, so centerY is usually
		// negative. For example, height 40 and centerY -12 gives a baseline y of 32.
		int x = getWidth() / 2 - bounds.centerX();
		int y = getHeight() / 2 - bounds.centerY();
		paint.setColor(textColor);
		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setTypeface(font);
		canvas.drawText(text, x, y, paint);
		
	}

	private void initPaint(float textsize) {
		paint = new Paint();

		paint.setColor(Color.WHITE);
		paint.setTextSize(textsize);
	}

	/**
	 * Only stores the values. They appear when the view next redraws, for example after a progress
	 * change.
	 */
	public void setText(String text,int color) {
		this.text = text;
		this.textColor = color;
	}
}
