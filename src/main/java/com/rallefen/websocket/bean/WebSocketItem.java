/*
 * Serializable holder for the socket settings that travel in the "websocket.extra.item" intent
 * extra to WebSocketService. Setter names differ from the getters: setSocketUri fills url,
 * setReConnectTime fills reconnectInterval and setSendHeartTime fills heartbeatInterval.
 */
package com.rallefen.websocket.bean;

import java.io.Serializable;

public class WebSocketItem implements Serializable {
	private String url;
	/**
	 * Action of the broadcast Intent sent for each incoming JSON message.
	 */
	private String broadcastAction;
	private long reconnectInterval;// 当网络中断时不断尝试重连的间隔时间
	private long heartbeatInterval;// 设置发送心跳的间隔时间

	/**
	 * Sent back in each message receipt as "typeId".
	 */
	private String typeId;// 帐号类型

	public String getUrl() {
		return url;
	}

	public String getBroadcastAction() {
		return broadcastAction;
	}

	public long getReconnectInterval() {
		return reconnectInterval;
	}

	public long getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setSocketUri(String url) {
		this.url = url;
	}

	public void setBroadcastAction(String broadcastAction) {
		this.broadcastAction = broadcastAction;
	}

	public void setReConnectTime(long reconnectInterval) {
		this.reconnectInterval = reconnectInterval;
	}

	public void setSendHeartTime(long heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

}
