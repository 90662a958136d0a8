/*
 * A download dialog that shows a message, up to two buttons and an optional progress bar, all
 * taken from a fixed layout resource. The constructor flags decide which views are visible.
 * setMessage and setYesButton store texts and a listener in fields that onCreate later copies into
 * the views. The button handlers read the listener fields only at click time. Back-key presses are
 * consumed, so the dialog closes only through the host's own handling of button callbacks.
 */
package com.symetia.ecg.axd.lib.upgrade.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.R;

/**
 * 下载专用的dialog
 * 
 */
public class CustomDownLoadDialog extends Dialog {
	/**
	 * These flags are set once by the constructor and read only in initViews, so changing
	 * visibility later means recreating the dialog.
	 */
	private boolean showCancelButton;
	private boolean showCommitButton;
	private boolean showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wr_download_dialog);
		// With outside touches ignored and the back key consumed below, nothing in the dialog
		// itself dismisses it.
		this.setCanceledOnTouchOutside(false);
		// initViews must run first, because fillTexts and setListeners dereference the button and
		// title fields it assigns.
		initViews();
		fillTexts();
		setListeners();
	}

	
	public CustomDownLoadDialog(Context context, boolean showCommitButton, boolean showCancelButton, boolean showProgress) {
		super(context);
		this.showCancelButton = showCancelButton;
		this.showCommitButton = showCommitButton;
		this.showProgress = showProgress;
	}

	private void setListeners() {
		// The listener field is read on each click, not captured here, so a listener passed to
		// setYesButton after the dialog is shown still takes effect.
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CustomDownLoadDialog.this.yesListener != null) {
					CustomDownLoadDialog.this.yesListener.onYesClick();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CustomDownLoadDialog.this.noListener != null) {
					CustomDownLoadDialog.this.noListener.onNoClick();
				}

			}
		});
	}
	
	/**
	 * Runs once per onCreate, so texts set after the first show are not copied into the views; a
	 * null field leaves the layout's own text in place.
	 */
	private void fillTexts() {
		if (message != null) {
			// The message goes into the title view, not into noticeView.
			this.titleView.setText(message);
		}
		if (yesText != null) {
			this.commitButton.setText(yesText);
		}

		if (noText != null) {
			this.cancelButton.setText(noText);
		}
	}
	
	private void initViews() {
		commitButton = (Button) findViewById(R.id.wr_bt_commit);
		cancelButton = (Button) findViewById(R.id.wr_bt_cancel);
		if (showCancelButton) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}

		if (showCommitButton) {
			commitButton.setVisibility(View.VISIBLE);
		} else {
			commitButton.setVisibility(View.GONE);
		}
		
		// When both buttons are hidden, the button row and its divider are removed too, so no
		// empty strip is left.
		if (!showCancelButton && !showCommitButton) {
			findViewById(R.id.wr_interact_bt_ll).setVisibility(View.GONE);
			findViewById(R.id.wr_extra_split_download_line_2).setVisibility(View.GONE);
		}
		
		noticeView = (TextView) findViewById(R.id.wr_notice_content_tv);
		titleView = (TextView) findViewById(R.id.wr_titleMessage);
		progressBar = (ProgressBar)findViewById(R.id.wr_download_processBar);
		
		if (showProgress) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置确定按钮
	 * 
	 * @param str
	 * @param onYesOnclickListener
	 */
	public void setYesButton(String str, onYesOnclickListener onYesOnclickListener) {
		// A null str keeps any earlier text, but the listener is always replaced, so passing a
		// null listener makes later commit clicks do nothing.
		if (str != null) {
			this.yesText = str;
		}
		this.yesListener = onYesOnclickListener;
	}

	/**
	 * 设置消息
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 确定按钮的接口函数
	 * 
	 */
	public interface onYesOnclickListener {
		public void onYesClick();
	}

	/**
	 * 取消按钮的接口函数
	 * 
	 */
	public interface onNoOnclickListener {
		public void onNoClick();
	}

	private onYesOnclickListener yesListener;
	private onNoOnclickListener noListener;

	private String message;
	private String yesText;
	private String noText;

	private Button commitButton;
	private Button cancelButton;
	private TextView noticeView;
	private TextView titleView;
	private ProgressBar progressBar;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the back key as handled, so the default dismissal never runs; every
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("blb", "-----key event back");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
}
