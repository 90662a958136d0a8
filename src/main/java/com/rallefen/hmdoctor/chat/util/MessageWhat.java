/*
 * Handler what codes for the chat screen, running from 4097 to 4104.
 */
package com.rallefen.hmdoctor.chat.util;

public final class MessageWhat {
	private MessageWhat(){}

	/**
	 * 聊天界面的 Handler 消息类型
	 */
	public final class Chat_Msg {
		public static final int MSG_SEND_AGAIN = 4097;
		public static final int MSG_DOWN_FILE = 4098;
		public static final int MSG_STOP_VOICE = 4099;
		public static final int MSG_FIRST_LOAD_LISTDATA = 4100;
		/**
		 * The list-loading codes count up from 4100, so MSG_SEND_LOCATION_LISTDATA is 4104; all
		 * eight values must stay distinct for a Handler to tell them apart.
		 */
		public static final int MSG_SEND_TEXT_LOAD_LISTDATA = MSG_FIRST_LOAD_LISTDATA + 1;
		public static final int MSG_SEND_FILE_LOAD_LISTDATA = MSG_FIRST_LOAD_LISTDATA + 2;
		public static final int MSG_FROM_LOAD_LISTDATA = MSG_FIRST_LOAD_LISTDATA + 3;

		public static final int MSG_SEND_LOCATION_LISTDATA = MSG_FIRST_LOAD_LISTDATA + 4;
	}
}
