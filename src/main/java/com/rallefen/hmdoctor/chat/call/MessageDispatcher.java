/*
 * Routes incoming IM messages to reminder screens, broadcasts, server checks and call replies.
 * dispatchMessage is the entry point: it drops custom messages with type code 303. For unread
 * messages whose conversation peer is remadmin or sysadmin, it measures the message age and acts
 * on the JSON type code in one of four ways: starting an activity, sending a broadcast, replying
 * through sendMessage2, or handing off to verifyAndNotify, which asks the server before showing a
 * screen. Unread VIDEOCALL custom messages from other users then go to handleCustomMessage.
 * Handled messages are reported read through markRead, and every branch first checks the read
 * flag, so a message that is already read is not acted on again.
 */
package com.rallefen.hmdoctor.chat.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.chat.activity.WaitCallActivity;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.beans.CustomMsgJson;
import com.rallefen.hmdoctor.chat.beans.Message;
import com.rallefen.hmdoctor.chat.beans.MessageFactory;
import com.rallefen.hmdoctor.chat.beans.VarifyOutPatBean;
import com.rallefen.hmdoctor.chat.utils.ActivityChecker;
import com.rallefen.hmdoctor.clinic.activity.CallReminderActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicWarnActivity;
import com.rallefen.hmdoctor.clinic.activity.EvaReminderActivity;
import com.rallefen.hmdoctor.clinic.activity.ExpertDialogActivity;
import com.rallefen.hmdoctor.clinic.activity.PayReminderActivity;
import com.rallefen.hmdoctor.clinic.activity.UpDataReminderActivity;
import com.rallefen.hmdoctor.commission.activity.CheckInFeeActivity;
import com.rallefen.hmdoctor.common.activity.HintActivity;
import com.rallefen.hmdoctor.common.activity.MsgRemindActivity;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.consultation.activity.ConsultReminderActivity;
import com.rallefen.hmdoctor.ecg.activity.EcgTipsActivity;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertVisitRoomActivity;
import com.rallefen.hmdoctor.recover.activity.RecoReminderActivity;
import com.rallefen.hmdoctor.remotebtype.activity.RemoteReminderActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.jalrovik.sdk.sample.XyCallActivity;

import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * Has only static methods and no fields of its own. The state it consults lives in the IM SDK,
 * ChatActions.roomNumber, HmApplication's user info and ActivityChecker's view of which screens
 * are running.
 */
public class MessageDispatcher {

    /**
     * Reports the message as read by acting on the C2C conversation keyed by the message's sender,
     * not on the message object itself. Callers return at once, because the work runs on a new
     * thread.
     */
    public static void markRead(final TIMMessage timMessage) {

        // Each call starts its own thread, so callers such as the IM callback and the HTTP
        // callback in verifyAndNotify are never blocked by the sleep or the SDK call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second before sending the read report. If the thread is
                    // interrupted, the trace is printed and the report is still sent.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // setReadMessage is given null as the message argument, so the request is made for
                // the conversation as a whole.
                TIMManager.getInstance().getConversation(TIMConversationType.C2C, timMessage.getSender()).setReadMessage(null, new TIMCallBack() {
                    @Override
                    public void onError(final int i, final String s) {
                        // A failed read report is only logged, so the message stays unread on the
                        // SDK side and later read checks will still see it as new.
                        LogUtil.i("loadChatMessages() setReadMessage failed, code = " + i + ", desc = " + s);
                    }

                    @Override
                    public void onSuccess() {
                        LogUtil.i("loadChatMessages() setReadMessage success isRead:" + timMessage.isRead());
                        // After a successful report, RefreshEvent tells its subscribers to reload,
                        // so screens that show read state can update.
                        RefreshEvent.getInstance().onRefresh();
                    }
                });
            }
        }).start();

    }

    /**
     * Thin wrapper over the SDK read flag. dispatchMessage calls it before acting on any message,
     * so that already-read messages are skipped.
     */
    public static boolean isMessageRead(TIMMessage message) {
        return message.isRead();
    }

    /**
     * Sends a prepared Message to user nid over a C2C conversation. Nothing happens unless the SDK
     * reports a non-empty login user, and in that case no error is raised either.
     */
    public static void sendMessage2(final String nid, final Message message) {
        try {
            if (!TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
                TIMManager.getInstance().getConversation(TIMConversationType.C2C, nid).sendMessage(message.getMessage(), new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int i, String s) {
                        // Send failures are only logged; the caller is never told, because this
                        // method returns before the callback runs.
                        LogUtil.i("onError");
                    }

                    @Override
                    public void onSuccess(TIMMessage message) {
                        LogUtil.i("onSuccess:" + message.toString());
                        // The sent message is passed to MessageEvent, so in-app listeners receive
                        // the outgoing message the same way they receive incoming ones.
                        MessageEvent.getInstance().onNewMessage(message);
                    }
                });
            }

        } catch (Exception e) {
            // Exceptions thrown while getting the conversation or starting the send are printed
            // and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Acts on a VIDEOCALL custom message according to the string type read from its payload map.
     * Values "0" to "3" are handled and any other value is ignored. If the entry is missing, type
     * is null, equals throws, and the exception reaches the catch in dispatchMessage.
     */
    public static void handleCustomMessage(Context context, CustomMessage message) {
        CustomMsgJson msgJson = message.getMsgJson();
        String type = msgJson.getD().get("");
        // Type "0": open the waiting screen when no call screen is showing; otherwise answer the
        // caller.
        if (type.equals("0")) {
            boolean isWait = ActivityChecker.isActivityRunning(context, WaitCallActivity.class.getName());
            boolean isVideo = ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName());
            // WaitCallActivity is started only when neither it nor XyCallActivity is running. This
            // keeps a second incoming call from stacking another call screen on top.
            if (!isWait && !isVideo) {
                Intent intent = new Intent(context, WaitCallActivity.class);
                intent.putExtra("extra.identify.waitcall", message.getSender());
                // The whole payload object goes along with the sender, so the waiting screen gets
                // every field of the call request.
                intent.putExtra("extra.content.waitcall", msgJson);
                CommonUtils.startActivity(context, intent);
            } else {
                // While a call screen is up, a request for the same room as ChatActions.roomNumber
                // gets no reply. A request for any other room gets a VIDEOCALL message back to its
                // sender, built by CallParamsFactory from the current doctor's name and values
                // taken from the incoming payload.
                if (!ChatActions.roomNumber.equals(msgJson.getD().get(""))) {
                    Map<String, String> paramsMap = CallParamsFactory.buildCallParams("",
                            HmApplication.getUserInfo().getDocName(),
                            msgJson.getD().get(""),
                            msgJson.getD().get(""),
                            msgJson.getD().get(""));
                    CustomMessage customMessage = new CustomMessage(CustomMessage.Type.VIDEOCALL, paramsMap);
                    sendMessage2(message.getSender(), customMessage);
                }
            }
        } else if (type.equals("1")) {
            // Types "1", "2" and "3" matter only for the room currently in use. A message for any
            // other room is dropped, so old or foreign rooms cannot change the active call.
            if (ChatActions.roomNumber.equals(msgJson.getD().get(""))) {
                Intent intent = new Intent();
                intent.setAction(ChatActions.videoxyAction);
                // State 1 on videoxyAction is the broadcast for type "1". Receivers tell the three
                // cases apart by this integer alone.
                intent.putExtra("extra.common.broadcast.state", 1);
                context.sendBroadcast(intent);
            }
        } else if (type.equals("2")) {
            if (ChatActions.roomNumber.equals(msgJson.getD().get(""))) {
                Intent intent = new Intent();
                intent.setAction(ChatActions.videoxyAction);
                intent.putExtra("extra.common.broadcast.state", 0);
                // State 0 also carries a name taken from the payload, which type "1" and type "3"
                // do not send.
                intent.putExtra("extra.common.broadcast.name", msgJson.getD().get(""));
                context.sendBroadcast(intent);
            }
        } else if (type.equals("3")) {
            if (ChatActions.roomNumber.equals(msgJson.getD().get(""))) {
                Intent intent = new Intent();
                intent.setAction(ChatActions.videoxyAction);
                // State 3 carries nothing beyond the state, like type "1".
                intent.putExtra("extra.common.broadcast.state", 3);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * 配置离线推送
     */
    public static void configureOfflinePush(Context mContext) {
        // Builds offline push settings with push turned on and an android.resource URI under the
        // app's package as the C2C remind sound. The choice follows AppPreferences.isNotifySound.
        // The settings take effect only once they are handed to TIMManager below.
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(true);//开启离线推送

        if (AppPreferences.isNotifySound(mContext)) {
            settings.setC2cMsgRemindSound(Uri.parse("android.resource://" + mContext.getPackageName() + ""));
        } else {
            settings.setC2cMsgRemindSound(Uri.parse("android.resource://" + mContext.getPackageName() + ""));
        }
        TIMManager.getInstance().setOfflinePushSettings(settings);
    }

    /**
     * Main router for a received message. The whole body sits in one try, so a bad cast, a missing
     * payload entry or an unparsable number ends the call with a log line. Because such exceptions
     * usually come before markRead, the message is then left unread.
     */
    public static void dispatchMessage(final Context context, TIMMessage message) {
        try {
            final String peer = message.getConversation().getPeer();
            // A custom message with type code 303 returns before any branch, including the video
            // call handling at the end, so it is never marked read here.
            if ((MessageFactory.getMessage(message) instanceof CustomMessage
                    && ((CustomMessage) MessageFactory.getMessage(message)).getMsgJson().getT() == 303)
                    )
                return;// 303类型消息不处理
            // Messages from remadmin are cast to CustomMessage without a check. A non-custom
            // message from this peer throws, and the outer catch handles it.
            if (peer.equals("remadmin")) {
                if (!isMessageRead(message)) {
                    CustomMsgJson msgJson = (((CustomMessage) MessageFactory.getMessage(message)).getMsgJson());
                    long currentTime = System.currentTimeMillis();
                    long sendtTime = 0;
                    // Send time: code 304 carries its own millisecond value in the payload. If
                    // that value cannot be parsed, sendtTime stays 0 and dtime becomes the full
                    // current clock value.
                    if (msgJson.getT() == 304) {
                        try {
                            sendtTime = Long.parseLong(msgJson.getD().get(""));
                        } catch (Exception e) {
                            LogUtil.e(e.getMessage());
                        }
                    } else {
                        // The SDK timestamp is in seconds, so it is scaled to milliseconds to
                        // compare with currentTimeMillis. For example, a message sent 100 s ago
                        // gives a dtime of about 100000.
                        sendtTime = message.timestamp() * 1000;
                    }
                    long dtime = currentTime - sendtTime;
                    LogUtil.i("" + message.getMsgId() + "," + msgJson.getT() + "," + currentTime + "-" + sendtTime + "=" + dtime + "," + isMessageRead(message));
                    // Codes 304 and 306 skip the age check and go to the server check with flag 1
                    // or 2. They are marked read only inside that request's success callback, so a
                    // failed check leaves them unread.
                    if (msgJson.getT() == 304) {
                        verifyAndNotify(context, 1, msgJson.getD(), message);
                    } else if (msgJson.getT() == 306) {
                        verifyAndNotify(context, 2, msgJson.getD(), message);
                    } else {
                        // 只处理五分钟内的消息
                        if (dtime < 5 * 60 * 1000) {
                            // Code 301 sends two broadcasts with the same id from the payload: one
                            // on picRefreshAction under update.id, and one on videoxyAction with
                            // state 2.
                            if (msgJson.getT() == 301) {
                                String accid = msgJson.getD().get("");
                                String name = msgJson.getD().get("");
                                Intent intent = new Intent(BroadcastActions.picRefreshAction);
                                intent.putExtra("update.id", accid);
                                context.sendBroadcast(intent);
                                Intent intent2 = new Intent();
                                intent2.setAction(ChatActions.videoxyAction);
                                intent2.putExtra("extra.common.broadcast.state", 2);
                                intent2.putExtra("", accid);
                                context.sendBroadcast(intent2);

                            } else if (msgJson.getT() == 303) {

                            } else if (msgJson.getT() == 305) {
                                Intent intent = new Intent();
                                intent.setAction(ChatActions.videoxyAction);
                                intent.putExtra("extra.common.broadcast.state", 1);
                                context.sendBroadcast(intent);
                            } else if (msgJson.getT() == 308) {
                                Intent intent2 = new Intent();
                                intent2.setAction(ChatActions.videoxyAction);
                                intent2.putExtra("extra.common.broadcast.state", 4);
                                intent2.putExtra("", msgJson.getD().get(""));
                                // The flag entry must be a decimal integer. A missing or
                                // non-numeric value throws here, before the broadcast and before
                                // markRead, so the message stays unread.
                                intent2.putExtra("flag", Integer.parseInt(msgJson.getD().get("flag")));
                                context.sendBroadcast(intent2);

                            } else if (msgJson.getT() == 315) {
                                boolean isVideo = ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName());
                                if (!isVideo) {
                                    String guidId = msgJson.getD().get("");
                                    Intent intent = new Intent(context, RecoReminderActivity.class);
                                    intent.putExtra("guidId", guidId);
                                    intent.putExtra("meetingNo", msgJson.getD().get("meetingNo"));
                                    intent.putExtra("meetingPw", msgJson.getD().get("meetingPw"));
                                    intent.putExtra("msgId", msgJson.getT());
                                    // NEW_TASK is needed because the context here may not be an
                                    // activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        }
                        // Reached for every remadmin code except 304 and 306, whether or not the
                        // age window passed or any branch matched.
                        markRead(message);
                    }
                }

            } else if (peer.equals("sysadmin")) {
                if (!isMessageRead(message)) {

                    CustomMessage customMessage = (CustomMessage) MessageFactory.getMessage(message);
                    CustomMsgJson msgJson = (customMessage.getMsgJson());
                    long currentTime = System.currentTimeMillis();
                    long sendtTime = 0;
                    // Same send-time rule as the remadmin branch: code 304 uses the payload value,
                    // and every other code uses the SDK timestamp times 1000.
                    if (msgJson.getT() == 304) {
                        try {
                            sendtTime = Long.parseLong(msgJson.getD().get(""));
                        } catch (Exception e) {
                            LogUtil.e(e.getMessage());
                        }
                    } else {
                        sendtTime = message.timestamp() * 1000;
                    }
                    long dtime = currentTime - sendtTime;
                    // Code 115 shows HintActivity with type 1 only when the status value is "0"
                    // and the user has no doctor roles (the list is null or empty). This branch
                    // never calls markRead. Its own try keeps a failure from reaching the outer
                    // catch.
                    if (msgJson.getT() == 115) {
                        try {
                            String loginSta = msgJson.getD().get("");
                            if (!TextUtils.isEmpty(loginSta) && loginSta.equals("0")
                                    && (HmApplication.getUserInfo().docroleList == null || HmApplication.getUserInfo().docroleList.isEmpty())) {
                                Intent intent = new Intent(context, HintActivity.class);
                                intent.putExtra("type", 1);
                                CommonUtils.startActivity(context, intent);
                            }
                        } catch (Exception e) {
                            LogUtil.e("Exception:" + e.getMessage());
                        }

                    } else if (msgJson.getT() == 142) {
                        // time字段为有效分钟数
                        String times = msgJson.getD().get("time");
                        LogUtil.i("times:" + times);
                        // The validity window comes from the payload's time entry in minutes. For
                        // example, "10" gives 10 × 60 × 1000 = 600000 ms, so a dtime of 300000
                        // passes. A missing time entry makes parseLong throw, and the message
                        // stays unread.
                        if (dtime < Long.parseLong(times) * 60 * 1000) {
                            boolean isVideo = ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName());
                            boolean isExpertVisit = ActivityChecker.isActivityRunning(context, ExpertVisitRoomActivity.class.getName());
                            // Code 142 opens CallReminderActivity when neither the call screen nor
                            // the expert visit room is showing. If only the expert visit room is
                            // showing, a callReminderAction broadcast with ExpertFlag 1 is sent
                            // instead. If the call screen is showing, nothing is shown, but the
                            // message is still marked read.
                            if (!isVideo && !isExpertVisit) {
                                String regRecId = msgJson.getD().get("");
                                Intent intent = new Intent(context, CallReminderActivity.class);
                                intent.putExtra("regRecId", regRecId);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else if (isExpertVisit) {
                                Intent intent = new Intent();
                                intent.setAction(BroadcastActions.callReminderAction);
                                intent.putExtra("ExpertFlag", 1);
                                context.sendBroadcast(intent);
                            }

                        }
                        markRead(message);
                    } else if (msgJson.getT() == 143) {
                        // Unlike code 142, this window value is read from the payload map under
                        // its own key rather than under time.
                        String times = msgJson.getD().get("");
                        LogUtil.i("times:" + times);
                        if (dtime < Long.parseLong(times) * 60 * 1000) {
                            boolean isVideo = ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName());
                            if (!isVideo) {
                                String regRecId = msgJson.getD().get("");
                                String name = msgJson.getD().get("");
                                String sex = msgJson.getD().get("");
                                String age = msgJson.getD().get("age");
                                Intent intent = new Intent(context, UpDataReminderActivity.class);
                                intent.putExtra("regRecId", regRecId);
                                intent.putExtra("name", name);
                                intent.putExtra("", sex);
                                intent.putExtra("age", age);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        // Code 143 is marked read only when no call screen is running. A reminder
                        // that arrives during a call stays unread, so a later dispatchMessage can
                        // show it, provided it is still inside its window.
                        if (!ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName()))
                            markRead(message);
                    } else if (msgJson.getT() == 141) {
                        // Code 141 follows the same pattern as 143 but opens PayReminderActivity.
                        // The same rule applies: while a call screen is up, the message is not
                        // marked read.
                        String times = msgJson.getD().get("");
                        LogUtil.i("times:" + times);
                        if (dtime < Long.parseLong(times) * 60 * 1000) {
                            boolean isVideo = ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName());
                            if (!isVideo) {
                                String regRecId = msgJson.getD().get("");
                                String name = msgJson.getD().get("");
                                String sex = msgJson.getD().get("");
                                String age = msgJson.getD().get("age");
                                Intent intent = new Intent(context, PayReminderActivity.class);
                                intent.putExtra("regRecId", regRecId);
                                intent.putExtra("name", name);
                                intent.putExtra("", sex);
                                intent.putExtra("age", age);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        if (!ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName()))
                            markRead(message);
                    } else if (msgJson.getT() == 144) {

                        String amount = msgJson.getD().get("amount");
                        String totalAmount = msgJson.getD().get("totalAmount");

                        Intent intent = new Intent(context, CheckInFeeActivity.class);
                        intent.putExtra("amount", amount);
                        intent.putExtra("totalAmount", totalAmount);
                        CommonUtils.startActivity(context, intent);
                        markRead(message);

                    } else if (msgJson.getT() == 149 || msgJson.getT() == 146 || msgJson.getT() == 153 || msgJson.getT() == 147) {


                        String times = msgJson.getD().get("time");
                        LogUtil.i("times:" + times);
                        boolean isVideo = ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName());
                        if (dtime < Long.parseLong(times) * 60 * 1000 && !isVideo) {
                            String regRecId = msgJson.getD().get("");
                            String name = msgJson.getD().get("");
                            String age = msgJson.getD().get("");
                            String sex = msgJson.getD().get("age");
                            Intent intent = new Intent(context, RemoteReminderActivity.class);
                            intent.putExtra("recId", regRecId);
                            intent.putExtra("name", name);
                            intent.putExtra("", age);
                            intent.putExtra("age", sex);
                            intent.putExtra("flag", msgJson.getT());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        // Marking read again depends on the call screen being absent, so a
                        // reminder suppressed during a call is kept for later.
                        if (!ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName()))
                            markRead(message);

                    } else if (msgJson.getT() == 154) {

                        String times = msgJson.getD().get("time");
                        LogUtil.i("times:" + times);
                        if (dtime < Long.parseLong(times) * 60 * 1000) {
                            boolean isVideo = ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName());
                            if (!isVideo) {
                                String regRecId = msgJson.getD().get("");
                                String byname = msgJson.getD().get("");
                                String sex = msgJson.getD().get("");
                                String age = msgJson.getD().get("age");
                                Intent intent = new Intent(context, RemoteReminderActivity.class);
                                intent.putExtra("recId", regRecId);
                                intent.putExtra("flag", msgJson.getT());
                                intent.putExtra("desc", customMessage.getDesc());
                                intent.putExtra("name", byname);
                                intent.putExtra("age", age);
                                intent.putExtra("", sex);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        if (!ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName()))
                            markRead(message);

                    } else if (msgJson.getT() == 155 || msgJson.getT() == 156) {

                        String times = msgJson.getD().get("time");
                        LogUtil.i("times:" + times);
                        if (dtime < Long.parseLong(times) * 60 * 1000) {
                            String recId = msgJson.getD().get("");
                            Intent intent = new Intent(context, EcgTipsActivity.class);
                            intent.putExtra("", recId);
                            intent.putExtra("flag", msgJson.getT());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        markRead(message);
                    } else if (msgJson.getT() == 161) {

                        String times = msgJson.getD().get("time");
                        LogUtil.i("times:" + times);
                        if (dtime < Long.parseLong(times) * 60 * 1000) {
                            boolean isVideo = ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName());
                            if (!isVideo) {
                                String regRecId = msgJson.getD().get("");
                                String byname = msgJson.getD().get("");
                                String sex = msgJson.getD().get("");
                                String age = msgJson.getD().get("age");
                                Intent intent = new Intent(context, RemoteReminderActivity.class);
                                intent.putExtra("recId", regRecId);
                                intent.putExtra("flag", msgJson.getT());
                                intent.putExtra("name", byname);
                                intent.putExtra("age", age);
                                intent.putExtra("", sex);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        if (!ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName()))
                            markRead(message);

                    } else if (msgJson.getT() == 163) {
                        String regRecId = msgJson.getD().get("");
                        Intent intent = new Intent(context, EvaReminderActivity.class);
                        intent.putExtra("regRecId", regRecId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        markRead(message);
                    } else if (msgJson.getT() == 175) {

                        if (!ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName())) {
                            String guidId = msgJson.getD().get("");
                            String age = msgJson.getD().get("age");
                            String name = msgJson.getD().get("name");
                            String sex = msgJson.getD().get("");
                            Intent intent = new Intent(context, RecoReminderActivity.class);
                            intent.putExtra("guidId", guidId);
                            intent.putExtra("name", name);
                            intent.putExtra("", sex);
                            intent.putExtra("age", age);
                            intent.putExtra("msgId", msgJson.getT());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            markRead(message);
                        }

                    } else if (msgJson.getT() == 164 || msgJson.getT() == 165) {


                        String times = msgJson.getD().get("time");
                        LogUtil.i("times:" + times);
                        if (dtime < Long.parseLong(times) * 60 * 1000) {
                            boolean isVideo = ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName());
                            if (!isVideo) {
                                String regRecId = msgJson.getD().get("");
                                String registId = msgJson.getD().get("registId");
                                String age = msgJson.getD().get("age");
                                String sex = msgJson.getD().get("name");
                                String name = msgJson.getD().get("");
                                String inhosname = msgJson.getD().get("inhosServicetypeName");
                                Intent intent = new Intent(context, RecoReminderActivity.class);
                                intent.putExtra("guidId", regRecId);
                                intent.putExtra("name", sex);
                                intent.putExtra("", name);
                                intent.putExtra("age", age);
                                intent.putExtra("inhosServicetypeName", inhosname);
                                intent.putExtra("msgId", msgJson.getT());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        if (!ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName()))
                            markRead(message);


                    } else if (msgJson.getT() == 176) {

                        if (!ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName())) {
                            String guidId = msgJson.getD().get("");
                            String age = msgJson.getD().get("age");
                            String name = msgJson.getD().get("name");
                            String sex = msgJson.getD().get("");
                            String fwTime = msgJson.getD().get("fwTime");
                            Intent intent = new Intent(context, RecoReminderActivity.class);
                            intent.putExtra("guidId", guidId);
                            intent.putExtra("name", name);
                            intent.putExtra("", sex);
                            intent.putExtra("age", age);
                            intent.putExtra("minute", fwTime);
                            intent.putExtra("msgId", msgJson.getT());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        if (!ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName()))
                            markRead(message);

                    } else if (msgJson.getT() == 177) {

                        Intent intent = new Intent(context, MsgRemindActivity.class);
                        intent.putExtra("custommsgjson", msgJson);
                        intent.putExtra("message", message.getSender());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        markRead(message);
                    } else if (msgJson.getT() == 104) {

                        Intent intent = new Intent(context, ConsultReminderActivity.class);
                        intent.putExtra("CustomMsgJson", msgJson);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        markRead(message);


                    } else if (msgJson.getT() == 187) {

                        String times = msgJson.getD().get("time");
                        LogUtil.i("times:" + times);
                        if (dtime < Long.parseLong(times) * 60 * 1000 && !ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName())) {
                            Intent intent = new Intent(context, ConsultReminderActivity.class);
                            intent.putExtra("CustomMsgJson", msgJson);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        markRead(message);
                    }
                }

            }
            // Runs for every message that reached this point, including those already routed
            // above. It acts only on a VIDEOCALL custom message that was sent by someone else and
            // is still unread.
            if (MessageFactory.getMessage(message) instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage) (MessageFactory.getMessage(message));
                if (!customMessage.getType().equals(CustomMessage.Type.VIDEOCALL)
                        || message.isSelf()
                        || isMessageRead(message)) {
                    return;
                } else {
                    long currentTime = System.currentTimeMillis();
                    // Seconds are scaled to milliseconds, as in the other branches.
                    long messageTime = customMessage.getMessage().timestamp() * 1000;
                    long time = currentTime - messageTime;
                    LogUtil.i("视频消息时间：" + currentTime + "-" + messageTime + "=" + time);
                    // 只处理两分钟内的视频消息
                    if (time < 2 * 60 * 1000) {
                        handleCustomMessage(context, customMessage);
                    }
                    markRead(message);
                }
            }

        } catch (Exception e) {
            LogUtil.i("Exception:" + e.getMessage());
        }
    }


    /**
     * Asks the server to confirm a record before showing a reminder. Type 1 (from code 304) leads
     * to ClinicWarnActivity and type 2 (from code 306) leads to ExpertDialogActivity. The record
     * id is read from the payload map.
     */
    private static void verifyAndNotify(final Context context, final int type, final Map<String, String> map, final TIMMessage timMessage) {
        // 先向服务端校验状态，通过后再弹出提醒
        final String regRecId = type == 1 ? map.get("") : map.get("");

        // The request posts the doctor's id, the type as the flag, and the record id to the
        // outpatient status endpoint.
        RallefenParams verifyParams = new RallefenParams(ApiUrls.Endpoints.varifyOutpatStatusUrl, new RallefenParamsBuilder(context));
        verifyParams.addStr("", HmApplication.getUserInfo().getDocId());
        verifyParams.addStr("flag", String.valueOf(type));
        verifyParams.addStr("regRecId", regRecId);
        RequestUtils.sendPost(context, verifyParams, new MRequestListener<VarifyOutPatBean>(context) {
            @Override
            public void onSuccessed(VarifyOutPatBean result) {
                // status false shows the server's errMsg as a toast and leaves the message unread.
                // status true marks it read whether isResult is true or false, but only a true
                // result can open a screen.
                if (result.status) {
                    if (result.isResult()) {
                        if (type == 1) {
                            // Even after the server confirms, the warning screen is not shown over
                            // a running call screen, yet the message is still marked read.
                            if (!ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName())) {
                                Intent intent = new Intent(context, ClinicWarnActivity.class);
                                intent.putExtra("extra.reg.id", regRecId);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }

                        } else {
                            if (!ActivityChecker.isActivityRunning(context, XyCallActivity.class.getName())) {
                                // Meeting number and password for the expert dialog come from the
                                // original payload, which is captured by this callback.
                                String meetingNo = map.get("");
                                String meetingPw = map.get("");
                                Intent intent = new Intent(context, ExpertDialogActivity.class);
                                intent.putExtra("meetingNo", meetingNo);
                                intent.putExtra("meetingPw", meetingPw);
                                intent.putExtra("", regRecId);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        markRead(timMessage);
                    } else {
                        markRead(timMessage);
                    }
                } else {
                    ToastUtils.toast(context, result.errMsg);
                }
            }

            // No progress UI is tied to this request, so the start and finish hooks are left
            // empty.
            @Override
            public void finished() {

            }

            @Override
            public void onStart() {

            }
        });
    }

}
