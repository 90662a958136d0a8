/*
 * Places a call to another user in three steps: a confirmation dialog, an OPEN_CALL request to the
 * server, then dialing. startCall only shows the dialog; the request is sent only when OK is
 * pressed. A loading dialog covers the request and is dismissed on every outcome. When the server
 * reports success, a fixed number is dialed through MakeCallUtil, whose callback sends a MAKECALL
 * custom message to the called user over chat. Server refusals toast errMsg, while failures and no
 * network toast localized strings.
 */
package com.rallefen.hmdoctor.common.utils;

import android.app.Activity;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.beans.Message;
import com.rallefen.hmdoctor.chat.util.TIMMsgUtil;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;

public class CallUpUtil {
	private CallUpUtil() {
	}

	public static void startCall(final Activity activity, final String id) {
		HintDialog2 hintDialog2 = new HintDialog2(activity) {
			@Override
			public void onOkClicked() {
				dismiss();
				requestPostWithCall(activity, id);
			}

			@Override
			public void onCancelClicked() {
				dismiss();
			}
		};
		hintDialog2.setMessage("请确认您的拨出手机号与注册手机号一致，否则无法接通。如果不一致，可去我的-系统设置-更换手机号处更改注册手机号");
		// Touching outside cannot close the dialog, so the user must choose OK or cancel.
		hintDialog2.setCanceledOnTouchOutside(false);
		hintDialog2.show();

	}

	private static void requestPostWithCall(final Activity activity, final String id) {
		final LoadingDialog loadingDialog = new LoadingDialog(activity) {
			@Override
			public void setMessage(String str) {
				super.setMessage(str);
			}
		};

		loadingDialog.setCanceledOnTouchOutside(false);
		RallefenParams params = new RallefenParams(Constant.UrlAction.OPEN_CALL, new RallefenParamsBuilder(activity));
		params.addStr("typeId", "4");
		// The caller is identified by the signed user id from the stored login info, and the
		// callee by the id given to startCall.
		params.addStr("callingId", HmApplication.getUserInfo().getUserIdSign());
		params.addStr("calledId", id);
		params.addStr("callType", "2");

		RequestUtils.sendPost(activity, params, new RequestUtils.RequestListener<ReturnBase>() {
			@Override
			public void onStart() {
				LogUtil.i("onStart");
				loadingDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtil.i("onLoading,total:" + total + ",current:" + current);
			}

			@Override
			public void onSuccess(ReturnBase result) {
				LogUtil.i("onSuccess:" + result);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (result.status) {
					// The number dialed is this fixed literal, not the callee's own number; the
					// callee is reached only through id in the chat message.
					callUp(activity, "01000000000", id);
				} else {
					ToastUtils.toast(activity, result.errMsg);
				}
			}

			@Override
			public void onFailure(String msg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				ToastUtils.toast(activity, R.string.common_onfailure);
			}

			@Override
			public void onNoNetwork() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				ToastUtils.toast(activity, R.string.common_onnonetwork);
			}
		});
	}

	private static void callUp(Activity activity, String phonenum, final String identify) {
		MakeCallUtil.makeCall(activity, phonenum, new MakeCallUtil.MakeCall() {
			@Override
			public void call() {
				Message message = new CustomMessage(CustomMessage.Type.MAKECALL, null);
				TIMMsgUtil.sendMessage(identify, message);
			}
		});
	}
}
