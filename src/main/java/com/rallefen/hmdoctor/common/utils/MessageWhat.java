package com.rallefen.hmdoctor.common.utils;

/**
 * 
 * 功    能 :消息发送的what的值
 */
public final class MessageWhat {

	/**
	 * @Fields MSG_PHOTOVIEW_CLICK : 多图查看点击msg.what
	 */
	public static final int MSG_PHOTOVIEW_CLICK = 4096;

}
