/*
 * Static helpers that run RallefenParams requests through xUtils' x.http() and report to a
 * RequestListener. Each asynchronous helper calls onStart, then checks the network. With no
 * network it calls onNoNetwork and onFinished itself, so the listener still gets a start and
 * finish pair; otherwise xUtils delivers the rest of the callbacks. Both download helpers are POST
 * requests with a save path and differ only in autoResume.
 */
package com.rallefen.xutils.mycustom;

import android.content.Context;

import com.rallefen.xutils.otherutils.NetworkUtil;

import org.xutils.common.Callback;
import org.xutils.x;

public class RequestUtils {

	/**
	 * xutil的http访问的post
	 */
	public static <ResultType> void sendPost(Context context, RallefenParams params, RequestListener<ResultType> listener) {
		// 开始访问
		listener.onStart();
		// onStart has already run, so the UI sees the start even when the request never leaves the
		// device.
		if (NetworkUtil.isNetworkAvaliable(context)) {
			if (params.isFile) {
				// A file part requires a multipart body, so the flag set by addFile switches it on
				// here.
				params.getParams().setMultipart(true);
			}
			x.http().post(params.getParams(), listener);

		} else {
			listener.onNoNetwork();
			listener.onFinished();
		}
	}

	/**
	 * xutil的http访问的get
	 */
	public static <ResultType> void sendGet(Context context, RallefenParams params, RequestListener<ResultType> listener) {
		// 开始访问
		listener.onStart();
		if (NetworkUtil.isNetworkAvaliable(context)) {
			x.http().get(params.getParams(), listener);

		} else {
			listener.onNoNetwork();
			listener.onFinished();
		}
	}

	public static <T> T sendPostSync(Context context, RallefenParams params, Class<T> clasz) {
		try {
			// Blocks the calling thread; any error, including a missing network, is printed and
			// gives null.
			return x.http().postSync(params.getParams(), clasz);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 文件下载（不断点续传）
	 * 
	 * @param saveFilePath
	 *            保存路径
	 */
	public static <ResultType> void downloadFile(Context context, RallefenParams params, String saveFilePath, boolean autoRename, RequestListener<ResultType> listener) {
		listener.onStart();
		if (NetworkUtil.isNetworkAvaliable(context)) {
			params.getParams().setSaveFilePath(saveFilePath);
			params.getParams().setAutoRename(autoRename);
			// With resume off, each download starts from the beginning instead of continuing a
			// partial file.
			params.getParams().setAutoResume(false);
			x.http().post(params.getParams(), listener);
		} else {
			listener.onNoNetwork();
			listener.onFinished();
		}
	}

	public static <ResultType> void downloadFileResume(Context context, RallefenParams params, String saveFilePath, boolean autoRename, RequestListener<ResultType> listener) {
		listener.onStart();
		if (NetworkUtil.isNetworkAvaliable(context)) {
			params.getParams().setSaveFilePath(saveFilePath);
			params.getParams().setAutoRename(autoRename);
			// With resume on, xUtils continues from a partial file already at saveFilePath.
			params.getParams().setAutoResume(true);
			x.http().post(params.getParams(), listener);
		} else {
			listener.onNoNetwork();
			listener.onFinished();
		}
	}

	// 简化Callback.ProgressCallback的实现，可以选择继承这个类
	public static abstract class RequestListener<ResultType> implements Callback.ProgressCallback<ResultType> {
		/**
		 * Called synchronously by every asynchronous helper before the network check.
		 */
		public abstract void onStart();

		/**
		 * onError and onCancelled both route here, and this passes the message, or null, to
		 * onFailure(String). A subclass can override that one method to handle every failure in a
		 * single place.
		 */
		public void onFailure(Throwable e) {
			onFailure(e == null ? null : e.getMessage());
		}

		public void onFailure(String msg) {
		}

		/**
		 * Called only by RequestUtils when no network is available, and always followed by
		 * onFinished.
		 */
		public abstract void onNoNetwork();

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			onFailure(ex);
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
			onFailure(cex);
		}

		@Override
		public void onWaiting() {

		}

		@Override
		public void onStarted() {

		}

		@Override
		public void onFinished() {

		}
	}
}
