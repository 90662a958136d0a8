/*
 * Writes debug, info and warning logs, turning a null message into the text "null" through
 * String.valueOf.
 */
package com.rallefen.xutils.otherutils;

import android.util.Log;

public class LogHelper {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
