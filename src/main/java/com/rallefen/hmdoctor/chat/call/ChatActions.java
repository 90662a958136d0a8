/*
 * Builds the broadcast action names for chat, connection and call events from the app's package
 * name, and holds a few static values that other code shares. init must run before any action
 * field is read, because until then every action field is null. roomNumber is written by
 * VideoCallHelper each time it launches the call screen.
 */
package com.rallefen.hmdoctor.chat.call;

import android.content.Context;

/**
 *	聊天相关广播
 */
public final class ChatActions {
    public static volatile int statusCode;

    //最近拨打的房间号
    public static String roomNumber = "";

    /**
     * Each of these eight action fields is filled only by init; they have no initial value.
     */
    public static String msgAction;
    public static String connErrorAction;
    public static String feedbackAction;
    public static String serviceTimeAction;
    public static String onlineStateAction;

    public static String webrtcAction;
    public static String videoxyAction;
    public static String xmppAction;

    public static volatile String sessionTagA;
    public static volatile String sessionTagB;
    public static volatile String sessionTagC;

    /**
     * 初始化广播tag
     */
    public static void init(Context context) {
        // Each action is the package name plus a fixed suffix, so with package "a.b" msgAction
        // becomes "a.b.chat.broadcase.msg".
        final String pk = context.getPackageName();
        msgAction = pk + ".chat.broadcase.msg";
        connErrorAction = pk + ".action.con.error";
        feedbackAction = pk + ".action.feed.back";
        serviceTimeAction = pk + ".action.service.time";
        onlineStateAction = pk + ".action.online.state";

        webrtcAction = pk + ".action.common.webrtc";
        videoxyAction = pk + ".action.common.videoxy";
        xmppAction = pk + ".action.common.xmpp";
    }

}
