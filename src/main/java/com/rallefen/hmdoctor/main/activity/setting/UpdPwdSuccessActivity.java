/*
 * Final screen after a password change. The back button is hidden and the back key does nothing,
 * so the only exit is the login-now button. That button clears the stored password and cached user
 * and opens LoginActivity as a fresh task with the phone number filled in and an empty password.
 */
package com.rallefen.hmdoctor.main.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**********
 * 修改密码成功
 **********/
@ContentView(R.layout.activity_updpwdsuccess)
public class UpdPwdSuccessActivity extends PermissionBaseActivity
{
	@ViewInject(R.id.tv_titlebar_title) private TextView titleText;
	@ViewInject(R.id.imgbtn_titlebar_back) private ImageButton backButton;

	private String password;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		backButton.setVisibility(View.INVISIBLE);
		titleText.setText("修改密码");
		password=getIntent().getStringExtra("password");
	}
	@Event(R.id.btn_loginnow_updpwdsuccess)
	private void OnClickLoginNow(View view)
	{
		AppPreferences.setLastPassword(this, null);
		Intent intent=new Intent(this, LoginActivity.class);
		// Reads the login phone before the cached user is set to null below; reversing these steps
		// would read from a null user.
		intent.putExtra("telephone", HmApplication.getUserInfo().getLoginUser());
		intent.putExtra("password", "");             //点击立即登录之后清空密码
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		HmApplication.setUserInfo(null);
		CommonUtils.startActivity(this, intent);
		DateUtils2.playBackTransition(this);
	}

	/**
	 * 屏蔽返回键功能
	 */
	@Override
	public void onBackPressed(){
	}
}
