/*
 * Packs the five video-chat values into a HashMap keyed by their parameter names, "vs" through
 * "vp"; null arguments are stored as null values.
 */
package com.rallefen.hmdoctor.chat.util;

import java.util.HashMap;
import java.util.Map;

public class AmChatRecUtils {
	private AmChatRecUtils() {
	}

	/**
	 * 视频聊天信息
	 */
	public static Map<String, String> getVideoChatInfo(String vs, String vn,
			String vi, String vr, String vp) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("vs", vs);
		maps.put("vn", vn);
		maps.put("vi", vi);
		maps.put("vr", vr);
		maps.put("vp", vp);
		return maps;
	}
}
