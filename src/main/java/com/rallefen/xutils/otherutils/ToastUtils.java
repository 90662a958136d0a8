/*
 * Both durations and the resource-id overloads all go through show, which cancels the held Toast
 * before it makes and shows the next one.
 */
package com.rallefen.xutils.otherutils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具：同一时间只显示一条提示，新的提示替换旧的
 */
public class ToastUtils {
	private static Toast mToast;

	public static void toast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void toastLong(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	public static void toast(Context context, int resId) {
		if (context != null) {
			toast(context, context.getString(resId));
		}
	}

	public static void toastLong(Context context, int resId) {
		if (context != null) {
			toastLong(context, context.getString(resId));
		}
	}

	private static void show(Context context, String msg, int duration) {
		// A null context or an empty message shows nothing and leaves the current toast up.
		if (context == null || MyTextUtils.isEmpty(msg)) {
			return;
		}
		if (mToast != null) {
			mToast.cancel();
		}
		// The application context is used when there is one, so the held Toast does not keep the
		// caller's Activity reachable.
		mToast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, msg, duration);
		mToast.show();
	}
}
