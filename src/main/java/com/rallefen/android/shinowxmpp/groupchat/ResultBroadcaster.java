/*
 * Static helpers that turn XMPP results into Android broadcasts. Each one builds an intent on a
 * caller-supplied action name and limits it with setPackage to the sending app's own package.
 * Values go under fixed extra keys, and receivers must read them with the same strings. No state
 * is kept between calls.
 */
package com.rallefen.android.shinowxmpp.groupchat;

import android.content.Context;
import android.content.Intent;

import com.rallefen.android.shinowxmpp.beans.MsgCallBackItem;
import com.rallefen.android.shinowxmpp.beans.XmppMsgItem;

/**
 * 和前台交互的广播信息
 */
public class ResultBroadcaster {

    /**
     * 发送消息广播
     */
    public static void sendMsgBroadcast(Context context, String jid, String msg, int type, String name, long timestamp, String dateText) {
        Intent msgIntent = new Intent(name);
        msgIntent.setPackage(context.getPackageName());
        // Only the five values passed in are set; offlineTime and stanzaId keep their defaults of
        // 0 and null.
        XmppMsgItem msgItem = new XmppMsgItem();
        msgItem.username = jid;
        msgItem.msg = msg;
        msgItem.type = type;
        msgItem.timestamp = timestamp;
        msgItem.dateText = dateText;
        msgIntent.putExtra("com.xmpp.msg.extra", msgItem);
        context.sendBroadcast(msgIntent);
    }

    /**
     * 连接失败广播
     */
    public static void sendConnError(Context context, int code, String name) {
        Intent errorIntent = new Intent(name);
        errorIntent.setPackage(context.getPackageName());
        errorIntent.putExtra("com.xmpp.conerror.extra", code);
        context.sendBroadcast(errorIntent);
    }

    /**
     * 消息状态的广播
     */
    public static void sendFeedState(Context context, int feedState, int feedBase, String name) {
        Intent stateIntent = new Intent(name);
        stateIntent.setPackage(context.getPackageName());
        // Both values travel on the same intent under separate keys, so one receiver gets the pair
        // together.
        stateIntent.putExtra("com.xmpp.feed.state.extra", feedState);
        stateIntent.putExtra("com.xmpp.feed.base.extra", feedBase);
        context.sendBroadcast(stateIntent);
    }

    /**
     * 消息状态的回调
     */
    public static void sendMsgCallback(Context context, MsgCallBackItem callbackItem, String name) {
        Intent callbackIntent = new Intent(name);
        callbackIntent.setPackage(context.getPackageName());
        // Uses the same state key as sendFeedState with a fixed value of 2, and adds the callback
        // item beside it.
        callbackIntent.putExtra("com.xmpp.feed.state.extra", 2);
        callbackIntent.putExtra("com.xmpp.msg.callback.extra", callbackItem);
        context.sendBroadcast(callbackIntent);
    }

    /**
     * 发送服务器时间
     */
    public static void sendServiceTime(Context context, String time, String name) {
        Intent timeIntent = new Intent(name);
        timeIntent.setPackage(context.getPackageName());
        // The time is passed through as the caller's string, with no parsing.
        timeIntent.putExtra("com.xmpp.service.time", time);
        context.sendBroadcast(timeIntent);
    }

    /**
     * 发送上下线
     */
    public static void sendOnlineState(Context context, String imid, boolean isOnline, String name) {
        Intent onlineIntent = new Intent(name);
        onlineIntent.setPackage(context.getPackageName());
        onlineIntent.putExtra("com.xmpp.online.imid", imid);
        // The state extra carries the caller's isOnline flag as given.
        onlineIntent.putExtra("com.xmpp.online.state", isOnline);
        context.sendBroadcast(onlineIntent);
    }
}
