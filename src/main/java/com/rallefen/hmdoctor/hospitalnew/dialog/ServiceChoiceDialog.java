/*
 * Offers pic, video and call service options, hides each option whose count is zero, and passes
 * the chosen type code to the subclass's onServiceChosen. The RadioGroup listener keeps
 * serviceTypeId in step with the checked button. The OK view reports that value without dismissing
 * the dialog, while cancel only dismisses.
 */
package com.rallefen.hmdoctor.hospitalnew.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

public abstract class ServiceChoiceDialog extends Dialog {

	private TextView cancelView, okView;
	private RadioButton picRadio, callRadio, videoRadio;
	private RadioGroup serviceGroup;

	/**
	 * Stays 0 until a button is checked, so pressing OK before any choice reports 0.
	 */
	private int serviceTypeId;// 1:图文 2:视频 3:电话
	private int picCount, videoCount, phoneCount;

	public ServiceChoiceDialog(Context context, int picCount, int videoCount,
			int phoneCount) {
		super(context);
		this.picCount = picCount;
		this.videoCount = videoCount;
		this.phoneCount = phoneCount;
		this.init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void init(Context context) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_chooseservice);

		// The cast needs an Activity context. The dialog is then sized to the screen width minus
		// 136 pixels and centred.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();

		LayoutParams lp = getWindow().getAttributes();
		lp.height = LayoutParams.WRAP_CONTENT;
		Point size = new Point();
		display.getSize(size);
		lp.width = size.x - 136;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);

		picRadio = (RadioButton) findViewById(R.id.btn_pic);
		callRadio = (RadioButton) findViewById(R.id.btn_call);
		videoRadio = (RadioButton) findViewById(R.id.btn_video);
		serviceGroup = (RadioGroup) findViewById(R.id.group_service);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		okView = (TextView) findViewById(R.id.tv_ok);
		
		// An option is hidden only when its count is exactly 0. A hidden button cannot be tapped,
		// so the user cannot produce its code.
		if (picCount == 0) {
			picRadio.setVisibility(View.GONE);
		} 
		if (videoCount == 0) {
			videoRadio.setVisibility(View.GONE);
		} 
		if (phoneCount == 0) {
			callRadio.setVisibility(View.GONE);
		}

		serviceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Codes follow the field comment: btn_pic gives 1, btn_video gives 2 and btn_call
				// gives 3.
				switch (checkedId) {
				case R.id.btn_pic:
					serviceTypeId = 1;
					break;
				case R.id.btn_video:
					serviceTypeId = 2;
					break;
				case R.id.btn_call:
					serviceTypeId = 3;
					break;
				}
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		okView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onServiceChosen(serviceTypeId);
			}
		});
	}

	public abstract void onServiceChosen(int serviceType);

}
