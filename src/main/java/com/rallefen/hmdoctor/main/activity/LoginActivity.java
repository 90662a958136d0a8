/*
 * Runs the doctor login screen, which offers phone-and-password login and WeChat login. Both paths
 * end in goToMainScreen, which needs the server's user record already stored in HmApplication and
 * the chat UserInfo singleton. For WeChat, a stored third-party user id is sent straight to the
 * server; otherwise an authorization request goes to the WeChat app. The phone result comes back
 * through the static WXEntryActivity.loginCallback, which onCreate sets and onDestroy clears. The
 * server's codeStatus then picks between completing login, re-authorizing with WeChat, or opening
 * the bind screen.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.UserInfo;
import com.rallefen.hmdoctor.common.activity.WebBrowserActivity;
import com.rallefen.hmdoctor.common.activity.WebBrowserHttpActivity;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.StatusBarUtils;
import com.rallefen.hmdoctor.main.activity.register.RegisterActivity1;
import com.rallefen.hmdoctor.main.activity.resetpwd.ForgetPwdActivity1;
import com.rallefen.hmdoctor.main.activity.setting.FirstBasicInfoActivity;
import com.rallefen.hmdoctor.main.activity.wxlogin.WxBindActivity;
import com.rallefen.hmdoctor.main.activity.wxlogin.WxBindCallback;
import com.rallefen.hmdoctor.main.bean.LoginBean;
import com.rallefen.hmdoctor.main.bean.WxLoginBean;
import com.rallefen.hmdoctor.main.service.DownloadDicService;
import com.rallefen.hmdoctor.wxapi.WXEntryActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.DeviceUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is inflated from the ContentView annotation, and the two EditText fields are filled
 * by xUtils view injection, so they are usable by the time onCreate reads them.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends PermissionBaseActivity {
    @ViewInject(R.id.edit_username)
    private EditText usernameEdit;
    @ViewInject(R.id.edit_password)
    private EditText passwordEdit;
    /**
     * Start as the saved credentials, then are overwritten with the trimmed field text on each
     * login click; request() sends these values, not the raw field text.
     */
    private String loginUser, password;
    /**
     * Used only by the password-login request; the WeChat request uses the base class's
     * showLoadingIfHidden and dismissLoading instead.
     */
    private LoadingDialog dialog;
    /**
     * Read from the "extra.notiftype" extra (0 when absent) and passed unchanged to MainActivity.
     */
    private int notifType;
    private IWXAPI wxApi;
    /**
     * Kept so onDestroy can tell whether the static callback still belongs to this instance.
     */
    private WxBindCallback wxBindCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is published statically so WXEntryActivity can reach this screen; an empty
        // phone is ignored, and a non-empty one logs in with an empty thirdUserId.
        WXEntryActivity.loginCallback = wxBindCallback = new WxBindCallback() {
            @Override
            public void onPhoneChecked(String phone) {
                if (!TextUtils.isEmpty(phone)) {
                    loginWithWeChat("", phone);
                }
            }
        };
        //设置全面屏幕
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            StatusBarUtils.setStatusBarTransparent(this);
            // From API 28 the window may draw into the short-edge display cutout, which pairs with
            // the transparent status bar.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        notifType=getIntent().getIntExtra("extra.notiftype",0);
        // The device udid is initialised only once permission request 1006 is granted.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                DeviceUtils.initUdid(LoginActivity.this, null);
                LogUtil.i("udid" + DeviceUtils.getUdid());
            }
        }, 1006);
        // A user already held by HmApplication means this screen closes at once without showing
        // the form.
        if (HmApplication.getUserInfo() != null) {
            finish();
        } else {
            loginUser = AppPreferences.getLastUsername(this);
            password = AppPreferences.getLastPassword(this);
            // The watcher is attached before the fields are filled, so every setText on the
            // username below clears the password; the else branch therefore sets the password
            // after the username.
            usernameEdit.addTextChangedListener(new UsernameWatcher());
            // With no saved password, a "telephone" extra takes priority over the last saved
            // username.
            if (MyTextUtils.isEmpty(password)) {
                if (!MyTextUtils.isEmpty(getIntent().getStringExtra("telephone"))) {
                    usernameEdit.setText(getIntent().getStringExtra("telephone"));
                } else {
                    usernameEdit.setText(AppPreferences.getLastUsername(this));
                }
                passwordEdit.setText("");
            } else {
                usernameEdit.setText(AppPreferences.getLastUsername(this));
                passwordEdit.setText(AppPreferences.getLastPassword(this));
            }
        }
    }

    //微信登录
    @Event(value = R.id.btn_login_wx)
    private void wxLogin(View view) {
        if (CommonUtils.isFastDoubleClick()) return;
        startWeChatLogin();
    }

    /**
     * 启动微信登录
     */
    private void startWeChatLogin() {
        boolean install = isWeChatInstalled(getApplicationContext());
        if (install) { //如果已安装了微信
            // A saved third-party id skips the WeChat app and goes straight to the server with an
            // empty phone.
            if (TextUtils.isEmpty(AppPreferences.getThirdUserId(this))) {
                wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
                wxApi.registerApp("WECHAT_APP_ID");
                //调用API接口发送数据到微信（微信登录）
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
            } else {
                loginWithWeChat(AppPreferences.getThirdUserId(this), "");
            }
        } else { //未检测到微信客户端
            Toast.makeText(getApplicationContext(), "未检测到微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取微信安装情况
     */
    public boolean isWeChatInstalled(Context context) {
        // Scans the installed packages one by one for the WeChat package name; a null list or no
        // match gives false.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 微信登录接口
     */
    private void loginWithWeChat(String thirdUserId, String phone) {
        // Exactly one of the two arguments is non-empty at each call site; note that the phone
        // travels in the "code" parameter.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.doctorWechatLoginUrl, new RallefenParamsBuilder(this));
        params.addStr("thirdUserId", thirdUserId);
        params.addStr("code", phone);
        RequestUtils.sendPost(this, params, new MRequestListener<WxLoginBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(WxLoginBean resBean) {
                // A false status only shows errMsg; codeStatus 1 completes login and saves the
                // returned third-party id and the WeChat-login flag for the next attempt.
                if (resBean.isStatus()) {
                    if (resBean.getCodeStatus() == 1) {
                        HmApplication.setUserInfo(resBean.getDocLogin());
                        UserInfo.getInstance().setId(resBean.getDocLogin().getUserIdSign());
                        UserInfo.getInstance().setUserSig(resBean.getDocLogin().getImUserSign());
                        AppPreferences.setThirdUserId(LoginActivity.this, resBean.getThirdUserId());
                        AppPreferences.setWxLogin(LoginActivity.this,true);
                        goToMainScreen();
                    } else {
                        // A failed attempt that used a saved id falls back to a fresh WeChat
                        // authorization; a failed attempt from the phone callback (empty id) opens
                        // WxBindActivity with request code 100.
                        if (!TextUtils.isEmpty(thirdUserId)) {
                            wxApi = WXAPIFactory.createWXAPI(LoginActivity.this, "WECHAT_APP_ID", true);
                            wxApi.registerApp("WECHAT_APP_ID");
                            //调用API接口发送数据到微信（微信登录）
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            wxApi.sendReq(req);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, WxBindActivity.class);
                            intent.putExtra("thirdUserId", resBean.getThirdUserId());
                            // getWechatInfo() is dereferenced without a check, so the response is
                            // expected to carry WeChat info in this branch.
                            intent.putExtra("headimgUrl", resBean.getWechatInfo().getHeadimgUrl());
                            CommonUtils.startActivityForResult(LoginActivity.this, intent, 100);
                            DateUtils2.playBackTransition(LoginActivity.this);
                        }
                    }
                } else {
                    ToastUtils.toast(LoginActivity.this, resBean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    //点击登录
    @Event(value = R.id.btn_login)
    private void onClickLogin(View view) {
        if (CommonUtils.isFastDoubleClick()) return;
        // Trimmed before the emptiness checks, so input of only spaces counts as empty.
        loginUser = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(loginUser)) {
            ToastUtils.toast(this, "请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.toast(this, "请输入密码");
            return;
        }
        request();
    }

    //忘记密码
    @Event(value = R.id.tv_forgot_psw)
    private void onClickForget(View view) {
        Intent intent = new Intent(this, ForgetPwdActivity1.class);
        // Passes whatever is currently typed, possibly empty, so the reset screen can prefill the
        // phone number.
        intent.putExtra("telephone", usernameEdit.getText().toString());
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    //注册
    @Event(value = R.id.btn_register)
    private void onClickRegister(View view) {
        Intent intent = new Intent(this, RegisterActivity1.class);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Clears the password on any username edit, so a remembered password is never submitted with a
     * different username.
     */
    class UsernameWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            passwordEdit.setText("");
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) { }
    }

    /*
    医生登录
     */
    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.doctorLoginUrl, new RallefenParamsBuilder(this));
        params.addStr("loginUser", loginUser);
        params.addStr("pwd", password);
        RequestUtils.sendPost(this, params, new MRequestListener<LoginBean>(this) {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
                // A new dialog is created on each request start and replaces the reference to any
                // earlier one.
                dialog = new LoadingDialog(LoginActivity.this, R.style.loadingDialog) {
                };
                dialog.setMessage("登录中");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onSuccessed(LoginBean resBean) {
                // The dialog is dismissed here and again in finished(), so both the success path
                // and other outcomes close it.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (resBean.status) {
                    HmApplication.setUserInfo(resBean.getDocLogin());
                    // Runs before goToMainScreen because that call finishes the activity; it
                    // stores the last successful credentials for prefilling next time.
                    saveLoginInfo();
                    UserInfo.getInstance().setId(resBean.getDocLogin().getUserIdSign());
                    UserInfo.getInstance().setUserSig(resBean.getDocLogin().getImUserSign());
                    goToMainScreen();
                } else {
                    ToastUtils.toast(LoginActivity.this, resBean.errMsg);
                }
            }

            @Override
            public void finished() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void saveLoginInfo() {
        // Reads the untrimmed field text, so the stored values can differ from the trimmed ones
        // that were sent.
        String u = usernameEdit.getText().toString();
        String p = passwordEdit.getText().toString();

        AppPreferences.setLastUsername(this, u);
        AppPreferences.setLastPassword(this, p);
    }

    /**
     * 根据comFlag进入主界面或首次基本信息页面
     */
    private void goToMainScreen() {
        // Relies on HmApplication holding the user, which both login paths set just before
        // calling. comFlag 1 leads to MainActivity; any other value leads to the first basic-info
        // page with the account number.
        if (HmApplication.getUserInfo().getComFlag() == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fromLogin", "fromLogin");
            intent.putExtra("extra.notiftype", notifType);
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        } else {
            Intent intent = new Intent(this, FirstBasicInfoActivity.class);
            intent.putExtra("phoneNum", HmApplication.getUserInfo().getAccountNum());
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        }
        // The dictionary download service starts on either route, and finish() removes the login
        // screen from the back stack.
        startService(new Intent(this, DownloadDicService.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // A newer LoginActivity may already have replaced the static callback, so it is cleared
        // only while it is still this instance's.
        if (WXEntryActivity.loginCallback == wxBindCallback) {
            WXEntryActivity.loginCallback = null;
        }
        super.onDestroy();
    }

    @Event(value = R.id.tv_today_jiemi_deal)
    private void protocol(View view) {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("extra.title", "服务协议");
        // The terms page is the queryRightAndDuty endpoint with a typeId query appended and is
        // shown in WebBrowserActivity.
        intent.putExtra("extra.url", ApiUrls.Endpoints.queryRightAndDutyFtlUrl + "?typeId=4");
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(value = R.id.tv_today_security_deal)
    private void privacy(View view) {
        // The privacy page uses WebBrowserHttpActivity with a fixed address rather than an ApiUrls
        // endpoint.
        Intent intent = new Intent(this, WebBrowserHttpActivity.class);
        intent.putExtra("extra.title", "隐私政策");
        intent.putExtra("extra.url", "http://docs.example/sresourcet/yszc.html");
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event({R.id.tv_down_load})
    private void toDownLoad(View view) {
       // The host comes from the ipHttps string resource, and the URL is handed to whichever app
       // handles ACTION_VIEW rather than opened in-app.
       Uri uri= Uri.parse("https://"+getResources().getString(R.string.ipHttps)+"/http/mem/downNewestMemApp.action?version=14");
       startActivity(new Intent(Intent.ACTION_VIEW,uri));
    }
}
