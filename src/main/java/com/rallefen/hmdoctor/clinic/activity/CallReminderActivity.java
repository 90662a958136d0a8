/*
 * Shows the details of one patient for a call reminder and lets the doctor close it or go into the
 * visit room. onCreate reads regRecId from the launching intent and sends two POST requests at
 * once, each with the doctor id and that regRecId. The first fetches the patient's details, fills
 * the views and speaks an announcement; the second reports the reminder, and its reply is ignored.
 * The enter-room button passes the same regRecId to ExpertVisitLauncher, and onDestroy stops any
 * speech the details request started.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.OutPatDetForCall;
import com.rallefen.hmdoctor.common.actions.ExpertVisitLauncher;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.TtsPlayer;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_call_reminder)
public class CallReminderActivity extends PermissionBaseActivity {
	@ViewInject(R.id.tv_fuzhen_callreminder)
	private ImageView returnFlagView;
	@ViewInject(R.id.tv_orgname_callreminder)
	private TextView orgNameText;
	@ViewInject(R.id.tv_code_callreminder)
	private TextView codeText;
	@ViewInject(R.id.tv_sex_callreminder)
	private TextView sexText;
	@ViewInject(R.id.tv_age_callreminder)
	private TextView ageText;
	@ViewInject(R.id.tv_name_callreminder)
	private TextView nameText;
	/**
	 * Read once in onCreate and sent by both requests and by the enter-room call; it is null if
	 * the launching intent has no "regRecId" extra.
	 */
	private String regRecId;
	/**
	 * Set only when the details request succeeds, so it stays null if that request fails or has
	 * not answered yet; onDestroy checks for this.
	 */
	SpeechSynthesizer speechSynthesizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		regRecId = intent.getStringExtra("regRecId");

		// The two requests do not wait for each other, so they may complete in either order.
		request();
		sendCallNotice();
	}

	private void request() {
		RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.queryOutpatDetForCallUrl, new RallefenParamsBuilder(this));
		rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());
		rallefenParams.addStr("regRecId", regRecId);

		RequestUtils.sendPost(this, rallefenParams, new MRequestListener<OutPatDetForCall>(this) {
			@Override
			public void onStart() {
				CallReminderActivity.this.showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(OutPatDetForCall returnBase) {
				// When status is false, the server's errMsg is shown as a toast and the views keep
				// whatever the layout gives them.
				if (returnBase.status) {
					// An isReturn of 1 shows the return flag; any other value hides it.
					if (returnBase.getRec().getIsReturn() == 1)
						returnFlagView.setVisibility(View.VISIBLE);
					else
						returnFlagView.setVisibility(View.GONE);

					codeText.setText(returnBase.getRec().getRegRecNo());
					nameText.setText(returnBase.getRec().getMemberName());
					sexText.setText(returnBase.getRec().getSex());
					ageText.setText(returnBase.getRec().getAgeStr());
					orgNameText.setText(returnBase.getRec().getApplyOrgName());
					// Speech starts only after the fields are filled, and the returned synthesizer
					// is kept so that onDestroy can stop it.
					speechSynthesizer = TtsPlayer.speak(CallReminderActivity.this, "您有新的患者");
				} else {
					ToastUtils.toast(CallReminderActivity.this, returnBase.errMsg);
				}
			}

			@Override
			public void finished() {
				CallReminderActivity.this.dismissLoading();
			}
		});
	}

	@Event(R.id.tv_close_callreminder)
	private void close(View v) {
		finish();
	}
	@Event(R.id.tv_enterroom_callreminder)
	private void toRoom(View v) {
		// The loading indicator is shown on start and dismissed on finish; the screen closes only
		// on success, so after a failure the doctor stays here and can tap again.
		ExpertVisitLauncher.enterExpertRoom(this, regRecId, new ExpertVisitLauncher.VisitCallback() {
			@Override
			public void onStart() {
				CallReminderActivity.this.showLoadingIfHidden();
			}

			@Override
			public void onSuccess() {
				CallReminderActivity.this.finish();
			}

			@Override
			public void onFinish() {
				CallReminderActivity.this.dismissLoading();
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This stops speech that may still be playing when the screen closes, for example after
		// the room was entered.
		if (speechSynthesizer != null) {
			speechSynthesizer.stopSpeaking();
		}
	}

	/**
	 * 向服务器上报本次提醒，忽略返回结果
	 */
	private void sendCallNotice() {
		RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.saveReadNewPatientUrl, new RallefenParamsBuilder(this));
		rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());
		rallefenParams.addStr("regRecId", regRecId);

		RequestUtils.sendPost(this, rallefenParams, new MRequestListener<ReturnBase>(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccessed(ReturnBase returnBase) {
			}

			@Override
			public void finished() {
			}
		});
	}
}
