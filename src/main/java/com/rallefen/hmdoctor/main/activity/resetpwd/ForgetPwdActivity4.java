/*
 * Final screen of the password-reset flow, where the only way forward is the login button.
 * onCreate reads the phone number handed over by the previous step. Tapping the button clears the
 * remembered password and the application's user info. It then opens LoginActivity with that phone
 * number and an empty password, and discards every earlier screen of the task.
 */
package com.rallefen.hmdoctor.main.activity.resetpwd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forgetpassword4)
public class ForgetPwdActivity4 extends PermissionBaseActivity {

    /**
     * 忘记密码->第4步
     * <p>
     * 重置密码成功
     * <p>
     * 点击【立即登录】后返回登录页
     */
    @ViewInject(R.id.imgbtn_titlebar_back)
    private ImageView backButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.btn_loginnow)
    private Button loginNowButton;

    private String telephone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hidden title-bar back button and the empty onBackPressed together leave the login
        // button as the only exit.
        backButton.setVisibility(View.GONE);
        titleText.setText("忘记密码");
        ButtonStyleUtils.setThemeButton(this, loginNowButton, "立即登录");
        // Holds whatever the starting intent supplied, or null when no extra was put; it is passed
        // on unchanged to the login screen.
        telephone = getIntent().getStringExtra("telephone");
        password = getIntent().getStringExtra("password");
    }

    @Event(R.id.btn_loginnow)
    private void OnClickLoginNow(View view) {
        // Both the remembered password and the in-memory user are set to null before the login
        // screen opens.
        AppPreferences.setLastPassword(this, null);
        HmApplication.setUserInfo(null);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("telephone", telephone);
        intent.putExtra("password", "");
        // CLEAR_TASK with NEW_TASK removes every activity in the current task, so Back from the
        // login screen cannot reach any reset step.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {

    }
}
