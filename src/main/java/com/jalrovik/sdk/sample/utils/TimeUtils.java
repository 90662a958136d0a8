/*
 * Formats a count of seconds as zero-padded hours:minutes:seconds.
 */
package com.jalrovik.sdk.sample.utils;

public class TimeUtils {

  public static String formatDuration(long longTime) {
    long theTime = longTime;
    //为方便计算，这里将时间换算为秒，下面也都以秒进行计算的
    long hour = theTime / 3600;
    // Example: 3725 gives 1 hour with 125 left, then 2 minutes and 5 seconds, so 01:02:05; hours
    // above 99 print in full.
    String hoursString = hour > 9 ? hour + "" : "0" + hour;
    long theTimeLastHour = theTime % 3600;
    long min = theTimeLastHour / 60;
    String minString = min > 9 ? min + "" : "0" + min;
    long second = theTimeLastHour % 60;
    String secondString = second > 9 ? second + "" : "0" + second;

    return hoursString + ":" + minString + ":" + secondString;
  }
}
