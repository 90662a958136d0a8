/*
 * Builds a URL by appending query pairs to a base that always starts with typeId=4; a pair with an
 * empty key or value is skipped, and values are appended as given.
 */
package com.rallefen.hmdoctor.common.utils;

import com.rallefen.xutils.otherutils.MyTextUtils;

/**
 * 封装获取连接方法
 *
 */
public class HtmlUrlUtils {
	private String imgurl;
	
	public HtmlUrlUtils(String url) {
		this.imgurl = url;
		imgurl += "?";
		imgurl += "typeId=4";
	}
	
	public void addStr(String key, String value) {
		if (MyTextUtils.isEmpty(value) || MyTextUtils.isEmpty(key)) {
			return;
		}
		imgurl += "&";
		imgurl += key;
		imgurl += "=";
		imgurl += value;
	}
	
	public String getUrl() {
		return imgurl;
	}
}
