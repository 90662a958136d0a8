/*
 * Settings screen that shows the cache size with a dot marker, shows a dark-mode row only on
 * Android 10 and later, and opens other screens from its rows. Cache size is read and cleared only
 * inside requestPermission callbacks with request code 1003. Logging out asks for confirmation
 * first. When loginState is not 0 it also logs out of the IM service through LoginBusiness, and it
 * runs resetToLogin whether that call succeeds or fails. resetToLogin clears stored login data and
 * starts LoginActivity in a fresh task.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.sdk.otf.NemoSDK;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.UserInfo;
import com.rallefen.hmdoctor.chat.call.ImLoginManager;
import com.rallefen.hmdoctor.chat.utils.ActivityChecker;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.utils.CacheUtil;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.activity.resetpwd.ForgetPwdActivity1;
import com.rallefen.hmdoctor.main.activity.setting.AboutActivity;
import com.rallefen.hmdoctor.main.activity.setting.ChangePhoneActivity1;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.jalrovik.sdk.sample.XyCallActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting_new)
public class SettingActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitlebarTitle;

    @ViewInject(R.id.iv_clear_setting)
    private ImageView ivClearSetting;
    @ViewInject(R.id.tv_clear_setting)
    private TextView tvClearSetting;

    @ViewInject(R.id.tv_dark_setting)
    private TextView tvDarkSetting;

    @ViewInject(R.id.v_dark_setting)
    private View vDarkSetting;

    @ViewInject(R.id.ll_dark_setting)
    private LinearLayout llDarkSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitlebarTitle.setText("设置");
        // The size is read only after the permission for request code 1003 is granted; until then
        // the text keeps whatever the layout holds.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                try {
                    // If reading the size throws, the stack trace is printed and the text keeps
                    // its previous value.
                    tvClearSetting.setText(CacheUtil.getTotalCacheSize(SettingActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String s = tvClearSetting.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    // 如果缓存为 0，则不显示 小红点
                    if( Double.parseDouble(s.substring(0, s.length() - 1)) == 0){
                        ivClearSetting.setVisibility(View.GONE);
                    }else{
                        ivClearSetting.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 1003);

        // The dark-mode row and its divider appear only on Android 10 (Q) and later.
        if (androidx.core.os.BuildCompat.isAtLeastQ()) {
            llDarkSetting.setVisibility(View.VISIBLE);
            vDarkSetting.setVisibility(View.VISIBLE);

            String theme = AppPreferences.getChooseTheme(SettingActivity.this);

            // Each of the three stored theme values maps to a label; any other value leaves the
            // text unchanged.
            if (theme.equals("default")) {
                tvDarkSetting.setText("跟随系统");
            } else if (theme.equals("light")) {
                tvDarkSetting.setText("已关闭");
            } else if (theme.equals("dark")) {
                tvDarkSetting.setText("已开启");
            }

        } else {
            llDarkSetting.setVisibility(View.GONE);
            vDarkSetting.setVisibility(View.GONE);
        }
    }

    @Event(R.id.ll_user_info_setting)
    private void info(View view) {
        Intent intent = new Intent(this, BasicInfoActivity.class);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.ll_clear_setting)
    private void clear(View view) {
        final String s = tvClearSetting.getText().toString();
        // Nothing happens when the size is empty or parses to 0, so the confirm dialog opens only
        // when there is cache to clear.
        if (TextUtils.isEmpty(s) || Double.parseDouble(s.substring(0, s.length() - 1)) == 0){
            return;
        }
        HintDialog2 hintDialog2 = new HintDialog2(SettingActivity.this) {
            @Override
            public void onOkClicked() {
                dismiss();
                // Permission is requested again before clearing, so the clear runs only inside the
                // granted callback.
                requestPermission(new PermissionCallback() {
                    @Override
                    public void granted() {
                        CacheUtil.clearAllCache(getContext());
                        String s = "";
                        try {
                            s = CacheUtil.getTotalCacheSize(getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(s)) {
                            // 如果缓存为 0，则不显示 小红点
                            if( Double.parseDouble(s.substring(0, s.length() - 1)) == 0){
                                ivClearSetting.setVisibility(View.GONE);
                                tvClearSetting.setText(s);
                            }else{
                                ivClearSetting.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, 1003);
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        hintDialog2.setMessage("确定清除所有缓存吗？");
        hintDialog2.setCanceledOnTouchOutside(false);
        hintDialog2.setCancelText("取消");
        hintDialog2.setOkText("确定");
        hintDialog2.show();
    }

    @Event(R.id.ll_change_phone_setting)
    private void changePhone(View view) {
        Intent intent = new Intent(this, ChangePhoneActivity1.class);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.ll_change_password_setting)
    private void changePwd(View view) {
        Intent intent = new Intent(this, ForgetPwdActivity1.class);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    /**
     * 夜间模式
     */

    @Event(R.id.ll_dark_setting)
    private void dark(View view) {
        Intent intent = new Intent(this, DarkSetting.class);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.ll_about_setting)
    private void about(View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.btn_logout)
    private void logOut(View view) {
        // Repeated fast clicks on logout are ignored, so only one confirm dialog opens.
        if (DateUtils2.isFastDoubleClick(this)) return;
        HintDialog2 dialog = new HintDialog2(this) {
            @Override
            public void onOkClicked() {
                this.dismiss();
                // With loginState 0 there is no IM session to end, so the local reset runs at once
                // without the loading view.
                if (ImLoginManager.getInstance().loginState == 0) {
                    resetToLogin();
                    return;
                }
                showLoadingIfHidden();
                // Both callbacks dismiss the loading view and reset, so the user is logged out
                // locally even when the IM logout reports an error.
                LoginBusiness.logout(new TIMCallBack() {
                    @Override
                    public void onError(int code, String msg) {
                        dismissLoading();
                        resetToLogin();
                    }

                    @Override
                    public void onSuccess() {
                        dismissLoading();
                        resetToLogin();
                    }
                });
            }

            @Override
            public void onCancelClicked() {
                this.dismiss();
            }
        };
        dialog.setMessage("确认退出吗？");
        dialog.setCancelText("取消");
        dialog.setOkText("确定");
        dialog.show();
    }

    // 退出登录，清空用户信息并返回登录页
    private void resetToLogin() {
        // 挂断操作
        if(ActivityChecker.isActivityRunning(this, XyCallActivity.class.getName())){
            // An active call is hung up first, but only when the call activity is running.
            NemoSDK.getInstance().hangup();
        }

        // Clears the saved password, the third-party user id and the WeChat-login flag, then
        // clears the user info and both flags held in HmApplication.
        AppPreferences.setLastPassword(this, null);
        // 清空第三方用户id
        AppPreferences.setThirdUserId(this,"");
        AppPreferences.setWxLogin(this, false);
        HmApplication.setUserInfo(null);
        HmApplication.setFlagWm(false);
        HmApplication.setFlagWn(false);
        // 退出时 退出NemoSDK登录
        NemoSDK.getInstance().logout();
        // The user info is cleared only after NemoSDK logout has been called.
        UserInfo.getInstance().clear();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every existing activity of the task, so back
        // from the login screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.iv_titlebar_back)
    private void back(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

}
