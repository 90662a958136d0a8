/*
 * Byte-size units as floats (1024, 1048576 and 1073741824), so dividing a byte count by them keeps
 * the fraction, plus a marker string for unsent messages.
 */
package com.rallefen.hmdoctor.chat.util;

public final class ChatConstant {

	public static final float SIZE_KB = 1024.0f;

	public static final float SIZE_MB = 1024.0f * SIZE_KB;

	public static final float SIZE_GB = 1024.0f * SIZE_MB;
	/**
	 * 消息未发送的flag标示
	 */
	public static final String UN_SEND_FLAG = "5k2i0s13!1#4";
}
