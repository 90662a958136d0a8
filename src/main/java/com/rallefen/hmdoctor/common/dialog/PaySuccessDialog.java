/*
 * Tells the user payment succeeded, shows visit details and, after a short countdown, moves on to
 * ClinicWaitingActivity by itself. init, run by the constructor, sizes the window from the display
 * width, wires the right button and starts JumpCountDownTimer, so the countdown begins at
 * construction, not at show(). A click cancels the timer and leaves navigation to onRightClicked.
 * With no click, onFinish dismisses the dialog, opens the waiting screen and finishes the host
 * activity. The context must therefore be an Activity.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicWaitingActivity;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.CommonUtils;

/**
 * 缴费成功弹出的对话框
 */
public abstract class PaySuccessDialog extends Dialog {
    private Context mContext;
    private TextView diagnosisText, frontNumText, seatText;
    private Button rightButton;
    private JumpCountDownTimer countDownTimer;

    public PaySuccessDialog(Context context) {
        super(context, R.style.HMDialogStyle);
        this.mContext = context;
        init(context);
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_paysuccess);
        //获取屏幕宽、高
        Display screenDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Point size = new Point();
        screenDisplay.getSize(size);
        int deviceWidth = size.x;
        int deviceHeight = size.y;
        lp.width = deviceWidth - 136;
        getWindow().setAttributes(lp);
        findViewById(R.id.btn_right_psd).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps onFinish from navigating as well as the callback.
                countDownTimer.cancel();
                onRightClicked();
            }
        });

        diagnosisText = (TextView) findViewById(R.id.tv_diagnum_psd);
        seatText = (TextView) findViewById(R.id.tv_seation_psd);
        frontNumText = (TextView) findViewById(R.id.tv_frontnum_psd);
        rightButton = (Button) findViewById(R.id.btn_right_psd);
        // Preset label covering the gap until the first tick rewrites it.
        rightButton.setText("去往候诊大厅（3秒）");

        // Four seconds in one-second steps; a tick with 3999 ms left shows 3, because the division
        // truncates.
        countDownTimer = new JumpCountDownTimer(4000, 1000);
        countDownTimer.start();
    }

    public void setVisitInfo(String diagnosis, String seatNum, String frontNum) {
        diagnosisText.setText(diagnosis);
        seatText.setText(seatNum);
        frontNumText.setText(frontNum);
    }

    public abstract void onRightClicked();

    class JumpCountDownTimer extends CountDownTimer {

        public JumpCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            rightButton.setText("去往候诊大厅（" + millisUntilFinished / 1000 + "秒）");
        }

        @Override
        public void onFinish() {
            rightButton.setText("去往候诊大厅");
            dismiss();

            Intent intent = new Intent(mContext, ClinicWaitingActivity.class);
            // If ClinicWaitingActivity is already in the task, the activities above it are
            // cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CommonUtils.startActivity(mContext, intent);
            DateUtils2.playBackTransition((Activity) mContext);
            ((Activity) mContext).finish();
        }
    }
}
