/*
 * Holds the host URL and keystore string in volatile statics, null until their setters run, so
 * writes are seen across threads.
 */
package com.rallefen.hmdoctor.common.utils;

/**
 * 全局变量配置类
 * 
 */
public final class UrlConfig {

	/**
	 * 动态请求域名(设置一次，不轻易改变)
	 */
	public static volatile String HOST_URL=null;

	/**
	 * 通过setKeyStore方法设置
	 */
	public static volatile String HTTPS_P=null;

	private UrlConfig() {
	}

	public static void setHostUrl(String ip) {
		HOST_URL = ip;
	}

	public static void setKeyStore(String keyStore) {
		HTTPS_P = keyStore;
	}
}
