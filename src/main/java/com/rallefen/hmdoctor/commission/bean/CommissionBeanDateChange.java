/*
 * Turns a CommissionBean's createTime string into three display labels compared against the
 * current clock. dateChange parses the time and fills the labels. month is "本月" for the current
 * month, "MM月" for another month of the same year, and "yyyy年MM月" for any other year. day is "今天"
 * for today and a weekday name otherwise. time is HH:mm for today and MM-dd otherwise. The bean is
 * changed in place and returned.
 */
package com.rallefen.hmdoctor.commission.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommissionBeanDateChange {

    public static CommissionBean dateChange(CommissionBean one) {
        // A null createTime blanks all three labels rather than leaving them null, so views can
        // show them directly.
        if (one.createTime == null) {
            one.day = "";
            one.month = "";
            one.time = "";
            return one;
        }
        // A new formatter on each call, using the default time zone and locale; the input must
        // match this pattern after the replace below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            // Turns an ISO-style "T" separator into a space so both separator forms parse with the
            // same pattern.
            d = sdf.parse(one.createTime.replace("T", " "));
        } catch (ParseException e) {
            // A parse failure gives the same blank labels as a null time.
            e.printStackTrace();
            one.day = "";
            one.month = "";
            one.time = "";
            return one;
        }
        // Only the calendar year is compared, so a date one day back across a year boundary
        // already takes the year branch. A future year gives a negative value and also takes that
        // branch.
        int old = getYearAway(d);
        if (old == 0)
            one.month = getMonthStr(d);
        else
            one.month = getYearStr(d);
        one.day = getWeekStr(d);
        // This compares against the exact literal that getWeekStr returns, so the two strings must
        // stay identical.
        if (one.day.equals("今天")) {
            //一天之内,则显示时间
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            one.time = sdf2.format(d);
        } else {
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
            one.time = sdf2.format(d);
        }

        return one;
    }

    /**
     * Returns the difference between calendar year numbers, not elapsed time.
     */
    private static int getYearAway(Date d) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTime(d);
        int dataYear = calendar.get(Calendar.YEAR);
        return currentYear - dataYear;
    }

    private static int getMonthAway(Date d) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        calendar.setTime(d);
        int dataYear = calendar.get(Calendar.YEAR);
        int dataMonth = calendar.get(Calendar.MONTH);
        // Months are counted across years: with the current month index 1 and the data's month
        // index 11 in the previous year, this gives 1 × 12 + (1 − 11) = 2.
        int monthAway = (currentYear - dataYear) * 12 + (currentMonth - dataMonth);
        return monthAway;
    }

    private static String getMonthStr(Date d) {
        //判断是否是同一个月
        int monthAway = getMonthAway(d);
        if (monthAway == 0) {
            //一个月内,则直接显示"本月"
            return "本月";
        } else {
            //本年之内,但不是同一个月,则显示这个月
            Calendar c = Calendar.getInstance();
            // Stepping back monthAway months from now lands in the data's own month, and only the
            // month is formatted below.
            c.add(Calendar.MONTH, -monthAway);
            Date d2 = c.getTime();
            // A zero-padded month number followed by the month suffix, such as "03月".
            SimpleDateFormat sdf = new SimpleDateFormat("MM月");
            return sdf.format(d2);
        }
    }

    private static String getYearStr(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        return sdf.format(d);
    }

    /**
     * "Today" needs both day-of-year and year to match. Any other date, past or future, gets the
     * weekday name of the data date.
     */
    private static String getWeekStr(Date d) {
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTime(d);
        int dataDay = calendar.get(Calendar.DAY_OF_YEAR);
        int dataYear = calendar.get(Calendar.YEAR);
        if (currentDay == dataDay && currentYear == dataYear)
            return "今天";
        else {
            // Calendar.DAY_OF_WEEK yields one of the seven constants below, so one of the cases
            // returns.
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            switch (week) {
                case Calendar.SUNDAY:
                    return "周日";
                case Calendar.MONDAY:
                    return "周一";
                case Calendar.TUESDAY:
                    return "周二";
                case Calendar.WEDNESDAY:
                    return "周三";
                case Calendar.THURSDAY:
                    return "周四";
                case Calendar.FRIDAY:
                    return "周五";
                case Calendar.SATURDAY:
                    return "周六";
            }
        }
        return "";
    }
}
