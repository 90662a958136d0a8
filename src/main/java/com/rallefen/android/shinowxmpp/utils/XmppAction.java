package com.rallefen.android.shinowxmpp.utils;

/**
 * xmpp 广播 action
 * 
 * 
 */
public interface XmppAction {
	/** 登录 */
	public static final String XMPP_LOGIN = "com.xmpp.login";

	/** 消息 */
	public static final String XMPP_MESSAGE = "com.xmpp.message";

	/** 发消息 */
	public static final String SEND_MSG = "com.xmpp.sendmsg";

	/** 退出 */
	public static final String XMPP_LOGOFF = "com.xmpp.logoff";


	/** Presence出席信息接收或者发送 */
	public static final String XMPP_PRESENCE = "com.xmpp.presence";
	/** 在线状态 */
	public static final String XMPP_GET_ONLINESTATE = "com.xmpp.get.online.state";

	/** 获取当前时间 服务端 */
	public static final String XMPP_SERVICE_TIME = "com.xmpp.service.time";


	/** 接受 基础存储文件 */
	public static final String XMPP_ACCEPTFILE = "com.xmpp.acceptfile";
	/** 拒绝基础存储文件 */
	public static final String XMPP_REJECTFILE = "com.xmpp.rejectfile";
	/** 发送基础存储文件 */
	public static final String XMPP_SENDFILE = "com.xmpp.sendfile";

	/** 添加群组 */
	public static final String XMPP_ADDGROUP = "com.xmpp.addgroup";
	/** 删除rooster */
	public static final String XMPP_REMOVEUSER = "com.xmpp.removeuser";
	/** 添加rooster */
	public static final String XMPP_ADDUSER = "com.xmpp.adduser";
	/** 移动rooter到群组 */
	public static final String XMPP_MOVEROSTERTOGROUP = "com.xmpp.moverostertogroup";
	/** 重命名 群组 */
	public static final String XMPP_RENAMEGROUP = "com.xmpp.renamegroup";
	/** 重命名 rooster */
	public static final String XMPP_RENAMEROSTER = "com.xmpp.renameroster";

	// 群聊
	/** 创建群 并且发送群聊邀请信息 */
	public static final String XMPP_GROUPCHAT_CREATE = "com.xmpp.create.invite.groupchat";
	/** 批量加人 邀请加入 */
	public static final String XMPP_GROUPCHAT_ADD = "com.xmpp.add.groupchat";

	/** 根据已有的群组 发送群聊邀请 */
	public static final String XMPP_GROUPCHAT_INVITE = "com.xmpp.invite.groupchat";
	/** 发送群消息 */
	public static final String XMPP_GROUPCHAT_SEDMSG = "com.xmpp.sendmsg.groupchat";

}
