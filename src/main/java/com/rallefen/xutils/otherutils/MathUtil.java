/*
 * Helpers for date formatting, age calculation, number formatting and lenient string-to-number
 * parsing. Each formatting call creates its own SimpleDateFormat or DecimalFormat, so nothing is
 * shared between calls. subFloatByDot(String, int) parses the text before "M" and delegates to
 * subFloatByDot(double, int). The stringTo parsers log through android Log and return 0 on any
 * exception.
 */
package com.rallefen.xutils.otherutils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符工具类
 */
public class MathUtil {

    private static final String TAG = "MathUtil";

    /**
     * 获得yyyy-MM-dd的时间格式
     * @param year  年
     * @param month 月
     * @param day   日
     * @return 格式化后的时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String getFormatTime(int year, int month, int day) {
        // The Date constructor takes the year minus 1900 and a zero-based month, so month 0
        // formats as "01"; a day or month past its range rolls into the next month or year.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(year - 1900,
                month, day));
    }

    /**
     * 获得a hh:mm的时间格式
     * @param mCalendar 时间对象
     * @return 格式化后的时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String getFormatCalendar(Calendar mCalendar) {
        // "a" is the AM/PM marker and "hh" a 12-hour clock from 01 to 12, both in the default
        // locale.
        return new SimpleDateFormat("a hh:mm").format(mCalendar.getTime());
    }

    /**
     * 获取年龄
     * @param birthday 生日（yyyy-MM-dd）
     * @return 年龄
     */
    public static int getAge(String birthday) throws Exception {
        if (MyTextUtils.isEmpty(birthday)) {
            return 0;
        }
        // Date(String) parses slashes but not dashes, so the dashes are replaced first; unparsable
        // text throws IllegalArgumentException.
        Date birthDay = new Date(birthday.replace("-", "/"));
        Calendar cal = Calendar.getInstance();
        // A birthday later than now throws instead of returning a negative age.
        if (cal.getTime().before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        // The current fields are read before cal is reused to hold the birthday.
        cal.setTime(birthDay);

        // 出生年
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        // Start from the year difference and subtract one if the birthday has not come yet this
        // year. With a difference of 30 and today month 3 day 10, birth month 3 day 15 gives 29,
        // birth month 5 gives 29, and birth month 2 gives 30.
        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            // 出生日还没到
            if (monthNow == monthBirth) {
                // 同月，比较日期
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * 格式化数值代码。 把123456.789转换为123,457
     * @param d 需要转换的数值
     * @return 转换后的字符串
     */
    public static String getFormat(double d) {
        // Zero gives an empty string, not "0".
        if (d == 0) {
            return "";
        }
        // With no fraction digits, DecimalFormat rounds half-even, so 2.5 gives "2" and 3.5 gives
        // "4"; the grouping separator follows the default locale.
        return new DecimalFormat("###,###").format(d);
    }

    /**
     * 123456.789用subFloatByDot (123456.789, 3) 得到123,456.789
     * 123456.78用subFloatByDot (123456.78, 3) 得到123,456.780
     * @param d      需要转换的值
     * @param length 保留小数点后的位数
     * @return 转换后的字符串
     */
    public static String subFloatByDot(double d, int length) {
        if (d == 0) {
            return "";
        }
        // Locale.US fixes "." as the decimal point and "," for grouping, which the indexOf(".")
        // search below relies on.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        StringBuilder afterDot = new StringBuilder();
        for (int i = 0; i < length; i++)
            afterDot.append("#");
        // "#" fraction digits drop trailing zeros, so 123456.78 with length 3 formats as
        // "123,456.78"; the padding below brings it back to three places.
        df.applyPattern("###,###." + afterDot.toString());
        String ss = df.format(d);
        int lendian = ss.indexOf(".");
        // A value that rounds to a whole number has no point: 5.0 with length 2 becomes "5" and
        // then "5.00".
        if (lendian == -1) { // 没有小数点 长度全补零
            ss += ".";
            for (int i = 0; i < length; i++)
                ss += "0";
        } else {
            int len = ss.substring(lendian + 1).length();
            // 不够要求的长度 补零
            for (int i = len; i < length; i++)
                ss += "0";
        }
        return ss;
    }

    /**
     * 把123456.789M转换为"123456.789" --> "123456.789MB"
     * @param sourceData      原字符串
     * @param length          保留小数点后的位数
     * @return 转换后的字符串
     */
    public static String subFloatByDot(String sourceData, int length) {
        // Only the text before the first "M" is parsed: "123.4MB" yields "123.4", and text without
        // "M" is parsed whole. ("123456.789M", 2) gives "123,456.79MB", text that is not a number
        // comes back unchanged, and "0M" gives just "MB".
        String[] strings = sourceData.split("M");
        String string = strings[0];
        double d;
        try {
            d = Double.parseDouble(string);
        } catch (NumberFormatException e) {
            return sourceData;
        }
        string = subFloatByDot(d, length);
        string += "MB";
        return string;
    }

    /**
     * Long.parseLong
     * @param string 数字字符串
     * @return 数值
     */
    public static long stringToLong(String string) {
        // Any failure, including null, is logged and gives 0, so a returned 0 may mean a bad
        // input.
        long l = 0;
        try {
            l = Long.parseLong(string);
        } catch (Exception e) {
            Log.e(TAG, "stringToLong, ", e);
        }
        return l;
    }

    /**
     * Double.parseDouble
     * @param string 字符串
     * @return 数字
     */
    public static double stringTodouble(String string) {
        double l = 0;
        try {
            l = Double.parseDouble(string);
        } catch (Exception e) {
            Log.e(TAG, "stringTodouble, ", e);
        }
        return l;
    }

    /**
     * 转化为Float型
     * @param string 数字字符串
     * @return 数字
     */
    public static float stringToFloat(String string) {
        float f = 0;
        try {
            f = Float.parseFloat(string);
        } catch (Exception e) {
            Log.e(TAG, "stringToFloat, ", e);
        }
        return f;
    }

    /**
     * 转化为Int型
     * @param string 数字字符串
     * @return 数字
     */
    public static int stringToInt(String string) {
        // A value outside the int range, such as "3000000000", fails to parse and gives 0.
        int i = 0;
        try {
            i = Integer.parseInt(string);
        } catch (Exception e) {
            Log.e(TAG, "stringToInt, ", e);
        }
        return i;
    }
}
