/*
 * Holds process-wide XMPP connection settings and broadcast action names as static fields.
 * XmppServiceUtils reads them when it builds login and command intents, and VideoCallUtils reads
 * the video broadcast action. init must run before those reads, or the action fields are still
 * null. The setters keep the previous value when given an empty string or port 0.
 */
package com.rallefen.hmdoctor.chat.util;

import android.content.Context;
import android.text.TextUtils;

public final class XmppDeploy {

    private XmppDeploy() {
    }

    public volatile static String SERVER_NAME;
    public volatile static String SERVER_HOST;
    public volatile static int SERVER_PORT;
    public volatile static String RESOURCE;
    public static String ACTION_SENDMSG;
    public static String ACTION_CON_ERROR;
    public static String ACTION_FEED_BACK;
    public static String ACTION_SERVICE_TIME;
    public static String ACTION_ONLINE_STATE;
    public static String ACTION_COMMON_WEBRTC;
    public static String ACTION_COMMON_VIDEOXY;
    public static String ACTION_COMMON_XMPP;

    public static void setServerName(String serverName) {
        if (!TextUtils.isEmpty(serverName)) {
            XmppDeploy.SERVER_NAME = serverName;
        }
    }

    public static void setServerHost(String serverHost) {
        if (!TextUtils.isEmpty(serverHost)) {
            XmppDeploy.SERVER_HOST = serverHost;
        }
    }

    public static void setServerPort(int serverPort) {
        if (serverPort != 0) {
            XmppDeploy.SERVER_PORT = serverPort;
        }
    }

    public static void setResource(String resource) {
        if (!TextUtils.isEmpty(resource)) {
            XmppDeploy.RESOURCE = resource;
        }
    }

    /**
     * Room number of the latest video call, set by VideoCallUtils before each launch; it starts as
     * an empty string.
     */
    public static String ROOM_NUM = "";

    /**
     * Derives every action from the package name, so package "com.example.app" gives
     * "com.example.app.action.common.xmpp".
     */
    public static void init(Context context) {
        String packN = context.getPackageName();
        ACTION_SENDMSG = packN + ".chat.broadcase.msg";
        ACTION_CON_ERROR = packN + ".action.con.error";
        ACTION_FEED_BACK = packN + ".action.feed.back";
        ACTION_SERVICE_TIME = packN + ".action.service.time";
        ACTION_ONLINE_STATE = packN + ".action.online.state";
        ACTION_COMMON_WEBRTC = packN + ".action.common.webrtc";
        ACTION_COMMON_VIDEOXY = packN + ".action.common.videoxy";
        ACTION_COMMON_XMPP = packN + ".action.common.xmpp";
    }
}
