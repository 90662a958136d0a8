package com.rallefen.websocket.bean;

import java.io.Serializable;

public class WebSocketItem implements Serializable {
	private String url;
	private String broadcastAction;
	private long reconnectInterval;// 当网络中断时不断尝试重连的间隔时间
	private long heartbeatInterval;// 设置发送心跳的间隔时间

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

}
