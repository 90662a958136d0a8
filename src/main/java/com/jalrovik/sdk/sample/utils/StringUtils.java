/*
 * Small string helpers: a null-safe emptiness test, a shared UTF-8 charset and a quick JSON guess.
 */
package com.jalrovik.sdk.sample.utils;

import java.nio.charset.Charset;

public class StringUtils {

  public static final Charset UTF_8 = Charset.forName("UTF-8");

  public static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
  }

  /**
   * Looks only at the first character, so leading whitespace gives false.
   */
  public static boolean isJson(String value) {
    return (value != null && (value.startsWith("{") || value.startsWith("[")));
  }
}
