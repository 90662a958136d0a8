/*
 * Runs once per app process at start-up, configuring libraries and modules in a fixed order, and
 * holds app-wide state in static fields behind static accessors. onCreate applies the saved
 * night-mode choice, stores the application context, initialises utility, networking and chat
 * modules from string resources, and reads device identifiers. It then installs a crash callback
 * that logs and uploads the stack trace and, in the main process only, sets up IM login and push
 * registration. Last, it starts NemoSDK, routes undeliverable RxJava errors to a printing handler,
 * configures ECGGlobalSettings and sets the hidden-API warning flag.
 */
package com.rallefen.hmdoctor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.Settings;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.rallefen.hmdoctor.chat.call.ChatActions;
import com.rallefen.hmdoctor.chat.call.EmojiTable;
import com.rallefen.hmdoctor.chat.call.ImConfig;
import com.rallefen.hmdoctor.chat.call.ImLoginManager;
import com.rallefen.hmdoctor.chat.call.RuntimeSettings;
import com.rallefen.hmdoctor.chat.receiver.ChatReceiverManager;
import com.rallefen.hmdoctor.chat.util.XmppDeploy;
import com.rallefen.hmdoctor.common.actions.ErrorReporter;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.AppConfig;
import com.rallefen.hmdoctor.common.utils.AppState;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.utils.NightModeUtils;
import com.rallefen.hmdoctor.main.bean.UserInfo;
import com.rallefen.xutils.otherutils.DeviceUtils;
import com.tencent.imsdk.session.SessionWrapper;
import com.tencent.imsdk.utils.IMFunc;
import com.tencent.qcloud.sdk.Constant;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class HmApplication extends Application {

    /**
     * Set in onCreate and passed by the crash callback to ErrorReporter as its context.
     */
    private static HmApplication instance;
    /**
     * The logged-in user; it stays null until setUserInfo is called, a case the crash callback
     * handles.
     */
    private static UserInfo userInfo;
    /**
     * Holds the application context, not an Activity, so keeping it in a static field does not
     * hold on to a screen.
     */
    private static Context context;
    private static boolean isShowMoney = true;
    private static boolean assistantToHome;
    private static boolean assistantToChat;
    private static boolean statusFlag;
    /** 本地时间与服务器时间之差（毫秒） */
    private static long time;
    private static String imPwd;
    private static boolean xmppIsLogin;
    private static boolean xyVideoIsConnect;
    private static boolean flagWm;
    private static boolean flagWn;
    private static boolean flagWo;

    public static long getTime() {
        return time;
    }

    /**
     * 按服务器时间计的当前时间
     */
    public static long getSTime() {
        // Subtracting the offset turns local time into server time: local 1,000,500 ms with an
        // offset of 500 gives 1,000,000.
        return System.currentTimeMillis() - time;
    }

    public static String getImPwd() {
        return imPwd;
    }

    public static void setXmppIsLogin(boolean xmppIsLogin) {
        HmApplication.xmppIsLogin = xmppIsLogin;
    }

    public static boolean isXyVideoIsConnect() {
        return xyVideoIsConnect;
    }

    public static void setXyVideoIsConnect(boolean xyVideoIsConnect) {
        HmApplication.xyVideoIsConnect = xyVideoIsConnect;
    }

    public static void setFlagWm(boolean flagWm) {
        HmApplication.flagWm = flagWm;
    }

    public static void setFlagWn(boolean flagWn) {
        HmApplication.flagWn = flagWn;
    }

    public static boolean isFlagWo() {
        return flagWo;
    }

    /**
     * 当前登录的医生
     */
    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        HmApplication.userInfo = userInfo;
    }

    public static void setAssistantToHome(boolean assistantToHome) {
        HmApplication.assistantToHome = assistantToHome;
    }

    public static void setAssistantToChat(boolean assistantToChat) {
        HmApplication.assistantToChat = assistantToChat;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isStatusFlag() {
        return statusFlag;
    }

    public static void setStatusFlag(boolean statusFlag) {
        HmApplication.statusFlag = statusFlag;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //加载app夜间模式配置值
        NightModeUtils.applyNightMode(AppPreferences.getChooseTheme(this));

        AppState.init(this);

        context = getApplicationContext();

        EmojiTable.init();

        // xUtils is initialised before the LogUtil calls further down and before activities call
        // x.view(); its debug output is off.
        x.Ext.init(this);
        x.Ext.setDebug(false);
        instance = this;
        AppConfig.setAllowedHosts("https://" + getResources().getString(R.string.ipHttps));
        ApiUrls.Endpoints.initUrls("https://" + getResources().getString(R.string.ipHttps));
        AppConfig.setAssetFolder(getResources().getString(R.string.keyStore));
        RallefenParamsBuilder.setKeyStorePwd(getResources().getString(R.string.keyStorePwd));
        ChatActions.init(this);
        XmppDeploy.init(this);
        BroadcastActions.init(this);
        ImConfig.init(this);
        // Integer.valueOf here and the parseInt calls below throw NumberFormatException on a
        // non-numeric resource; nothing catches it, so onCreate stops at that point.
        Constant.init(Integer.valueOf(getResources().getString(R.string.imAppId)));//im
        RuntimeSettings.setPollIntervalMs(Integer.parseInt(getResources().getString(R.string.miBussId)));//小米推送busId
        // RuntimeSettings.userId and userSign set here are read back when MiPushClient registers
        // below, so these lines must run first.
        RuntimeSettings.setUserId(getResources().getString(R.string.miPushAppId)); // 小米推送appId
        RuntimeSettings.setUserSign(getResources().getString(R.string.miPushAppKey)); // 小米推送appKey
        RuntimeSettings.setHeartbeatMs(Integer.parseInt(getResources().getString(R.string.hwBussId))); // 华为推送busId
        RuntimeSettings.setReconnectMs(Integer.parseInt(getResources().getString(R.string.vivoBuzId)));//vivo推送的busId
        DeviceUtils.initVersionCode(this);
        DeviceUtils.initVersionName(this);
        // The UDID is read only when READ_PHONE_STATE is already granted; otherwise it is never
        // initialised here, and crash reports carry whatever getUdid returns.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 权限未被授予
            LogUtil.i("");
        } else {
            DeviceUtils.initUdid(this, null);
            LogUtil.i("udid" + DeviceUtils.getUdid());
        }
        // The callback receives a mode and a stack trace and logs them with the device model, OS
        // release and app version. It then sends everything through ErrorReporter, and the success
        // and error messages are only logged.
        CrashHandler2.getInstance().init(getApplicationContext(), new CrashHandler2.CrashCallback() {
            @Override
            public void report(String mode, String stacktrace) {
                LogUtil.e("" + mode);
                LogUtil.e("" + stacktrace);
                LogUtil.e("" + Build.MODEL);
                LogUtil.e("" + Build.VERSION.RELEASE);
                LogUtil.e("" + DeviceUtils.getVersionCode() + "" + DeviceUtils.getVersionName());
                // The user is read at crash time, not at start-up, so the report names whoever was
                // logged in when the crash happened; with no user, the doctor id and login user
                // are null.
                UserInfo user = HmApplication.getUserInfo();
                new ErrorReporter(instance, user == null ? null : user.getDocId(), Integer.toString(DeviceUtils.getVersionCode()), mode, stacktrace,
                        DeviceUtils.getUdid(), Build.VERSION.RELEASE, Build.MODEL, user == null ? null : user.getLoginUser(), new ErrorReporter.ReportCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        LogUtil.i(msg);
                    }

                    @Override
                    public void onError(String msg) {
                        LogUtil.i(msg);
                    }
                });
            }
        });

        // Application.onCreate runs in every process the app starts, so IM login and push
        // registration are limited to the main process. Any exception in this block is logged, and
        // the rest of start-up continues.
        if (SessionWrapper.isMainProcess(getApplicationContext())) {
            try {
                ImLoginManager.getInstance().init(getApplicationContext());
                //注册小米推送
                if (IMFunc.isBrandXiaoMi()) {
                    MiPushClient.registerPush(getApplicationContext(), RuntimeSettings.userId, RuntimeSettings.userSign);
                }
                // Push is switched on asynchronously. State 0 means success: the registration id
                // is then stored in ChatReceiverManager and uploaded. Any other state is only
                // logged.
                if (IMFunc.isBrandVivo()) {
                    PushClient.getInstance(getApplicationContext()).initialize();
                    PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                        @Override
                        public void onStateChanged(int state) {
                            if (state == 0) {
                                String regId = PushClient.getInstance(getApplicationContext()).getRegId();
                                LogUtil.i("vivopush open vivo push success regId = " + regId);
                                ChatReceiverManager.getInstance().setRegId(regId);
                                ChatReceiverManager.getInstance().uploadRegId();
                            } else {
                                LogUtil.i("vivopush open vivo push fail state = " + state);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                LogUtil.e("Exception:" + e.getMessage());
            }
        }

        try {
            // A NemoSDK start-up failure is logged and does not stop the remaining set-up.
            Settings setting = new Settings("");
            NemoSDK.getInstance().init(this, setting);
        } catch (Exception e) {
            LogUtil.e("===========" + e.getMessage());
        }
        // Without a handler, RxJava passes errors it cannot deliver to the thread's
        // uncaught-exception handler, which can end the process; here they are printed instead.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                printError(throwable);
            }

            public void printError(Throwable e) throws Exception{
                e.printStackTrace();
            };
        });

        // ecgSdkMode must parse as an integer and carries the same NumberFormatException risk as
        // the parses above.
        ECGGlobalSettings.setSDKMode(Integer.parseInt(getResources().getString(R.string.ecgSdkMode)));
        ECGGlobalSettings.setAppId(getResources().getString(R.string.ecgAppId));
        ECGGlobalSettings.setAppSecret(getResources().getString(R.string.ecgAppSecret));
        ECGGlobalSettings.setEcgCardNo(getResources().getString(R.string.ecgCardNo));
        ECGGlobalSettings.setEcgCardKey(getResources().getString(R.string.ecgCardKey));
        ECGGlobalSettings.setCalEcgHR("0");

        relaxHiddenApiPolicy();

    }


    /**
     * On API 28 and above, this reflectively gets the current ActivityThread and sets its
     * mHiddenApiWarningShown flag to true, so the platform treats its hidden-API warning as
     * already shown. Below API 28 it returns at once, and any reflection failure, such as a
     * missing field, is printed and ignored.
     */
    private void relaxHiddenApiPolicy() {
        // 仅兼容API 28（Android 9）及以上
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        try {
            // 反射获取 ActivityThread 实例
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as the receiver.
            Object activityThread = currentActivityThread.invoke(null);

            // 获取隐藏API警告标记字段
            Field hiddenApiWarningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            hiddenApiWarningShown.setAccessible(true);

            // 设置标记为已显示警告，避免再弹出警告
            hiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
