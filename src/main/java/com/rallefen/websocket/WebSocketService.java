/*
 * Keeps one WebSocket connection alive inside a started service, configured by a WebSocketItem
 * sent as an intent extra. onStartCommand copies the item's settings into fields and calls
 * startConnection, which replaces any open connection and registers a handler. onOpen starts
 * heartbeats, any close other than a normal one schedules a reconnect, and text messages are
 * either "ok" heartbeat replies or JSON messages that are acknowledged and rebroadcast. All timing
 * runs through mHandler using three message codes: send a heartbeat, check for a reply at 1.5
 * times the heartbeat interval, and reconnect. onDestroy closes the connection and removes all
 * three.
 */
package com.rallefen.websocket;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rallefen.websocket.bean.WebSocketItem;

import io.crossbar.autobahn.websocket.exceptions.WebSocketException;
import io.crossbar.autobahn.websocket.interfaces.IWebSocket;
import io.crossbar.autobahn.websocket.WebSocketConnection;
import io.crossbar.autobahn.websocket.WebSocketConnectionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketService extends Service {
	/**
	 * Replaced on every startConnection call and read by both the socket callbacks and mHandler.
	 */
	private IWebSocket connection = null;
	private String broadcastAction = null;

	// 在使用startService启动服务时，传入此变量作为socket的参数进行初始化
	private String url = null;
	private long reconnectInterval = 0;// 重连时间间隔
	/**
	 * Delay in milliseconds before each heartbeat; the reply deadline is derived from it as 1.5
	 * times this value.
	 */
	private long heartbeatInterval = 0;
	private String typeId = null;
	// 心跳、心跳应答检查、重连所传递消息的Handler的what,不一致
	private int heartWhat = 1002;// 心跳Handler的what
	private int heartBackWhat = 1003;
	private int reconnectWhat = 1004;
	/**
	 * Set by an "ok" reply, then read and cleared by the heartBackWhat check, so each check only
	 * sees replies that arrived since the previous check.
	 */
	private boolean heartBeatReceived = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("WebSocketService", "onStartCommand:" + flags + "," + startId + ",intent:" + intent);

		// START_NOT_STICKY here means a call without usable input does not ask the system to
		// recreate the service.
		if (intent == null) {
			Log.i("WebSocketService", "onStartCommand, intent is null.");
			return Service.START_NOT_STICKY;
		}

		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			Log.i("WebSocketService", "onStartCommand, intent action is null.");
			return Service.START_NOT_STICKY;
		}

		WebSocketItem wsItem = (WebSocketItem) intent.getSerializableExtra("websocket.extra.item");
		// Only the start action with an item reconfigures the service; START_REDELIVER_INTENT
		// makes the system redeliver this intent if the process is killed, so the same settings
		// reconnect.
		if (action.equals("rallefen.socket.start") && wsItem != null) {
			url = wsItem.getUrl();
			broadcastAction = wsItem.getBroadcastAction();
			reconnectInterval = wsItem.getReconnectInterval();
			heartbeatInterval = wsItem.getHeartbeatInterval();
			typeId = wsItem.getTypeId();
			startConnection();
			return Service.START_REDELIVER_INTENT;
		}
		Log.i("WebSocketService", "onStartCommand，Action is null or websocketitem is null");
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startConnection() {
		// With an empty url nothing happens and no reconnect is queued, so the retry loop stops;
		// with no network a reconnect is queued, which polls until a network appears.
		if (!TextUtils.isEmpty(url)) {
			if (isNetworkAvaliable(WebSocketService.this)) {
				// The old socket is closed before the field is overwritten so a live connection is
				// not left behind.
				if (connection != null && connection.isConnected()) {
					connection.sendClose();
				}
				connection = new WebSocketConnection();
				try {
					connection.connect(url, new WebSocketConnectionHandler() {

						@Override
						public void onOpen() {
							Log.i("WebSocketService", "connectSocket onOpen");
							scheduleHeartbeat();
						}

						@Override
						public void onClose(int code, String reason) {
							Log.i("WebSocketService", "connectSocket onClose code:" + code + ",reason:" + reason);
							// CLOSE_NORMAL is the only code that does not reconnect; every other
							// code, including unknown ones, goes through scheduleReconnect.
							switch (code) {
							case CLOSE_NORMAL:
								Log.i("WebSocketService", "连接正常关闭");
								break;
							case CLOSE_CANNOT_CONNECT:
								Log.i("WebSocketService", "首先无法建立连接");
								scheduleReconnect();
								break;
							case CLOSE_CONNECTION_LOST:
								Log.i("WebSocketService", "以前建立的连接丢失了意外");
								scheduleReconnect();
								break;
							case CLOSE_PROTOCOL_ERROR:
								Log.i("WebSocketService", "由于协议违规，连接被关闭发生。");
								scheduleReconnect();
								break;
							case CLOSE_INTERNAL_ERROR:
								Log.i("WebSocketService", "内部错误");
								scheduleReconnect();
								break;
							case CLOSE_SERVER_ERROR:
								Log.i("WebSocketService", "服务器在连接时返回错误");
								scheduleReconnect();
								break;
							case CLOSE_RECONNECT:
								Log.i("WebSocketService", "服务器连接丢失，计划重新连接");
								scheduleReconnect();
								break;
							default:
								scheduleReconnect();
								break;
							}
						}

						@Override
						public void onMessage(String payload) {
							Log.i("WebSocketService", "connectSocket onTextMessage");
							// An "ok" reply counts as the heartbeat answer. With an interval of
							// 10000 after onOpen at t=0, the heartbeat is sent at 10s and checked
							// at 15s; a reply at 10.1s sets the flag and queues the next heartbeat
							// at 20.1s with its check at 25.1s.
							if ("ok".equals(payload)) {// 服务器heartback返回
								heartBeatReceived = true;
								scheduleHeartbeat();
							} else {
								try {
									JSONObject jb = new JSONObject(payload);
									// Expects a payload shaped like {"d":{"msgId":...}}; non-JSON
									// text or a missing field throws JSONException, and the
									// message is then neither acknowledged nor broadcast.
									String msgId = jb.getJSONObject("d").getString("msgId");
									// 回执消息ID，并广播消息内容
									String backMsg = "{\"typeId\":\"" + typeId + "\",\"msgId\":\"" + msgId
											+ "\"}";
									Log.i("WebSocketService", "backMsg:" + backMsg);
									// The receipt carrying typeId and msgId is sent before the raw
									// payload is broadcast under broadcastAction.
									connection.sendMessage(backMsg);
									Intent intent = new Intent(broadcastAction);
									intent.putExtra("websocket.msg.extra", payload);
									sendBroadcast(intent);
								} catch (JSONException e) {
									Log.i("WebSocketService", e.getMessage());
								}

							}
						}
					});
				} catch (WebSocketException e) {
					// A failed connect attempt retries after reconnectInterval, just like a
					// dropped connection.
					Log.i("WebSocketService", e.getMessage());
					scheduleReconnect();
				}
			} else {
				scheduleReconnect();
			}
		}
	}

	private void scheduleReconnect() {
		// Pending heartbeats and reply checks are removed first so a dead connection is not pinged
		// and a late check cannot trigger another reconnect.
		removeMsg(mHandler, heartWhat);
		removeMsg(mHandler, heartBackWhat);
		sendMsgDelay(mHandler, reconnectWhat, reconnectInterval);
	}

	private void scheduleHeartbeat() {
		sendMsgDelay(mHandler, heartWhat, heartbeatInterval);
		// The check runs half an interval after the heartbeat, giving the server that long to
		// answer; for example, 10000 ms gives a check at 15000 ms.
		sendMsgDelay(mHandler, heartBackWhat, (long) (heartbeatInterval * 1.5));
	}

	/**
	 * The Handler is created without a Looper argument, so it binds to the thread that constructs
	 * the service (the main thread), and all heartbeat and reconnect work runs there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == heartWhat) {
				Log.i("WebSocketService", "send heartWhat");
				try {
					// If sending throws, for example on a closed socket, the code reconnects
					// instead of waiting for the reply check.
					connection.sendMessage("heartBeat");
				} catch (Exception e) {
					Log.i("WebSocketService", e.getMessage());
					scheduleReconnect();
				}
			} else if (msg.what == heartBackWhat) {
				Log.i("WebSocketService", "heart BackWhat:" + heartBeatReceived);
				if (heartBeatReceived) {
					heartBeatReceived = false;
				} else {
					scheduleReconnect();
				}
			} else if (msg.what == reconnectWhat) {
				Log.i("WebSocketService", "异常重连");
				startConnection();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (connection != null && connection.isConnected()) {
			connection.sendClose();
		}
		removeMsg(mHandler, heartWhat);
		removeMsg(mHandler, heartBackWhat);
		removeMsg(mHandler, reconnectWhat);
	}

	/**
	 * obtainMessage takes a Message from the shared pool rather than allocating a new one.
	 */
	private void sendMsgDelay(Handler h, int what, long interval) {
		Message sendBackMsg = h.obtainMessage();
		sendBackMsg.what = what;
		h.sendMessageDelayed(sendBackMsg, interval);
	}

	public static void removeMsg(Handler h, int what) {
		if (h != null && h.hasMessages(what)) {
			h.removeMessages(what);
		}
	}

	/**
	 * Reports only that an active network exists; it does not check whether the server can be
	 * reached.
	 */
	public static boolean isNetworkAvaliable(Context context) {
		ConnectivityManager connectivity = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (null != info && info.isAvailable()) {
			return true;
		}
		return false;
	}
}
