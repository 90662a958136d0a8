/*
 * Shows system notifications for incoming instant messages. The single instance registers itself
 * with MessageEvent when the class loads and receives each TIMMessage through update. It filters
 * out messages that should stay silent, looks up the sender's nickname through ProfileFetcher, and
 * then posts a notification that opens MainActivity. showNotification is static and can also be
 * called directly with any title, text, id and target activity.
 */
package com.rallefen.hmdoctor.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.ChatActivity;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.beans.Message;
import com.rallefen.hmdoctor.chat.beans.MessageFactory;
import com.rallefen.hmdoctor.chat.call.ProfileFetcher;
import com.rallefen.hmdoctor.chat.utils.ActivityChecker;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.jalrovik.sdk.sample.XyCallActivity;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.xutils.common.util.LogUtil;

public class NotificationHelper implements Observer {

    private static final String TAG = "q";
    private int notifyId = 1;
    private static NotificationHelper instance = new NotificationHelper();
    private static int notifyCount;

    public static NotificationHelper getInstance() {
        return instance;
    }

    private NotificationHelper() {
        MessageEvent.getInstance().addObserver(this);
    }

    /**
     * A message notifies only when all of these hold: it comes from a group or one-to-one
     * conversation, it was not sent by this user, and its receive flag is not ReceiveNotNotify.
     * The user must also not already be in ChatActivity with that same sender.
     */
    private void notifyNewMessage(TIMMessage message) {
        if (message != null
                && (message.getConversation().getType() == TIMConversationType.Group|| message.getConversation().getType() == TIMConversationType.C2C)
                && !message.isSelf()
                && message.getRecvFlag() != TIMGroupReceiveMessageOpt.ReceiveNotNotify
                && (!ActivityChecker.isActivityRunning(HmApplication.getContext(), ChatActivity.class.getName())
                || !message.getSender().equals(ChatActivity.getIdentify()))) {
            final Message msg = MessageFactory.getMessage(message);

            if (msg == null) return;

            //这些自定义消息类型不弹出通知
            if (msg instanceof CustomMessage){

                // Custom messages of types 301, 302, 303, 305 and 308 never notify, and type 306
                // stays silent while XyCallActivity is running.
                int type =  ((CustomMessage)msg).getMsgJson().getT();
                if(type == 301 || type == 302 || type == 303 || type == 305 || type == 308){
                    return;
                }

                if (type == 306 && ActivityChecker.isActivityRunning(HmApplication.getContext(), XyCallActivity.class.getName())){
                    return;
                }
            }

            LogUtil.i(msg.getSender()+"---------------------------");
            // The notification is posted from the profile callback, and when the lookup fails the
            // error text becomes the title. The id is the current time cast to int, so each
            // message usually gets its own notification and PendingIntent request code instead of
            // replacing the last one.
            ProfileFetcher.fetchProfile(msg.getSender(), new ProfileFetcher.ProfileCallback() {
                @Override
                public void onProfilesLoaded(List<TIMUserProfile> profiles) {
                    final String title = profiles.get(0).getNickName();
                    String text = msg.getSummary();
                    LogUtil.i("recv msg " + text);
                    showNotification(title, text, (int) System.currentTimeMillis(), MainActivity.class);
                }

                @Override
                public void onProfileError(String text) {
                    showNotification(text, msg.getSummary(), (int) System.currentTimeMillis(), MainActivity.class);
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object object) {
        // Only TIMMessage updates coming from MessageEvent are handled; other observables or
        // payloads are ignored.
        if (observable instanceof MessageEvent && object instanceof TIMMessage) {
            TIMMessage message = (TIMMessage) object;
            if (message != null) {
                notifyNewMessage(message);
            }
        }
    }


    public static void showNotification(String title, String text, int notifyId, Class<?> toActivity) {
        NotificationManager imNotification = (NotificationManager) HmApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = HmApplication.getContext().getPackageName();
        // From Android O on, sound, vibration and lights belong to the channel, whose id is the
        // package name. Once a channel exists the system keeps its first sound and importance, so
        // changing them here does not affect a device that already created it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {


            NotificationChannel channel = new NotificationChannel(channelId, "新的消息", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(Uri.parse("android.resource://" + HmApplication.getContext().getPackageName() + "/" + R.raw.notification),
                    Notification.AUDIO_ATTRIBUTES_DEFAULT);

            // 通知显示时的三色灯
            channel.enableVibration(true);
            channel.enableLights(true);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            imNotification.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(HmApplication.getContext(),channelId);

        Intent intent = new Intent(HmApplication.getContext(), toActivity);
        // NEW_TASK together with CLEAR_TASK replaces the existing task, so the target opens as its
        // fresh root. The extra.notiftype extra is set to 1 for the receiving activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extra.notiftype", 1);
        // With FLAG_UPDATE_CURRENT and notifyId as the request code, a PendingIntent that has the
        // same id gets this intent's extras instead of keeping the old ones.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(HmApplication.getContext(), notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setTicker(title + ":" + text)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_logo);

        // Before Android O, the user's preferences choose between the full and the short sound and
        // decide whether default vibration and lights are used. On O and later these preferences
        // are not read here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (AppPreferences.isNotifySound(HmApplication.getContext())) {
                builder.setSound(Uri.parse("android.resource://" + HmApplication.getContext().getPackageName() + "/" + R.raw.notification));
            } else {
                builder.setSound(Uri.parse("android.resource://" + HmApplication.getContext().getPackageName() + "/" + R.raw.notification_short));
            }


            if (AppPreferences.isNotifyVibrate(HmApplication.getContext())) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            }
        }
        builder.setPriority(4);

        // Auto cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        imNotification.notify(notifyId, notification);

    }
}
