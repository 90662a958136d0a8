/*
 * Shows a dialog with a title, a message and yes/no buttons, in the Wr_MyDialog style. The setters
 * store the title, content, button texts, listeners and yes-button color, and onCreate applies
 * them once, so they must be set before the first show. Clicks only forward to the listeners, and
 * back and outside touches are ignored, so a listener has to dismiss the dialog.
 */
package com.symetia.ecg.axd.lib.collect.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.R;

/**带标题确定取消的dialog
 */
public class TitleContentYesNoDialog extends Dialog{

	private TextView titleView,contentView;
	private Button yesButton;
	private Button noButton;
	String buttonColor;
	private String title,content,yesText,noText;
	private onYesOnclickListener yesListener;
	private onNoOnclickListener noListener;
	public TitleContentYesNoDialog(Context context, int theme) {
		super(context, R.style.Wr_MyDialog);
	}
	public interface onYesOnclickListener {
		public void onYesClick();
	}
	public void setDialogTitle(String title){
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	

	public interface onNoOnclickListener {
		public void onNoClick();
	}

	/**
	 * bindViews must run first, because applyTexts and bindListeners use the view fields it fills.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_content_yes_no_dialog);
		setCanceledOnTouchOutside(false);
		bindViews();
		applyTexts();
		bindListeners();
	}

	private void bindListeners() {
		this.yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (yesListener != null) {
					yesListener.onYesClick();
				}
			}
		});
		this.noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (noListener != null) {
					noListener.onNoClick();
				}
			}
		});
	}

	private void applyTexts() {
		// A null field leaves the layout's default text in place.
		if (this.title != null) {
			this.titleView.setText(this.title);
		}
		
		if (this.content != null) {
			this.contentView.setText(this.content);
		}
		if (this.yesText != null) {
			this.yesButton.setText(this.yesText);
		}

		if (this.noText != null) {
			this.noButton.setText(this.noText);
		}
	}

	private void bindViews() {
		this.titleView = ((TextView) findViewById(R.id.wr_title));
		this.contentView = ((TextView) findViewById(R.id.wr_title_content));
		this.yesButton = ((Button) findViewById(R.id.wr_btn_commit_tc));
		// Applied only if setButtonColor was called before onCreate. The string goes through
		// Color.parseColor, for example "#FF8800", and an unrecognized value throws
		// IllegalArgumentException.
		if(buttonColor != null){
			yesButton.setTextColor(Color.parseColor(buttonColor));
		}
		this.noButton = ((Button) findViewById(R.id.wr_btn_cancel_tc));
	}


	/**
	 * A null text keeps the layout's label, but the listener is always replaced. If it is null, a
	 * no click does nothing.
	 */
	public void setNoButton(String str, onNoOnclickListener onNoOnclickListener) {
		if (str != null) {
			this.noText = str;
		}
		this.noListener = onNoOnclickListener;
	}

	public void setYesButton(String str, onYesOnclickListener onYesOnclickListener) {
		if (str != null) {
			yesText = str;
		}
		this.yesListener = onYesOnclickListener;
	}

	public void setButtonColor(String color){
		this.buttonColor = color;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing back keeps the dialog open until a listener closes it. Every other key gets
		// Dialog's normal handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.i("blb", "-----key event back");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
