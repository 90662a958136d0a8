/*
 * Turns a message time given in epoch seconds into a label relative to the current moment, using
 * the device's default time zone and locale. It picks the first matching window: today gives
 * "HH:mm", yesterday gives the localized yesterday word plus "HH:mm", this year gives month and
 * day plus time, and older gives year, month and day plus time. A time equal to or later than now
 * gets year, month and day with no time.
 */
package com.rallefen.hmdoctor.chat.call;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *	时间格式化工具
 */
public class ChatTimeFormat {


    /**
     * 返回时间格式化
     * @param time  时间单位秒
     */
    public static String formatTime(long time) {
        // Zero returns an empty string; negative values are not treated specially.
        if (time == 0) return "";
        Calendar msgCalendar = Calendar.getInstance();
        // Seconds become milliseconds, so 1000 becomes 1,000,000.
        msgCalendar.setTimeInMillis(time * 1000);
        Date time_mssage = msgCalendar.getTime();

        Calendar now = Calendar.getInstance();
        // If the message is not strictly earlier than now, control skips to the date-only format
        // at the end.
        if (now.after(msgCalendar)) {
            // Truncating now to today's midnight makes any message after that moment count as
            // today.
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            // The comparison is strict, so a message at exactly 00:00:00.000 today fails here and
            // is labelled as yesterday by the next check.
            if (now.before(msgCalendar)) {
                //当天时间
                return new SimpleDateFormat("HH:mm").format(time_mssage);
            }
            // Steps back one day, so the yesterday window runs from yesterday's midnight up to
            // today's midnight.
            now.add(Calendar.DAY_OF_MONTH, -1);
            if (now.before(msgCalendar)) {
                //昨日
                SimpleDateFormat f = new SimpleDateFormat("HH:mm");
                return HmApplication.getContext().getResources().getString(R.string.time_yesterday) + " " + f.format(time_mssage);
            }
            // Adding the day back before moving to January 1 keeps the current year; on January 1
            // the calendar would otherwise still be on December 31 of the previous year.
            now.add(Calendar.DAY_OF_MONTH, 1);
            now.set(Calendar.DAY_OF_MONTH, 1);
            now.set(Calendar.MONTH, 0);
            if (now.before(msgCalendar)) {
                //当年
                SimpleDateFormat f = new SimpleDateFormat(
                        "M" + HmApplication.getContext().getResources().getString(R.string.time_month) + "d" + HmApplication.getContext().getResources().getString(R.string.time_day) + " HH:mm");
                return f.format(time_mssage);
            }

            // Older messages use zero-padded month and day, unlike the unpadded this-year pattern.
            SimpleDateFormat f = new SimpleDateFormat(
                    "yyyy" + HmApplication.getContext().getResources().getString(R.string.time_year) + "MM" + HmApplication.getContext().getResources().getString(R.string.time_month) + "dd" + HmApplication.getContext().getResources().getString(R.string.time_day) + " HH:mm");
            return f.format(time_mssage);
        }

        // Reached only for times at or after now.
        SimpleDateFormat f = new SimpleDateFormat(
                "yyyy" + HmApplication.getContext().getResources().getString(R.string.time_year)
                        + "MM" + HmApplication.getContext().getResources().getString(R.string.time_month) + "dd" + HmApplication.getContext().getResources().getString(R.string.time_day));
        return f.format(time_mssage);
    }
}
