/*
 * Shows a message dialog with no buttons. Its text comes from setContent, and outside touches do
 * not close it.
 */
package com.symetia.ecg.axd.lib.collect.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.R;

/**
 * 无按钮的提示dialog
 */
public class NoticeDialog extends Dialog{

	private TextView contentView;
	private String content;

	public NoticeDialog(Context context) {
		super(context);
	}

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blb_notice_no_bt);
		setCanceledOnTouchOutside(false);
		bindViews();
		applyTexts();
		bindListeners();
	}

	/**
	 * Read only in onCreate, so call it before the first show. Later calls leave the displayed
	 * text unchanged.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	private void bindListeners() {

	}

	private void applyTexts() {
		// If no content was set, the layout's own text stays.
		if (content != null) {
			this.contentView.setText(content);
		}
		
	}

	private void bindViews() {
		
		this.contentView = ((TextView) findViewById(R.id.notice_content_blb));
	}

}
