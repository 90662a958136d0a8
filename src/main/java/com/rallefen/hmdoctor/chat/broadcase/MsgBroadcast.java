/*
 * Handles each incoming chat message broadcast by handing the message to a background SaveMsg
 * task, but only while a user is logged in. SaveMsg first screens video-call signals, which are
 * extension messages with t equal to 1: it replies busy, opens the waiting-call screen or shows
 * toasts. It then resolves the sender to a local contact, fetching stranger details from the
 * server when none exists. The message is stored through insertDataToSql, and disposeMsg may
 * download its file first. sendMsg then picks between a system notification and an in-app
 * unread-count broadcast. All of these steps share the dataDao field that onReceive sets.
 */
package com.rallefen.hmdoctor.chat.broadcase;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.valvirex.sample.BusinessActivity;
import com.rallefen.android.shinowxmpp.beans.ExtensionJson;
import com.rallefen.android.shinowxmpp.beans.XmppMsgItem;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.ChatActivity;
import com.rallefen.hmdoctor.chat.activity.WaitCallActivity;
import com.rallefen.hmdoctor.chat.net.DownloadFile;
import com.rallefen.hmdoctor.chat.smack.XmppUtils;
import com.rallefen.hmdoctor.chat.util.MsgStrUtils;
import com.rallefen.hmdoctor.chat.util.XmppDeploy;
import com.rallefen.hmdoctor.chat.util.XmppServiceUtils;
import com.rallefen.hmdoctor.common.activity.SystemMessageActivity;
import com.rallefen.hmdoctor.common.bean.ContactorContactor;
import com.rallefen.hmdoctor.common.bean.ContactorInfoBeans;
import com.rallefen.hmdoctor.common.dao.UserDataDao;
import com.rallefen.hmdoctor.common.dao.beans.AmChatRecItem;
import com.rallefen.hmdoctor.common.net.RequestPersonalInfo;
import com.rallefen.hmdoctor.common.utils.GsonUtils;
import com.rallefen.hmdoctor.common.utils.LooperUtil;
import com.rallefen.hmdoctor.common.utils.ReceiveAction;
import com.rallefen.hmdoctor.zmvideo.ZmMeetingActivity;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class MsgBroadcast extends BroadcastReceiver {
	/**
	 * This field is replaced on every onReceive before SaveMsg is queued. Later steps, including
	 * download and network callbacks, read whatever instance it holds at that moment.
	 */
	private UserDataDao dataDao;
	/**
	 * 离线消息时间差控制在两分钟
	 */
	public static final long TIME_SP = 120000;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		//判断用户已经登录
		if (HmApplication.getUserInfo() != null) {
			XmppMsgItem item = (XmppMsgItem) intent.getSerializableExtra("com.xmpp.msg.extra");
			dataDao = new UserDataDao(context);
			// Database and network work runs on the LooperUtil worker, so onReceive returns at
			// once. Messages that arrive while no user is logged in are dropped without being
			// stored.
			LooperUtil.execute(new SaveMsg(context, item));
		}
	}
	/**
	 * 消息的转发-用于发送处理过的消息体
	 * @param im_id
	 * @param name
	 * @param pid
	 * @param image_id
	 * @param msg
	 * @param amChatRecItem
	 */
	private void disposeMsg(final Context context, final String im_id, final String name, final int pid, final String image_id, final String msg, final AmChatRecItem amChatRecItem){
		// Only extension records (mes_type 1) whose payload t is 3 need their file downloaded
		// before notifying. Every other record goes straight to sendMsg.
		if (amChatRecItem.mes_type == 1) {
			ExtensionJson json = GsonUtils.fromJson(msg, ExtensionJson.class);
			if (json.t == 3) {
				//需要先下载文件的消息
				new DownloadFile(context, amChatRecItem, new DownloadFile.BackListener() {
					@Override
					public void onSuccess(final AmChatRecItem recItem) {
						LooperUtil.execute(new Runnable() {
							@Override
							public void run() {
								// After a successful download, the stored row is marked as
								// uploaded (status 0) on the LooperUtil worker. The in-memory
								// record is updated to match before notifying.
								dataDao.updateChatUpload( recItem.msg_id, 0, "", recItem.local_id);
								recItem.upload_status = 0;
								sendMsg(context, im_id, name, pid, image_id, msg, recItem.mes_type, ""+recItem.login_role_id);
							}
						});
					}
					@Override
					public void onLoading() {

					}
					@Override
					public void onFailure(String error) {
						LogUtil.i("onFailure" + error);
						// A failed download still notifies with the original record, so the user
						// hears of the message even without its file.
						sendMsg(context, im_id, name, pid, image_id, msg, amChatRecItem.mes_type, ""+amChatRecItem.login_role_id);
					}
				});
			}else {
				sendMsg(context, im_id, name, pid, image_id, msg, amChatRecItem.mes_type, ""+amChatRecItem.login_role_id);
			}
		}else {
			sendMsg(context, im_id, name, pid, image_id, msg, amChatRecItem.mes_type, ""+amChatRecItem.login_role_id);
		}
	}
	private void sendMsg(Context context, String im_id, String name, final int pid, final String image_id, final String msg, int msg_type, String rl_id){
		LogUtil.i("disposeMsg im_id:" + im_id + ",name:" + name + ",pid:" + pid + ",msg:" + msg);
		KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		//判断程序运行在后台还是前台
		if (XmppUtils.isBackground(context) || mKeyguardManager.inKeyguardRestrictedInputMode() || !pm.isScreenOn()) {
			//程序运行在后台 发送通知
			LogUtil.i("程序运行在后台");
			sendNotification(context, im_id, name, pid, image_id, msg, msg_type, rl_id);
			Intent intmsg = new Intent(ReceiveAction.MAIN_MSG_COUNT);
			context.sendBroadcast(intmsg);
		}else {
			//程序运行在前台，判断是否是聊天Activity正在运行还是首页正在运行
			LogUtil.i("程序运行在前台");
			//判断是否在某一个Activity中
			Boolean isActivityRuning = XmppUtils.isActivityRunning(context, ChatActivity.class.getName());
			// While the chat screen is running, this method returns without posting anything,
			// including the unread-count broadcast.
			if(isActivityRuning){
				LogUtil.i("ChatActivity正在运行");
				return;
			}
			Intent intmsg = new Intent(ReceiveAction.MAIN_MSG_COUNT);
			context.sendBroadcast(intmsg);
		}
	}

	/**
	 * 发送通知
	 *
	 * @param imid
	 *            用户IM ID
	 * @param username
	 *            用户名
	 * @param docid
	 *            用户ID
	 * @param image_id
	 *            用户头像
	 * @param msg
	 *            消息
	 **/
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sendNotification(Context mContext, String imid, String username, final int docid, String image_id, final String msg, int msg_type, String lr_id) {
		// Nothing is posted unless the IM id and name are non-empty and docid is non-zero. docid
		// serves as both the PendingIntent request code and the notification id.
		if (!MyTextUtils.isEmpty(imid) && !MyTextUtils.isEmpty(username) && docid != 0) {
			String msg_detail;
			boolean is_goto_sysmessage = false;
			//判断是Emoji还是扩展类
			if (msg_type == 1) {
				// Extension messages are rendered to readable text from their payload, and their
				// payload also decides whether tapping opens the system-message screen. Other
				// messages have their face codes turned into text.
				ExtensionJson jsonItem = GsonUtils.fromJson(msg, ExtensionJson.class);
				msg_detail = MsgStrUtils.exJsonTStr(jsonItem);
				is_goto_sysmessage = isSystemMsg(jsonItem);
			}else {
				msg_detail = MsgStrUtils.faceToText(msg, mContext).toString();
				LogUtil.i("消息详情：" + msg_detail);
			}

			String title = username;
			if (imid.equals("")) {
				title = mContext.getString(R.string.app_name);
			}
			//定义点击自身应该跳转的Activity
			Intent intent;
			if (is_goto_sysmessage) {
				intent = new Intent(mContext, SystemMessageActivity.class);
			}else {
				intent = new Intent(mContext, ChatActivity.class);
			}
			NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// Using docid for both the request code and the notification id keeps one notification
			// per sender. A newer message from the same sender replaces the older one, and
			// FLAG_UPDATE_CURRENT refreshes its intent.
			PendingIntent pending2 = PendingIntent.getActivity(mContext, docid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Bitmap img = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_logo);
			Notification notify2 = new Notification.Builder(mContext)
					.setSmallIcon(R.mipmap.ic_logo)
					.setLargeIcon(img)
					.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notification))
					.setTicker("您有新的消息")
					.setContentTitle(title)
					.setContentText(msg_detail)
					.setContentIntent(pending2).getNotification();
			notify2.flags |= Notification.FLAG_AUTO_CANCEL;// 当点击后，这个通知在通知栏会被去除
			notify2.defaults |= Notification.DEFAULT_VIBRATE;// 使用默认振动
			nm.notify(docid, notify2);
		}
	}
	/**
	 * Builds a row for a received message and inserts it. It returns the item with its new
	 * database id, or null when the insert yields a non-positive id; callers then stop processing
	 * that message. Extension messages start with upload_status 1 so that disposeMsg can later
	 * mark a downloaded file as done.
	 */
	private AmChatRecItem insertDataToSql(String imid, int login_tole_id, String msg, int type, String server_id, long offline_time) {
		AmChatRecItem item = new AmChatRecItem();
		item.status = 1;
		item.mes_type = type;
		if (offline_time == 0L) {
			LogUtil.i("时间差：" + HmApplication.getTime());
			// With no offline timestamp, the time is the current time minus the offset from
			// HmApplication.getTime(). For example, a current time of 1,000,000 ms and an offset
			// of 5,000 gives 995,000.
			item.chat_time = System.currentTimeMillis() - HmApplication.getTime();
		}else {
			item.chat_time = offline_time;
		}
		item.talker = imid;
		item.login_role_id = login_tole_id;
		item.content = msg;
		item.is_success = 0;
		item.read_status = 1;
		if (type == 1) {
			item.upload_status = 1;
		}
		item.play_status = 1;
		item.server_id = server_id;
		int id = dataDao.insertChatRec(item);
		if (id >0) {
			item.msg_id = id;
		}else {
			item = null;
		}
		return item;
	}
	/**
	 * Runnable that processes one received message on the LooperUtil worker. It holds the message
	 * and the receiver's context.
	 */
	class SaveMsg implements Runnable{
		private XmppMsgItem item;
		private Context mContext;
		public SaveMsg(Context context, XmppMsgItem msgItem) {
			this.mContext = context;
			this.item = msgItem;
		}

		@Override
		public void run() {
			LogUtil.i(Thread.currentThread().getId()+"+++++++++++++++++++++++++++++++++++++++++++");
			// The IM id is the part before "@", e.g. "abc@host" gives "abc"; a username without
			// "@", such as the server's own address, is used whole.
			final String im_id = item.username.indexOf("@") >= 0 ? item.username.substring(0, item.username.indexOf("@")) : item.username;
			LogUtil.i("username:" + im_id + ",msg:" + item.msg);
			if (item.type == 1) {
				ExtensionJson jsonItem = GsonUtils.fromJson(item.msg, ExtensionJson.class);
				if (jsonItem.t == 1 || jsonItem.t == 1) {
					// A call signal already stored under this stanza id is ignored, so a repeated
					// delivery does not ring twice.
					if (dataDao.chatRecIsExist(item.stanzaId)) {
						return;
					}
					String sTime = jsonItem.d.get("");
					LogUtil.i("sTime:" + sTime + "," + "local sTime:"+ HmApplication.getSTime());
					// A missing send time counts as live, and a parseable one older than TIME_SP
					// counts as stale. A stale signal is re-serialized and falls through to
					// contact lookup and storage.
					if (!TextUtils.isEmpty(sTime) && HmApplication.getSTime() - Long.parseLong(sTime) > TIME_SP) {
						item.msg = GsonUtils.toJson(jsonItem);
					}else {
						// Here "0" starts a call flow, "1" shows that the other side is busy, and
						// "2" handles a refusal. The "1" and "2" cases only show UI and return
						// without storing anything.
						String v_state = jsonItem.d.get("vs");
						if (v_state.equals("0")) {
							// When a call screen is already open, a busy reply (vs "1") is sent
							// unless the request is for the room in use. In both cases the request
							// is then stored as a normal message.
							if (XmppUtils.isActivityRunning(mContext, WaitCallActivity.class.getName()) || XmppUtils.isActivityRunning(mContext, BusinessActivity.class.getName()) || XmppUtils.isActivityRunning(mContext, ZmMeetingActivity.class.getName())) {
								//当前在通话页面
								String rev_vr = jsonItem.d.get("vr");
								if (!XmppDeploy.ROOM_NUM.equals(rev_vr)) {
									ExtensionJson json = new ExtensionJson();
									json.t = jsonItem.t;
									Map<String, String> maps = new HashMap<>();
									maps.put("vs", "1");
									maps.put("", jsonItem.d.get(""));
									maps.put("vn", HmApplication.getUserInfo().getDocName());
									maps.put("vr", jsonItem.d.get("vr"));
									maps.put("vp", jsonItem.d.get("vp"));
									maps.put("", Long.toString(HmApplication.getSTime()));
									json.d = maps;
									String content = GsonUtils.toJson(json);
									// The busy reply goes back to the caller's IM id as an
									// extension message (type 1).
									XmppServiceUtils.sendMsg(mContext, 1, im_id, content, 0);
								}
								item.msg = GsonUtils.toJson(jsonItem);
							}else {
								// When no call screen is open, the waiting-call screen starts with
								// the caller id and the whole message. No return follows, so the
								// message is also stored and dispatched below.
								Intent intent1 = new Intent(mContext, WaitCallActivity.class);
								intent1.putExtra("extra.identify.waitcall", im_id);
								intent1.putExtra("extra.content.waitcall", item);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								LogUtil.i("-----------------------------------------------------");
								mContext.startActivity(intent1);
							}
						}else if (v_state.equals("1")) {
							// Toasts must run on the main thread, so the payload is posted there
							// through RxJava while this worker returns at once.
							Observable.just(jsonItem).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ExtensionJson>() {
								@Override
								public void accept(ExtensionJson jsonItem) {
									ToastUtils.toast(mContext, jsonItem.d.get("vn") + "正在通话中");
								}
							});
							return;
						}else if (v_state.equals("2")) {
							Observable.just(jsonItem).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ExtensionJson>() {
								@Override
								public void accept(ExtensionJson jsonItem) {
									String state = jsonItem.d.get("");
									// A state of "0" broadcasts the video-protocol action so an
									// open screen can show the refusal dialog. Any other state
									// only shows a toast.
									if (state.equals("0")) {
										//通知弹出拒绝弹框
										LogUtil.i("弹出拒绝弹框");
										Intent intent = new Intent();
										intent.setAction(XmppDeploy.ACTION_COMMON_VIDEOXY);
										intent.putExtra("extra.common.broadcast.state", 0);
										intent.putExtra("extra.common.broadcast.name", jsonItem.d.get("vn"));
										mContext.sendBroadcast(intent);
									}else {
										ToastUtils.toast(mContext, jsonItem.d.get("vn") + "拒绝了您的请求");
									}
								}
							});
							return;
						}
					}
				}
			}
			// A known sender's message is stored and dispatched immediately. An unknown sender
			// first gets a contact row, either built locally for the system account or fetched
			// from the server.
			ContactorContactor infos = dataDao.selectContactByImId(im_id);
			if (infos == null) {
				boolean isSystemMsg = false;
				// Only an extension message from "yxjk" is checked as a system message. Such a
				// message gets a locally built contact named after the app, with realId -1 and
				// role id 1.
				if (item.type == 1 && "yxjk".equals(im_id)) {
					ExtensionJson jsonItem = GsonUtils.fromJson(item.msg, ExtensionJson.class);
					isSystemMsg = isSystemMsg(jsonItem);
				}
				if (isSystemMsg) {
					try {
						ContactorContactor contactor = new ContactorContactor();
						contactor.imId = "yxjk";
						contactor.loginRoleId = 1;
						contactor.loginRoleName = mContext.getString(R.string.app_name);
						contactor.name = mContext.getString(R.string.app_name);
						contactor.realId = -1;
						contactor.userStatus = 1;
						// The message is stored only when the contact insert returns a positive
						// id. Any exception is logged and the message is dropped.
						int id = dataDao.insertContactStranger(contactor);
						if (id > 0) {
							AmChatRecItem item1 = insertDataToSql(contactor.imId, contactor.loginRoleId, item.msg, item.type, item.stanzaId, item.offlineTime);
							if (item1 != null) {
								disposeMsg(mContext, contactor.imId,contactor.name,contactor.realId,contactor.imageId, item.msg, item1);
							}
						}
					}catch (Exception e){
						LogUtil.e(e.getMessage());
					}
				}else {
					//查询陌生人信息
					new RequestPersonalInfo(mContext, im_id, "" + HmApplication.getUserInfo().getDocId(), new RequestPersonalInfo.BackListener() {
						@Override
						public void onSuccess(ContactorInfoBeans beans) {
							try {
								if (beans.status) {
									LogUtil.i(Thread.currentThread().getId()+"---------------------------------------------");
									int id = dataDao.insertContactStranger(beans.contactor);
									if (id >0) {
										AmChatRecItem item1 = insertDataToSql(beans.contactor.imId, beans.contactor.loginRoleId, item.msg, item.type, item.stanzaId, item.offlineTime);
										if (item1 != null) {
											disposeMsg(mContext, beans.contactor.imId,beans.contactor.name,beans.contactor.realId,beans.contactor.imageId, item.msg, item1);
										}
									}
									LogUtil.i(Thread.currentThread().getId()+"--------------------111-------------------------");
								}
							}catch (Exception e){
								LogUtil.e(e.getMessage());
							}
						}
						@Override
						public void onFailure(String msg) {

						}
					}, true);
				}
			}else {
				AmChatRecItem item1 = insertDataToSql(infos.imId, infos.loginRoleId, item.msg, item.type, item.stanzaId, item.offlineTime);
				if (item1 != null) {
					disposeMsg(mContext, infos.imId,infos.name,infos.realId,infos.imageId, item.msg, item1);
				}
			}
		}
	}
	/**
	 * Returns false for every input. Callers use the result to choose the system-contact path and
	 * the notification's target screen.
	 */
	public static boolean isSystemMsg(ExtensionJson jsonItem){
		return false;
	}
}
