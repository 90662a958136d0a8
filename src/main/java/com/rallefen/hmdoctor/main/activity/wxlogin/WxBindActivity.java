/*
 * Lets a user who signed in through a third-party (WeChat) account attach a phone number to it.
 * The launching Intent supplies the third-party user id and an avatar URL, which are read once in
 * onCreate. The next button checks the trimmed number and posts it to the validation endpoint,
 * with a loading indicator shown in onStart and hidden in finished. A reply flagging the number as
 * already bound shows a dialog. Any other successful reply opens ForgetPwdActivity2 for a result,
 * passing the phone and the third-party id along. A failed status shows the server's error text in
 * a toast.
 */
package com.rallefen.hmdoctor.main.activity.wxlogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.activity.resetpwd.ForgetPwdActivity2;
import com.rallefen.hmdoctor.main.bean.ValidWechatTelNoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.squareup.picasso.Picasso;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 绑定手机
 */
@ContentView(R.layout.activity_wx_bind)
public class WxBindActivity extends PermissionBaseActivity {

	@ViewInject(R.id.et_username)
	private EditText phoneEdit;
	@ViewInject(R.id.tv_titlebar_title)
	private TextView tv_title;
	@ViewInject(R.id.iv_head)
	private ImageView headView;

	/**
	 * Taken from the "thirdUserId" Intent extra and forwarded unchanged to the next screen; it is
	 * null if the extra was not supplied.
	 */
	private String thirdUserId;
	/**
	 * Avatar address from the "headimgUrl" extra; Picasso shows the default picture while loading
	 * and if the load fails.
	 */
	private String headimgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thirdUserId = getIntent().getStringExtra("thirdUserId");
		headimgUrl = getIntent().getStringExtra("headimgUrl");

		// The image is scaled to a 50dp square and centre-cropped, so avatars of any aspect ratio
		// fill the round slot without distortion.
		Picasso.with(this)
				.load(headimgUrl)
				.placeholder(R.mipmap.imgbg_default_pic)
				.error(R.mipmap.imgbg_default_pic)
				.resize(DensityUtil.dip2px(50),DensityUtil.dip2px(50))
				.centerCrop()
				.into(headView);
		tv_title.setText("绑定");
	}

	@Event(R.id.btn_next)
	private void btnNext(View v) {
		// Trimming makes whitespace-only input count as empty: "   " becomes "" and triggers the
		// toast instead of a request.
		String telephone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(telephone)) {
			ToastUtils.toast(this, "请输入手机号码");
			return;
		}
		bindPhone(telephone);
	}

	@Event(R.id.iv_titlebar_back)
	private void imgBack(View v) {
		// The transition is played after finish() so the exit animation applies to this activity's
		// closing.
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		DateUtils2.playForwardTransition(this);
	}

	private void bindPhone(final String telephone) {
		RallefenParams params = new RallefenParams(
				ApiUrls.Endpoints.validWechatTelNoUrl,
				new RallefenParamsBuilder(this));
		params.addStr("id", "");
		params.addStr("loginRole", "2");
		params.addStr("telNo", telephone);
		// The anonymous listener captures telephone so the same value reaches the next screen once
		// the check succeeds.
		RequestUtils.sendPost(this, params, new MRequestListener<ValidWechatTelNoBean>(this) {

			@Override
			public void onStart() {
				WxBindActivity.this.showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(ValidWechatTelNoBean result) {
				// A false status means the server rejected the request, and its error message is
				// shown instead of continuing.
				if (result.isStatus()) {
					//flag=1 表示已绑定
					if (result.getFlag() == 1) {
						// The dialog only dismisses itself, leaving the user on this screen to
						// enter another number.
						HintDialog hintDialog = new HintDialog(WxBindActivity.this) {
							@Override
							public void onOkClicked() {
								dismiss();
							}
						};
						hintDialog.setMessage("手机号码已绑定其他微信，请更换手机号码重试");
						hintDialog.setMessageGravity(Gravity.CENTER);
						hintDialog.show();
					} else {
						// Starting for result with request code 100 lets the caller's result
						// handling receive what the follow-up screen returns.
						Intent intent = new Intent(WxBindActivity.this, ForgetPwdActivity2.class);
						intent.putExtra("wherefrom", 1);
						intent.putExtra("telephone", telephone);
						intent.putExtra("thirdUserId", thirdUserId);
						CommonUtils.startActivityForResult(WxBindActivity.this, intent, 100);
						DateUtils2.playBackTransition(WxBindActivity.this);
					}
				} else {
					ToastUtils.toast(WxBindActivity.this, result.getErrMsg());
				}
			}

			@Override
			public void finished() {
				WxBindActivity.this.dismissLoading();
			}
		});
	}
}
