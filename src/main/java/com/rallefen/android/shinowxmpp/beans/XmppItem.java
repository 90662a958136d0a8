/*
 * Serializable holder of public fields for room, message, login, presence and broadcast-action
 * settings. It has no methods, so it sets no values beyond Java defaults and checks nothing.
 */
package com.rallefen.android.shinowxmpp.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class XmppItem implements Serializable {
    public int type;//类型
    public String roomJid;//会议室地址
    public String toJid;
    public String fromJid;//来源地址
    public String username;
    public String groupName;
    public String password;
    public String user;
    public String nickName;
    public String msg;
    public String inviteText;//邀请的说明
    public String description;//群说明
    public String subject;
    public String content;
    public int msg_id;

    public int feedState;
    /**
     * feedState and feedBase match the two values that ResultBroadcaster.sendFeedState puts on one
     * intent.
     */
    public int feedBase;
    public String avatarUrl;//头像URL
    public ArrayList<String> roomAdmins;
    public ArrayList<String> roomMembers;

    //登录参数（XmppServiceUtils.loginXmpp）
    public String pwd;
    public String server_name;
    public String server_host;
    public int server_port;
    public String resource;
    //结果广播的 action
    public String action_sendmsg;
    /**
     * Each action_ string is an intent action name of the kind ResultBroadcaster's name parameters
     * take, so a receiver must register for exactly that string.
     */
    public String action_conerror;
    public String action_feedback;
    public String action_servicetime;
    public String action_onlinestate;
    //命令广播的 action
    public String commonAction;
    //0 在线，2 忙碌
    public int presence;
}
