/*
 * Turns second-based timestamps into short display strings relative to now, in the device's
 * default time zone. Both methods return an empty string for 0 and multiply by 1000 for Calendar.
 * They then move one Calendar through fixed boundaries (today's midnight, yesterday's midnight,
 * January 1 of this year) and use the format of the first range the input falls in. getTimeStr
 * gives a date or a time alone, while getChatTimeStr adds HH:mm to dated forms. Year, month and
 * day labels come from string resources through HmApplication's context.
 */
package com.rallefen.hmdoctor.chat.util;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化，传入时间戳格式化成相应可阅读的时间,本地时间格式化
 */
public class TimeUtil {

	private TimeUtil() {
	}

	/**
	 * 传入时间戳（秒），返回格式化后的时间
	 *
	 * @param timeStamp 时间戳（秒），为0时返回空串
	 * @return 格式化后的时间
	 */
	public static String getTimeStr(long timeStamp) {
		if (timeStamp == 0)
			return "";

		Calendar inputTime = Calendar.getInstance();
		inputTime.setTimeInMillis(timeStamp * 1000);
		Date currenTimeZone = inputTime.getTime();
		Calendar calendar = Calendar.getInstance();
		// The first boundary is today at 23:59 with the current seconds kept, so any later input,
		// a future one included, shows as a full year-month-day date.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		if (calendar.before(inputTime)) {//晚于今天的日期显示为年月日
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy"
					+ HmApplication.getContext().getResources().getString(R.string.time_year) + "MM"
					+ HmApplication.getContext().getResources().getString(R.string.time_month) + "dd"
					+ HmApplication.getContext().getResources().getString(R.string.time_day));
			return sdf.format(currenTimeZone);
		}
		// Inputs from today's 00:00:00.000 onward show HH:mm, e.g. 08:05 today gives "08:05".
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (calendar.before(inputTime)) {//在一天之内显示为点分
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			return sdf.format(currenTimeZone);
		}
		// Stepping back one day gives yesterday's midnight; anything from then until today's
		// midnight shows only the yesterday label.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		if (calendar.before(inputTime)) {//昨天
			return HmApplication.getContext().getResources().getString(R.string.time_yesterday);
		}
		// Jan 1 of the current year.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// The day added back above restores today before day and month are set. On January 1 the
		// year therefore stays current, rather than becoming the previous year that yesterday's
		// midnight falls in.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, 0);
		// Earlier dates this year use unpadded M and d, e.g. month 3 day 5 gives 3, the month
		// label, 5, the day label; older inputs get the padded full date.
		if (calendar.before(inputTime)) {//今年之内显示为月日
			SimpleDateFormat sdf = new SimpleDateFormat("M"
					+ HmApplication.getContext().getResources().getString(R.string.time_month) + "d"
					+ HmApplication.getContext().getResources().getString(R.string.time_day));
			return sdf.format(currenTimeZone);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy"
					+ HmApplication.getContext().getResources().getString(R.string.time_year) + "MM"
					+ HmApplication.getContext().getResources().getString(R.string.time_month) + "dd"
					+ HmApplication.getContext().getResources().getString(R.string.time_day));
			return sdf.format(currenTimeZone);
		}
	}

	/**
	 * 传入时间戳（秒），返回聊天中显示的时间
	 *
	 * @param timeStamp 时间戳（秒），为0时返回空串
	 * @return 格式化后的时间
	 */
	public static String getChatTimeStr(long timeStamp) {
		if (timeStamp == 0)
			return "";

		Calendar inputTime = Calendar.getInstance();
		inputTime.setTimeInMillis(timeStamp * 1000);
		Date currenTimeZone = inputTime.getTime();
		Calendar calendar = Calendar.getInstance();
		// Only inputs earlier than now go through the relative ranges; a timestamp equal to or
		// later than now shows as a full date with no time.
		if (calendar.after(inputTime)) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if (calendar.before(inputTime)) {//在一天之内显示为点分
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				return sdf.format(currenTimeZone);
			}
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			// Yesterday keeps the time: the label, a space, then HH:mm.
			if (calendar.before(inputTime)) {//昨天
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				return HmApplication.getContext().getResources().getString(R.string.time_yesterday) + " " + sdf.format(currenTimeZone);
			}
			// As in getTimeStr, the day is added back so January 1 of the current year is reached
			// even when today is January 1.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, 0);
			if (calendar.before(inputTime)) {//今年之内显示为月日
				SimpleDateFormat sdf = new SimpleDateFormat("M"
						+ HmApplication.getContext().getResources().getString(R.string.time_month) + "d"
						+ HmApplication.getContext().getResources().getString(R.string.time_day) + " HH:mm");
				return sdf.format(currenTimeZone);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy"
						+ HmApplication.getContext().getResources().getString(R.string.time_year) + "MM"
						+ HmApplication.getContext().getResources().getString(R.string.time_month) + "dd"
						+ HmApplication.getContext().getResources().getString(R.string.time_day) + " HH:mm");
				return sdf.format(currenTimeZone);
			}
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy"
					+ HmApplication.getContext().getResources().getString(R.string.time_year) + "MM"
					+ HmApplication.getContext().getResources().getString(R.string.time_month) + "dd"
					+ HmApplication.getContext().getResources().getString(R.string.time_day));
			return sdf.format(currenTimeZone);
		}
	}
}
