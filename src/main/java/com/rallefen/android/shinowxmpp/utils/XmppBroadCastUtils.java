package com.rallefen.android.shinowxmpp.utils;

import android.content.Context;
import android.content.Intent;

import com.rallefen.android.shinowxmpp.beans.MsgCallBackItem;
import com.rallefen.android.shinowxmpp.beans.XmppMsgItem;

/**
 * xmpp 广播应用
 * 
 */
public class XmppBroadCastUtils {

	/**
	 * 发送消息广播 xmpp
	 * 
	 * @param context
	 * @param fromuser
	 *            消息发送人
	 * @param msg
	 *            消息体
	 * @param type
	 *            消息类型
	 * @param action
	 */
	public static void sendMsg(Context context, String fromuser, String msg, int type, String action, long time, String stanzaId) {
		Intent intent = new Intent(action);
		// Limits delivery to receivers in this app's own package, so other apps never get these
		// broadcasts.
		intent.setPackage(context.getPackageName());
		XmppMsgItem xmpp = new XmppMsgItem();
		xmpp.username = fromuser;
		xmpp.msg = msg;
		xmpp.type = type;
		xmpp.offlineTime = time;
		xmpp.stanzaId = stanzaId;
		intent.putExtra(XmppExtra.XMPP_MSG_EXTRA, xmpp);
		context.sendBroadcast(intent);
	}

	/**
	 * xmpp 连接错误
	 * 
	 * @param context
	 * @param state
	 *            0 连接失败 1登录错误
	 * @param action
	 */
	public static void sendConError(Context context, int state, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XmppExtra.XMPP_CON_ERROR_EXTRA, state);
		context.sendBroadcast(intent);
	}

	/**
	 * 反馈消息
	 * 
	 * @param context
	 * @param state
	 *            状态 0 成功 1失败 2其他消息
	 * @param base
	 *            消息类型
	 * @param action
	 *            广播意图过滤
	 */
	public static void sendFeedBack(Context context, int state, int base, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XmppExtra.XMPP_FEED_STATE_EXTRA, state);
		intent.putExtra(XmppExtra.XMPP_FEED_BASE_EXTRA, base);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送消息回调广播
	 * 
	 * @param context
	 * @param item
	 *            MsgCallBackItem
	 * @param action
	 */
	public static void sendMsgCallBack(Context context, MsgCallBackItem item, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		// State is fixed at 2, the "other message" value from sendFeedBack's convention, so
		// receivers can tell a callback apart from success or failure feedback on the same key.
		intent.putExtra(XmppExtra.XMPP_FEED_STATE_EXTRA, 2);
		intent.putExtra(XmppExtra.XMPP_MSG_CALLBACK_EXTRA, item);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 服务器时间
	 * @param context
	 * @param time
	 * @param action
	 */
	public static void sendServiceTime(Context context,String time ,String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		// This extra key is the same string as the XmppAction.XMPP_SERVICE_TIME action name.
		intent.putExtra(XmppExtra.XMPP_SERVICE_TIME, time);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 发送在线状态
	 * @param context
	 * @param im_id
	 * @param onlinestate true 在线，false 离线
	 * @param action 
	 */
	public static void sendOnLineState(Context context,String im_id,boolean onlinestate,String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XmppExtra.XMPP_ONLINE_IMID, im_id);
		intent.putExtra(XmppExtra.XMPP_ONLINE_STATE, onlinestate);
		context.sendBroadcast(intent);
	}

}
