/*
 * Verifies the user's phone with an SMS code as the first step of resetting the withdrawal
 * password. On opening, a dialog that back presses and outside taps cannot dismiss asks whether to
 * send a code: confirming calls sendCode, and cancelling closes the screen. The code is typed only
 * on the on-page keypad, where onClickPwd and inputCodeDigit keep up to four digits in codeBuilder
 * and copy them into the input field. The next button posts the field text through verifyCode, and
 * a successful check opens AlterPasswordActivity with the comfromtakemoney flag this screen
 * received.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.AlertSendCodeDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.lang.reflect.Method;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_verifycode)
public class VerifyCodeActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_phone)
    private TextView phoneText;
    @ViewInject(R.id.tv_vertycode)
    private EditText codeInput;
    @ViewInject(R.id.btn_next)
    private Button nextButton;
    /**
     * Source of the typed code; the EditText is rewritten from it after every key press.
     */
    private StringBuilder codeBuilder;
    /**
     * 1 when opened from the withdrawal password screen and 0 by default; it is only forwarded and
     * never checked here.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("找回密码");
        ButtonStyleUtils.setThemeButton(this, nextButton, "下一步");

        codeBuilder = new StringBuilder();
        flag = getIntent().getIntExtra("comfromtakemoney", 0);
        phoneText.setText(HmApplication.getUserInfo().getAccountNum());


        // 屏蔽系统软键盘，只用页面上的数字键盘输入
        if (Build.VERSION.SDK_INT <= 10) {
            codeInput.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(codeInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AlertSendCodeDialog dialog = new AlertSendCodeDialog(this) {
            @Override
            public void onOkClicked() {
                sendCode();
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
                VerifyCodeActivity.this.finish();
                DateUtils2.playForwardTransition(VerifyCodeActivity.this);
            }
        };
        // The dialog is non-cancelable, so the user must either send a code or leave the screen.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 点击数字
     *
     * @param view
     */
    public void onClickPwd(View view) {
        // Uses the same key mapping as the password keypad: unlisted ids are ignored and the
        // delete key arrives as "10".
        switch (view.getId()) {
            case R.id.btn_paypwd0:
                inputCodeDigit("0");
                break;
            case R.id.btn_paypwd1:
                inputCodeDigit("1");
                break;
            case R.id.btn_paypwd2:
                inputCodeDigit("2");
                break;
            case R.id.btn_paypwd3:
                inputCodeDigit("3");
                break;
            case R.id.btn_paypwd4:
                inputCodeDigit("4");
                break;
            case R.id.btn_paypwd5:
                inputCodeDigit("5");
                break;
            case R.id.btn_paypwd6:
                inputCodeDigit("6");
                break;
            case R.id.btn_paypwd7:
                inputCodeDigit("7");
                break;
            case R.id.btn_paypwd8:
                inputCodeDigit("8");
                break;
            case R.id.btn_paypwd9:
                inputCodeDigit("9");
                break;
            case R.id.btn_paypwd_del:
                inputCodeDigit("10");
                break;
        }
    }

    @Event(R.id.btn_next)
    private void next(View view) {

        // Only an empty field is rejected; a code shorter than four digits is still sent for
        // verification.
        if (codeInput.getText().toString().equals("")) {
            ToastUtils.toast(this, "请输入验证码");
            return;
        }
        verifyCode();
    }

    @Event(R.id.tv_regetverifycode)
    private void reGet(View view) {

        // Each tap sends a new code request, and nothing here limits how often.
        sendCode();
    }

    /**
     * 输入数字
     *
     * @param num
     */
    private void inputCodeDigit(String num) {

        // "10" removes the last character when there is one. A "10" on an empty builder falls to
        // the second branch and is skipped there, so it is never appended. Digits beyond four are
        // ignored: "1234" stays "1234", and delete makes it "123".
        if (num.equals("10") && codeBuilder.length() > 0) {
            codeBuilder.delete(codeBuilder.length() - 1, codeBuilder.length());
        } else if (codeBuilder.length() < 4) {//最多4位
            if (!num.equals("10")) {
                codeBuilder.append(num);
            }
        }
        codeInput.setText(codeBuilder);
        // Moves the cursor to the end after each rewrite of the text.
        codeInput.setSelection(codeBuilder.length());//调节光标
    }

    //请求：

    /**
     * 发送验证码
     */
    private void sendCode() {
        RallefenParams p = new RallefenParams(
                ApiUrls.Endpoints.queryVerifyCodeUrl, new RallefenParamsBuilder(
                this));
        // The phone number is the logged-in account number, the same value shown on screen and
        // sent by verifyCode. The other fixed strings are sent as given, and useType "3" matches
        // the one verifyCode sends.
        p.addStr("id", HmApplication.getUserInfo().getDocId());
        p.addStr("useType", "3");
        p.addStr("mobieTel", HmApplication.getUserInfo().getAccountNum());
        p.addStr("validTerm", "600");
        p.addStr("limitTimes", "10");
        p.addStr("loginRoleId", "2");
        RequestUtils.sendPost(this, p, new MRequestListener<ReturnBase>(
                this) {
            @Override
            public void onStart() {
                LogUtil.i( "onStart");
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                dismissLoading();
                if (bean.status) {
                    // On success the toast names the number the code went to; a false status shows
                    // the server message as a long toast instead.
                    ToastUtils.toast(VerifyCodeActivity.this, "验证码已成功发送到：" + HmApplication.getUserInfo()
                            .getAccountNum());
                } else {
                    ToastUtils.toastLong(VerifyCodeActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 忘记密码验证
     */
    private void verifyCode() {

        RallefenParams p = new RallefenParams(
                ApiUrls.Endpoints.fpVerifyCodeUrl, new RallefenParamsBuilder(
                this));
        // The code is read from the field, which holds whatever inputCodeDigit last wrote from
        // codeBuilder.
        p.addStr("validCode", codeInput.getText().toString());
        p.addStr("mobieTel", HmApplication.getUserInfo().getAccountNum());
        p.addStr("useType", "3");

        RequestUtils.sendPost(this, p, new MRequestListener<ReturnBase>(
                this) {
            @Override
            public void onStart() {
                LogUtil.i( "onStart");
                showLoading("验证中...");
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                dismissLoading();
                // On success this screen stays open below AlterPasswordActivity. The extras
                // extra.progress and findpwd are both 1, and flag passes through unchanged.
                if (bean.status) {

                    Intent intent = new Intent(VerifyCodeActivity.this, AlterPasswordActivity
                            .class);
                    intent.putExtra("extra.progress", 1);
                    intent.putExtra("findpwd", 1);
                    intent.putExtra("comfromtakemoney", flag);
                    CommonUtils.startActivity(VerifyCodeActivity.this, intent);

                    DateUtils2.playBackTransition(VerifyCodeActivity.this);
                } else {
                    ToastUtils.toastLong(VerifyCodeActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }


        });
    }

    @Event(R.id.btn_back)
    private void onClickBack(View view) {

        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, then finish and the transition run as they do for the
        // title-bar back button.
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
