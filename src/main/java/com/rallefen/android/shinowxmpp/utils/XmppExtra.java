package com.rallefen.android.shinowxmpp.utils;

/**
 * xmpp extra key
 * 
 * 
 */
public class XmppExtra {
	/** 消息体 */
	public static final String XMPP_MSG_EXTRA = "com.xmpp.msg.extra";
	/** 打开连接的错误消息 */
	public static final String XMPP_CON_ERROR_EXTRA = "com.xmpp.conerror.extra";
	/** 返回消息状态 */
	public static final String XMPP_FEED_STATE_EXTRA = "com.xmpp.feed.state.extra";
	/** 返回消息状态语 检测消息出错/消息到达 */
	public static final String XMPP_FEED_BASE_EXTRA = "com.xmpp.feed.base.extra";
	/** 返回消息体 */
	public static final String XMPP_MSG_CALLBACK_EXTRA = "com.xmpp.msg.callback.extra";
	/** 服务器时间  */
	public static final String XMPP_SERVICE_TIME = "com.xmpp.service.time";
	/** 查询在线状态 im_id */
	public static final String XMPP_ONLINE_IMID = "com.xmpp.online.imid";
	/** 在线状态 */
	public static final String XMPP_ONLINE_STATE = "com.xmpp.online.state";
}
