/*
 * Confirms and places outgoing phone calls from an activity. Each public entry shows a
 * confirmation dialog that an outside tap cannot close. On OK it dismisses the dialog and posts a
 * call request with the current user as caller, showing a loading dialog while the request runs.
 * When the response status is true, the dialer opens through PhoneCallUtil and, once that reports
 * completion, a MAKECALL custom message goes to the called user. When the status is false, the
 * server's errMsg is toasted. The showCallDialog overloads are aliases for the two patient-call
 * confirm methods.
 */
package com.rallefen.hmdoctor.common.utils;

import android.app.Activity;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.chat.call.MessageDispatcher;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;

/**
 * @description 描述: 拨打电话的工具
 */
public class CallDialogUtils {

	/**
	 * 弹出拨号确认对话框，确认后请求拨打电话
	 * @param activity 当前界面
	 * @param targetId 被叫用户的ID
	 */
	public static void showCallConfirm(final Activity activity, final String targetId) {
		// The anonymous subclass binds the OK and cancel callbacks; dismissing before the request
		// starts keeps the loading dialog from stacking on top of this one.
		HintDialog2 hintDialog2 = new HintDialog2(activity) {
			@Override
			public void onOkClicked() {
				this.dismiss();
				requestCall(activity, targetId);
			}
			@Override
			public void onCancelClicked() {
				this.dismiss();
			}
		};
		hintDialog2.setMessage("请确认您的拨出手机号与注册手机号一致，否则无法接通。"
				+ "如果不一致，可去我的-系统设置-更换手机号处更改注册手机号");
		hintDialog2.setCanceledOnTouchOutside(false);
		hintDialog2.show();
	}
	/**
	 * 弹出拨号确认对话框，确认后带参数请求拨打电话
	 * @param activity 当前界面
	 * @param targetId 被叫用户的ID
	 * @param hospitalId 医院ID
	 * @param serviceTypeId 服务类型ID
	 * @param telNo 电话号码
	 */
	public static void showCallConfirmWithParams(final Activity activity, final String targetId,
            final String telNo, final String hospitalId, final String serviceTypeId) {
		// Same flow as showCallConfirm, but OK leads to the request variant that also sends the
		// hospital, service type and phone number.
		HintDialog2 hintDialog2 = new HintDialog2(activity) {
			@Override
			public void onOkClicked() {
				this.dismiss();
				requestCallWithRecord(activity, targetId, telNo, hospitalId, serviceTypeId);
			}
			@Override
			public void onCancelClicked() {
				this.dismiss();
			}
		};
		hintDialog2.setMessage("请确认您的拨出手机号与注册手机号一致，否则无法接通。"
				+ "如果不一致，可去我的-系统设置-更换手机号处更改注册手机号");
		hintDialog2.setCanceledOnTouchOutside(false);
		hintDialog2.show();
	}
	/**
	 * Posts the same caller, callee and callType fields as requestCall to openCallUrl, plus recId
	 * taken from hospitalId, serviceTypeId and telNo.
	 */
	private static void requestCallWithRecord(final Activity activity, final String targetId,
            final String telNo, final String hospitalId, final String serviceTypeId) {
		// The override only delegates to the superclass; the variable is final so the listener
		// callbacks below can show and dismiss it.
		final LoadingDialog loadingUtils = new LoadingDialog(activity) {
			@Override
			public void setMessage(String strMessage) {
				super.setMessage(strMessage);
			}
		};
		loadingUtils.setCanceledOnTouchOutside(false);

		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.openCallUrl, new RallefenParamsBuilder(activity));
		params.addStr("callingId", HmApplication.getUserInfo().getUserIdSign());
		params.addStr("calledId", targetId);
		params.addStr("callType", "2");
		params.addStr("recId", hospitalId);
		params.addStr("serviceTypeId", serviceTypeId);
		params.addStr("telNo", telNo);

		// onStart shows the loading dialog, and it is dismissed both in onSuccessed and again in
		// finished.
		RequestUtils.sendPost(activity, params, new MRequestListener<ReturnBase>(activity) {
			@Override
			public void onStart() {
				LogUtil.i("onStart");
				loadingUtils.show();
			}
			@Override
			public void onSuccessed(ReturnBase r) {
				LogUtil.i("onSuccess:" + r);
				if (loadingUtils != null)
					loadingUtils.dismiss();
				// A true status opens the dialer with the number literal passed here; a false
				// status toasts errMsg, and nothing is dialed.
				if (r.status) {
					sendMakeCallMessage(activity, "01012345678", targetId);
				} else {
					ToastUtils.toast(activity, r.errMsg);
				}
			}
			@Override
			public void finished() {
				if (loadingUtils != null)
					loadingUtils.dismiss();
			}
		});
    }
	
	/*
	 * 请求拨打电话
	 * targetId:被叫用户的ID
	 * 成功后拨号，并发送一条自定义消息MAKECALL
	 */
	private static void requestCall(final Activity activity, final String targetId) {
		final LoadingDialog loadingUtils = new LoadingDialog(activity) {
			@Override
			public void setMessage(String strMessage) {
				super.setMessage(strMessage);
			}
		};
		loadingUtils.setCanceledOnTouchOutside(false);

		// Only the user's signed id as caller, the callee id and callType go to openCallUrl;
		// callType is the string 2 in all three request methods.
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.openCallUrl, new RallefenParamsBuilder(activity));
		params.addStr("callingId", HmApplication.getUserInfo().getUserIdSign());
		params.addStr("calledId", targetId);
		params.addStr("callType", "2");

		RequestUtils.sendPost(activity, params, new MRequestListener<ReturnBase>(activity) {
			@Override
			public void onStart() {
				LogUtil.i("onStart");
				loadingUtils.show();
			}
			@Override
			public void onSuccessed(ReturnBase r) {
				LogUtil.i("onSuccess:" + r);
				if (loadingUtils != null)
					loadingUtils.dismiss();
				if (r.status) {
					sendMakeCallMessage(activity, "01012345678", targetId);
				} else {
					ToastUtils.toast(activity, r.errMsg);
				}
			}
			@Override
			public void finished() {
				if (loadingUtils != null)
					loadingUtils.dismiss();
			}
		});
    }

	public static void showDocCallConfirm(final Activity activity, final String targetId) {
		HintDialog2 hintDialog2 = new HintDialog2(activity) {
			@Override
			public void onOkClicked() {
				this.dismiss();
				//发请求拨电话
				requestDocCall(activity, targetId);
			}
			@Override
			public void onCancelClicked() {
				this.dismiss();
			}
		};
		hintDialog2.setMessage("请确认您的拨出手机号与注册手机号一致，否则无法接通。"
				+ "如果不一致，可去我的-系统设置-更换手机号处更改注册手机号");
		hintDialog2.setCanceledOnTouchOutside(false);
		hintDialog2.show();
	}

	/*
	 * 医生之间请求拨打电话
	 * targetId:被叫医生的ID
	 * 成功后拨号，并发送一条自定义消息MAKECALL
	 */
	private static void requestDocCall(final Activity activity, final String targetId) {
		final LoadingDialog loadingUtils = new LoadingDialog(activity) {
			@Override
			public void setMessage(String strMessage) {
				super.setMessage(strMessage);
			}
		};
		loadingUtils.setCanceledOnTouchOutside(false);

		// The doctor-to-doctor request goes to openCallNewUrl with different keys: bjId holds the
		// callee, and zjId holds the current user's numeric doctor id converted to a string.
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.openCallNewUrl, new RallefenParamsBuilder(activity));
		params.addStr("bjId", targetId);
		params.addStr("zjId", String.valueOf(HmApplication.getUserInfo().getDocId()));
		params.addStr("callType", "2");

		RequestUtils.sendPost(activity, params, new MRequestListener<ReturnBase>(activity) {
			@Override
			public void onStart() {
				LogUtil.i("onStart");
				loadingUtils.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtil.i("onLoading,total:" + total + ",current:" + current);
			}

			@Override
			public void onSuccessed(ReturnBase r) {
				LogUtil.i("onSuccess:" + r);
				if (loadingUtils != null)
					loadingUtils.dismiss();
				if (r.status) {
					sendMakeCallMessage(activity, "01012345678", targetId);
				} else {
					ToastUtils.toast(activity, r.errMsg);
				}
			}
			@Override
			public void finished() {
				if (loadingUtils != null)
					loadingUtils.dismiss();
			}
		});
	}
	/**
	 * The MAKECALL message is sent only after PhoneCallUtil reports the call complete, not when
	 * dialing starts; its payload is null, so the receiver gets only the type.
	 */
	private static void sendMakeCallMessage(Activity activity, String phone, final String targetId) {
		PhoneCallUtil.dialPhone(activity, phone, new PhoneCallUtil.CallCompleteListener() {
			@Override
			public void onCallComplete() {
				CustomMessage customMessage = new CustomMessage(CustomMessage.Type.MAKECALL, null);
				MessageDispatcher.sendMessage2(targetId, customMessage);
            }
		});
	}

	/**
	 * Delegates to showCallConfirm; the five-argument overload below passes telNo, hospitalId and
	 * serviceTypeId on in the same order to showCallConfirmWithParams.
	 */
	public static void showCallDialog(Activity activity, String targetId) {
		showCallConfirm(activity, targetId);
	}

	public static void showCallDialog(Activity activity, String targetId, String telNo, String hospitalId, String serviceTypeId) {
		showCallConfirmWithParams(activity, targetId, telNo, hospitalId, serviceTypeId);
	}
}
