/*
 * Handles Tencent IM chat traffic: marking conversations read, sending one-to-one messages,
 * setting the offline push sound, and dispatching received messages. controlMsg is the entry point
 * for incoming messages. It branches on the peer id and acts only on unread messages inside a
 * freshness window. It then marks the conversation read, so a message already handled is skipped
 * by its isReadMsg guard. Video-call custom messages go from controlMsg into controlVideo, which
 * either replies through sendMessage, opens the waiting screen, or turns the call step into an
 * ACTION_COMMON_VIDEOXY broadcast.
 */
package com.rallefen.hmdoctor.chat.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valvirex.sample.BusinessActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.WaitCallActivity;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.beans.CustomMsgJson;
import com.rallefen.hmdoctor.chat.beans.Message;
import com.rallefen.hmdoctor.chat.beans.MessageFactory;
import com.rallefen.hmdoctor.chat.smack.XmppUtils;
import com.rallefen.hmdoctor.clinic.activity.ClinicWarnActivity;
import com.rallefen.hmdoctor.common.activity.HintActivity;
import com.rallefen.hmdoctor.common.dao.LocalConfig;
import com.rallefen.hmdoctor.common.utils.ReceiveAction;
import com.rallefen.hmdoctor.zmvideo.ZmMeetingActivity;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 腾讯IM消息操作
 */
public class TIMMsgUtil {

	/**
	 * No message and no callback are passed to setReadMessage, so the outcome is never observed
	 * here; controlMsg calls this after acting on an unread message, and its isReadMsg checks rely
	 * on that to skip repeats.
	 */
	public static void readMessages(TIMConversation conversation) {
		TIMConversationExt timConversationExt = new TIMConversationExt(conversation);
		timConversationExt.setReadMessage(null, null);
	}

	public static boolean isReadMsg(TIMMessage message) {
		TIMMessageExt msgExt = new TIMMessageExt(message);
		return msgExt.isRead();
	}

	/**
	 * Sends on the C2C conversation for identify. The message is handed to MessageEvent right
	 * after the send call, before any result, so listeners see it at once. A success triggers a
	 * second onNewMessage with null. An error is only logged, with no retry and no notice to the
	 * caller.
	 */
	public static void sendMessage(String identify, Message message) {
		TIMManager.getInstance().getConversation(TIMConversationType.C2C, identify).sendMessage(
				message.getMessage(), new TIMValueCallBack<TIMMessage>() {
					@Override
					public void onError(int code, String desc) {
						LogUtil.i("onError");
					}

					@Override
					public void onSuccess(TIMMessage msg) {
						LogUtil.i("onSuccess");
						MessageEvent.getInstance().onNewMessage(null);
					}
				});
		MessageEvent.getInstance().onNewMessage(message.getMessage());
	}

	/**
	 * The vs field selects the call step: 0 incoming call, 1 answered, 2 hung up, 3 cancelled; any
	 * other value does nothing. Steps 1 to 3 broadcast only when vr equals XmppDeploy.ROOM_NUM,
	 * carrying states 1, 0 and 3 respectively; for example vs "2" with a matching vr sends state 0
	 * plus the vn name.
	 */
	public static void controlVideo(Context context, CustomMessage customMessage) {
		CustomMsgJson jsonItem = customMessage.getMsgJson();
		String v_state = jsonItem.getD().get("vs");
		if (v_state.equals("0")) {
			//医生接听等待页面
			if (XmppUtils.isActivityRunning(context, WaitCallActivity.class.getName())
					|| XmppUtils.isActivityRunning(context, BusinessActivity.class.getName())
					|| XmppUtils.isActivityRunning(context, ZmMeetingActivity.class.getName())) {
				// While a call screen is showing, a request for the room already in use is
				// ignored. A request for any other room gets an immediate VIDEOCALL reply to its
				// sender, built from the doctor name and the incoming vi, vr and vp values, and no
				// second screen is opened.
				if (XmppDeploy.ROOM_NUM.equals(jsonItem.getD().get("vr"))) {
					return;
				}
				Map<String, String> map = AmChatRecUtils.getVideoChatInfo("3", HmApplication.getUserInfo().getDocName(),
						jsonItem.getD().get("vi"), jsonItem.getD().get("vr"), jsonItem
								.getD().get("vp"));
				Message message = new CustomMessage(CustomMessage.Type.VIDEOCALL, map);
				sendMessage(customMessage.getSender(), message);
			} else {
				//显示医生等待页面
				Intent intent = new Intent(context, WaitCallActivity.class);
				// The waiting screen receives the caller's id and the full parsed message data
				// under these two extras.
				intent.putExtra("extra.identify.waitcall", customMessage.getSender());
				intent.putExtra("extra.content.waitcall", jsonItem);
				CommonUtils.startActivity(context, intent);
			}
		} else if (v_state.equals("1")) {
			//视频接听
			if (XmppDeploy.ROOM_NUM.equals(jsonItem.getD().get("vr"))) {
				Intent intent = new Intent();
				intent.setAction(XmppDeploy.ACTION_COMMON_VIDEOXY);
				intent.putExtra("extra.common.broadcast.state", 1);
				context.sendBroadcast(intent);
			}
		} else if (v_state.equals("2")) {
			//视频挂机
			if (XmppDeploy.ROOM_NUM.equals(jsonItem.getD().get("vr"))) {
				Intent intent = new Intent();
				intent.setAction(XmppDeploy.ACTION_COMMON_VIDEOXY);
				intent.putExtra("extra.common.broadcast.state", 0);
				intent.putExtra("extra.common.broadcast.name", jsonItem.getD().get("vn"));
				context.sendBroadcast(intent);
			}
		} else if (v_state.equals("3")) {
			//视频取消
			if (XmppDeploy.ROOM_NUM.equals(jsonItem.getD().get("vr"))) {
				Intent intent = new Intent();
				intent.setAction(XmppDeploy.ACTION_COMMON_VIDEOXY);
				intent.putExtra("extra.common.broadcast.state", 3);
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Offline push is always enabled; the LocalConfig flag only picks the reminder sound, the full
	 * notification clip when true and the short one when false. The sound is addressed as an
	 * android.resource URI built from the package name and the raw resource id.
	 */
	public static void setNotifySound(Context context) {
		TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
		settings.setEnabled(true);
		if (LocalConfig.getIsNotifySound(context)) {
			settings.setC2cMsgRemindSound(Uri
					.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification));
		} else {
			settings.setC2cMsgRemindSound(Uri
					.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_short));
		}
		TIMManager.getInstance().setOfflinePushSettings(settings);
	}

	/**
	 * One outer catch logs any exception and swallows it, so a malformed message ends only its own
	 * handling and never reaches the caller.
	 */
	public static void controlMsg(Context context, TIMMessage message) {
		try {
			String identify = message.getConversation().getPeer();
			// remadmin messages are acted on once, while unread, and only if younger than five
			// minutes (300000 ms); the conversation is marked read either way, so stale ones are
			// dropped for good.
			if (identify.equals("remadmin")) {
				if (!TIMMsgUtil.isReadMsg(message)) {
					CustomMsgJson jsonItem1 = ((CustomMessage)MessageFactory.getMessage(message)).getMsgJson();
					long nowTime = System.currentTimeMillis();
					long msgTime = 0;
					// Type 304 takes its age from the st field in milliseconds; other types use
					// the SDK timestamp in seconds, e.g. 1000 s becomes 1,000,000 ms. If st fails
					// to parse, msgTime stays 0, the age equals the current epoch time, and the
					// five-minute test fails.
					if (jsonItem1.getT() == 304) {
						try {
							msgTime = Long.parseLong(jsonItem1.getD().get("st"));
						} catch (Exception e) {
							LogUtil.e(e.getMessage());
						}
					} else {
						msgTime = message.timestamp() * 1000;
					}
					long time = nowTime - msgTime;
					LogUtil.i("系统刷新呼叫消息：" + message.getMsgId() + "," + jsonItem1.getT() + "," + nowTime + "-"
							+ msgTime + "=" + time);
					if (time < 5 * 60 * 1000) {
						// Type 301 sends two broadcasts: a picture refresh with the id, and call
						// state 2 with the same id under "ID". Type 304 opens ClinicWarnActivity
						// with the id; FLAG_ACTIVITY_NEW_TASK lets that start succeed from a
						// non-Activity context. Type 305 broadcasts state 1, and other types do
						// nothing.
						if (jsonItem1.getT() == 301) {
							String id = jsonItem1.getD().get("id");
							String tid = jsonItem1.getD().get("tid");
							Intent intent = new Intent(ReceiveAction.DATA_PIC_REFRESH);
							intent.putExtra("update.id", id);
							context.sendBroadcast(intent);
							Intent intent1 = new Intent();
							intent1.setAction(XmppDeploy.ACTION_COMMON_VIDEOXY);
							intent1.putExtra("extra.common.broadcast.state", 2);
							intent1.putExtra("ID", id);
							context.sendBroadcast(intent1);
						} else if (jsonItem1.getT() == 304) {
							String recId = jsonItem1.getD().get("id");
							Intent intent = new Intent(context, ClinicWarnActivity.class);
							intent.putExtra("extra.reg.id", recId);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else if (jsonItem1.getT() == 303) {
							// 303 无需处理
						} else if (jsonItem1.getT() == 305) {
							Intent intent = new Intent();
							intent.setAction(XmppDeploy.ACTION_COMMON_VIDEOXY);
							intent.putExtra("extra.common.broadcast.state", 1);
							context.sendBroadcast(intent);
						}
					}
					TIMMsgUtil.readMessages(message.getConversation());
				}
			} else if (identify.equals("sysadmin")) {
				// sysadmin messages have no read or age check, so type 115 acts on every call.
				// When fsBs is exactly "0" and the doctor role list is null or empty, HintActivity
				// opens with type 1. Errors here are caught locally so the video-call check below
				// still runs.
				CustomMsgJson jsonItem1 = ((CustomMessage) MessageFactory.getMessage(message)).getMsgJson();
				if (jsonItem1.getT() == 115) {
					try {
						String state = jsonItem1.getD().get("fsBs");
						if (!TextUtils.isEmpty(state) && state.equals("0")) {
							if (HmApplication.getUserInfo().docroleList == null
									|| HmApplication.getUserInfo().docroleList.isEmpty()) {
								Intent intent2 = new Intent(context, HintActivity.class);
								intent2.putExtra("type", 1);
								CommonUtils.startActivity(context, intent2);
							}
						}
					} catch (Exception e) {
						LogUtil.e("Exception:" + e.getMessage());
					}
				}
			}
			// Runs for every peer, the two admin ids included. Only VIDEOCALL messages from others
			// count, so replies sent by controlVideo are not handled again. Only unread ones
			// younger than two minutes (120000 ms) reach controlVideo; older calls are marked read
			// with no action.
			if (MessageFactory.getMessage(message) instanceof CustomMessage) {
				CustomMessage customMessage = (CustomMessage) MessageFactory.getMessage(message);
				if (customMessage.getType().equals(CustomMessage.Type.VIDEOCALL) && !message.isSelf()) {
					if (!TIMMsgUtil.isReadMsg(message)) {
						long nowTime = System.currentTimeMillis();
						long msgTime = customMessage.getMessage().timestamp() * 1000;
						long time = nowTime - msgTime;
						LogUtil.i("视频消息时间：" + nowTime + "-" + msgTime + "=" + time);
						if (time < 2 * 60 * 1000) {
							controlVideo(context, customMessage);
						}
						TIMMsgUtil.readMessages(message.getConversation());
					}
				}
			}
		} catch (Exception e) {
			LogUtil.i("Exception:" + e.getMessage());
		}
	}
}
