/*
 * Shows the success screen that ends either phone registration or a phone-number binding, and
 * chooses where the user goes next from the "wherefrom" extra. onCreate reads the extras and sets
 * the title, message and button text. The single button then does one of three things: it sends
 * the user to the login screen in a cleared task; it calls the wechat login endpoint and, on
 * success, stores the session and opens the main or basic-info screen; or it returns RESULT_OK to
 * the caller. The fields filled in onCreate are the only state that the click handler and the
 * request callback share.
 */
package com.rallefen.hmdoctor.main.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.UserInfo;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.activity.setting.FirstBasicInfoActivity;
import com.rallefen.hmdoctor.main.bean.WxLoginBean;
import com.rallefen.hmdoctor.main.service.DownloadDicService;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册3：注册成功页面
 */
@ContentView(R.layout.activity_register3)
public class RegisterActivity3 extends PermissionBaseActivity {
    /**
     * 0：注册流程进来
     * 1：微信点注册进来
     * 2：微信授权登录绑定手机号进来
     */
    private int fromSource;
    /**
     * Passed on to the login screen only in the source 0 branch. ForgetPwdActivity2 does not put
     * these extras in its intent, so on that path they stay null.
     */
    private String telephone;
    private String password;
    /**
     * Sent as thirdUserId to the wechat login request in the source 1 branch.
     */
    private String thirdUserId;

    @ViewInject(R.id.imgbtn_titlebar_back)
    private ImageView backImage;
    @ViewInject(R.id.btn_loginnow)
    private Button loginNowButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_message)
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSource = getIntent().getIntExtra("wherefrom", 0);
        thirdUserId = getIntent().getStringExtra("thirdUserId");
        // The back arrow is hidden and onBackPressed is empty, so the button is the only way to
        // leave this screen.
        backImage.setVisibility(View.GONE);
        // 手机号
        telephone = getIntent().getStringExtra("telephone");
        password = getIntent().getStringExtra("password");
        // Any nonzero source, 1 or 2, gets the binding wording; only 0 gets the registration
        // wording.
        if (fromSource == 0) {
            titleText.setText("注 册");
            ButtonStyleUtils.setThemeButton(this, loginNowButton, "立即登录");
            messageText.setText("恭喜您，注册成功！");
        } else {
            titleText.setText("绑 定");
            ButtonStyleUtils.setThemeButton(this, loginNowButton, "确定");
            messageText.setText("恭喜您，绑定成功！");
        }
    }

    @Event(R.id.btn_loginnow)
    private void OnClickNext(View view) {
        // 如果是注册流程来的，则到登录页面
        if (fromSource == 0) {
            // 清空上次密码
            AppPreferences.setLastPassword(this, null);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("telephone", telephone);
            intent.putExtra("password", password);
            // NEW_TASK together with CLEAR_TASK removes every earlier registration screen from the
            // stack, so the login screen becomes the only activity in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            CommonUtils.startActivity(this, intent);
            finish();
        } else if (fromSource == 1) {
            // 调用微信登录的接口
            bindThirdUser(thirdUserId, "");
        } else {
            // Source 2, and any value other than 0 and 1, returns RESULT_OK. ForgetPwdActivity2
            // starts this screen with request code 100 and finishes itself on this result, which
            // unwinds the binding flow.
            setResult(RESULT_OK);
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }

    @Override
    public void onBackPressed() {}

    /**
     * Posts thirdUserId and a wechat code to the doctor wechat login endpoint; the click handler
     * always passes the code as an empty string. The loading indicator shown in onStart is
     * dismissed in finished.
     */
    private void bindThirdUser(String thirdUserId, String wechatCode) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.doctorWechatLoginUrl,
                new RallefenParamsBuilder(this));
        params.addStr("thirdUserId", thirdUserId);
        params.addStr("code", wechatCode);
        RequestUtils.sendPost(this, params, new MRequestListener<WxLoginBean>(this) {
            @Override
            public void onStart() {
                RegisterActivity3.this.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(WxLoginBean wxLoginBean) {
                if (wxLoginBean.isStatus()) {
                    // Only codeStatus 1 continues. A response with status true and any other
                    // codeStatus leaves the user on this screen with no message.
                    if (wxLoginBean.getCodeStatus() == 1) {
                        // 绑定成功，直接进入主界面
                        HmApplication.setUserInfo(wxLoginBean.getDocLogin());
                        UserInfo.getInstance().setId(wxLoginBean.getDocLogin().getUserIdSign());
                        UserInfo.getInstance().setUserSig(wxLoginBean.getDocLogin().getImUserSign());
                        AppPreferences.setThirdUserId(RegisterActivity3.this, wxLoginBean.getThirdUserId());
                        AppPreferences.setWxLogin(RegisterActivity3.this, true);
                        goToMain();
                    }
                } else {
                    ToastUtils.toast(RegisterActivity3.this, wxLoginBean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                RegisterActivity3.this.dismissLoading();
            }
        });
    }

    /**
     * Routes a logged-in doctor. comFlag 1 opens MainActivity marked as coming from login; any
     * other value opens FirstBasicInfoActivity with the account number as phoneNum. Both branches
     * clear the task.
     */
    private void goToMain() {
        if (HmApplication.getUserInfo().getComFlag() == 1) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("fromLogin", "fromLogin");
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            CommonUtils.startActivity(this, mainIntent);
            DateUtils2.playBackTransition(this);
        } else {
            Intent intent = new Intent(this, FirstBasicInfoActivity.class);
            intent.putExtra("phoneNum", HmApplication.getUserInfo().getAccountNum());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        }

        // Runs after either branch, so the dictionary download service starts whichever screen is
        // opened.
        startService(new Intent(this, DownloadDicService.class));
        finish();
    }
}
