/*
 * Settings screen whose rows open the change-phone, change-password and about screens, and whose
 * exit button logs the user out. Each row handler first ignores rapid repeat taps, and the phone
 * and password rows also stop with a toast when there is no network. Exit asks for confirmation in
 * a HintDialog2. On OK it logs out of the chat service when TIMUtil reports a login state other
 * than 0, clears the chat caches, and in every branch ends in toLogin, which resets the session
 * state and restarts at LoginActivity on a cleared task.
 */
package com.rallefen.hmdoctor.main.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirex.sample.BusinessActivity;
import com.valvirex.sample.view.WindowUtils;
import com.valvirex.sdk.otf.NemoSDK;
import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.FriendshipInfo;
import com.rallefen.hmdoctor.chat.beans.UserInfo;
import com.rallefen.hmdoctor.chat.smack.XmppUtils;
import com.rallefen.hmdoctor.chat.util.TIMUtil;
import com.rallefen.hmdoctor.common.dao.LocalConfig;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * :系统设置界面
 */
@ContentView ( R.layout.activity_setting )
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView title;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        title.setText("系统设置");
    }

    @Event(R.id.img_back_titlebar)
    private void onClickBack(View v){
        finish();
        ComUtils.finishTransition(this);
    }

    // Back closes the screen with the same exit transition as the title bar's back button, and
    // super.onBackPressed is not called.
    @Override
    public void onBackPressed() {
        finish();
        ComUtils.finishTransition(this);
    }

    /**
     * 修改注册手机号
     *
     * @param v
     */
    @Event(R.id.rl_changephone_setting)
    private void onClickChangePhone ( View v ) {
        if (ComUtils.isFastDoubleClick(this)){
            return;
        }
        if(!ComUtils.isNetworkAvailable(this)){
            ToastUtils.toast(this, R.string.common_onnonetwork);
            return;
        }
        Intent intent = new Intent ( this, ChangePhoneActivity1.class );
        CommonUtils.startActivity ( this , intent );
        ComUtils.startTransition(this);
    }

    /**
     * 修改密码
     * @param v
     */
    @Event(R.id.rl_updatepsw_setting)
    private void onClickUpdatePsw(View v){
        if (ComUtils.isFastDoubleClick(this)){
            return;
        }
        if(!ComUtils.isNetworkAvailable(this)){
            ToastUtils.toast(this, R.string.common_onnonetwork);
            return;
        }
        Intent intent=new Intent(this, UpdatePwdActivity.class);
        CommonUtils.startActivity(this,intent);
        ComUtils.startTransition(this);
    }
    /**
     * 关于我们
     *
     * @param v
     */
    @Event(R.id.bt_aboutus_setting)
    private void onClickAboutUs ( View v ) {
        if (ComUtils.isFastDoubleClick(this)){
            return;
        }
        Intent intent = new Intent ( this, AboutActivity.class );
        CommonUtils.startActivity ( this , intent );
        ComUtils.startTransition(this);
    }

    /**
     * 退出系统
     *
     * @param v
     */
    @Event(R.id.bt_exit_setting)
    private void onClickExit ( View v ) {
        if (ComUtils.isFastDoubleClick(this)){
            return;
        }
        HintDialog2 dialog = new HintDialog2 ( this ) {
            @Override
            public void onOkClicked () {
                dismiss ();
                // A login state of 0 skips the remote logout and goes straight to toLogin. Any
                // other value waits for the logout callback first.
                if ( TIMUtil.getInstance ().loginState == 0 ){
                    toLogin ();
                } else {
                    // The loading dialog stays up until one of the two callbacks runs. Both
                    // callbacks clear the message and friendship caches and then call toLogin, so
                    // the user reaches the login screen whether the logout succeeds or fails.
                    loadDialog ();
                    LoginBusiness.logout ( new TIMCallBack () {//登出操作
                        @Override
                        public void onError ( int code , String desc ) {//错误码code和错误描述desc，可用于定位请求失败原因
                            dismDialog();
                            MessageEvent.getInstance ().clear ();
                            FriendshipInfo.getInstance ().clear ();
                            toLogin ();//即使退出腾讯云失败，最终都回保证LoginActivity能正常启动
                        }
                        @Override
                        public void onSuccess () {//登出成功
                            dismDialog();
                            MessageEvent.getInstance ().clear ();
                            //清楚本地关系链的存储
                            FriendshipInfo.getInstance ().clear ();
                            toLogin ();
                        }
                    } );
                }
            }
            @Override
            public void onCancelClicked () {
                dismiss ();
            }
        };
        dialog.setMessage("确认退出吗？");
        dialog.setCancelText("取消");
        dialog.setOkText("确定");
        dialog.show();
    }

    private void toLogin () {
        // Any active call is hung up when BusinessActivity is running or WindowUtils.isShown is
        // true, and this happens before the SDK logout further down.
        if (XmppUtils.isActivityRunning ( this, BusinessActivity.class.getName () ) || WindowUtils.isShown){
            NemoSDK.getInstance ().hangup ();
        }
        // Auto-login is turned off, and the application's user info and its login and connection
        // flags are reset before the login screen opens.
        LocalConfig.setIsAutoLogin ( this , false );
        HmApplication.setUserInfo ( null );
        HmApplication.setXmppIsLogin ( false );
        HmApplication.setXyVideoIsConnect ( false );
        NemoSDK.getInstance ().logout ();
        UserInfo.getInstance ().clear ();

        Intent intent = new Intent ( this , LoginActivity.class );
        // NEW_TASK combined with CLEAR_TASK removes every existing activity in the task, this one
        // included, so Back from the login screen cannot return into the app.
        intent.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK );
        CommonUtils.startActivity ( this , intent );
        ComUtils.startTransition(this);
    }
}
