/*
 * Builds the login broadcast action name from the app's package name; IM_LOGINSTATE stays null
 * until init has run.
 */
package com.rallefen.hmdoctor.chat.util;

import android.content.Context;

public class ChatReceiveAction {
	public static String IM_LOGINSTATE = null;

	public static void init(Context context) {
		String packN = context.getPackageName();
		IM_LOGINSTATE = packN + ".im.loginsuccess";
	}
}
