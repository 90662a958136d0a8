/*
 * Bottom sheet that offers three ways to reach a patient (phone, video or picture), reports the
 * tapped choice to the ConnectPatientListener given at construction, then closes.
 */
package com.rallefen.hmdoctor.recover.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rallefen.hmdoctor.R;

public class ConnectPatientDialog extends Dialog {
	private LinearLayout layoutPhone;
	private LinearLayout layoutVideo;
	private LinearLayout layoutPic;
	private Context context;
	private ConnectPatientListener listener;

	public ConnectPatientDialog(Context context, ConnectPatientListener listener) {
		super(context, R.style.HMDialogStyleBottom);
		this.context=context;
		this.listener=listener;
		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_conect_patient);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		// Casts context to Activity to read the display, so the dialog must be built with an
		// Activity, or a ClassCastException is thrown.
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Takes the full display width in pixels, while the height wraps its content.
		lp.width = d.getWidth();
		dialogWindow.setAttributes(lp);

		layoutPhone= (LinearLayout) findViewById(R.id.layout_phone);
		layoutPic= (LinearLayout) findViewById(R.id.layout_pic);
		layoutVideo= (LinearLayout) findViewById(R.id.layout_video);

		layoutPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener runs before dismiss, so it sees the dialog still showing; video and
				// picture keep the same order.
				listener.onPhoneChosen();
				dismiss();
			}
		});

		layoutVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onVideoChosen();
				dismiss();
			}
		});

		layoutPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onPicChosen();
				dismiss();
			}
		});
	}


	/**
	 * One of these methods is called per tap, matching the row that was tapped.
	 */
	public interface ConnectPatientListener{

		void onPicChosen();

		void onPhoneChosen();

		void onVideoChosen();
	}
}
