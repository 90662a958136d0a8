/*
 * Turns incoming IM messages into a status-bar notification while the app is in the background.
 * The single instance is built when the class initializes, and its constructor registers it with
 * MessageEvent so that update receives each event. update hands TIMMessage data to PushNotify,
 * which filters the message, fetches the sender profile asynchronously and posts one notification
 * under a fixed id that reset cancels.
 */
package com.rallefen.hmdoctor.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.core.app.NotificationCompat;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.beans.Message;
import com.rallefen.hmdoctor.chat.beans.MessageFactory;
import com.rallefen.hmdoctor.chat.util.TIMUserInfo;
import com.rallefen.hmdoctor.common.dao.LocalConfig;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.xutils.common.util.LogUtil;

public class PushUtil implements Observer {

    /**
     * Every notification uses this id, so a new message replaces the previous one instead of
     * stacking.
     */
    private final int pushId = 1;

    private static final String TAG = PushUtil.class.getSimpleName();

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }

    private static int pushNum = 0;

    /**
     * Created at class initialization, so the observer is registered exactly once per process.
     */
    private static PushUtil instance = new PushUtil();

    public static PushUtil getInstance() {
        return instance;
    }

    private void PushNotify(TIMMessage msg) {
        if (msg == null) {
            return;
        }
        // Notifies only when all of these hold: the app is not in the foreground, the conversation
        // is a group or one-to-one chat, someone else sent the message, the receive option allows
        // notifying, and the message is not a custom message.
        if (!Foreground.get().isForeground()
                && (msg.getConversation().getType() == TIMConversationType.Group || msg.getConversation().getType() == TIMConversationType.C2C)
                && !msg.isSelf() && (msg.getRecvFlag() != TIMGroupReceiveMessageOpt.ReceiveNotNotify)
                && !(MessageFactory.getMessage(msg) instanceof CustomMessage)) {

            final Message message = MessageFactory.getMessage(msg);
            if (message == null) {
                return;
            }
            if (message instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage) message;
                int type = customMessage.getMsgJson().getT();
                if (type == 301 || type == 302 || type == 303 || type == 305) {
                    return;
                }
            }
            // The notification is built inside the profile callback, so it appears only after the
            // lookup returns; the title is the nickname of the first returned profile.
            TIMUserInfo.getUserInfo(message.getSender(), new TIMUserInfo.CallBack() {
                @Override
                public void backSuccess(List<TIMUserProfile> result) {
                    String senderStr = result.get(0).getNickName();
                    String contentStr = message.getSummary();
                    LogUtil.i("recv msg " + contentStr);
                    NotificationManager mNotificationManager = (NotificationManager) HmApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(HmApplication.getContext());

                    Intent notificationIntent = new Intent(HmApplication.getContext(), MainActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Tapping opens MainActivity; CLEAR_TOP with SINGLE_TOP reuses an existing
                    // instance and closes activities above it instead of starting a new one.
                    PendingIntent intent = PendingIntent.getActivity(HmApplication.getContext(), 0, notificationIntent, 0);

                    mBuilder.setContentTitle(senderStr)
                            .setContentText(contentStr)
                            .setContentIntent(intent)
                            .setTicker(senderStr + ":" + contentStr)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_logo);

                    // A sound is set either way: the full tone when the sound setting is on, the
                    // short tone when it is off.
                    if (LocalConfig.getIsNotifySound(HmApplication.getContext())) {
                        mBuilder.setSound(Uri.parse("android.resource://" + HmApplication.getContext().getPackageName() + "/" + R.raw.notification));
                    } else {
                        mBuilder.setSound(Uri.parse("android.resource://" + HmApplication.getContext().getPackageName() + "/" + R.raw.notification_short));
                    }
                    Notification notify = mBuilder.build();
                    // Auto-cancel removes the notification when it is tapped; vibration is added
                    // only when that setting is on.
                    notify.flags |= Notification.FLAG_AUTO_CANCEL;
                    if (LocalConfig.getIsNotifyVibrate(HmApplication.getContext())) {
                        notify.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                    mNotificationManager.notify(pushId, notify);
                }
            });

        }
    }

    /**
     * 重置通知栏数目
     */
    public static void resetPushNum() {
        pushNum = 0;
    }

    /**
     * 清除所有通知栏信息
     */
    public void reset() {
        // Cancels only the notification with pushId, the one id this class posts under.
        NotificationManager mNotificationManager = (NotificationManager) HmApplication.getContext().getSystemService(HmApplication.getContext().NOTIFICATION_SERVICE);
        mNotificationManager.cancel(pushId);
    }

    /**
     * 消息通知管理类
     *
     * @param observable 被观察者
     * @param data       data
     */
    @Override
    public void update(Observable observable, Object data) {
        // Ignores other observables and non-message payloads.
        if (observable instanceof MessageEvent) {
            if (data instanceof TIMMessage) {
                TIMMessage msg = (TIMMessage) data;
                if (msg != null) {
                    PushNotify(msg);
                }
            }
        }

    }
}
