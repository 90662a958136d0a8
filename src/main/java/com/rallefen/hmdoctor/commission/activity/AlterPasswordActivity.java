/*
 * Drives a three-step, six-digit withdrawal-password flow: verify the old password (progress 0),
 * enter a new one (progress 1), then confirm it (progress 2). Keypad taps go from onClickPwd to
 * inputDigit, which fills six dot images and hands the joined six digits to checkPwdInput, whose
 * action depends on progress. The show…Step methods set progress together with the labels and
 * button, and resetInput is called with them so each step starts with no digits. The submit button
 * posts to one of three endpoints, picked from progress, initialProgress and findPwdFlag, and a
 * success opens a screen chosen from the intent extras.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.home.MeFragment;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_alert_password)
public class AlterPasswordActivity extends PermissionBaseActivity {

	@ViewInject(R.id.btn_submit)
	private Button submitButton;
	@ViewInject(R.id.img_paypwd1)
	private ImageView payPwdImage1;
	@ViewInject(R.id.img_paypwd2)
	private ImageView payPwdImage2;
	@ViewInject(R.id.img_paypwd3)
	private ImageView payPwdImage3;
	@ViewInject(R.id.img_paypwd4)
	private ImageView payPwdImage4;
	@ViewInject(R.id.img_paypwd5)
	private ImageView payPwdImage5;
	@ViewInject(R.id.img_paypwd6)
	private ImageView payPwdImage6;
	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleText;
	@ViewInject(R.id.tv_status)
	private TextView statusText;
	@ViewInject(R.id.btn_titlebar_right)
	private TextView rightText;

	/**
	 * Dot images in keypad order: the dot at index n marks whether digit n+1 has been entered, and
	 * the list's size of six caps pwdDigits.
	 */
	private ArrayList<ImageView> pwdImages;
	/**
	 * Digits typed for the current step, one string each, cleared by resetInput whenever a step
	 * starts or is returned to.
	 */
	private ArrayList<String> pwdDigits;
	private String firstPwd;//输入的旧密码
	private String secondPwd;//输入的第一次输入的新密码
	private int progress=0;//0确认旧密码，1设定新密码，2确认新密码
	private int initialProgress=0;//进入页面时的步骤
	private int fromTakeMoney;//1从提现界面过来
	private int findPwdFlag;//为1时提交走修改密码接口
	/**
	 * Read from the "type" extra; after setNewPayPsw succeeds, 1 opens MainActivity, 2 opens
	 * CommissionManagerActivity, and any other value leaves this screen as it is.
	 */
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		pwdDigits = new ArrayList<String>();
		pwdImages = new ArrayList<ImageView>();
		pwdImages.add(payPwdImage1);
		pwdImages.add(payPwdImage2);
		pwdImages.add(payPwdImage3);
		pwdImages.add(payPwdImage4);
		pwdImages.add(payPwdImage5);
		pwdImages.add(payPwdImage6);
		// An "extra.progress" of 1 starts at new-password entry with no check of an old password;
		// any other value falls into the else branch, whose showOldPwdStep resets progress to 0.
		progress = getIntent().getIntExtra("extra.progress", 0);
		// Kept apart from progress because back() and btnOnClick branch on the step the flow
		// entered at, not on the current one.
		initialProgress =  progress;
		findPwdFlag = getIntent().getIntExtra("findpwd", 0);
		fromTakeMoney = getIntent().getIntExtra("comfromtakemoney",0);
		ButtonStyleUtils.setThemeButton(this, submitButton, "完成");
		if(progress == 1){
			resetInput();
			showNewPwdStep();
		}else{
			rightText.setVisibility(View.VISIBLE);
			rightText.setText("找回提现密码");
			resetInput();
			showOldPwdStep();
		}
	}

	@Event(R.id.tv_reset)
	private void onClickSet(View view) {
		CommonUtils.startActivity(
				this,
				new Intent(this,VerifyCodeActivity.class));
		DateUtils2.playBackTransition(this);
	}
	
	@Event(R.id.tv_back)
	private void onClickBack(View view) {
		back();
	}
	
	@Override
	public void onBackPressed() {
		back();
	};
	
	/**
	 * Back steps one stage back instead of leaving. With initialProgress 1 the first screen is
	 * step 1, so only step 1 closes the activity, and step 2 returns to a cleared step 1.
	 * Otherwise step 0 closes, step 1 returns to old-password entry and shows again the right link
	 * that verification hid, and step 2 returns to step 1.
	 */
	public void back(){
		if(initialProgress==1){
			if(progress == 1){
				// Calls super directly because this class's onBackPressed is routed to back(), so
				// calling it here would loop.
				super.onBackPressed();
				finish();
				DateUtils2.playForwardTransition(this);
			}else if(progress == 2){
				resetInput();
				showNewPwdStep();
			}
		}else{
			if(progress == 0){
				super.onBackPressed();
				finish();
				DateUtils2.playForwardTransition(this);
			}else if(progress == 1){
				resetInput();
				showOldPwdStep();
				rightText.setVisibility(View.VISIBLE);
			}else if(progress == 2){
				resetInput();
				showNewPwdStep();
			}
		}
	}
	
	/**
	 * Maps each keypad button id to its digit; the delete key passes "10", which no single digit
	 * can equal, and inputDigit treats it as backspace.
	 */
	public void onClickPwd(View view) {
		switch (view.getId()) {
		case R.id.btn_paypwd0:
			inputDigit("0");
			break;
		case R.id.btn_paypwd1:
			inputDigit("1");
			break;
		case R.id.btn_paypwd2:
			inputDigit("2");
			break;
		case R.id.btn_paypwd3:
			inputDigit("3");
			break;
		case R.id.btn_paypwd4:
			inputDigit("4");
			break;
		case R.id.btn_paypwd5:
			inputDigit("5");
			break;
		case R.id.btn_paypwd6:
			inputDigit("6");
			break;
		case R.id.btn_paypwd7:
			inputDigit("7");
			break;
		case R.id.btn_paypwd8:
			inputDigit("8");
			break;
		case R.id.btn_paypwd9:
			inputDigit("9");
			break;
		case R.id.btn_paypwd_del:
			inputDigit(10+"");
			break;
		}
	}
	
	private void inputDigit(String d) {
		if (d.equals(10+"")) {
			if (pwdDigits.size() > 0) {
				// Backspace clears the last filled dot and drops that digit; submit is disabled
				// because fewer than six digits must not be sent.
				pwdImages.get(pwdDigits.size() - 1).setImageResource(0);
				pwdDigits.remove(pwdDigits.size() - 1);
				submitButton.setEnabled(false);
			}
		} else {
			// Digits beyond six are ignored, so checkPwdInput runs once for each completed entry.
			if (pwdDigits.size() == 6)
				return;

			pwdDigits.add(d);
			// The dot index is the size after the add minus one, e.g. the third digit lights
			// pwdImages[2].
			pwdImages.get(pwdDigits.size() - 1).setImageResource(R.mipmap.icon_pwd_alter_cicle);

			if (pwdDigits.size() == 6) {
				LogUtil.i("输入完成");
				String pwd = "";
				// Joins the digits in the order typed, e.g. 1,2,3,4,5,6 gives "123456".
				for (String digit : pwdDigits) {
					pwd+=digit;
				}
				checkPwdInput(pwd);
			} else {
				// Running the current step's show method again restores its labels and, in steps 0
				// and 2, keeps submit disabled until six digits are in.
				if(progress == 0){
					showOldPwdStep();
				}else if(progress == 1){
					showNewPwdStep();
				}else if(progress == 2){
					showConfirmStep();
				}
			}
		}
	}
	
	@Event(R.id.btn_submit)
	private void btnOnClick(View view) {
		LogUtil.i("========="+progress);
		if(progress == 0){
			if (initialProgress != 1) {
				verifyOldPayPsw();
			} else {
				resetInput();
				showNewPwdStep();
				rightText.setVisibility(View.GONE);
			}
		}else if(progress == 2){
			// A flow entered at step 1 creates a password with setNewPayPsw unless findPwdFlag is
			// 1; every other case changes it with editPayPsw.
			if(initialProgress == 1 && findPwdFlag != 1){
				setNewPayPsw();
			}else{
				editPayPsw();
			}
		}
	}
	
	/**
	 * Step 0 stores the entry and waits for submit; step 1 stores it and moves on to confirmation
	 * at once; step 2 enables submit only on an exact match with secondPwd, so "123456" then
	 * "123465" shows a mismatch toast, leaves submit disabled, and keeps the dots until they are
	 * deleted.
	 */
	private void checkPwdInput(String pwd) {
		if(progress == 0){
			firstPwd = pwd;
			submitButton.setEnabled(true);
		}else if(progress == 1){
			secondPwd = pwd;
			resetInput();
			showConfirmStep();
		}else if(progress == 2){
			if (pwd.equals(secondPwd)) {
				submitButton.setEnabled(true);
			} else {
				ToastUtils.toast(AlterPasswordActivity.this, "两次密码输入不一致，请重新输入");
			}
		}
	}
	
	/**
	 * Must go with every step change, since inputDigit picks the next dot from pwdDigits' size; it
	 * clears every dot, not just the filled ones.
	 */
	public void resetInput() {
		if(pwdDigits!=null)
			pwdDigits.clear();
		for(ImageView image:pwdImages){
			image.setImageResource(0);
		}
	}
	
	private void showOldPwdStep(){
		// Each show method sets progress first, and checkPwdInput, inputDigit, btnOnClick and
		// back() all read it.
		progress = 0;
		titleText.setText("修改提现密码");
		statusText.setText("请输入原来的提现密码，以验证身份");
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText("下一步");
		submitButton.setEnabled(false);
	}
	
	/**
	 * No submit button here: the sixth digit itself moves on through checkPwdInput.
	 */
	private void showNewPwdStep(){
		progress = 1;
		titleText.setText("设置提现密码");
		statusText.setText("请输入6位数字密码");
		submitButton.setVisibility(View.GONE);
	}
	
	private void showConfirmStep(){
		progress = 2;
		titleText.setText("设置提现密码");
		statusText.setText("请再次输入以确认");
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText("完成");
		submitButton.setEnabled(false);
	}
	
	/**
	 * Posts the confirmed secondPwd with the user's docId to the new-password endpoint; loading is
	 * dismissed in onSuccessed and again in finished().
	 */
	private void setNewPayPsw() {
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.newPayPswUrl,new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("payPw",secondPwd);
		RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

			@Override
			public void onStart() {
				LogUtil.i("onStart");
				showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(ReturnBase t) {
				dismissLoading();
				if (t.status) {
					if(type==1){
						Intent intent = new Intent(AlterPasswordActivity.this,MainActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
						// MainActivity in the task, this one among them.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Sets the shared static flag on MeFragment to record that a password now
						// exists.
						MeFragment.hasPayPwd = 1;
						CommonUtils.startActivity(AlterPasswordActivity.this,intent);
						DateUtils2.playBackTransition(AlterPasswordActivity.this);
					}else if(type==2){
						Intent intent = new Intent(AlterPasswordActivity.this,CommissionManagerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						MeFragment.hasPayPwd = 1;
						CommonUtils.startActivity(AlterPasswordActivity.this,intent);
						DateUtils2.playBackTransition(AlterPasswordActivity.this);
					}
				} else {
					ToastUtils.toast(AlterPasswordActivity.this, t.errMsg);
				}
			}

			@Override
			public void finished() {
				dismissLoading();
			}

		});
	}
	
	/**
	 * Sends firstPwd to be checked by the server; only a true status moves on to new-password
	 * entry and hides the right link, while a failure shows errMsg in a toast and leaves the
	 * entered digits in place.
	 */
	private void verifyOldPayPsw() {
		RallefenParams params = new RallefenParams(
				ApiUrls.Endpoints.validatePayPswUrl,new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("payPw",firstPwd);
		RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

			@Override
			public void onStart() {
				LogUtil.i("onStart");
				showLoading("验证中");
			}

			@Override
			public void onSuccessed(ReturnBase t) {
				dismissLoading();
				if (t.status) {
					resetInput();
					showNewPwdStep();
					rightText.setVisibility(View.GONE);
				} else {
					ToastUtils.toast(AlterPasswordActivity.this, t.errMsg);
				}
			}

			@Override
			public void finished() {
				dismissLoading();
			}

		});
	}

	/**
	 * Saves secondPwd as the new password; on success a fromTakeMoney of 1 goes back to
	 * TakeMoneyPwdActivity and any other value to CommissionManagerActivity, both with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void editPayPsw() {
		RallefenParams params = new RallefenParams(
				ApiUrls.Endpoints.editPayPswUrl,new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("payPw",secondPwd);
		RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
			@Override
			public void onStart() {
				showLoadingIfHidden();
				LogUtil.i("onStart");
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				LogUtil.i("onLoading,total:"+total+",current:"+current);
			}

			@Override
			public void onSuccessed(ReturnBase t) {
				dismissLoading();
				if (t.status) {
					if(fromTakeMoney==1){
						Intent intent = new Intent(AlterPasswordActivity.this,
								TakeMoneyPwdActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						CommonUtils.startActivity(AlterPasswordActivity.this,intent);
						DateUtils2.playBackTransition(AlterPasswordActivity.this);
					}else{
						Intent intent = new Intent(AlterPasswordActivity.this,
								CommissionManagerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						CommonUtils.startActivity(AlterPasswordActivity.this,intent);
						DateUtils2.playBackTransition(AlterPasswordActivity.this);
					}
				} else {
					ToastUtils.toast(AlterPasswordActivity.this, t.errMsg);
				}
			}

			@Override
			public void finished() {
				dismissLoading();
			}

		});
	}
}
