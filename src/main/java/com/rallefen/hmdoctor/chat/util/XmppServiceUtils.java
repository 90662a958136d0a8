/*
 * Sends commands to the XMPP service. Login starts XmppService with an XmppItem holding the
 * credentials and the XmppDeploy settings. Presence, message, server-time and online-state
 * requests are broadcast to XmppDeploy.ACTION_COMMON_XMPP, with the command name under
 * EXTRA_ACTION and any arguments in an XmppItem. Each method returns at once and does its work on
 * a new thread that holds the MUTE lock, so no two dispatches overlap, though the lock does not
 * fix their order. XmppDeploy must be initialized and configured before login, because its fields
 * are copied then.
 */
package com.rallefen.hmdoctor.chat.util;

import android.content.Context;
import android.content.Intent;

import com.rallefen.android.shinowxmpp.XmppService;
import com.rallefen.android.shinowxmpp.beans.XmppItem;

public class XmppServiceUtils {

    public static final String EXTRA_ACTION = "extra.xmpp.action";
    /**
     * The receiving side must read the item under this literal key.
     */
    public static final String EXTRA_XMPPITEM = "Serializable";

    /**
     * Single lock shared by every dispatch thread in this class.
     */
    private static Object MUTE = new Object();

    private XmppServiceUtils() {
    }

    /**
     * 登录
     * 
     * @param userName
     * @param pwd
     * */
    public static void loginXmpp(final Context context, final String userName, final String pwd) {
        // Stops any running XmppService before the new login intent is sent.
        context.stopService(new Intent(context, XmppService.class));
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (MUTE) {
                    Intent intent = new Intent(context, XmppService.class);
                    XmppItem xmpp = new XmppItem();
                    xmpp.username = userName;
                    xmpp.pwd = pwd;
                    // The settings are read on the worker thread, so a value changed after this
                    // call but before the thread runs is the one used.
                    xmpp.server_name = XmppDeploy.SERVER_NAME;
                    xmpp.server_host = XmppDeploy.SERVER_HOST;
                    xmpp.server_port = XmppDeploy.SERVER_PORT;
                    xmpp.resource = XmppDeploy.RESOURCE;
                    xmpp.action_sendmsg = XmppDeploy.ACTION_SENDMSG;
                    xmpp.action_conerror = XmppDeploy.ACTION_CON_ERROR;
                    xmpp.action_feedback = XmppDeploy.ACTION_FEED_BACK;
                    xmpp.action_servicetime = XmppDeploy.ACTION_SERVICE_TIME;
                    xmpp.action_onlinestate = XmppDeploy.ACTION_ONLINE_STATE;
                    xmpp.commonAction = XmppDeploy.ACTION_COMMON_XMPP;
                    intent.putExtra(XmppServiceUtils.EXTRA_XMPPITEM, xmpp);
                    intent.setAction("com.xmpp.login");
                    context.startService(intent);
                }
            }
        }).start();

    }

    /**
     * 注销或开启在线状态
     * */
    public static void setPresence(final Context context, final boolean isFree) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (MUTE) {
                    int free_state;
                    // isFree true maps to presence 0, and false maps to 2.
                    if (isFree) {
                        free_state = 0;
                    } else {
                        free_state = 2;
                    }
                    Intent intent = new Intent(XmppDeploy.ACTION_COMMON_XMPP);
                    XmppItem xmpp = new XmppItem();
                    xmpp.presence = free_state;
                    intent.putExtra(XmppServiceUtils.EXTRA_XMPPITEM, xmpp);
                    intent.putExtra(XmppServiceUtils.EXTRA_ACTION, "com.xmpp.presence");
                    context.sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * 发送消息
     * 
     * @param type 消息的类型
     * @param imId 发送给谁
     * @param msg 发送的内容
     * */
    public static void sendMsg(final Context context, final int type, final String imId,
            final String msg, final int msgId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (MUTE) {
                    Intent intent = new Intent(XmppDeploy.ACTION_COMMON_XMPP);
                    XmppItem xmpp = new XmppItem();
                    xmpp.type = type;
                    xmpp.user = imId;
                    xmpp.msg = msg;
                    xmpp.msg_id = msgId;
                    intent.putExtra(XmppServiceUtils.EXTRA_XMPPITEM, xmpp);
                    intent.putExtra(XmppServiceUtils.EXTRA_ACTION, "com.xmpp.message");
                    // Only the message broadcast is limited to this app's package; the other
                    // broadcasts here set no package.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * 获取服务器时间
     */
    public static void getServiceTime(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (MUTE) {
                    Intent intent = new Intent(XmppDeploy.ACTION_COMMON_XMPP);
                    // No XmppItem is attached; the command name alone asks for the server time.
                    intent.putExtra(EXTRA_ACTION, "com.xmpp.service.time");
                    context.sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * 获取在线状态
     */
    public static void getOnlineState(final Context context, final String imId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (MUTE) {
                    Intent intent = new Intent(XmppDeploy.ACTION_COMMON_XMPP);
                    XmppItem xmppItem = new XmppItem();
                    // Only the user field is filled, naming whose online state is requested.
                    xmppItem.user = imId;
                    intent.putExtra(XmppServiceUtils.EXTRA_XMPPITEM, xmppItem);
                    intent.putExtra(EXTRA_ACTION, "com.xmpp.get.online.state");
                    context.sendBroadcast(intent);
                }
            }
        }).start();
    }

}
