/*
 * Guards against fast repeated clicks and wraps activity launching. isFastDoubleClick keeps the
 * last accepted click time in a static field under the class lock. The Context overload of
 * startActivityForResult sends an Activity to the Activity overload and any other context to
 * startActivity, where no result comes back.
 */
package com.rallefen.xutils.otherutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class CommonUtils {
	/** 两次点击的最小间隔（毫秒） */
	private static final long DOUBLE_CLICK_INTERVAL = 500;
	private static long lastClickTime;

	/**
	 * 是否快速重复点击
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// A negative interval, from the clock going backward, counts as a new click and resets the
		// time. E.g. clicks at 1000 and 1400 ms: 400 < 500, so the second is a repeat and the
		// stored time stays 1000.
		if (interval >= 0 && interval < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void startActivity(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		// A non-Activity context has no task to join, and startActivity from it fails without
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		if (activity == null || intent == null) {
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startActivityForResult(Context context, Intent intent, int requestCode) {
		if (context instanceof Activity) {
			startActivityForResult((Activity) context, intent, requestCode);
		} else {
			startActivity(context, intent);
		}
	}
}
