/*
 * Null-safe emptiness checks for collections, where null counts the same as a collection of size
 * zero.
 */
package com.jalrovik.sdk.sample.utils;

import java.util.Collection;

public class CollectionUtils {

  public static boolean isEmpty(Collection collection) {
    return collection == null || collection.size() == 0;
  }

  public static boolean isNotEmpty(Collection collection) {
    return collection != null && collection.size() > 0;
  }
}
