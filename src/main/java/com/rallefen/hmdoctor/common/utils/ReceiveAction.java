/*
 * Builds the app's broadcast action names by appending fixed suffixes to the package name. Every
 * field stays null until init runs, so init must be called before any of them is used.
 */
package com.rallefen.hmdoctor.common.utils;

import android.content.Context;

public class ReceiveAction {
	public static String CHAT_MSG = null;
	public static String MAIN_MSG_COUNT = null; // 消息数量变化
	public static String WAITCALL_CANCEL_BROADCAST = null;
	public static String UPDATE_MAIN_DATA = null; // 更新主页数据
	public static String DATA_PIC_REFRESH = null; // 刷新图片
	public static String DELETE_DIALOG = null; // 删除会话
	public static String DATATYPE_SELECT = null;
	public static String XMPPLOGIN_STATE = null; // xmpp登陆状态
	public static String LOADBIGPIC_CONSULTDATA = null;
	public static String CLINIC_SICK = null;

	/**
	 *
	 * @Title: 设置广播
	 * @param context
	 */
	public static void init(Context context) {
		// With package name p, CHAT_MSG becomes p + ".chat.msg", which keeps these actions
		// distinct from those of apps with other package names.
		String packN = context.getPackageName();
		CHAT_MSG = packN + ".chat.msg";
		MAIN_MSG_COUNT = packN + ".main.msg.count";
		WAITCALL_CANCEL_BROADCAST = packN + ".waitcall.cancel.broadcast";
		UPDATE_MAIN_DATA = packN + ".update.main.data";
		DATA_PIC_REFRESH = packN + ".data.pic.refresh";
		DELETE_DIALOG = packN + ".DELETE_SESSION_BROADCAST";
		DATATYPE_SELECT = packN + ".DATATYPE_SELECT";
		XMPPLOGIN_STATE = packN + ".xmpploginstate";
		LOADBIGPIC_CONSULTDATA = packN + ".loadbigpic.consultdata";
		CLINIC_SICK = packN + ".clinicsick";
	}
}
