/*
 * Posts and removes empty messages by their what code on a Handler, doing nothing when the handler
 * is null.
 */
package com.rallefen.xutils.otherutils;

import android.os.Handler;

public class HandlerUtils {

	public static void sendMsg(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public static void sendMsgDelay(Handler handler, int what, long delayMillis) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	public static void removeMsg(Handler handler, int what) {
		if (handler != null) {
			// Removes every pending message with this what, delayed ones included.
			handler.removeMessages(what);
		}
	}
}
