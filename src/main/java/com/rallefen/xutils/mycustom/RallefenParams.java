/*
 * Wraps an xUtils RequestParams that always carries an Accept-Language header and records whether
 * a file part was added. RequestUtils.sendPost reads isFile to switch the request to multipart.
 * When the url is empty, params stays null and getParams returns null.
 */
package com.rallefen.xutils.mycustom;

import com.rallefen.xutils.otherutils.MyTextUtils;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

public class RallefenParams {
	private RequestParams params;
	/**
	 * Set only by addFile and never cleared; RequestUtils uses it to decide on a multipart body.
	 */
	public boolean isFile = false;

	/**
	 * 请求参数的构造函数
	 */
	public RallefenParams(String url, ParamsBuilder builder) {
		if (!MyTextUtils.isEmpty(url)) {
			params = new RequestParams(url, builder, null, null);
			params.setHeader("Accept-Language", "zh-CN,zh;");
		}
	}

	/**
	 * 请求参数的构造函数
	 * 
	 * @param asJsonContent
	 *            是否以json作为请求体
	 */
	public RallefenParams(String url, ParamsBuilder builder, boolean asJsonContent) {
		if (!MyTextUtils.isEmpty(url)) {
			params = new RequestParams(url, builder, null, null);
			params.setHeader("Accept-Language", "zh-CN,zh;");
			params.setAsJsonContent(asJsonContent);
		}
	}

	/**
	 * 设置是否关闭连接（短连接</br>
	 * closeConnect需设为true </br>
	 * 长连接需要设为false）</br>
	 */
	public void closeConnect(boolean closeConnect) {
		// Skips silently when the url was empty and no params exist.
		if (params != null) {
			// 关闭连接
			params.setHeader("Connection", closeConnect ? "close" : "keep-alive");
		}
	}

	// 参数类型一，key＝value
	public void addStr(String key, String value) {
		// An empty key or value is skipped rather than sent. params is used without a null check,
		// so an instance built with an empty url fails here.
		if (!MyTextUtils.isEmpty(value) && !MyTextUtils.isEmpty(key)) {
			params.addBodyParameter(key, value);
		}
	}

	// 参数类型二，key＝File

	public void addFile(String key, String path) {
		if (!MyTextUtils.isEmpty(key) && !MyTextUtils.isEmpty(path)) {
			// Marks the request as multipart before the File part is added; the path is not
			// checked for existence.
			isFile = true;
			params.addBodyParameter(key, new File(path));
		}
	}

	public RequestParams getParams() {
		return params;
	}
}
