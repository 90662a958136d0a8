/*
 * Wraps android.util.Base64 so that encoding never inserts line breaks and decoding uses the
 * default flags.
 */
package com.rallefen.xutils.mycustom.encrypt;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编解码（标准字母表，不换行）
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * The encoded bytes are turned into a String with the named charset, and an unknown name
	 * throws.
	 */
	public static String encode(byte[] data, String charsetName) throws UnsupportedEncodingException {
		return new String(encode(data), charsetName);
	}

	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
