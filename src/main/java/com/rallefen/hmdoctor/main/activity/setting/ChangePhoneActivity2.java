/*
 * Second step of changing the phone number: the user enters the new number and an SMS code. One
 * watcher class serves both fields, and a flag tells them apart. The phone watcher enables "send
 * code" only at exactly 11 characters, and resets it and the countdown otherwise. Both watchers
 * enable Next only for an 11-character phone with a non-empty code. Sending a code checks the
 * number with isPhoneNumber, posts the request and, on success, runs a 120-second countdown that
 * keeps the send button disabled. Next re-checks both fields and submits them; success opens
 * ChangePhoneActivity3 with the new number.
 */
package com.rallefen.hmdoctor.main.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 更换手机号 第2步
 */
@ContentView(R.layout.activity_changephone2)
public class ChangePhoneActivity2 extends PermissionBaseActivity {

    /* 输入新手机号 */
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.edit_number)
    private EditText phoneEdit;
    @ViewInject(R.id.edit_code)
    private EditText codeEdit;
    @ViewInject(R.id.btn_next_changephone2)
    private Button nextButton;
    @ViewInject(R.id.btn_identifycode)
    private TextView sendCodeButton;

    /**
     * One timer is shared by the whole screen. It is started after a code is sent, and cancelled
     * when the phone field leaves 11 characters and in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("更换手机号码");
        // 120000 ms in 1000 ms steps: onTick shows whole seconds left, e.g. 65000 ms left shows
        // 65.
        countDownTimer = new CodeCountDownTimer(120000L, 1000);

        // true marks the phone field's watcher, the only one allowed to change the send-code
        // button; false marks the code field's.
        phoneEdit.addTextChangedListener(new FormTextWatcher(true));
        codeEdit.addTextChangedListener(new FormTextWatcher(false));
        ButtonStyleUtils.setThemeButton(this, nextButton, "下一步");
        // Stays disabled until the watcher rule holds: an 11-character phone and a non-empty code.
        nextButton.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching this screen's views after it is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 下一步
     *
     * @param view view
     */
    @Event(R.id.btn_next_changephone2)
    private void onClickChangePhone(View view) {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // The watcher only counts characters; isPhoneNumber does the format check before
        // submitting.
        if (!DateUtils2.isPhoneNumber(phone)) {
            ToastUtils.toast(this, "请输入正确的手机号码");
            return;
        }
        // The code is already trimmed, so whitespace-only input such as "  " is refused here.
        if (code == null || "".equals(code.trim())) {
            ToastUtils.toast(this, "请输入验证码");
            return;
        }

        submitPhoneChange();

    }

    /**
     * 返回
     *
     * @param view view
     */
    @Event(R.id.imgbtn_titlebar_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 点击【发送验证码】按钮事件
     *
     * @param view view
     */
    @Event(R.id.btn_identifycode)
    private void onClickSendIdentifycode(View view) {
        String phone = phoneEdit.getText().toString().trim();
        // The same format check runs before a code is requested, although the button is already
        // limited to 11-character input.
        if (!DateUtils2.isPhoneNumber(phone)) {
            ToastUtils.toast(this, "请输入正确的手机号码");
            return;
        }
        requestValidCode();

    }


    /**
     * 请求网络验证码
     */
    private void requestValidCode() {

        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryVerifyCodeUrl, new RallefenParamsBuilder(this));

        params.addStr("id", HmApplication.getUserInfo().getDocId());//登录用户ID
        // useType, validTerm and limitTimes are sent as fixed strings with every code request.
        params.addStr("useType", "2");
        params.addStr("mobieTel", phoneEdit.getText().toString());
        params.addStr("validTerm", "600");//验证码有效时长
        params.addStr("limitTimes", "10");//验证码有限次数

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                LogUtil.i("onStart");
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {

                if (returnBase.status) {
                    // The countdown starts only after the server confirms; a failed send leaves
                    // the button enabled for an immediate retry.
                    countDownTimer.start();
                    codeEdit.requestFocus();
                    ToastUtils.toast(ChangePhoneActivity2.this, "验证码已成功发送到：" + phoneEdit.getText().toString().trim());
                } else {
                    // Failures use the long toast, unlike the other error toasts on this screen.
                    ToastUtils.toastLong(ChangePhoneActivity2.this, returnBase.errMsg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtil.i("onLoading,total:" + total + ",current:" + current);
            }

            @Override
            public void finished() {
                dismissLoading();
            }

        });

    }


    private void submitPhoneChange() {

        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.updateMobileTelUrl, new RallefenParamsBuilder(this));

        params.addStr("id", HmApplication.getUserInfo().getDocId());//登录用户ID
        params.addStr("mobieTel", phoneEdit.getText().toString());//手机号码
        params.addStr("validCode", codeEdit.getText().toString());//短信验证码
        // Same role id as the password check in ChangePhoneActivity1.
        params.addStr("loginRoleId", "2");

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                LogUtil.i("onStart");
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {

                if (returnBase.status) {
                    Intent intent = new Intent(ChangePhoneActivity2.this, ChangePhoneActivity3.class);
                    // The new number goes to step 3, which prefills it on the login screen; this
                    // screen is not finished, but step 3 clears the task anyway.
                    intent.putExtra("telephone", phoneEdit.getText().toString());
                    CommonUtils.startActivity(ChangePhoneActivity2.this, intent);
                    DateUtils2.playBackTransition(ChangePhoneActivity2.this);
                } else {
                    ToastUtils.toast(ChangePhoneActivity2.this, returnBase.errMsg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtil.i("onLoading,total:" + total + ",current:" + current);
            }

            @Override
            public void finished() {
                dismissLoading();
            }

        });

    }

    /**
     * 网络错误点击刷新事件
     *
     * @param view
     */
    @Event(R.id.btn_noNetwork)
    private void onClickNoNetwork(View view) {
        // Retrying resubmits the current field contents directly, without repeating the phone and
        // code checks in onClickChangePhone.
        submitPhoneChange();
    }

    class FormTextWatcher implements TextWatcher {

        /**
         * Set once by the constructor; decides whether this watcher may change the send-code
         * button.
         */
        boolean isPhoneField = false;

        FormTextWatcher(boolean isPhoneField) {
            this.isPhoneField = isPhoneField;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are read directly, so either watcher judges Next by the same combined
            // rule, whichever field changed.
            String phone = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString();
            // If a phone edit keeps the length at 11, for example replacing one digit, the button
            // is re-enabled even mid-countdown, until the next tick disables it again.
            if (11 == phone.length() && isPhoneField) {
                sendCodeButton.setBackgroundResource(R.drawable.bg_green_shape);
                sendCodeButton.setTextColor(getResources().getColor(R.color.t40));
                sendCodeButton.setEnabled(true);
            } else if (isPhoneField) {
                // A 10-character phone such as "1380000000" greys the button, restores its label
                // and cancels any running countdown.
                sendCodeButton.setBackgroundResource(R.drawable.bg_gray_shape);
                sendCodeButton.setTextColor(getResources().getColor(R.color.t20));
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText("发送验证码");
                countDownTimer.cancel();
            }

            // e.g. an 11-digit phone with code "1" enables Next; deleting the code disables it
            // again.
            if (phone.length() == 11 && code.length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }


    }

    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the countdown the button returns to the green, enabled "send code"
            // state that the phone watcher also sets.
            sendCodeButton.setBackgroundResource(R.drawable.bg_green_shape);
            sendCodeButton.setTextColor(getResources().getColor(R.color.t40));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("发送验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick re-disables the button and keeps it grey, overriding any re-enable made by
            // the phone watcher.
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.bg_gray_shape);
            // Integer division drops the fraction, e.g. 119800 ms shows 119 in the first colored
            // span, followed by the suffix in a second color.
            sendCodeButton.setText(Html.fromHtml("<font color='#d9021d'>" + (millisUntilFinished / 1000) + "</font><font color='#808080'>秒后重发</font>"));
        }
    }
}
