/*
 * Abstract two-button dialog with a message line. Every constructor runs init, which removes the
 * title bar, inflates the layout, sizes the window and wires the two text buttons to textLeftClick
 * and textRightClick, which a subclass supplies. The setters only change text, so they can be
 * called at any point after construction.
 */
package com.rallefen.hmdoctor.commission.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

public abstract class OrderPwdDialog extends Dialog {
	private TextView text_message;
	private TextView text_left;
	private TextView text_right;

	public OrderPwdDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	protected OrderPwdDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public OrderPwdDialog(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Called from the click listeners set in init. Nothing here dismisses the dialog, so a
	 * subclass has to call dismiss itself if a tap should close it.
	 */
	public abstract void textLeftClick();
	public abstract void textRightClick();
	
	public void setMessage(String message) {
		text_message.setText(message);
	}
	public void setLeftText(String message) {
		text_left.setText(message);
	}
	public void setRightText(String message) {
		text_right.setText(message);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@SuppressWarnings("unused")
	private void init(Context context) {
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_orderpwd);
		// The context must be an Activity, or this cast throws ClassCastException during
		// construction.
		WindowManager wm = ((Activity) context).getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Point point = new Point();
		d.getSize(point);
		int width = point.x;
		int height = point.y;
		// The width is the display width minus 136 pixels, so a 1080-pixel display gives 944. The
		// height wraps the content.
		lp.width = width-136;
		getWindow().setAttributes(lp);
		
		text_message = (TextView) findViewById(R.id.text_message_dialog_orderpwd);
		
		text_left = (TextView) findViewById(R.id.text_left_dialog_orderpwd);
		text_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textLeftClick();
			}
		});
		
		text_right = (TextView) findViewById(R.id.text_right_dialog_orderpwd);
		text_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textRightClick();
			}
		});
	}

}
