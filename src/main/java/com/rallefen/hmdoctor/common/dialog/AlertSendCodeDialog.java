/*
 * Asks the user to confirm sending a verification code, showing the logged-in account number from
 * HmApplication and passing the two button clicks to abstract callbacks. All setup runs in the
 * constructor through init. init sizes the window from the display width, which it reads by
 * casting the context to Activity, so the context must be an Activity. Neither button dismisses
 * the dialog; onOkClicked or onCancelClicked decides.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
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

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;

/**
 * 发送验证码提示框
 */
public abstract class AlertSendCodeDialog extends Dialog {
	private Button cancelButton, okButton;
    private TextView phoneText;
	
	public AlertSendCodeDialog(Context context) {
		super(context);
		init(context);
	}

    /**
     * The annotation marks API 13, the level Display.getSize needs.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alertsendcode);

        //获取屏幕宽、高
        Display screenDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Point size = new Point();
        screenDisplay.getSize(size);
        int deviceWidth = size.x;
        int deviceHeight = size.y;
        // Leaves a fixed 136-pixel margin: a 1080-pixel-wide display gives a 944-pixel dialog.
        lp.width = deviceWidth - 136;
        getWindow().setAttributes(lp);

        okButton = (Button) findViewById(R.id.btn_ok_writemsg);
        cancelButton = (Button) findViewById(R.id.btn_cancel_writemsg);

        phoneText = (TextView) findViewById(R.id.tv_phone);
        // The account number is read once at construction, so a later change is not shown in an
        // existing dialog.
        phoneText.setText(HmApplication.getUserInfo().getAccountNum());

        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
	}

	public abstract void onOkClicked();
	public abstract void onCancelClicked();
	
}
