/*
 * Launches the video call screen. Three wrapper methods fill in default arguments and all call
 * startVideoCallFull. That method runs its guard checks in order and returns early with a toast
 * when one fails: a repeated tap, no network, a call screen already running, or missing room
 * credentials. When every check passes, it saves the room number in ChatActions, packs the call
 * details into intent extras and starts MakeCallActivity. stripSymbols removes a fixed set of
 * punctuation and whitespace characters from a number string.
 */
package com.rallefen.hmdoctor.chat.call;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valvirex.util.JsonUtil;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.MakeCallActivity;
import com.rallefen.hmdoctor.chat.callback.ConnectEvent;
import com.rallefen.hmdoctor.chat.utils.ActivityChecker;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.NetworkUtil;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.jalrovik.sdk.sample.XyCallActivity;
import com.jalrovik.sdk.sample.bean.VideoCallBean;
import com.jalrovik.sdk.sample.bean.VideoCallItem;
import com.jalrovik.sdk.sample.bean.VideoHangUpItem;

import org.xutils.common.util.LogUtil;

/**
 * 视频通话助手
 */
public class VideoCallHelper {

    /**
     * 统一启动
     */
    public static void startCall(Context context, String roomNumber, String roomPassword,
                                 String callNumber, int callState, int serviceType) {

        // Uses defaults for everything else: no invite, no auto callback, no data sharing, no
        // control, an empty tag, no call item, no auto dial and no hang-up item.
        startVideoCallFull(context, roomNumber, roomPassword, callNumber, callState,
                false, false, false, false, "", null, false, null);
    }

    public static void startVideoCall(Context context, String roomNumber, String roomPassword,
                                      String callNumber, int callState, boolean isInvite, boolean isAutoBack, boolean isShowData,
                                      int serviceType, VideoCallItem callItem) {

        // Leaves control and auto dial off and uses an empty tag.
        startVideoCallFull(context, roomNumber, roomPassword, callNumber, callState,
                isInvite, isAutoBack, isShowData, false, "", callItem, false, null);
    }

    public static void startVideoCallWithHangUp(Context context, String roomNumber, String roomPassword,
                                                String callNumber, int callState, boolean isShowData,
                                                VideoCallItem callItem, boolean isMakeCall, VideoHangUpItem hangUpItem) {

        // Forces invite and auto callback off and passes the caller's auto-dial flag and hang-up
        // settings through.
        startVideoCallFull(context, roomNumber, roomPassword, callNumber, callState,
                false, false, isShowData, false, "", callItem, isMakeCall, hangUpItem);
    }

    /**
     * @param roomNumber    房间号
     * @param roomPassword  房间密码
     * @param callNumber    通话号码
     * @param callState     通话类型
     * @param isInvite      是否可邀请
     * @param isAutoBack    是否回拨
     * @param isShowData    跳转更新数据
     * @param isControl     跳转分辨率
     * @param callTag       加入通话组标示
     * @param callItem      所需要上传的订单的数据
     * @param isMakeCall    自动拨打电话
     * @param hangUpItem    自动挂机参数
     */
    public static void startVideoCallFull(Context context, String roomNumber, String roomPassword,
                                          String callNumber, int callState, boolean isInvite, boolean isAutoBack,
                                          boolean isShowData, boolean isControl, String callTag, VideoCallItem callItem,
                                          boolean isMakeCall, VideoHangUpItem hangUpItem) {

        // A fast repeated tap is the only guard that returns without a toast.
        if (CommonUtils.isFastDoubleClick())
            return;
        if (!NetworkUtil.isNetworkAvaliable(context)) {
            ToastUtils.toast(context, R.string.common_onnonetwork);
            return;
        }

        // Any running XyCallActivity blocks a new call, whether or not it has credentials.
        if (ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName())) {
            ToastUtils.toast(context, "正在通话中，请关闭当前通话后再试");
            return;
        }

        // Both room number and password must be non-empty; otherwise only the final "no meeting
        // room registered" toast appears.
        if (!TextUtils.isEmpty(roomNumber) && !TextUtils.isEmpty(roomPassword)) {
            // Being off WiFi only produces a warning, and the launch continues.
            if (!NetworkUtil.isWifiConnected(context)) {
                ToastUtils.toast(context, "您现在是通过非WiFi上网，产生的流量可能被运营商收取费用");
            }

            // This runs after the WiFi warning, so both toasts can show before the method returns.
            if (ActivityChecker.isActivityRunning(context, MakeCallActivity.class.getName())) {
                //已有通话界面，不再进入
                ToastUtils.toast(context, "正在进入视频...");
                return;
            }

            LogUtil.i("开始视频");
            Intent intent = new Intent(context, MakeCallActivity.class);
            // Saved globally before the screen starts, even if the launch later does nothing.
            ChatActions.roomNumber = roomNumber;

            // With no call item, ConnectEvent gets a null service id and an empty service type.
            String serviceId = null;
            String serviceType = "";
            if (callItem != null) {
                serviceId = callItem.getId();
                serviceType = callItem.getServiceType();
            }

            intent.putExtra("extra.room.number", roomNumber);                                   //房间号
            intent.putExtra("extra.room.pwd", roomPassword);                                    //房间密码
            // Adding "" to the image id turns it into a string for the event.
            intent.putExtra("extra.connectionevent", new ConnectEvent(context, HmApplication.getUserInfo().getDocName(),
                    HmApplication.getUserInfo().getImageId() + "", roomNumber, roomPassword, callNumber,
                    callState, callTag, serviceId, serviceType, callItem));

            intent.putExtra("extra.isinvite", isInvite);
            // Carries whatever ChatActions.init set; if init never ran, this extra is null.
            intent.putExtra("extra.common.broadcast", ChatActions.videoxyAction);
            intent.putExtra("extra.myname", HmApplication.getUserInfo().getDocName());
            intent.putExtra("extra.callstate", callState);                                      //通话类型
            intent.putExtra("extra.isautuback", isAutoBack);                                    //是否回拨

            // isShowData reaches the screen only through this bean, so it has no effect when
            // callItem is null.
            if (callItem != null) {
                VideoCallBean videoCallBean = new VideoCallBean();
                videoCallBean.setShare(isShowData);
                videoCallBean.setCallId("rallefen.hmdoctor.intent.action.START_DATA");
                videoCallBean.setCallName("extra.dataitem");
                // The whole call item travels as a JSON string inside the bean.
                videoCallBean.setExtraValue(JsonUtil.toJson(callItem));
                intent.putExtra("extra.databean", videoCallBean);
            }
            // These extras are always set; hangUpItem may be null, as the default wrappers pass
            // it.
            intent.putExtra("extra.iscontrol", isControl);

            intent.putExtra("extra.ismakecall", isMakeCall);
            intent.putExtra("extra.hangupitem", hangUpItem);

            CommonUtils.startActivity(context, intent);

        } else {
            ToastUtils.toast(context, "您还没有注册会议室号码");
        }
    }

    /**
     * 去除符号
     */
    public static String stripSymbols(String number) {
        // Every occurrence of each listed character is removed, so "(010)123-45#" becomes
        // "01012345"; spaces are not in the list and remain, and a null number fails at the first
        // replace.
        String[] symbols = new String[] { ";", ":", ",", "=", "-", "(", ")", "[", "]", "{", "}", "@", "#", "*", "\\", "\r", "\n", "\t"};
        String strippedNumber = number;
        for (String symbol : symbols) {
            strippedNumber = strippedNumber.replace(symbol, "");
        }

        // The stripped result is written to the info log before it is returned.
        LogUtil.i("aaaaaaaaaaaaaaaaaaa:" + strippedNumber);
        return strippedNumber;
    }

}
