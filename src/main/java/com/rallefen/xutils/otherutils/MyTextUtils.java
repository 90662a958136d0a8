/*
 * String helpers: an empty test, truncation with an ellipsis, null-to-empty conversion, and
 * dp-to-pixel scaling by display density.
 */
package com.rallefen.xutils.otherutils;

import android.content.Context;

public class MyTextUtils {

	/**
	 * 字符串为null或""时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 超过maxLength个字时截断并以"..."结尾；null返回""
	 */
	public static String maxEms(String str, int maxLength) {
		if (str == null) {
			return "";
		}
		if (maxLength > 0 && str.length() > maxLength) {
			// The suffix is added after cutting, so the result has maxLength + 3 chars; e.g.
			// maxEms("abcdef", 4) gives "abcd...". A maxLength of zero or less turns truncation
			// off.
			return str.substring(0, maxLength) + "...";
		}
		return str;
	}

	/**
	 * 姓名的默认长度（4个字）
	 */
	public static String maxEms(String str) {
		return maxEms(str, 4);
	}

	/**
	 * 处理字符串：null返回""
	 */
	public static String disposeStr(String str) {
		if (str == null) {
			return "";
		}
		return str;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
