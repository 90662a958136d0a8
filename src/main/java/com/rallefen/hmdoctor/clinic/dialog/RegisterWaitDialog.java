/*
 * Shows a registration summary (number, return flag, room and waiting count) for one registration
 * record. The data is fetched from the server as soon as the dialog is constructed, not when it is
 * shown. init sets up the untitled window and finds the views, then starts the request. The
 * success callback fills those views, so they must be bound before the request is sent. The OK
 * button only closes the dialog.
 */
package com.rallefen.hmdoctor.clinic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.RegisterKzsq;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

public abstract class RegisterWaitDialog extends Dialog {

	private TextView codeView, deptView, waitNumView;
	private ImageView returnIcon;
	private Button okButton;

	private String regRecId;

	/**
	 * The context must be an Activity, since init casts it to one for the display.
	 */
	public RegisterWaitDialog(Context context, String regRecId) {
		super(context);
		this.regRecId = regRecId;
		init(context);
	}

	private void init(Context context) {
		// Must run before setContentView; Android rejects window features requested after the
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_wait);

		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		Point size = new Point();
		display.getSize(size);
		// Subtracts 136 raw pixels, not dp, so the margin looks different on different densities.
		// For example, a 1080 px wide display gives a 944 px dialog.
		layoutParams.width = size.x - 136;

		getWindow().setAttributes(layoutParams);

		codeView = (TextView) findViewById(R.id.tv_code_wait);
		returnIcon = (ImageView) findViewById(R.id.tv_fuzhen_wait);
		deptView = (TextView) findViewById(R.id.tv_keshi_wait);
		waitNumView = (TextView) findViewById(R.id.tv_wait_num_wait);
		okButton = (Button) findViewById(R.id.btn_ok_wait);

		// Called only after all the views are found, because the response callback writes into
		// them.
		loadRegisterInfo(context);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void loadRegisterInfo(Context context) {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRegisterKzSqUrl,
				new RallefenParamsBuilder(context));
		// The doctor id comes from the logged-in user held by HmApplication, so a user must be
		// signed in.
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("regRecId", regRecId);

		RequestUtils.sendPost(context, params, new MRequestListener<RegisterKzsq>(context) {
			@Override
			public void onSuccessed(RegisterKzsq rst) {
				// A response with status false shows its errMsg as a toast and leaves the views
				// with their layout defaults.
				if (rst.status) {
					codeView.setText(rst.getRec().getRegRecNo());
					// An isReturn of exactly 1 shows the return icon; any other value hides it.
					if (rst.getRec().getIsReturn() == 1) {
						returnIcon.setVisibility(View.VISIBLE);
					} else {
						returnIcon.setVisibility(View.GONE);
					}
					deptView.setText(rst.getRec().getRoomName());
					waitNumView.setText(String.valueOf(rst.getRec().getPatientCount()));
				} else {
					ToastUtils.toast(context, rst.errMsg);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void finished() {

			}
		});
	}

}
