/*
 * Converts strings to Base64 text using the project's DES helper and back. Request parameters are
 * gzip-compressed before encryption and can also be URL-encoded, while the password helpers skip
 * compression. Every failure returns null instead of throwing.
 */
package com.rallefen.xutils.mycustom;

import com.rallefen.xutils.mycustom.encrypt.Base64;
import com.rallefen.xutils.mycustom.encrypt.DESEncrypt;
import com.rallefen.xutils.mycustom.encrypt.HttpGZipCompress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ParamsUtils {
	/**
	 * 参数加密
	 * 
	 * @param jsonParams
	 *            需要加密的参数
	 * @return 加密后的字符串，失败时返回null
	 */
	public static String encryptStr(String jsonParams, String key) {
		try {
			try {
				// getBytes uses the platform default charset. The receiver must undo these steps
				// in reverse order: Base64 decode, DES decrypt, then decompress.
				byte[] por = HttpGZipCompress.compress(jsonParams.getBytes()); // 对明文进行压缩
				por = DESEncrypt.Encrypt(por, key); // 对压缩后的结果进行DES加密
				por = Base64.encode(por); // 对加密后的结果进行Base64编码
				return new String(por);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return null;
	}

	public static String URLEncoderEncryptStr(String jsonParams, String key) {
		try {
			try {
				// If encryptStr returns null, URLEncoder.encode throws NullPointerException, which
				// the outer catch turns into a null return.
				return URLEncoder.encode(encryptStr(jsonParams, key), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * 使用key对密码进行加密
	 * 
	 * @param pwd
	 *            待加密密码
	 * @return 加密后的密码，字符串
	 */
	public static String encrptyPwdStr(String pwd, String key) {
		try {
			try {
				byte[] por = DESEncrypt.Encrypt(pwd.getBytes(), key);
				por = Base64.encode(por);
				return new String(por);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Reverses encrptyPwdStr by decoding Base64 and then decrypting with the same key, with no
	 * decompression step; the bytes are read back with the default charset.
	 */
	public static String decryptPwdStr(String pwd, String key) {
		try {
			try {
				byte[] por = Base64.decode(pwd.getBytes());
				por = DESEncrypt.Decrypt(por, key);
				pwd = new String(por);
			} catch (Exception e) {
				pwd = null;
				e.printStackTrace();
			}
		} catch (Throwable e) {
			return null;
		}
		return pwd;
	}
}
