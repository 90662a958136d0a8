/*
 * Builds a confirmation dialog with no title, showing a message, confirm and cancel buttons and a
 * list of family members, and routes both button clicks to abstract methods that the subclass
 * implements. Because the constructor runs init, the text setters and setFamilyMembers work as
 * soon as the object exists. Neither button dismisses the dialog here; that is left to
 * onConfirmClick and onCancelClick.
 */
package com.rallefen.hmdoctor.hospitalnew.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.hospitalnew.adapter.FamilyMemberAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryFamilyMemsBean;

public abstract class DeletePatientDialog extends Dialog {

	private Context mContext;
	private TextView text_message;
	private Button confirmButton, cancelButton;
	private RecyclerView recyclerView;

	public DeletePatientDialog(Context context) {
		super(context);
		this.mContext = context;
		this.init(context);
	}

	public void setCancelText(String cancelText) {
		this.cancelButton.setText(cancelText);
	}

	public void setMessage(String msg) {
		this.text_message.setText(msg);
	}

	public void setMessageGravity(int gravity) {
		this.text_message.setGravity(gravity);
	}

	public void setConfirmText(String confirmText) {
		this.confirmButton.setText(confirmText);
	}

	/**
	 * Installs a vertical LinearLayoutManager and a new FamilyMemberAdapter on each call,
	 * replacing whatever list was shown before.
	 */
	public void setFamilyMembers(QueryFamilyMemsBean queryFamilyMems) {
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext,
				LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(new FamilyMemberAdapter(mContext,
				queryFamilyMems));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void init(Context mContext) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.delete_patient_dialog);
		// The cast requires the dialog to be created with an Activity context; any other Context
		// throws ClassCastException here.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();

		LayoutParams lp = getWindow().getAttributes();
		lp.height = LayoutParams.WRAP_CONTENT;
		Point size = new Point();
		display.getSize(size);
		// Width is the screen width in pixels minus 136. For example, a 1080-pixel-wide display
		// gives 944. Height wraps the content.
		lp.width = size.x - 136;
		getWindow().setAttributes(lp);

		text_message = (TextView) findViewById(R.id.text_message_dialog_hint2);
		confirmButton = (Button) findViewById(R.id.btn_ok_dialog_hint2);
		cancelButton = (Button) findViewById(R.id.btn_cancel_dialog_hint2);
		recyclerView = (RecyclerView) findViewById(R.id.delete_patient_dialog_rv);

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onConfirmClick();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancelClick();
			}
		});
	}

	public abstract void onConfirmClick();

	public abstract void onCancelClick();
}
