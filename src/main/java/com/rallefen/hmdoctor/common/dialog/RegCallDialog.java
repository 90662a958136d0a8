/*
 * Offers to dial a fixed number and dials it automatically when an eleven-second countdown ends;
 * the message and both dial paths use the same literal. init, called from the constructor, makes
 * the window full-width and centered, wires the buttons and starts CallCountDownTimer, so the
 * countdown begins at construction. The left button cancels the timer and closes the dialog. The
 * right button cancels the timer, dials at once and closes the dialog. With no click, onFinish
 * dials and closes.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.PhoneCallUtil;

/**
 * 联系专家的电话拨打对话框
 * 有倒计时
 */
public class RegCallDialog extends Dialog {
    private Button leftButton, rightButton;
    private TextView messageText;
    private CallCountDownTimer countDownTimer;
    /**
     * Kept for onFinish, which runs in the inner timer class after init has returned.
     */
    private Context mContext;

    public RegCallDialog(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    private void init(final Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_regcall);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        getWindow().setGravity(Gravity.CENTER);

        messageText = (TextView) findViewById(R.id.tv_msg_regcalldialog);
        leftButton = (Button) findViewById(R.id.btn_left_regcalldialog);
        rightButton = (Button) findViewById(R.id.btn_right_regcalldialog);

        messageText.setText("拨打" + "90000" + "可为您立即联系专家，是否确定拨打");
        leftButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling before dismiss keeps onFinish from dialing later.
                countDownTimer.cancel();
                dismiss();
            }
        });
        rightButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                PhoneCallUtil.dialPhone(context, "90000", null);
                dismiss();
            }
        });
        // Preset label shown until the first tick replaces it.
        rightButton.setText("确定拨打（10秒）");

        // 11000 ms in 1000 ms steps; a tick with 9500 ms left shows 9, since millisUntilFinished /
        // 1000 truncates.
        countDownTimer = new CallCountDownTimer(11000, 1000);
        countDownTimer.start();
    }

    //倒计时
    class CallCountDownTimer extends CountDownTimer {

        public CallCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            rightButton.setText("确定拨打");
            PhoneCallUtil.dialPhone(mContext, "90000", null);
            dismiss();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            rightButton.setText("确定拨打（" + millisUntilFinished / 1000 + "秒）");
        }
    }
}
