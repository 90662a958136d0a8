/*
 * Starts a video call through one of two meeting SDKs, chosen by the isXyOrZm flag. A value of 1
 * goes through the eleven-argument startCallActivity, which logs into NemoSDK when needed and then
 * launches BusinessActivity via startBusiness. Any other value goes through startCall, which saves
 * the call parameters to the "zmvideo" shared preferences and joins a meeting through ZHUMUSdk.
 * Both paths check in the same order: ignore fast repeat clicks, toast when offline, refuse while
 * a call is already showing, refuse an empty room number, and warn on non-WiFi. Both store the
 * room number in XmppDeploy.ROOM_NUM before launching.
 */
package com.rallefen.hmdoctor.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.valvirex.sample.BusinessActivity;
import com.valvirex.sample.bean.VideoCallBean;
import com.valvirex.sample.view.WindowUtils;
import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.util.JsonUtil;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.callback.ConnectEvent;
import com.rallefen.hmdoctor.chat.smack.XmppUtils;
import com.jalrovik.sdk.sample.bean.VideoCallItem;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.zmvideo.ZmMeetingActivity;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.NetworkUtil;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.suirui.zhumu.ZHUMUJoinMeetingOptions;
import com.suirui.zhumu.ZHUMUMeetingService;
import com.suirui.zhumu.ZHUMUSdk;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.xutils.common.util.LogUtil;

/**
 * Keeps no state of its own; call state lives in HmApplication, XmppDeploy.ROOM_NUM and the
 * preferences written by startCall.
 */
public class VideoCallUtils {

    private VideoCallUtils() {}

    /**
     * 进入视频业务
     * 
     * @param context
     * @param roomNum 会议室号码
     * @param roomPwd 会议室密码
     * @param callState 作为主持人或与会者的标识（1主持人 0与会者）
     * */
    public static void startCallActivity(Context context, String roomNum, String roomPwd,
            String peerimId, int callState, int isXyOrZm) {
        // Only the value 1 picks the NemoSDK path; 0 or any other value joins through ZHUMUSdk.
        // Every extra flag is passed as false, meetId as "" and item as null, so no data business
        // is started.
        if (isXyOrZm == 1) {
            startCallActivity(context, roomNum, roomPwd, peerimId, callState, false, false, false,
                    false, "", null);
        } else {
            startCall(context, roomNum, roomPwd, peerimId, callState, false, false, false, false,
                    "", null);
        }

    }

    /**
     * 进入视频业务
     * 
     * @param context
     * @param roomNum 会议室号码
     * @param roomPwd 会议室密码
     * @param peerimId 对方的im标识
     * @param callState 作为主持人或与会者的标识（1主持人 0与会者）
     * @param isInvite 是否为邀请方 true邀请方 false被邀请方
     * @param isAutoBack 是否为自动回呼
     * @param isData 是否需要启动数据业务
     * */
    public static void startCallActivity(Context context, String roomNum, String roomPwd,
            String peerimId, int callState, boolean isInvite, boolean isAutoBack, boolean isData,
            int isXyOrZm, VideoCallItem item) {
        // Splits on isXyOrZm the same way as the shorter overload, but keeps the caller's invite,
        // auto-callback and data flags and item; isControl is always false and meetId empty here.
        if (isXyOrZm == 1) {
            startCallActivity(context, roomNum, roomPwd, peerimId, callState, isInvite, isAutoBack,
                    isData, false, "", item);
        } else {
            startCall(context, roomNum, roomPwd, peerimId, callState, isInvite, isAutoBack,
                    isData, false, "", item);
        }
    }

    /**
     * 进入视频业务
     * 
     * @param context
     * @param roomNum 会议室号码
     * @param roomPwd 会议室密码
     * @param peerimId 对方的im标识
     * @param callState 作为主持人或与会者的标识（1主持人 0与会者）
     * @param isInvite 是否为邀请方 true邀请方 false被邀请方
     * @param isAutoBack 是否为自动回呼
     * @param isData 是否需要启动数据业务
     * @param isControl true控屏 false被控屏
     * @param meetId 如果是被控屏（设为false），回调里返回的meetId
     * @param item 启动数据业务的必要参数
     * */
    public static void startCallActivity(Context context, String roomNum, String roomPwd,
            String peerimId, int callState, final boolean isInvite, final boolean isAutoBack,
            final boolean isData, final boolean isControl, final String meetId,
            final VideoCallItem item) {
        // A fast repeat click returns with no message; the checks below run only for a click that
        // is not a repeat.
        if (!CommonUtils.isFastDoubleClick()) {
            if (!NetworkUtil.isNetworkAvaliable(context)) {
                ToastUtils.toast(context, R.string.common_onnonetwork);
            } else {
                // Refuses a second call while BusinessActivity is running or WindowUtils reports
                // its window shown, so only one call screen exists at a time.
                if (!XmppUtils.isActivityRunning(context, BusinessActivity.class.getName())
                        && !WindowUtils.isShown) {
                    if (TextUtils.isEmpty(roomNum)) {
                        ToastUtils.toast(context, "您还没有注册会议室号码");
                    } else {
                        // The non-WiFi toast is only a warning; the call still goes ahead.
                        if (!NetworkUtil.isWifiConnected(context)) {
                            ToastUtils.toast(context, "您现在是通过非WiFi上网，产生的流量可能被运营商收取费用！");
                        }
                        ComUtils.OpenSpeaker(context);
                        LogUtil.i("开始视频");
                        // Skips the login round trip once an earlier login has set the connected
                        // flag; a failed login below sets it back to false, so the next call tries
                        // again.
                        if (HmApplication.isXyVideoIsConnect()) {
                            startBusiness(context, roomNum, roomPwd, peerimId, callState, isInvite,
                                    isAutoBack, isData, isControl, meetId, item);
                        } else {
                            // Logs in with the doctor name passed through replaceZF and an
                            // external id made of the user id plus "android", so user id 42 gives
                            // "42android".
                            NemoSDK.getInstance().loginExternalAccount(
                                    replaceZF(HmApplication.getUserInfo().getDocName()),
                                    HmApplication.getUserInfo().getUserId() + "android",
                                    new ConnectNemoCallback() {

                                        @Override
                                        public void onFailed(int i) {
                                            // Moves the result onto the main thread with observeOn
                                            // before the flag is changed and the toast is shown,
                                            // whatever thread the callback arrives on.
                                            Observable.just(i)
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Consumer<Integer>() {
                                                        @Override
                                                        public void accept(Integer i) {
                                                            HmApplication.setXyVideoIsConnect(false);
                                                            Toast.makeText(context,
                                                                    "视频服务器连接失败，请重试", Toast.LENGTH_SHORT)
                                                                    .show();
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            LogUtil.i("小鱼连接成功" + s);
                                            Observable.just(s).observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Consumer<String>() {
                                                        @Override
                                                        public void accept(String s) {
                                                            // The flag is set before startBusiness, so later
                                                            // calls take the direct branch above without logging
                                                            // in again.
                                                            HmApplication.setXyVideoIsConnect(true);
                                                            startBusiness(context,
                                                                    roomNum, roomPwd, peerimId,
                                                                    callState, isInvite, isAutoBack,
                                                                    isData, isControl, meetId,
                                                                    item);
                                                        }
                                                    });
                                        }
                                    });
                        }
                    }
                } else {
                    ToastUtils.toast(context, "正在通话中，请关闭当前通话后再试");
                }
            }
        }
    }

    /**
     * Builds the BusinessActivity intent from the call arguments and the logged-in user, then
     * starts it. context is cast to Activity for the transition, so callers must pass an Activity,
     * or the cast throws ClassCastException.
     */
    private static void startBusiness(Context context, String roomNum, String roomPwd,
            String peerimId, int callState, final boolean isInvite, final boolean isAutoBack,
            final boolean isData, final boolean isControl, final String meetId,
            final VideoCallItem item) {
        // Records the room number in shared static state before the launch.
        XmppDeploy.ROOM_NUM = roomNum;
        Intent intent = new Intent(context, BusinessActivity.class);
        intent.putExtra("extra.room.number", roomNum);
        intent.putExtra("extra.room.pwd", roomPwd);
        // The event carries the doctor's name and image id, the room details, peer id, call role
        // and meetId, which is empty unless the caller supplied one for the controlled side.
        intent.putExtra("extra.connectionevent",
                new ConnectEvent(context, HmApplication.getUserInfo().getDocName(), ""
                        + HmApplication.getUserInfo().getImageId(), roomNum, roomPwd,
                        peerimId, callState, meetId));
        intent.putExtra("extra.isinvite", isInvite);// 是否为邀请方
        intent.putExtra("extra.common.broadcast", XmppDeploy.ACTION_COMMON_VIDEOXY);
        intent.putExtra("extra.myname", HmApplication.getUserInfo().getDocName());
        intent.putExtra("extra.callstate", callState);
        intent.putExtra("extra.isautuback", isAutoBack);
        // Only with isData is the item serialized to JSON and wrapped in a VideoCallBean, together
        // with the data start action and the extra key its value is delivered under.
        if (isData) {
            VideoCallBean bean = new VideoCallBean();
            bean.setData(true);
            bean.setStartAction("rallefen.hmdoctor.intent.action.START_DATA");
            bean.setExtraKey("extra.dataitem");
            bean.setExtraValue(JsonUtil.toJson(item));
            intent.putExtra("extra.databean", bean);
        }
        intent.putExtra("extra.iscontrol", isControl);
        intent.putExtra("extra.islistennetwork", true);
        CommonUtils.startActivity(context, intent);
        ComUtils.startTransition((Activity) context);
    }

    /**
     * 进入瞩目视频会议
     * 
     * @param context
     * @param roomNum 会议室号码
     * @param roomPwd 会议室密码
     * @param peerimId 对方的im标识
     * @param callState 作为主持人或与会者的标识（1主持人 0与会者）
     * @param isInvite 是否为邀请方 true邀请方 false被邀请方
     * @param isAutoBack 是否为自动回呼
     * @param isData 是否需要启动数据业务
     * @param isControl true控屏 false被控屏
     * @param meetId 如果是被控屏（设为false），回调里返回的meetId
     * @param item 启动数据业务的必要参数
     * */
    public static void startCall(Context context, String roomNum, String roomPwd, String peerimId,
            int callState, final boolean isInvite, final boolean isAutoBack, final boolean isData,
            final boolean isControl, final String meetId, final VideoCallItem item) {
        // Uses the same guard order as startCallActivity, plus a check that shows a long toast and
        // stops when ZHUMUSdk is not initialized.
        if (!CommonUtils.isFastDoubleClick()) {
            if (!NetworkUtil.isNetworkAvaliable(context)) {
                ToastUtils.toast(context, R.string.common_onnonetwork);
            } else {
                ZHUMUSdk sdk = ZHUMUSdk.getInstance();
                if (!sdk.isInitialized()) {
                    Toast.makeText(context, "瞩目sdk未初始化", Toast.LENGTH_LONG).show();
                } else {
                    ZHUMUMeetingService meetingService = sdk.getMeetingService();
                    // Treats a running ZmMeetingActivity, or a meeting status of 2 from the
                    // service, as a call already in progress.
                    if (!XmppUtils.isActivityRunning(context, ZmMeetingActivity.class.getName()) &&
                            meetingService.getMeetingStatus() != 2) {
                        if (TextUtils.isEmpty(roomNum)) {
                            ToastUtils.toast(context, "您还没有注册会议室号码");
                        } else {
                            if (!NetworkUtil.isWifiConnected(context)) {
                                ToastUtils.toast(context, "您现在是通过非WiFi上网，产生的流量可能被运营商收取费用！");
                            }
                            ComUtils.OpenSpeaker(context);
                            // The call parameters travel through the "zmvideo" preferences,
                            // because joinMeeting takes only the room, name, password and options.
                            SharedPreferences settings = context.getSharedPreferences("zmvideo",
                                    Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("isData", isData);
                            editor.putBoolean("isControl", isControl);
                            editor.putString("name", HmApplication.getUserInfo().getDocName());
                            editor.putString("id", HmApplication.getUserInfo().getDocId());
                            editor.putInt("callState", callState);
                            // An empty image id is stored as -1; a non-numeric one makes
                            // Integer.parseInt throw NumberFormatException before anything is
                            // committed.
                            editor.putInt("imageId", TextUtils.isEmpty(HmApplication.getUserInfo().getImageId()) ? -1 : Integer.parseInt(HmApplication.getUserInfo().getImageId()));
                            editor.putString("peerimId", peerimId);
                            editor.putString("meetId", meetId);
                            editor.putString("roomNum", roomNum);
                            editor.putString("roomPwd", roomPwd);
                            editor.putString("broadCast",
                                    "com.rallefen.hmdoctor.chat.broadcase.zmparamterbroadcast");
                            editor.putString("actionCommon", XmppDeploy.ACTION_COMMON_VIDEOXY);
                            // dataValue is written only when isData is true; otherwise any value
                            // stored under that key by an earlier call stays in place.
                            if (isData) {
                                editor.putString("dataValue", JsonUtil.toJson(item));
                            }
                            // commit writes synchronously, so the values are stored before
                            // joinMeeting runs.
                            editor.commit();
                            XmppDeploy.ROOM_NUM = roomNum;
                            // The options hide the invite control, the bottom toolbar and the
                            // title bar.
                            ZHUMUJoinMeetingOptions opts = new ZHUMUJoinMeetingOptions();
                            opts.no_invite = true;
                            opts.no_bottom_toolbar = true;
                            opts.no_titlebar = true;
                            opts.meeting_views_options = 768;
                            // Here the doctor's name is used unchanged as the display name,
                            // without replaceZF.
                            meetingService.joinMeeting(context, roomNum, HmApplication.getUserInfo().getDocName(), roomPwd, opts);
                        }
                    } else {
                        ToastUtils.toast(context, "正在通话中，请关闭当前通话后再试");
                    }
                }
            }
        }
    }

    /**
     * Removes every character listed below from n, one replace pass per entry; spaces are kept, so
     * "a-b (c)" becomes "ab c". n must be non-null, since replace is called on it.
     */
    public static String replaceZF(String n) {
        String[] str = new String[] {";", ":", ",", "=", "-", "(", ")", "[", "]", "{", "}", "@", "#", "*", "\\", "\r", "\n", "\t"};
        String name = n;
        for (String s : str) {
            name = name.replace(s, "");
        }
        LogUtil.i("aaaaaaaaaaaaaaaaaaa:" + name);
        return name;
    }

}
