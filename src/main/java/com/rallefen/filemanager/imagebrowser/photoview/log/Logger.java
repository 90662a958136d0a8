/*
 * Logging calls at verbose, debug, info, warn and error levels, each with an optional Throwable.
 * Each returns an int, in the same shape as android.util.Log.
 */
package com.rallefen.filemanager.imagebrowser.photoview.log;

public interface Logger {
	int v(String tag, String msg);

	int v(String tag, String msg, Throwable tr);

	int d(String tag, String msg);

	int d(String tag, String msg, Throwable tr);

	int i(String tag, String msg);

	int i(String tag, String msg, Throwable tr);

	int w(String tag, String msg);

	int w(String tag, String msg, Throwable tr);

	int e(String tag, String msg);

	int e(String tag, String msg, Throwable tr);
}
