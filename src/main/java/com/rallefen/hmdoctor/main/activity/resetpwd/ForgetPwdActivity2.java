/*
 * Second step shared by password reset and phone binding: it sends an SMS verification code to the
 * number passed in, then checks the code the user types. The "wherefrom" extra chooses the path.
 * Source 0 verifies the code and continues to ForgetPwdActivity3; sources 1 and 2 save the number
 * as the wechat-bound phone and open RegisterActivity3 or RegisterActivity2 for result. A code is
 * requested as soon as the screen opens, and the 120-second countdown on the resend button starts
 * only after the server confirms the send. A RESULT_OK from the child screens is passed back up
 * and this screen closes.
 */
package com.rallefen.hmdoctor.main.activity.resetpwd;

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
import com.rallefen.hmdoctor.main.activity.register.RegisterActivity2;
import com.rallefen.hmdoctor.main.activity.register.RegisterActivity3;
import com.rallefen.hmdoctor.main.bean.SaveWechatTelNoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @描述 忘记密码②输入验证码
 */
@ContentView(R.layout.activity_forgetpassword2)
public class ForgetPwdActivity2 extends PermissionBaseActivity {
    /**
     * 0：忘记密码进来
     * 1：微信点注册进来
     * 2：微信授权登录绑定手机号进来
     */
    private int fromSource;

    /**
     * Required extra. onCreate builds a StringBuilder from it, so a missing value throws there,
     * and a value shorter than three characters makes the masking replace throw.
     */
    private String telephone;
    /**
     * Forwarded unchanged to saveWechatTelNo and to the next screens; it is not read in source 0.
     */
    private String thirdUserId;

    @ViewInject(R.id.btn_identifycode)
    private TextView sendCodeText;
    @ViewInject(R.id.edit_code)
    private EditText codeEdit;
    @ViewInject(R.id.btn_next)
    private Button nextButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.text_telephone)
    private TextView telephoneText;
    /**
     * Created once in onCreate and started on each successful send. It is cancelled in onDestroy
     * so its callbacks do not touch views after the screen is gone.
     */
    private SendCodeTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSource = getIntent().getIntExtra("wherefrom", 0);
        thirdUserId = getIntent().getStringExtra("thirdUserId");
        if (fromSource == 0) {
            titleText.setText("忘记密码");
            ButtonStyleUtils.setThemeButton(this, nextButton, "下一步");
        } else {
            titleText.setText("绑定");
            if (fromSource == 1) {
                ButtonStyleUtils.setThemeButton(this, nextButton, "绑定/注册");
            } else {
                ButtonStyleUtils.setThemeButton(this, nextButton, "绑定");
            }
        }

        telephone = getIntent().getStringExtra("telephone");
        StringBuilder tel = new StringBuilder(telephone);
        // Masks positions 3 to 6 for display, so 13800005678 shows as 138****5678. Because replace
        // clamps the end to the length, a 5-character value such as 12345 becomes 123****.
        telephoneText.setText(tel.replace(3, 7, "****"));
        // 120000 ms in total with a 1000 ms interval, so onTick shows a count that starts near 120
        // and drops by one each second. After two minutes onFinish re-enables sending.
        countDownTimer = new SendCodeTimer(120000, 1000);
        codeEdit.addTextChangedListener(new CodeTextWatcher());
        nextButton.setEnabled(false);

        // Sends the first code as soon as the screen opens, so the user does not have to press the
        // send button.
        sendIdentifyCode();
    }

    @Event(R.id.btn_identifycode)
    private void OnClickSendCode(View view) {
        sendIdentifyCode();
    }

    @Event(R.id.btn_next)
    private void OnClickNext(View view) {
        // 下一步为点击后校验验证码
        if (fromSource == 0) {
            verifyCode();
        } else {
            saveWechatTelNo();
        }
    }

    @Event(R.id.imgbtn_titlebar_back)
    private void OnClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    class CodeTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text enables the button; the code's length is not checked here.
            if (codeEdit.getText().toString().length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * 发送验证码倒计时器
     */
    class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the green, clickable style that onTick replaced with gray and a disabled
            // state.
            sendCodeText.setBackgroundResource(R.drawable.bg_green_shape);
            sendCodeText.setTextColor(getResources().getColor(R.color.t40));
            sendCodeText.setEnabled(true);
            sendCodeText.setText("发送验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Reapplied on every tick so the button stays disabled and gray for the whole
            // countdown.
            sendCodeText.setEnabled(false);
            sendCodeText.setBackgroundResource(R.drawable.bg_gray_shape);
            // Seconds come from integer division. For example, 85400 ms left shows 85 in red,
            // followed by the gray resend text.
            String countDownTime = "<font color='#d9021d'>" + millisUntilFinished / 1000 + "</font>" +
                    "<font color='#808080'>秒后重发</font>";
            sendCodeText.setText(Html.fromHtml(countDownTime));
        }
    }

    /**
     * Requests an SMS code for login role 2. useType is 1 for source 0 (password reset) and 9 for
     * the binding sources, the same value saveWechatTelNo sends.
     */
    private void sendIdentifyCode() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryVerifyCodeUrl,
                new RallefenParamsBuilder(this));
        params.addStr("loginRoleId", "2");
        if (fromSource == 0) {
            params.addStr("useType", "1");
        } else {
            params.addStr("useType", "9");
        }
        // Only source 2 sends an id. It reads the doctor id from the application user, so that
        // user must already be set on this path.
        if (fromSource == 2) {
            params.addStr("id", HmApplication.getUserInfo().getDocId());
        }
        params.addStr("mobieTel", telephone);
        // 验证码有效时长(s)--10分钟
        params.addStr("validTerm", "600");
        // 次数控制
        params.addStr("limitTimes", "10");

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
                ForgetPwdActivity2.this.showLoadingIfHidden();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.i("onLoading,total:" + total + ",current:" + current);
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                // The countdown starts only after a confirmed send. After a failure the button is
                // left as it was, so the user can retry at once if no countdown is running.
                if (returnBase.status) {
                    countDownTimer.start();
                    ToastUtils.toast(ForgetPwdActivity2.this, "验证码发送成功");
                } else {
                    ToastUtils.toastLong(ForgetPwdActivity2.this, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                ForgetPwdActivity2.this.dismissLoading();
            }
        });
    }

    /**
     * Used only for source 0. On success it passes the number to ForgetPwdActivity3 and finishes
     * this screen, so the back key does not return to the code step.
     */
    private void verifyCode() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.fpVerifyCodeUrl,
                new RallefenParamsBuilder(this));
        params.addStr("validCode", codeEdit.getText().toString());
        params.addStr("mobieTel", telephone);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
                ForgetPwdActivity2.this.showLoadingIfHidden();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.i("onLoading,total:" + total + ",current:" + current);
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (returnBase.status) {
                    Intent intent = new Intent(ForgetPwdActivity2.this, ForgetPwdActivity3.class);
                    intent.putExtra("telephone", telephone);
                    CommonUtils.startActivity(ForgetPwdActivity2.this, intent);
                    DateUtils2.playBackTransition(ForgetPwdActivity2.this);
                    ForgetPwdActivity2.this.finish();
                } else {
                    ToastUtils.toastLong(ForgetPwdActivity2.this, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                ForgetPwdActivity2.this.dismissLoading();
            }
        });
    }

    /**
     * 保存微信绑定的手机号，成功后按结果跳转到绑定成功页或注册页
     */
    private void saveWechatTelNo() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveWechatTelNoUrl,
                new RallefenParamsBuilder(this));
        // Source 1 sends an empty id; source 2 sends the logged-in doctor id, read from the
        // application user.
        if (fromSource == 1) {
            params.addStr("id", "");
        } else {
            params.addStr("id", HmApplication.getUserInfo().getDocId());
        }
        params.addStr("loginRole", "2");
        params.addStr("telNo", telephone);
        params.addStr("useType", "9");
        params.addStr("thirdUserId", thirdUserId);
        params.addStr("validCode", codeEdit.getText().toString());
        RequestUtils.sendPost(this, params, new MRequestListener<SaveWechatTelNoBean>(this) {
            @Override
            public void onStart() {
                ForgetPwdActivity2.this.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(SaveWechatTelNoBean saveWechatTelNoBean) {
                if (saveWechatTelNoBean.isStatus()) {
                    //注册过
                    if (saveWechatTelNoBean.getResultFlag() == 1) {
                        Intent intent = new Intent(ForgetPwdActivity2.this, RegisterActivity3.class);
                        intent.putExtra("wherefrom", fromSource);
                        intent.putExtra("thirdUserId", thirdUserId);
                        CommonUtils.startActivityForResult(ForgetPwdActivity2.this, intent, 100);
                        DateUtils2.playBackTransition(ForgetPwdActivity2.this);
                    } else {
                        Intent intent = new Intent(ForgetPwdActivity2.this, RegisterActivity2.class);
                        intent.putExtra("wherefrom", fromSource);
                        intent.putExtra("telephone", telephone);
                        intent.putExtra("thirdUserId", thirdUserId);
                        CommonUtils.startActivityForResult(ForgetPwdActivity2.this, intent, 100);
                        DateUtils2.playBackTransition(ForgetPwdActivity2.this);
                    }
                } else {
                    ToastUtils.toast(ForgetPwdActivity2.this, saveWechatTelNoBean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                ForgetPwdActivity2.this.dismissLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with RESULT_OK closes this screen, passing RESULT_OK on to whatever
        // started it. Any other result leaves the user here to retry.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }
}
