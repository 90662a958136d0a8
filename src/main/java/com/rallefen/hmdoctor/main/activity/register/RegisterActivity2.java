/*
 * Second step of sign-up: takes the phone number from the "telephone" extra, asks for a password
 * twice and agreement to the service terms, and posts the registration. The "wherefrom" extra
 * selects what happens after a successful registration. A value of 0 opens RegisterActivity3 with
 * the phone and password, 1 logs in with the "thirdUserId" extra and then opens the main or
 * basic-info screen, and any other value returns RESULT_OK to the caller. PasswordWatcher and the
 * checkbox listener apply the same enabling rule to the submit button, while OnClickNext checks
 * format and match before sending. Two links open the service agreement and the privacy page in
 * web-view activities.
 */
package com.rallefen.hmdoctor.main.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.UserInfo;
import com.rallefen.hmdoctor.common.activity.WebBrowserActivity;
import com.rallefen.hmdoctor.common.activity.WebBrowserHttpActivity;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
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

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register2)
public class RegisterActivity2 extends PermissionBaseActivity {
	@ViewInject(R.id.btn_registersubmit)
	private Button btnSubmit;

	@ViewInject(R.id.edit_psw_first)
	private EditText passwordFirst;

	@ViewInject(R.id.edit_psw_second)
	private EditText passwordSecond;

	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleText;

	@ViewInject(R.id.cb_protocol)
	private CheckBox protocolCheck;

	@ViewInject(R.id.ll_dl)
	private LinearLayout loginLayout;

	private String phone;
	private String thirdUserId;
	// 0: normal registration, 1: registration bound to a third-party account
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getIntExtra("wherefrom", 0);
		thirdUserId = getIntent().getStringExtra("thirdUserId");
		// For any non-zero origin, the go-to-login row is hidden.
		if (from != 0) {
			loginLayout.setVisibility(View.GONE);
		}

		titleText.setText("注册");
		phone = getIntent().getStringExtra("telephone");

		ButtonStyleUtils.setThemeButton(this, btnSubmit, "立即注册");

		btnSubmit.setEnabled(false);
		passwordFirst.addTextChangedListener(new PasswordWatcher());
		passwordSecond.addTextChangedListener(new PasswordWatcher());
		// Applies the same rule as PasswordWatcher, so ticking or unticking the box updates the
		// button without waiting for a keystroke.
		protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String pwd1 = passwordFirst.getText().toString();
				String pwd2 = passwordSecond.getText().toString();
				if (pwd1.length() > 0 && pwd2.length() > 0 && protocolCheck.isChecked()) {
					btnSubmit.setEnabled(true);
				} else {
					btnSubmit.setEnabled(false);
				}
			}
		});
	}

	@Event(R.id.btn_registersubmit)
	private void OnClickNext(View view) {
		String pwd1 = passwordFirst.getText().toString();
		String pwd2 = passwordSecond.getText().toString();
		// Checks run in order: empty first password, empty second password, format of the first,
		// then equality. So "abc" in both fields fails on format, and "abc123" with "abc124" fails
		// on the mismatch.
		if (pwd1 == null || "".equals(pwd1.trim())) {
			ToastUtils.toast(this, "请输入密码");
		} else if (pwd2 == null || "".equals(pwd2.trim())) {
			ToastUtils.toast(this, "请确认密码");
		} else if (pwd1.matches("^[a-zA-Z0-9]{6,16}$")) {
			if (pwd1.equals(pwd2)) {
				register();
			} else {
				ToastUtils.toast(this, "两次密码输入不一致");
			}
		} else {
			ToastUtils.toast(this, "请输入6-16位英文字母、数字");
		}
	}

	@Event(R.id.tv_gologin)
	private void OnClickLogin(View view) {
		AppPreferences.setLastPassword(this, null);
		HmApplication.setUserInfo(null);
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK together with CLEAR_TASK empties the whole task before login opens, unlike step
		// one, which uses CLEAR_TOP.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		CommonUtils.startActivity(this, intent);
		DateUtils2.playBackTransition(this);
	}

	@Event(R.id.ll_titlebar_back)
	private void OnClickBack(View view) {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	/**
	 * The third-party id is sent only when from is 1; every other origin sends an empty string.
	 */
	private void register() {
		RallefenParams par = new RallefenParams(ApiUrls.Endpoints.doctorRegisterUrl, new RallefenParamsBuilder(this));
		par.addStr("phone", phone);
		par.addStr("password", passwordFirst.getText().toString());
		if (from == 1) {
			par.addStr("thirdUserId", thirdUserId);
		} else {
			par.addStr("thirdUserId", "");
		}
		RequestUtils.sendPost(this, par, new MRequestListener<ReturnBase>(this) {

			@Override
			public void onStart() {
				LogUtil.i("onStart");
				showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(ReturnBase rb) {
				if (rb.status) {
					// On this path the activity is not finished, so it stays in the back stack
					// beneath RegisterActivity3.
					if (from == 0) {
						Intent intent = new Intent(RegisterActivity2.this, RegisterActivity3.class);
						intent.putExtra("telephone", phone);
						intent.putExtra("password", passwordFirst.getText().toString());
						CommonUtils.startActivity(RegisterActivity2.this, intent);
						DateUtils2.playBackTransition(RegisterActivity2.this);
					} else if (from == 1) {
						// Reuses the thirdUserId from the intent and sends an empty string as the
						// code.
						thirdPartyLogin(thirdUserId, "");
					} else {
						RegisterActivity2.this.setResult(RESULT_OK);
						RegisterActivity2.this.finish();
						DateUtils2.playForwardTransition(RegisterActivity2.this);
					}
				} else {
					ToastUtils.toastLong(RegisterActivity2.this, rb.errMsg);
				}
			}

			@Override
			public void finished() {
				dismissLoading();
			}
		});
	}


	/**
	 * Logs in with the third-party id. A true status with codeStatus 1 stores the returned login
	 * in HmApplication and UserInfo, saves the returned thirdUserId and the WeChat-login flag, and
	 * then navigates. A true status with any other codeStatus only hides the loading indicator,
	 * and a false status shows errMsg.
	 */
	private void thirdPartyLogin(String thirdUser, String unionId) {
		RallefenParams par = new RallefenParams(ApiUrls.Endpoints.doctorWechatLoginUrl, new RallefenParamsBuilder(this));
		par.addStr("thirdUserId", thirdUser);
		par.addStr("code", unionId);
		RequestUtils.sendPost(this, par, new MRequestListener<WxLoginBean>(this) {
			@Override
			public void onStart() {
				showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(WxLoginBean result) {
				if (result.isStatus()) {
					if (result.getCodeStatus() == 1) {
						// setUserInfo has to run before navigateAfterRegister, which reads comFlag
						// and the account number back from HmApplication.
						HmApplication.setUserInfo(result.getDocLogin());
						UserInfo.getInstance().setId(result.getDocLogin().getUserIdSign());
						UserInfo.getInstance().setUserSig(result.getDocLogin().getImUserSign());
						AppPreferences.setThirdUserId(RegisterActivity2.this, result.getThirdUserId());
						AppPreferences.setWxLogin(RegisterActivity2.this, true);
						navigateAfterRegister();
					}
				} else {
					ToastUtils.toast(RegisterActivity2.this, result.getErrMsg());
				}
			}

			@Override
			public void finished() {
				dismissLoading();
			}
		});
	}

	/**
	 * A comFlag of 1 opens MainActivity; any other value opens FirstBasicInfoActivity with the
	 * account number. Both routes clear the task, then DownloadDicService is started and this
	 * screen is finished.
	 */
	private void navigateAfterRegister() {
		if (HmApplication.getUserInfo().getComFlag() == 1) {
			Intent intent = new Intent(RegisterActivity2.this, MainActivity.class);
			intent.putExtra("fromLogin", "fromLogin");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			CommonUtils.startActivity(this, intent);
			DateUtils2.playBackTransition(this);
		} else {
			Intent intent = new Intent(RegisterActivity2.this, FirstBasicInfoActivity.class);
			intent.putExtra("phoneNum", HmApplication.getUserInfo().getAccountNum());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			CommonUtils.startActivity(this, intent);
			DateUtils2.playBackTransition(this);
		}
		startService(new Intent(this, DownloadDicService.class));
		this.finish();
	}

	/**
	 * Installed on both password fields. It enables submit only when both fields are non-empty and
	 * the protocol box is ticked, so a single typed password keeps the button disabled.
	 */
	class PasswordWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String pwd1 = passwordFirst.getText().toString();
			String pwd2 = passwordSecond.getText().toString();
			if (pwd1.length() > 0 && pwd2.length() > 0 && protocolCheck.isChecked()) {
				btnSubmit.setEnabled(true);
			} else {
				btnSubmit.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Event(R.id.tv_agreement)
	private void protocol(View view) {
		Intent intent = new Intent(this, WebBrowserActivity.class);
		intent.putExtra("extra.title", "服务协议");
		// The agreement page is requested with typeId 4 appended as a query parameter.
		intent.putExtra("extra.url", ApiUrls.Endpoints.queryRightAndDutyFtlUrl + "?typeId=4");
		CommonUtils.startActivity(this, intent);
		DateUtils2.playBackTransition(this);
	}

	@Event(R.id.tv_private)
	private void privacy(View view) {
		// Unlike the agreement link, the privacy page opens in WebBrowserHttpActivity with a fixed
		// address rather than an ApiUrls endpoint.
		Intent intent = new Intent(this, WebBrowserHttpActivity.class);
		intent.putExtra("extra.title", "隐私政策");
		intent.putExtra("extra.url", "http://clinic.example/sresourcet/yszc.html");
		CommonUtils.startActivity(this, intent);
		DateUtils2.playBackTransition(this);
	}
}
