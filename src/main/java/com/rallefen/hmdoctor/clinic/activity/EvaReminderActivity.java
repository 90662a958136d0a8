/*
 * Shows a reminder that a visit is finished and can be rated, and lets the doctor go on to rate
 * it. onCreate sets the texts, reads the visit record id from the intent and requests that record
 * for the logged-in doctor. A successful reply fills the patient fields, keeps the record in
 * recBean and speaks the prompt aloud. The rate button does nothing until recBean is set, and
 * onDestroy stops any speech still playing.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.RegisterPj;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.TtsPlayer;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_call_reminder)
public class EvaReminderActivity extends PermissionBaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_fuzhen_callreminder)
	private ImageView ivReturn;
	@ViewInject(R.id.tv_code_callreminder)
	private TextView tvCode;// 就诊代码
	@ViewInject(R.id.tv_name_callreminder)
	private TextView tvName;// 姓名
	@ViewInject(R.id.tv_sex_callreminder)
	private TextView tvSex;// 性别
	@ViewInject(R.id.tv_age_callreminder)
	private TextView tvAge;// 年龄
	@ViewInject(R.id.tv_orgname_callreminder)
	private TextView tvOrgName;// 转诊机构

	/**
	 * Record from the server's reply. It stays null until a successful response, and toRoom checks
	 * for that before navigating.
	 */
	private RegisterPj.RecBean recBean;

	@ViewInject(R.id.btn_makecall_callreminder)
	private Button btnMakeCall;

	private String regRecId;
	/**
	 * Synthesizer returned by TtsPlayer.speak, kept so onDestroy can stop speaking when the screen
	 * closes.
	 */
	SpeechSynthesizer speechSynthesizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("您有新就诊完成可评价");
		btnMakeCall.setText("立即评价");
		regRecId = getIntent().getStringExtra("regRecId");
		request();
	}

	private void request() {
		RallefenParams params = new RallefenParams(
				ApiUrls.Endpoints.queryRegisterPjUrl, new RallefenParamsBuilder(
				this));
		// The doctor id comes from the logged-in user in HmApplication, while regRecId is the
		// intent extra read in onCreate.
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("regRecId", regRecId);
		RequestUtils.sendPost(this, params,
				new MRequestListener<RegisterPj>(this) {
					@Override
					public void onStart() {
						showLoadingIfHidden();
					}

					@Override
					public void onSuccessed(RegisterPj result) {
						if (result.status) {
							recBean = result.getRec();
							// The return-visit marker is shown only when isReturn is exactly 1;
							// any other value hides it.
							if (recBean.getIsReturn() == 1) {
								ivReturn.setVisibility(View.VISIBLE);
							} else {
								ivReturn.setVisibility(View.GONE);
							}
							tvCode.setText(recBean.getRegRecNo());
							tvName.setText(recBean.getMemberName());
							tvSex.setText(recBean.getSex());
							tvAge.setText(recBean.getAgeStr());
							tvOrgName.setText(recBean.getApplyOrgName());
							// Speech starts only on a successful reply, so a failed request stays
							// silent and speechSynthesizer stays null.
							speechSynthesizer = TtsPlayer.speak(EvaReminderActivity.this,"您有新就诊完成可评价");
						} else {
							ToastUtils.toast(EvaReminderActivity.this,
									result.errMsg);
						}
					}

					// Hides the loading indicator that onStart showed, whatever the outcome of the
					// request.
					@Override
					public void finished() {
						dismissLoading();
					}
				});
	}

	// 1、关闭2、立即评价
	@Event(R.id.ll_close_callreminder)
	private void close(View view) {
		finish();
	}

	@Event(R.id.btn_makecall_callreminder)
	private void toRoom(View view) {
		if (recBean == null) {
			return;
		}
		Intent intent = new Intent(this, EvaluateActivity.class);
		// The id passed on is taken from the loaded record, not from the intent extra, and is
		// turned into a string by concatenation.
		intent.putExtra("regRecId", recBean.getRegRecId() + "");
		intent.putExtra("serviceTypeId", "6");
		CommonUtils.startActivity(this, intent);
		DateUtils2.playBackTransition(this);
		// This reminder closes itself after launching the evaluation screen, so going back from
		// there does not return here.
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (speechSynthesizer != null) {
			speechSynthesizer.stopSpeaking();
		}
	}
}
