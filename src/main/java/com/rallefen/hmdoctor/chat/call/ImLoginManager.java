/*
 * Keeps the IM login state in a shared singleton and connects the IM SDK's callbacks to app
 * broadcasts and screens. init starts the SDK and installs the status and connection listeners
 * into the user config. autoLogin then either starts a login through loginIm, reports that no
 * login happened, or accepts a session the SDK already holds. Most outcomes, success or failure,
 * send the same ImConfig.loginSuccessAction broadcast, so receivers must read loginState to tell
 * them apart. SDK callbacks write loginState as a plain field.
 */
package com.rallefen.hmdoctor.chat.call;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.UserInfo;
import com.rallefen.hmdoctor.chat.receiver.ChatReceiverManager;
import com.rallefen.hmdoctor.common.activity.HintActivity;
import com.rallefen.hmdoctor.common.utils.NotificationHelper;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.presentation.business.InitBusiness;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;

import org.xutils.common.util.LogUtil;

/**
 * IM登录相关
 */
public class ImLoginManager {

    // 0: 未登录, 1: 登录中, 2: 已登录
    public int loginState = 0;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ImLoginManager instance = new ImLoginManager();

    public static ImLoginManager getInstance() {
        return instance;
    }

    /**
     * 初始化IM
     */
    public void init(final Context context) {
        //初始化ImSDK
        InitBusiness.start(context);

        //监听上线 离线通知
        TIMUserConfig userConfig = new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() { //设置用户状态监听器
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context passed to init may not
                    // be an Activity; loginState is left unchanged here.
                    @Override
                    public void onForceOffline() {
                        LogUtil.i("receive force offline message");

                        Intent intent = new Intent(context, HintActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onUserSigExpired() {
                        LogUtil.i("onUserSigExpired");
                        // Drops back to not logged in before broadcasting, so receivers see state
                        // 0 alongside the login action.
                        loginState = 0;

                        context.sendBroadcast(new Intent(ImConfig.loginSuccessAction));
                        ToastUtils.toast(context, R.string.login_error);
                    }
                })
                //设置连接状态事件监听器
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        LogUtil.i("onConnected");
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                        LogUtil.i("onDisconnected:" + desc);
                        // The broadcast goes out only while in state 0; a disconnect during login
                        // (1) or after it (2) is logged and nothing more.
                        if (loginState == 0) {
                            context.sendBroadcast(new Intent(ImConfig.loginSuccessAction)); //发送登录广播
                        }
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        LogUtil.i("onWifiNeedAuth");
                    }
                });

        // The connection and status listeners are set on userConfig before the refresh and message
        // handlers are hooked into the same object.
        RefreshEvent.getInstance().init(userConfig);

        //设置已读消息回执
        userConfig.enableReadReceipt(true);

        // The config returned by MessageEvent replaces the local one, and that returned object is
        // what gets handed to TIMManager.
        userConfig = MessageEvent.getInstance().init(userConfig);

        //设置用户配置
        TIMManager.getInstance().setUserConfig(userConfig);

    }

    /**
     * 自动登录
     */
    public void autoLogin(Context context) {
        // Starts from 0 so that a leftover value from an earlier attempt does not leak into the
        // broadcasts below.
        loginState = 0;

        // 调用IMSDK 判断是否已登录
        String user = TIMManager.getInstance().getLoginUser();
        // A login is attempted only when the SDK reports no user and both the stored id and
        // signature are present.
        LogUtil.i("isUserLogin:" + user);
        //已登录不需要重新登录
        if (TextUtils.isEmpty(user) && !TextUtils.isEmpty(UserInfo.getInstance().getId()) && !TextUtils.isEmpty(UserInfo.getInstance().getUserSig())) {

            //调用IM登录
            loginIm(context);

        } else if (TextUtils.isEmpty(user)) {
            // No user is logged in and the id or signature is empty: no login happens, so the
            // broadcast goes out with loginState still 0.
            context.sendBroadcast(new Intent(ImConfig.loginSuccessAction));
        } else {
            // The SDK already has a logged-in user, so this branch repeats the login success steps
            // without calling login: state 2, broadcast, then offline push setup.
            loginState = 2;
            context.sendBroadcast(new Intent(ImConfig.loginSuccessAction));

            MessageDispatcher.configureOfflinePush(context);
        }
    }

    /**
     * 自动登录IM
     */
    private void loginIm(final Context context) {
        // State 1 marks the request in flight; onDisconnected skips its broadcast while this
        // holds.
        loginState = 1;

        //重新登录
        LoginBusiness.loginIm(UserInfo.getInstance().getId(), UserInfo.getInstance().getUserSig(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // Every error resets to 0 first, whichever branch follows.
                loginState = 0;

                //错误码code和错误描述desc，可用于定位请求失败原因
                LogUtil.e("login error : code " + code + " " + desc);
                // For code 6208 the hint screen opens with no broadcast or toast; any other code
                // broadcasts and shows the login error toast.
                if (code != 6208) {
                    loginState = 0;

                    context.sendBroadcast(new Intent(ImConfig.loginSuccessAction));
                    ToastUtils.toast(context, R.string.login_error);
                } else {
                    Intent intent = new Intent(context, HintActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.i("onSuccess");

                // The return values are discarded, so these two calls matter only for what
                // getInstance itself does.
                NotificationHelper.getInstance();

                //初始化消息监听
                MessageEvent.getInstance();

                //华为离线推送
                String manufacturer = Build.MANUFACTURER;
                LogUtil.i(manufacturer);
                // This exact, case-sensitive manufacturer match requests a push token from the
                // device push agent only on matching devices.
                if (manufacturer.equals("HUAWEI")) {
                    com.huawei.android.pushagent.PushManager.requestToken(context);
                }

                // The chat receiver is enabled before it is registered.
                ChatReceiverManager.getInstance().setEnabled(true);
                ChatReceiverManager.getInstance().register();

                // State 2 is set before the broadcast so receivers already see the logged-in
                // state.
                loginState = 2;
                context.sendBroadcast(new Intent(ImConfig.loginSuccessAction));

                MessageDispatcher.configureOfflinePush(context);
            }
        });
    }

}
