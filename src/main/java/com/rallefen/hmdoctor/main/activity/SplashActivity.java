/*
 * Start-up screen that decides where the app goes first. After the window is set up, a
 * SplashPresenter is given this activity as its SplashView and started, and navigation happens
 * through navToHome, navToLogin and isUserLogin. navToHome shows the agreement dialog on first
 * launch or opens the login screen. navToLogin tries a silent sign-in, either with the saved
 * WeChat third-party id or with the last saved username and password. On success it stores the
 * user and IM identity, opens the main or first-profile screen and starts the dictionary download
 * service; every failed path ends in goToLogin.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.UserInfo;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.StatusBarUtils;
import com.rallefen.hmdoctor.main.activity.setting.FirstBasicInfoActivity;
import com.rallefen.hmdoctor.main.bean.LoginBean;
import com.rallefen.hmdoctor.main.bean.WxLoginBean;
import com.rallefen.hmdoctor.main.dialog.SLADialog;
import com.rallefen.hmdoctor.main.service.DownloadDicService;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.tencent.qcloud.presentation.presenter.SplashPresenter;
import com.tencent.qcloud.presentation.viewfeatures.SplashView;

import org.xutils.view.annotation.ContentView;

/**
 * 闪屏页
 */
@ContentView(R.layout.activity_splash)
public class SplashActivity extends PermissionBaseActivity implements SplashView {

    private SplashPresenter presenter;
    /**
     * Notification type from the launching intent's "extra.notiftype" extra, 0 when absent;
     * forwarded unchanged to MainActivity after an automatic login.
     */
    private int notifType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android 9 (API 28) and above the status bar is made transparent and the layout may
        // extend into the display cutout on the short edges, so the splash can fill the whole
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            StatusBarUtils.setTransparent(this);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // 以 FLAG_ACTIVITY_BROUGHT_TO_FRONT 启动时直接关闭该Activity
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning here skips init, so a relaunch that only brings an existing task forward
            // neither starts the presenter nor triggers another automatic login.
            finish();
            return;
        }

        notifType = getIntent().getIntExtra("extra.notiftype", 0);
        init();
    }

    private void init() {
        presenter = new SplashPresenter(this);
        presenter.start();
    }

    @Override
    public void navToHome() {
        // On first launch the agreement dialog decides the route: confirming continues to the
        // guide screen, and cancelling only closes the splash, so nothing else opens.
        if (AppPreferences.isFirstLaunch(this)) {
            // 显示协议对话框
            SLADialog sladialog = new SLADialog(this) {
                @Override
                public void onConfirm() {
                    this.dismiss();
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    CommonUtils.startActivity(SplashActivity.this, intent);
                    SplashActivity.this.finish();
                }

                @Override
                public void onCancelClicked() {
                    this.dismiss();
                    SplashActivity.this.finish();
                }
            };
            // Not cancelable, so back or an outside touch cannot dismiss it; the user must press
            // one of its two buttons.
            sladialog.setCancelable(false);
            sladialog.show();
        } else {
            // 登录
            CommonUtils.startActivity(this, new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void navToLogin() {
        // WeChat login takes precedence over the saved password. With no stored third-party id
        // there is nothing to sign in with, so the login screen opens directly.
        if (AppPreferences.isWxLogin(this)) {
            if (TextUtils.isEmpty(AppPreferences.getThirdUserId(this))) {
                goToLogin();
            } else {
                // Only the stored third-party id is meaningful here; no fresh authorization code
                // is obtained at start-up.
                loginByWeChat(AppPreferences.getThirdUserId(this), "");
            }
        } else {
            // 登录
            String lastUsername = AppPreferences.getLastUsername(this);
            String lastPwd = AppPreferences.getLastPassword(this);

            // The requester posts immediately; this callback runs later, when the reply arrives.
            new LoginRequester(this, lastUsername, lastPwd, new LoginRequester.LoginCallback() {
                @Override
                public void onLoginSuccess(LoginBean loginBean) {
                    if (loginBean.status) {
                        // User info is stored in the application first because the comFlag and
                        // account-number checks below read it back from HmApplication. The IM id
                        // and signature go to the chat UserInfo singleton.
                        HmApplication.setUserInfo(loginBean.getDocLogin());
                        UserInfo.getInstance().setId(loginBean.getDocLogin().getUserIdSign());
                        UserInfo.getInstance().setUserSig(loginBean.getDocLogin().getImUserSign());

                        // comFlag 1 opens the main screen with the "fromLogin" marker and the
                        // notification type. Any other value sends the doctor to fill in basic
                        // info, passing the account number as phoneNum.
                        if (HmApplication.getUserInfo().getComFlag() == 1) {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            intent.putExtra("fromLogin", "fromLogin");
                            intent.putExtra("extra.notiftype", notifType);
                            CommonUtils.startActivity(SplashActivity.this, intent);
                            DateUtils2.playBackTransition(SplashActivity.this);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, FirstBasicInfoActivity.class);
                            intent.putExtra("phoneNum", HmApplication.getUserInfo().getAccountNum());
                            CommonUtils.startActivity(SplashActivity.this, intent);
                            DateUtils2.playBackTransition(SplashActivity.this);
                        }
                        // 每次登录成功后，启动下载本地基本数据
                        Intent pdService = new Intent(SplashActivity.this, DownloadDicService.class);
                        startService(pdService);
                        // The splash finishes after the next screen and the service are started,
                        // so it does not stay in the back stack.
                        finish();
                    } else {
                        goToLogin();
                    }
                }

                @Override
                public void onLoginFailure(String failureMsg) {
                    // The message is either the server's errMsg or the generic failure or
                    // no-network string from LoginRequester.
                    ToastUtils.toast(SplashActivity.this, failureMsg);
                    goToLogin();
                }
            });
        }
    }

    /**
     * Follows the same flow as the password login, with its own reply type. A false status toasts
     * the server message; a true status with codeStatus other than 1 is treated as an expired
     * WeChat authorization; only codeStatus 1 signs the user in.
     */
    private void loginByWeChat(String thirdUserId, String code) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.doctorWechatLoginUrl, new RallefenParamsBuilder(this));
        params.addStr("thirdUserId", thirdUserId);
        params.addStr("code", code);

        RequestUtils.sendPost(this, params, new MRequestListener<WxLoginBean>(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessed(WxLoginBean item) {

                if (item.isStatus()) {

                    if (item.getCodeStatus() == 1) {

                        HmApplication.setUserInfo(item.getDocLogin());
                        UserInfo.getInstance().setId(item.getDocLogin().getUserIdSign());
                        UserInfo.getInstance().setUserSig(item.getDocLogin().getImUserSign());

                        if (HmApplication.getUserInfo().getComFlag() == 1) {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            intent.putExtra("fromLogin", "fromLogin");
                            intent.putExtra("extra.notiftype", notifType);
                            CommonUtils.startActivity(SplashActivity.this, intent);
                            DateUtils2.playBackTransition(SplashActivity.this);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, FirstBasicInfoActivity.class);
                            intent.putExtra("phoneNum", HmApplication.getUserInfo().getAccountNum());
                            CommonUtils.startActivity(SplashActivity.this, intent);
                            DateUtils2.playBackTransition(SplashActivity.this);
                        }

                        // 每次登录成功后，启动下载本地基本数据
                        Intent pdService = new Intent(SplashActivity.this, DownloadDicService.class);
                        startService(pdService);
                        finish();
                    } else {
                        ToastUtils.toast(SplashActivity.this, "微信授权已过期，请重新登录");
                        goToLogin();
                    }
                } else {
                    ToastUtils.toast(SplashActivity.this, item.getErrMsg());
                    goToLogin();
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                // Keeps the base listener's failure handling and then falls back to the login
                // screen.
                super.onFailure(exception);
                goToLogin();
            }

            @Override
            public void finished() {
            }
        });
    }

    @Override
    public boolean isUserLogin() {
        // A user counts as logged in when user info is already in memory, when the last login was
        // through WeChat, or when a non-empty password is saved. This does not contact the server,
        // so a later silent login can still fail.
        if (HmApplication.getUserInfo() != null) {
            return true;
        } else if (AppPreferences.isWxLogin(this)) {
            return true;
        } else {
            return !MyTextUtils.isEmpty(AppPreferences.getLastPassword(this));
        }
    }

    /**
     * Shared fallback for every failed automatic login: opens the login screen and removes the
     * splash from the back stack.
     */
    private void goToLogin() {
        // 登录
        CommonUtils.startActivity(this, new Intent(this, LoginActivity.class));
        finish();
    }
}
