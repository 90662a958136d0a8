package com.dortano.multicriteriasdk.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 检测时间的格式化，统一为 "yyyy-MM-dd HH:mm:ss"。
 */
public class DateUtils2 {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 手机当前时间 */
    public static String getCurrentTime() {
        return formatDate(new Date(), DATE_TIME_PATTERN);
    }

    public static String now() {
        return getCurrentTime();
    }

    public static String currentTime() {
        return getCurrentTime();
    }

    public static String currentDateTime() {
        return getCurrentTime();
    }

    /** 由仪器上报的年月日时分秒（month 从 1 开始）组成时间 */
    public static String formatDateTime(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return formatDate(calendar.getTime(), DATE_TIME_PATTERN);
    }
}
