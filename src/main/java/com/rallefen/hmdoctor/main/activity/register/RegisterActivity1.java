/*
 * First step of sign-up: collects a phone number, asks the server to send a verification code to
 * it, then checks the typed code with the server and, on success, passes the number to
 * RegisterActivity2 under the "telephone" extra. Two PhoneCodeWatcher instances, one per field,
 * keep the send-code button usable only while the phone field holds exactly 11 characters, and the
 * next button usable only when a code is also present. CodeCountDownTimer locks the send-code
 * button for 120 seconds after a successful send and shows the seconds left. It is built in
 * onCreate, started by the send callback, and cancelled when the phone length leaves 11 or the
 * activity is destroyed.
 */
package com.rallefen.hmdoctor.main.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register1)
public class RegisterActivity1 extends PermissionBaseActivity {
	@ViewInject(R.id.edit_number)
	private EditText editPhone;

	@ViewInject(R.id.edit_code)
	private EditText editCode;

	@ViewInject(R.id.btn_next)
	private Button btnNext;

	@ViewInject(R.id.btn_identifycode)
	private TextView btnIdentifyCode;

	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleText;

	/**
	 * Shared by the send callback, the phone watcher and onDestroy. The watcher calls cancel on
	 * it, so it has to exist before any watcher can fire, which is why onCreate builds it before
	 * attaching them.
	 */
	private CodeCountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText.setText("注册");

		// 120000 ms in total with a 1000 ms interval gives a 120-second lockout whose label is
		// refreshed about once per second.
		countDownTimer = new CodeCountDownTimer(120000, 1000);
		// The flag tells each watcher which field it serves: only the phone-field watcher changes
		// the send-code button and the timer, while both recompute the next button.
		editPhone.addTextChangedListener(new PhoneCodeWatcher(true));
		editCode.addTextChangedListener(new PhoneCodeWatcher(false));

		ButtonStyleUtils.setThemeButton(this, btnNext, "下一步");

		// The starting state matches what the phone watcher sets for a number that is not 11
		// characters long: next is disabled, and send-code is grey, disabled and centred with its
		// default label.
		btnNext.setEnabled(false);
		btnIdentifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_shape));
		btnIdentifyCode.setTag(0);
		btnIdentifyCode.setTextColor(getResources().getColor(R.color.t20));
		btnIdentifyCode.setPadding(30, 10, 30, 10);
		btnIdentifyCode.setEnabled(false);
		btnIdentifyCode.setText("发送验证码");
		btnIdentifyCode.setGravity(Gravity.CENTER);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later onTick and onFinish callbacks from restyling this activity's
		// views after it is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Event(R.id.btn_identifycode)
	private void OnClickSendCode(View view) {
		// The button is enabled at 11 characters, but the trimmed text is still checked with
		// isPhoneNumber before any request is sent.
		if (!DateUtils2.isPhoneNumber(editPhone.getText().toString().trim())) {
			ToastUtils.toast(this, "请输入正确手机号码");
		} else {
			sendValidCode();
		}
	}

	@Event(R.id.btn_next)
	private void OnClickNext(View view) {
		// The phone format and a non-blank code are the only local checks; whether the code
		// matches is left to the verify request.
		String phone = editPhone.getText().toString().trim();
		String code = editCode.getText().toString();
		if (!DateUtils2.isPhoneNumber(phone)) {
			ToastUtils.toast(this, "请输入正确的手机号码。");
		} else {
			if (code == null || "".equals(code.trim())) {
				ToastUtils.toast(this, "请输入验证码。");
			} else {
				verifyCode();
			}
		}
	}

	@Event(R.id.tv_gologin)
	private void OnClickLogin(View view) {
		// Clears the stored last password and the in-memory user info before opening login.
		// CLEAR_TOP removes any activities above an existing LoginActivity in the task.
		AppPreferences.setLastPassword(this, null);
		HmApplication.setUserInfo(null);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CommonUtils.startActivity(this, intent);
		DateUtils2.playForwardTransition(this);
	}

	@Event(R.id.ll_titlebar_back)
	private void OnClickBack(View view) {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	/**
	 * Requests a code for the typed number using fixed request values. The countdown starts only
	 * when the server reports status true. A refused request leaves the button usable and shows
	 * the server's errMsg instead.
	 */
	private void sendValidCode() {
		RallefenParams par = new RallefenParams(ApiUrls.Endpoints.queryVerifyCodeUrl, new RallefenParamsBuilder(this));
		par.addStr("id", "");
		par.addStr("useType", "6");
		par.addStr("mobieTel", editPhone.getText().toString());
		par.addStr("validTerm", "600");
		par.addStr("limitTimes", "10");
		RequestUtils.sendPost(this, par, new MRequestListener<ReturnBase>(this) {

			@Override
			public void onStart() {
				LogUtil.i("onStart");
				// The loading indicator is shown here and hidden again in finished.
				showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(ReturnBase rb) {
				if (rb.status) {
					countDownTimer.start();
					editCode.requestFocus();
					ToastUtils.toast(RegisterActivity1.this, "验证码已成功发送到：" + editPhone.getText().toString());
				} else {
					ToastUtils.toastLong(RegisterActivity1.this, rb.errMsg);
				}
			}

			@Override
			public void finished() {
				dismissLoading();
			}
		});
	}

	/**
	 * Checks the typed code, sending the same useType as the send request. On success it opens
	 * RegisterActivity2 with the phone number and finishes this screen, so going back from step
	 * two does not return here.
	 */
	private void verifyCode() {
		RallefenParams par = new RallefenParams(ApiUrls.Endpoints.fpVerifyCodeUrl, new RallefenParamsBuilder(this));
		par.addStr("validCode", editCode.getText().toString());
		par.addStr("mobieTel", editPhone.getText().toString());
		par.addStr("useType", "6");
		RequestUtils.sendPost(this, par, new MRequestListener<ReturnBase>(this) {

			@Override
			public void onStart() {
				LogUtil.i("onStart");
				showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(ReturnBase rb) {
				if (rb.status) {
					Intent intent = new Intent(RegisterActivity1.this, RegisterActivity2.class);
					intent.putExtra("telephone", editPhone.getText().toString());
					CommonUtils.startActivity(RegisterActivity1.this, intent);
					DateUtils2.playBackTransition(RegisterActivity1.this);
					finish();
				} else {
					ToastUtils.toastLong(RegisterActivity1.this, rb.errMsg);
				}
			}

			@Override
			public void finished() {
				dismissLoading();
			}
		});
	}

	/**
	 * Drives the send-code button during the lockout. onTick shows the remaining seconds on a
	 * grey, left-aligned button, and onFinish restores the enabled, centred look.
	 */
	class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnIdentifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sendcode_selector));
			btnIdentifyCode.setText("发送验证码");
			btnIdentifyCode.setPadding(30, 10, 30, 10);
			btnIdentifyCode.setGravity(Gravity.CENTER);
			btnIdentifyCode.setTextColor(getResources().getColor(R.color.t40));
			btnIdentifyCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling on every tick keeps the button locked for the whole countdown, even if the
			// phone watcher re-enabled it in between.
			btnIdentifyCode.setEnabled(false);
			btnIdentifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_shape));
			btnIdentifyCode.setPadding(20, 10, 20, 10);
			btnIdentifyCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			btnIdentifyCode.setTag(1);
			// Integer division drops the fraction, so at 119500 ms left the label shows 119.
			String tmpstring = " <font color=\"#d9021d\">" + millisUntilFinished / 1000 + "</font> <font color=\"#808080\">秒后重发</font>";
			btnIdentifyCode.setText(Html.fromHtml(tmpstring));
		}
	}


	/**
	 * Recomputes both buttons from the current text of both fields, whichever field changed.
	 */
	class PhoneCodeWatcher implements TextWatcher {
		boolean isPhone = false;

		PhoneCodeWatcher(boolean isPhone) {
			this.isPhone = isPhone;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String phone = editPhone.getText().toString();
			String code = editCode.getText().toString();
			// A phone length of exactly 11 enables send-code. Any other length resets the button
			// to its initial grey state and cancels a running countdown, so editing the number
			// ends the lockout. For example, deleting one digit from an 11-digit number disables
			// the button and stops the timer.
			if (phone.length() == 11 && isPhone) {
				btnIdentifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sendcode_selector));
				btnIdentifyCode.setTextColor(getResources().getColor(R.color.t40));
				btnIdentifyCode.setPadding(30, 10, 30, 10);
				btnIdentifyCode.setEnabled(true);
			} else if (isPhone) {
				btnIdentifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_shape));
				btnIdentifyCode.setTag(0);
				btnIdentifyCode.setTextColor(getResources().getColor(R.color.t20));
				btnIdentifyCode.setPadding(30, 10, 30, 10);
				btnIdentifyCode.setEnabled(false);
				btnIdentifyCode.setText("发送验证码");
				btnIdentifyCode.setGravity(Gravity.CENTER);
				countDownTimer.cancel();
			}
			// This check runs for both watchers, so the next button follows either field. For
			// example, an 11-character phone with an empty code keeps it disabled.
			if (phone.length() == 11 && code.length() > 0) {
				btnNext.setEnabled(true);
			} else {
				btnNext.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
