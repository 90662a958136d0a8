/*
 * Final step of the phone change: the back button is hidden and the Back key does nothing, so the
 * login button is the only exit. Tapping it clears the application's user info and opens
 * LoginActivity with the new number from step 2 and an empty password, removing all earlier
 * screens of the task.
 */
package com.rallefen.hmdoctor.main.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 更换手机号 第3步
 */
@ContentView(R.layout.activity_changephone3)
public class ChangePhoneActivity3 extends PermissionBaseActivity {

    @ViewInject(R.id.imgbtn_titlebar_back)
    private ImageView backButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.btn_login_cp3)
    private Button loginNowButton;


    private String telephone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("更换手机号码");
        ButtonStyleUtils.setThemeButton(this, loginNowButton, "立即登录");
        // INVISIBLE keeps the button's space in the title bar, where ForgetPwdActivity4 uses GONE.
        backButton.setVisibility(View.INVISIBLE);
        telephone = getIntent().getStringExtra("telephone");
    }

    @Event(R.id.btn_login_cp3)
    private void OnClickLoginNow(View view) {
        // Only the in-memory user is cleared here; the remembered password is not reset as it is
        // in ForgetPwdActivity4.
        HmApplication.setUserInfo(null);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("telephone", telephone);
        intent.putExtra("password", "");
        // CLEAR_TASK with NEW_TASK removes steps 1 to 3 and the settings screens, so Back from
        // login cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {

    }
}
