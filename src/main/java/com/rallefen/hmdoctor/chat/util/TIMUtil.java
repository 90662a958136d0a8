/*
 * Drives the Tencent IM login for the current user and tracks progress in the loginState field of
 * one eagerly created singleton. loginIm resets the state, then reuses an existing SDK login,
 * gives up when the id or signature is missing, or calls login. login installs status and
 * connection listeners, passes the user config through the event helpers, and then starts the
 * request. Most state changes are announced with an IM_LOGINSTATE broadcast. A successful login
 * also registers vendor push on Xiaomi or Huawei devices and applies the notification sound.
 */
package com.rallefen.hmdoctor.chat.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.pushagent.PushManager;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.UserInfo;
import com.rallefen.hmdoctor.common.activity.HintActivity;
import com.rallefen.hmdoctor.common.utils.PushUtil;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.presentation.business.InitBusiness;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 腾讯IM工具类
 */
public class TIMUtil {
	private static TIMUtil instance = new TIMUtil();
	/**
	 * 0 means not logged in or failed, 1 means a login is in progress, 2 means logged in.
	 * Listeners read it through IM_LOGINSTATE broadcasts.
	 */
	public int loginState = 0;

	public static TIMUtil getInstance() {
		return instance;
	}

	/**
	 * The state is reset to 0 before the SDK is started, so the missing-credentials branch
	 * broadcasts 0; the existing-login branch also reapplies the notification sound.
	 */
	public void loginIm(Context context) {
		loginState = 0;
		InitBusiness.start(context, 4);
		String loginUser = TIMManager.getInstance().getLoginUser();
		LogUtil.i("isUserLogin:" + loginUser);
		// An existing login skips login and reports state 2; a missing id or sig skips it and
		// reports state 0.
		if (!TextUtils.isEmpty(loginUser)) {
			loginState = 2;
			context.sendBroadcast(new Intent(ChatReceiveAction.IM_LOGINSTATE));
			TIMMsgUtil.setNotifySound(context);
		} else if (TextUtils.isEmpty(UserInfo.getInstance().getId()) || TextUtils.isEmpty(UserInfo.getInstance().getUserSig())) {
			context.sendBroadcast(new Intent(ChatReceiveAction.IM_LOGINSTATE));
		} else {
			login(context);
		}
	}

	/**
	 * Listeners and event helpers are attached to the config, and the config is set on TIMManager,
	 * before LoginBusiness.loginIm runs, so they are in place for the session this call opens.
	 * loginState becomes 1 just before the request.
	 */
	private void login(final Context context) {
		TIMUserConfig userConfig = new TIMUserConfig();
		userConfig.setUserStatusListener(new TIMUserStatusListener() {
			@Override
			public void onForceOffline() {
				// Being forced offline opens HintActivity but leaves loginState unchanged and
				// sends no broadcast.
				LogUtil.i("receive force offline message");
				Intent intent = new Intent(context, HintActivity.class);
				context.startActivity(intent);
			}

			@Override
			public void onUserSigExpired() {
				//票据过期，需要重新登录
				LogUtil.i("onUserSigExpired");
				loginState = 0;
				context.sendBroadcast(new Intent(ChatReceiveAction.IM_LOGINSTATE));
				ToastUtils.toast(context, R.string.login_error);
			}
		}).setConnectionListener(new TIMConnListener() {
			@Override
			public void onConnected() {
				LogUtil.i("onConnected");
			}

			@Override
			public void onDisconnected(int code, String desc) {
				// 连接断开
				LogUtil.i("onDisconnected");
				// A disconnect is reported only while the state is 0; during a login in progress
				// (1) or after success (2) it is only logged and the state is kept.
				if(loginState==0){
					context.sendBroadcast(new Intent(ChatReceiveAction.IM_LOGINSTATE));
					ToastUtils.toast(context, R.string.login_error);
				}
			}

			@Override
			public void onWifiNeedAuth(String name) {
				// 连接wifi需要认证
				LogUtil.i("onWifiNeedAuth");
				loginState = 0;
				context.sendBroadcast(new Intent(ChatReceiveAction.IM_LOGINSTATE));
				ToastUtils.toast(context, R.string.login_error);
			}
		});
		RefreshEvent.getInstance().init(userConfig);
		userConfig = FriendshipEvent.getInstance().init(userConfig);
		userConfig = GroupEvent.getInstance().init(userConfig);
		userConfig = MessageEvent.getInstance().init(userConfig);
		TIMManager.getInstance().setUserConfig(userConfig);

		loginState = 1;
		LoginBusiness.loginIm(UserInfo.getInstance().getId(), UserInfo.getInstance().getUserSig(), new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				loginState = 0;
				LogUtil.e("login error : code " + code + " " + desc);
				// Code 6208 opens HintActivity without a broadcast or toast, so listeners are not
				// told the state went back to 0. Every other code broadcasts and shows the login
				// error.
				switch (code) {
					case 6208:
						Intent intent = new Intent(context, HintActivity.class);
						context.startActivity(intent);
						break;
					default:
						loginState = 0;
						context.sendBroadcast(new Intent(ChatReceiveAction.IM_LOGINSTATE));
						ToastUtils.toast(context, R.string.login_error);
						break;
				}
			}

			@Override
			public void onSuccess() {
				LogUtil.i("onSuccess");
				PushUtil.getInstance();
				MessageEvent.getInstance();
				//初始化小米或华为推送
				String deviceMan = android.os.Build.MANUFACTURER;
				LogUtil.i(deviceMan);
				if (deviceMan.equals("Xiaomi") && shouldMiInit(context)) {
					LogUtil.i("MiPushClient.registerPush");
					MiPushClient.registerPush(context, TIMConstant.MIPUSH_APPID, TIMConstant.MIPUSH_APPKEY);
				} else if (deviceMan.equals("HUAWEI")) {
					PushManager.requestToken(context);
				}
				loginState = 2;
				context.sendBroadcast(new Intent(ChatReceiveAction.IM_LOGINSTATE));
				TIMMsgUtil.setNotifySound(context);
			}
		});
	}

	/**
	 * True only when this process's pid appears in the running list under a name equal to the
	 * package name, i.e. the main process. A secondary process such as "<package>:push" fails the
	 * name match, and a null list returns false.
	 */
	private boolean shouldMiInit(Context context) {
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		if (processInfos == null) {
			return false;
		}
		String mainProcessName = context.getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
}
