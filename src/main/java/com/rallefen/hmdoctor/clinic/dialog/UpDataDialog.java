/*
 * Builds a confirm/cancel dialog with no title, sized to the screen width minus a fixed margin.
 * Concrete subclasses must supply onConfirm and onCancel, which the two buttons call. Neither
 * button closes the dialog by itself, so any dismissal is left to those methods.
 */
package com.rallefen.hmdoctor.clinic.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

public abstract class UpDataDialog extends Dialog {

	private Button confirmButton,cancelButton;
	private TextView titleView,text_message;

	public UpDataDialog(Context context) {
		super(context);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2) @SuppressWarnings("deprecation")
	private void init(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_updata);

		// Reads the display through the WINDOW_SERVICE system service, so this context does not
		// need to be an Activity. Setting the height to wrap-content lets the layout decide the
		// height.
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Point size = new Point();
		display.getSize(size);
		// Subtracts 136 raw pixels from the screen width. For example, a 1080 px wide screen gives
		// a 944 px dialog.
		layoutParams.width = size.x-136;
		getWindow().setAttributes(layoutParams);

		titleView = (TextView) findViewById(R.id.tv_title);
		text_message = (TextView) findViewById(R.id.text_message_dialog_hint2);
		confirmButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open after this call unless onConfirm dismisses it.
				onConfirm();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As with confirm, the dialog is dismissed only if onCancel does so itself.
				onCancel();
			}
		});
	}

	public abstract void onConfirm();

	public abstract void onCancel();
	
}
