/*
 * Supplies the date picker with today's year, month and day, and with two-digit day labels for a
 * given month; each call reads the current time in the default calendar.
 */
package com.rallefen.hmdoctor.common.scrollpickerview.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择用的日历工具（当前年、月、日，某月天数和日期列表）
 */
public class CalendarUtils {

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月份（1-12）
     */
    public static int getMonth() {
        // Calendar counts months from 0, so January reads as 0 and is returned as 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * year年month月（1-12）的天数
     */
    public static int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time and other fields, so only the year, month and first day
        // that are set decide the result. month goes back to Calendar's 0-based index: February
        // 2024 gives 29 and February 2023 gives 28.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * year年month月的日期列表："01" 到 "28"/"29"/"30"/"31"
     */
    public static List<String> getDayList(int year, int month) {
        List<String> days = new ArrayList<>();
        int count = getDaysOfMonth(year, month);
        for (int i = 1; i <= count; i++) {
            // Days below 10 get a leading zero, so 1 becomes "01" and 12 stays "12".
            days.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        return days;
    }
}
