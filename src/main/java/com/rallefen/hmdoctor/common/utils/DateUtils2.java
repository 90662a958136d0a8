/*
 * Static helpers, mostly for dates. The string reformatters parse with one SimpleDateFormat
 * pattern and format with another, returning an empty string when parsing fails; compareMonths and
 * compareDates turn both inputs into Calendars; calculateAgeItem returns a BasicDataItem whose
 * dic_id matches the units built by getAgeUnitItems. Alongside these sit activity transition
 * wrappers, keyboard hiding, digit and phone checks, name masking, a double-click throttle and a
 * dangerous-permission check. Shared static state: lastClickContext and lastClickTime for the
 * throttle, one Calendar reused by getStartOfWeek, one yyyy/MM/dd formatter for addDays and
 * subtractDays, and two lazily filled unit lists handed to every caller by reference.
 */
package com.rallefen.hmdoctor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.LogUtil;

/**
 * @description 描述:与日期相关的辅助类
 *
 */
public class DateUtils2 {

	/**
	 * 返回上一时间动画效果
	 */
	public static void playBackTransition(Activity activity) {
		// Both transition helpers pass an enter animation, then an exit animation. The six
		// wrappers further down only forward to these two.
		activity.overridePendingTransition(R.anim.out_of_left, R.anim.in_form_right);
	}

	/**
	 * 下一时间动画效果
	 */
	public static void playForwardTransition(Activity activity) {
		activity.overridePendingTransition(R.anim.in_form_left, R.anim.out_of_right);
	}

	public static String formatYearMonth(long longtime) {
		Date date = new Date(longtime);
		// 输出格式
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		return formatter.format(date);
	}
	
	public static String getTimeString(long longtime) {
		Date date = new Date(longtime);
		// 输出格式
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	public static String formatDateMinute(long longtime) {
		Date date = new Date(longtime);
		// 输出格式
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(date);
	}

	/**
	 * 转成日期， 格式yyyy-MM-dd
	 */
	public static String toDateString(String strTime) {
		String str = "";
		// Input must start with yyyy-MM-dd HH:mm:ss. A shorter string fails to parse, the failure
		// is logged, and the empty string is returned; "2020-03-05 14:20:00" gives "2020-03-05".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// 日期字符串
			Date date = formatter.parse(strTime);
			// 输出格式
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			str = formatter.format(date);
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
		return str;
	}

	/**
	 * 转成日期， 格式yyyy-MM-dd
	 */
	public static String toDateStringFromMinute(String strTime) {
		String str = "";
		// DateFormat.parse ignores trailing text, so "2020-03-05 14:20:00" parses here as well and
		// gives "2020-03-05", while "2020-03-05" alone fails and gives "".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// 日期字符串
			Date date = formatter.parse(strTime);
			// 输出格式
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			str = formatter.format(date);
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
		return str;
	}

	/**
	 * 转成精确到分钟的日期, 格式yyyy-MM-dd HH:mm
	 */
	public static String shortDateTime(String strTime) {
		String str = "";
		// Null or empty input returns the empty string before any parsing.
		if (TextUtils.isEmpty(strTime)) {
			return str;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// 日期字符串
			Date date = formatter.parse(strTime);
			// 输出格式
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Seconds are dropped, not rounded: "2020-03-05 14:20:59" gives "2020-03-05 14:20".
			str = formatter.format(date);
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
		return str;
	}

	/**
	 * 转成该天的时间, 格式HH:mm
	 */
	public static String timeOfDay(String strTime) {
		String str = "";
		if (TextUtils.isEmpty(strTime)) {
			return str;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// 日期字符串
			Date date = formatter.parse(strTime);
			// 输出格式
			formatter = new SimpleDateFormat("HH:mm");
			// Only the clock part is kept, e.g. "2020-03-05 08:07:00" gives "08:07".
			str = formatter.format(date);
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
		return str;
	}

	/**
	 * compareMonths(比较两个月份的先后，前者早返回-1，晚返回1，相同返回0). 注意：传入的date格式为yyyy-MM
	 */
	public static int compareMonths(String sBeginDate, String sEndDate) {
		// Calendar.getInstance holds the current moment, so an empty or unparseable month compares
		// as now rather than raising an error.
		Calendar beginDate = Calendar.getInstance();
		if (!TextUtils.isEmpty(sBeginDate)) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
			try {
				// 日期字符串
				Date date = formatter.parse(sBeginDate);
				beginDate.setTime(date);
			} catch (ParseException e) {
				LogUtil.e(e.getMessage());
			}
		}
		Calendar endDate = Calendar.getInstance();
		if (!TextUtils.isEmpty(sEndDate)) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
			try {
				// 日期字符串
				Date date = formatter.parse(sEndDate);
				endDate.setTime(date);
			} catch (ParseException e) {
				LogUtil.e(e.getMessage());
			}
		}
		// Parsed yyyy-MM values fall on the first of the month at midnight, so "2021-03" against
		// "2021-11" gives -1. The equals branch and the final return both give 0.
		if (beginDate.before(endDate)) {
			return -1;
		} else if (beginDate.after(endDate)) {
			return 1;
		} else if (beginDate.equals(endDate)) {
			return 0;
		}
		return 0;
	}

	/**
	 * compareDates(比较两个日期的先后，前者早返回-1，晚返回1，相同返回0). 注意：传入的date格式为yyyy-MM-dd
	 */
	public static int compareDates(String sBeginDate, String sEndDate) {
		Calendar beginDate = Calendar.getInstance();
		if (!TextUtils.isEmpty(sBeginDate)) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// 日期字符串
				Date date = formatter.parse(sBeginDate);
				beginDate.setTime(date);
			} catch (ParseException e) {
				LogUtil.e(e.getMessage());
			}
		}
		Calendar endDate = Calendar.getInstance();
		if (!TextUtils.isEmpty(sEndDate)) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// 日期字符串
				Date date = formatter.parse(sEndDate);
				endDate.setTime(date);
			} catch (ParseException e) {
				LogUtil.e(e.getMessage());
			}
		}
		// Same rule as compareMonths at day granularity. "2021-03-05" against itself gives 0, and
		// an empty side stands for now, so a past date against "" gives -1.
		if (beginDate.before(endDate)) {
			return -1;
		} else if (beginDate.after(endDate)) {
			return 1;
		} else if (beginDate.equals(endDate)) {
			return 0;
		}
		return 0;
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param activity
	 *            当前界面
	 */
	public static void hideKeyboard(Activity activity) {
		// getCurrentFocus is null when no view holds focus; in that case nothing is hidden.
		if (activity.getCurrentFocus() != null) {
			if (activity.getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * disposeStr(处理字符串 ). <br/>
	 */
	public static String disposeStr(String str) {
		// Null or empty becomes 无. Any other string, even one of spaces, is returned unchanged.
		if (TextUtils.isEmpty(str)) {
			str = "无";
		}
		return str;
	}

	/**
	 * 验证字符是否为数字
	 * 
	 * @param cs
	 *            要验证的字符
	 * @return 验证结果（true成功，false失败）
	 */
	public static boolean isNumeric(String cs) {
		// Scans from the last character down. The empty string has nothing to fail on and returns
		// true, and null throws on length().
		int sz = cs.length();
		for (int i = sz; --i >= 0;) {
			if (!Character.isDigit(cs.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 当输入的字符串为空时，替换它
	 * 
	 * @param str
	 *            要判断的字符
	 * @param defaultStr
	 *            替换的字符
	 */
	public static String defaultIfEmpty(String str, String defaultStr) {
		if (TextUtils.isEmpty(str)) {
			return defaultStr;
		}
		return str;
	}

	/**
	 * 转成金额格式
	 * 
	 * @param str
	 *            要转换的金额
	 * @return 要转换的金额格式
	 */
	public static String formatMoney(double str) {
		// Always two decimals: 3 gives "3.00", 12.5 gives "12.50".
		DecimalFormat df2 = new DecimalFormat("0.00");
		return df2.format(str);
	}

	/** 用来判断快速双击的时间，如果在此时间间隔内不作处理 */
	private static final long FAST_CLICK_DELAY_TIME = 1000;
	/**
	 * Context of the last click that was let through. It is compared by reference, not with
	 * equals.
	 */
	private static Context lastClickContext;

	private static long lastClickTime;

	/**
	 * 判断短时间内按钮是否被双击
	 * 
	 * @param ctx
	 *            上下文对象
	 */
	public static boolean isFastDoubleClick(Context ctx) {
		// The first call, or a call from another context, records the time and returns false. From
		// the same context, a click 1 to 999 ms after the last accepted one returns true without
		// updating lastClickTime, so the window counts from the last accepted click: clicks at 0,
		// 600 and 1100 ms give false, true, false.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (lastClickContext == null) {
			lastClickContext = ctx;
			lastClickTime = time;
			return false;
		} else {
			if (lastClickContext == ctx) {
				if (0 < timeD && timeD < FAST_CLICK_DELAY_TIME) {
					return true;
				}
				lastClickTime = time;
				return false;
			} else {
				lastClickContext = ctx;
				lastClickTime = time;
				return false;
			}
		}
	}

	/**
	 * 计算一周开始日期所用的日历
	 */
	private static Calendar calendar = Calendar.getInstance();
	/** 格式化时间yyyy/MM/dd */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	/** 年龄的单位 岁月日 */
	private static ArrayList<BasicDataItem> ageUnitItems = new ArrayList<>();
	/** 周期的单位 年月日 */
	private static ArrayList<BasicDataItem> periodUnitItems = new ArrayList<>();

	public static BasicDataItem calculateAgeItem(Date birthdayDate) {
		// Returns null for a missing date or for a birthday later than now.
		if (birthdayDate == null) {
			return null;
		}
		BasicDataItem ageItem = new BasicDataItem();
		int age = 0;
		Calendar now = Calendar.getInstance();
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(birthdayDate);
		if (birthday.compareTo(now) > 0) {
			return null;
		}
		// 当前月份（从0起算），数值上等于上个月的月份号
		int now_month = now.get(Calendar.MONTH);
		age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) - birthday.get(Calendar.MONTH);
		int day = now.get(Calendar.DAY_OF_MONTH) - birthday.get(Calendar.DAY_OF_MONTH);
		// When today's day-of-month is below the birthday's, one month is borrowed and its day
		// count is added to day. Born 2020-05-20, today 2021-07-10: age 1, month 2, day -10;
		// now_month is 6, so day becomes 20 and month 1.
		if (age >= 0 && day < 0) {
			month = month - 1;
			switch (now_month) {
			// 1,3,5,7,8,10,12为31天
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				day = day + 31;
				break;
			// 4,6,9,11为30天
			case 4:
			case 6:
			case 9:
			case 11:
				day = day + 30;
				break;
			// 其余情况为2月
			default:
				int year_2 = now.get(Calendar.YEAR);
				if (year_2 % 4 == 0 && year_2 % 100 != 0 || year_2 % 400 == 0) {
					day = day + 29;
					break;
				} else {
					day = day + 28;
					break;
				}
			}
		}
		// A negative month borrows a year. Born 2020-11-05, today 2021-03-10: month -8 becomes 4
		// and age 0, so the result is 4 月龄.
		if (month < 0) {
			month = month + 12;
			age = age - 1;
		}
		if (age < 0) {
			age = 0;
		}
		// The largest non-zero unit wins. The dic_id values 1, 2, 3 and the names match
		// getAgeUnitItems, but here dic_code holds the count rather than the unit code.
		if (age > 0) {
			ageItem.dic_code = String.valueOf(age);
			ageItem.dic_name = "岁";
			ageItem.dic_id = "1";
		} else if (month > 0) {
			ageItem.dic_code = String.valueOf(month);
			ageItem.dic_name = "月龄";
			ageItem.dic_id = "2";
		} else {
			ageItem.dic_code = String.valueOf(day);
			ageItem.dic_name = "天";
			ageItem.dic_id = "3";
		}
		return ageItem;
	}

	/**
	 * 根据当前时间获取往前的日期；按年时退到该年1月1日，按月时退到该月1日
	 * 
	 * @param value
	 *            往前的年、月或天数
	 * @param type
	 *            1 Calendar.YEAR; 2 Calendar.MONTH; 3 Calendar.DAY_OF_MONTH
	 */
	public static String getDateBefore(int value, int type) {
		// Type 1 rewinds by day-of-month minus 1 and the current month index toward January 1,
		// then goes back value years. Type 2 takes the day offset from today's day-of-month before
		// the month shift. Any other type returns today.
		Calendar c = Calendar.getInstance();
		int year = 0;
		int month = 0;
		int day = 0;

		if (type == 1) {
			year = value;
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH) - 1;
		} else if (type == 2) {
			month = value;
			day = c.get(Calendar.DAY_OF_MONTH) - 1;
		} else if (type == 3) {
			day = value;
		}
		// Days are subtracted first, then years, then months. With today 2024-05-15, type 1 and
		// value 2 subtract 14 days to reach 05-01, then 2 years, then 4 months, giving 2022-01-01;
		// type 3 with value 10 gives 2024-05-05.
		c.add(Calendar.DAY_OF_MONTH, -day);
		c.add(Calendar.YEAR, -year);
		c.add(Calendar.MONTH, -month);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(c.getTime());
	}

	public static ArrayList<BasicDataItem> getAgeUnitItems() {
		// The list is filled only while it is empty, and the same object is returned each time. A
		// caller that edits it changes it for everyone, and clearing it makes the next call append
		// the three units again.
		if (ageUnitItems == null || ageUnitItems.isEmpty()) {
			BasicDataItem ageSuiItem = new BasicDataItem();
			ageSuiItem.dic_code = "1";
			ageSuiItem.dic_name = "岁";
			ageSuiItem.dic_id = "1";
			ageUnitItems.add(ageSuiItem);
			BasicDataItem ageYIem = new BasicDataItem();
			ageYIem.dic_code = "2";
			ageYIem.dic_name = "月龄";
			ageYIem.dic_id = "2";
			ageUnitItems.add(ageYIem);
			BasicDataItem ageRIem = new BasicDataItem();
			ageRIem.dic_code = "3";
			ageRIem.dic_name = "天";
			ageRIem.dic_id = "3";
			ageUnitItems.add(ageRIem);
		}
		return ageUnitItems;
	}

	public static ArrayList<BasicDataItem> getPeriodUnitItems() {
		// Same lazy fill, but here dic_id 1 is 天 rather than 岁, and the order runs day, month,
		// year.
		if (periodUnitItems == null || periodUnitItems.isEmpty()) {
			BasicDataItem ageSuiItem = new BasicDataItem();
			ageSuiItem.dic_code = "1";
			ageSuiItem.dic_name = "天";
			ageSuiItem.dic_id = "1";
			periodUnitItems.add(ageSuiItem);
			BasicDataItem ageYIem = new BasicDataItem();
			ageYIem.dic_code = "2";
			ageYIem.dic_name = "月";
			ageYIem.dic_id = "2";
			periodUnitItems.add(ageYIem);
			BasicDataItem ageRIem = new BasicDataItem();
			ageRIem.dic_code = "3";
			ageRIem.dic_name = "年";
			ageRIem.dic_id = "3";
			periodUnitItems.add(ageRIem);
		}
		return periodUnitItems;
	}

	/**
	 * 判断是否是手机号码（以1开头的11位数字）
	 */
	public static boolean isPhoneNumber(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		} else {
			// matches() requires the whole string to be a 1 followed by exactly ten digits. A
			// 12-digit string, spaces or a +86 prefix all fail.
			Pattern p = Pattern.compile("^1[\\d]{10}");
			Matcher m = p.matcher(str);
			return m.matches();
		}
	}

	/**
	 * 根据年 月 获取对应的月份 天数（月份从1开始）
	 */
	public static int getDaysInMonth(int year, int month) {
		// Months are 1-based here, unlike Calendar.MONTH, and out-of-range months give 0. Under
		// the leap rule, February of 2000 and 2024 gives 29 and February of 1900 gives 28.
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			return 31;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		case 2:
			return (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) ? 29 : 28;
		default:
			return 0;
		}
	}

	/**
	 * 根据当前时间获取往后的日期
	 * 
	 * @param value
	 *            可选择年、月、日间隔的数字
	 * @param type
	 *            1 天; 2 月; 3 年
	 * @return value下的日期，带" 23:59"
	 */
	public static String getEndOfDayString(int value, int type) {
		Calendar c = Calendar.getInstance();
		int year = 0;
		int month = 0;
		int day = 0;

		if (type == 1) {
			day = value;
		} else if (type == 2) {
			month = value;
		} else if (type == 3) {
			year = value;
		}
		// Only one of year, month or day is non-zero, chosen by type; a type outside 1 to 3 gives
		// today. With today 2024-01-31, type 2 and value 1 give "2024-02-29 23:59" because
		// Calendar.add clamps to the month's last day.
		c.add(Calendar.YEAR, year);
		c.add(Calendar.MONTH, month);
		c.add(Calendar.DAY_OF_MONTH, day);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(c.getTime()) + " 23:59";
	}

	/**
	 * 获取一周的开始日期
	 * 
	 * @param date
	 *            所在日期
	 * @return 开始日期
	 */
	public static Date getStartOfWeek(Date date) {
		// Uses the shared static calendar, so each call overwrites its time and first day of week.
		// Sunday is first moved back to Saturday so it joins the week that began the previous
		// Monday: Sunday 2024-06-09 becomes Saturday 06-08, the offset MONDAY(2) − SATURDAY(7) is
		// −5, and the result is Monday 2024-06-03, keeping the input's time of day.
		calendar.setTime(date);
		if (Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
			calendar.add(Calendar.DATE, -1); // 如果今天是星期天，是本周的尾部，要向前推1天。
		}
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - day_of_week);
		return calendar.getTime();
	}

	/**
	 * 日期时间差－加
	 * 
	 * @param datetimeStr
	 *            传入的当日日期
	 * @param dayAmount
	 *            相差的天数
	 */
	public static String addDays(String datetimeStr, int dayAmount) {
		Calendar calendar = Calendar.getInstance(); // 得到日历
		Date datetime = null;
		try {
			// The shared formatter expects slash-separated input such as 2024/01/30. A parse
			// failure is only logged, leaving datetime null.
			datetime = dateFormat.parse(datetimeStr);
		} catch (ParseException e) {
			LogUtil.e(e.getMessage());
		}
		calendar.setTime(datetime);// 把传入的日期赋给日历
		// Calendar is lenient by default, so a DATE past the month's end rolls over: 2024/01/30
		// plus 3 gives 2024/02/02.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + dayAmount);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 日期时间差－减
	 * 
	 * @param datetimeStr
	 *            传入的当日日期
	 * @param dayAmount
	 *            相差的天数
	 */
	public static String subtractDays(String datetimeStr, int dayAmount) {
		Calendar calendar = Calendar.getInstance(); // 得到日历
		Date datetime = null;
		try {
			datetime = dateFormat.parse(datetimeStr);
		} catch (ParseException e) {
			LogUtil.e(e.getMessage());
		}
		calendar.setTime(datetime);// 把传入的日期赋给日历
		// Going below day 1 rolls back the same way: 2024/03/01 minus 1 gives 2024/02/29.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - dayAmount);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 根据用户的名字进行屏蔽处理
	 * 
	 * @param sourceName
	 *            传入的用户名字
	 * @param defaultValue
	 *            名字为空时返回的值
	 * @return 返回已经处理好的用户名
	 */
	public static String maskName(String sourceName, String defaultValue) {
		String tResult = defaultValue;
		if (!TextUtils.isEmpty(sourceName)) {
			if (sourceName.length() > 1) {
				// A two-character name keeps nothing after the star, because iStart 0 makes the
				// tail empty. Longer names keep their last character, so "AB" becomes "A*" and
				// "ABCD" becomes "A*D"; the middle characters are replaced by one star whatever
				// their count.
				int iStart = (sourceName.length() == 2) ? 0 : 1;
				String fWord = sourceName.substring(0, 1);
				String eWord = "*";
				String lWords = sourceName.substring(sourceName.length() - iStart, sourceName.length());
				tResult = fWord + eWord + lWords;
			} else {
				tResult = sourceName;
			}
		}
		return tResult;
	}

	/**
	 * 打开新页面时的动画（在startActivity之后调用）
	 */
	public static void startActivityAnim(Activity activity) {
		playBackTransition(activity);
	}

	/**
	 * 关闭页面时的动画（在finish之后调用）
	 */
	public static void finishActivityAnim(Activity activity) {
		playForwardTransition(activity);
	}

	public static void enterAnimation(Activity activity) {
		playBackTransition(activity);
	}

	public static void exitAnimation(Activity activity) {
		playForwardTransition(activity);
	}

	public static void startTransition(Activity activity) {
		playBackTransition(activity);
	}

	public static void finishTransition(Activity activity) {
		playForwardTransition(activity);
	}

	/**
	 * 转成精确到分钟的日期, 格式yyyy-MM-dd HH:mm
	 */
	public static String formatDateTime(String strTime) {
		return shortDateTime(strTime);
	}

	/**
	 * 转成日期， 格式yyyy-MM-dd
	 */
	public static String formatDate(String strTime) {
		return toDateString(strTime);
	}

	/**
	 * 应用申请的危险权限是否都已授予
	 */
	public static boolean hasPermission(Context context) {
		// Reads the permissions the package declares. If its own package info cannot be found, or
		// it declares none, the method reports true.
		String[] permissions;
		try {
			permissions = context.getPackageManager().getPackageInfo(context.getPackageName(),
					android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			LogUtil.e(e.toString());
			return true;
		}
		if (permissions == null) {
			return true;
		}
		for (String permission : permissions) {
			try {
				android.content.pm.PermissionInfo info = context.getPackageManager().getPermissionInfo(permission, 0);
				// Only permissions whose base protection level is dangerous are checked, and the
				// first one not granted returns false. An unknown permission name is logged and
				// skipped.
				if ((info.protectionLevel & android.content.pm.PermissionInfo.PROTECTION_MASK_BASE)
						== android.content.pm.PermissionInfo.PROTECTION_DANGEROUS
						&& androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
						!= android.content.pm.PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			} catch (android.content.pm.PackageManager.NameNotFoundException e) {
				LogUtil.e(e.toString());
			}
		}
		return true;
	}
}
