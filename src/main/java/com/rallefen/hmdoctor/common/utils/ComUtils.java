/*
 * Groups helpers for screen transitions, date strings, the soft keyboard, network and speaker
 * checks, and input validation. It keeps two pieces of static state: the last accepted click, used
 * to debounce taps, and a cached list of age units. The age helpers work as a pair. dateToAgeItem
 * turns a birthday into a count with unit id 1 (years), 2 (months) or 3 (days). getBirthday turns
 * a count and unit id back into a yyyy-MM-dd date, and getAgeUnit lists the same three units with
 * matching ids.
 */
package com.rallefen.hmdoctor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.xutils.common.util.LogUtil;

/**
 * 通用工具相关类
 */
public class ComUtils {
	private static long lastClickTime;
	private static Context lastContext;


	private ComUtils() {
	}

	public static void startTransition(Activity activity) {
		// Pairs with finishTransition, which plays the mirror animations; per the Android API, it
		// must be called right after startActivity or finish.
		activity.overridePendingTransition(R.anim.out_of_left, R.anim.in_form_right);
	}

	public static void finishTransition(Activity activity) {
		activity.overridePendingTransition(R.anim.in_form_left, R.anim.out_of_right);
	}

	/**
	 * 通过时间值获取时间字符串
	 * 
	 * @param position 时间毫秒数值
	 * @return String
	 */
	public static String getTimeString(long position) {
		Date date = new Date(position);
		// Formats in the default time zone and locale, so the same millis can give a different
		// date on another device.
		SimpleDateFormat fmPlayTime = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = fmPlayTime.format(date);
		return dateStr;
	}
	public static String getTimeStr(long position) {
		Date date = new Date(position);
		SimpleDateFormat fmPlayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = fmPlayTime.format(date);
		return dateStr;
	}
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" input and keeps only the date part. A time that does not parse
	 * is logged and returned as it is, as timeNoSecond does.
	 */
	public static String dateFormat(String time) {

		SimpleDateFormat fmPlayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = fmPlayTime.parse(time);
		} catch (ParseException e) {
			LogUtil.e(e.toString());
			return time;
		}

		SimpleDateFormat fmPlayTime1 = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = fmPlayTime1.format(date);
		return dateStr;
	}
	/**
	 * Uses the same parse as dateFormat, but the result keeps hours and minutes and drops only the
	 * seconds.
	 */
	public static String timeNoSecond(String time){
		SimpleDateFormat fmPlayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = fmPlayTime.parse(time);
		} catch (ParseException e) {
			LogUtil.e(e.toString());
			return time;
		}

		SimpleDateFormat fmPlayTime1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateStr = fmPlayTime1.format(date);
		return dateStr;
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param activity 目标Activity
	 */
	public static void hideInputMethod(Activity activity) {
		// The keyboard is hidden through the focused view's window token, so nothing happens when
		// no view has focus.
		if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
			InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 判断网络状态
	 * 
	 * @param activity 上下文
	 * @return boolean 网络是否可用
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false instead of throwing when the service or an active network is missing;
		// isAvailable only says a connection is possible, not that it reaches the internet.
		if (connectivityManager == null) {
			return false;
		} else {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable()) {
				return false;
			} else {
				return true;
			}
		}

	}

	/*
	 * 打开扬声器
	 */
	@SuppressWarnings("deprecation")
	public static void OpenSpeaker(Context mContext) {
		try {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			// Puts the device audio into in-call mode before turning the speaker on; the volume
			// goes to the voice-call maximum only when the speaker was off, and any error is only
			// logged.
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.STREAM_VOICE_CALL);
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}

	}

	public static String disposeStr(String str) {
		// Null or empty text becomes the placeholder 无 for display.
		if (MyTextUtils.isEmpty(str)) {
			return "无";
		} else {
			return str;
		}
	}

	/**
	 * 格式化成两位小数点的 double
	 */
	public static String formatFloat(double value) {
		// Always gives two decimals, so 3 gives 3.00; rounding uses DecimalFormat's default
		// HALF_EVEN mode, and the separator follows the default locale.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");// 格式化小数，不足的补0
		String f = decimalFormat.format(value);// 返回的是String类型，有小数点
		return f;
	}

	/**
	 * 是否快速点击两次,允许间隔1s
	 * 
	 * @param context 上下文句柄
	 * @return 是否快速点击两次
	 */
	public static boolean isFastDoubleClick(Context context) {
		// A tap is a double click only if it comes from the same context object, compared by
		// reference, within 1000 ms of the last accepted tap. A rejected tap does not move
		// lastClickTime. Example: taps at 0, 600 and 1100 ms in one activity give false, true,
		// false. The first call, and any call from another context, return false and restart the
		// clock.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (lastContext == null) {
			lastContext = context;
			lastClickTime = time;
		} else {
			if (lastContext == context) {
				if (0 < timeD && timeD < 1000) {
					return true;
				} else {
					lastClickTime = time;
				}
			} else {
				lastContext = context;
				lastClickTime = time;
			}

		}
		return false;
	}

	/**
	 * Filled on the first getAgeUnit call and shared by all callers, who receive this same list
	 * instance.
	 */
	private static ArrayList<BasicDataItem> ageUnit = new ArrayList<>();
	/**
	 * 返回年龄dic
	 */
	public static BasicDataItem dateToAgeItem(Date birthday) {
		if (birthday == null)
			return null;

		BasicDataItem ageMap = new BasicDataItem();
		Calendar currentDate = Calendar.getInstance();
		Calendar birthDate = Calendar.getInstance();
		birthDate.setTime(birthday);
		// A birthday later than now yields null, as a null birthday does.
		if (birthDate.compareTo(currentDate) > 0) {
			ageMap = null;
		} else {
			int lastMonth = currentDate.get(Calendar.MONTH);
			int years = currentDate.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
			int months = currentDate.get(Calendar.MONTH) - birthDate.get(Calendar.MONTH);
			int days = currentDate.get(Calendar.DAY_OF_MONTH) - birthDate.get(Calendar.DAY_OF_MONTH);
			// If this month's birthday day has not come yet, one month is borrowed and the
			// previous month's length is added. Example: born on the 20th, today the 5th of
			// 0-based month 3: days = 5-20 = -15, months drops by 1, case 3 adds 31, and days
			// becomes 16.
			if ((years >= 0) && days < 0) {
				months--;
				// 当前月的0基序号即上个月的1基月份（0表示上一年12月）
				switch (lastMonth) {
					case 0:
					case 1:
					case 3:
					case 5:
					case 7:
					case 8:
					case 10:
					case 12:
						days += 31;
						break;
					case 4:
					case 6:
					case 9:
					case 11:
						days += 30;
						break;
					default:
						if (((currentDate.get(Calendar.YEAR) % 4) == 0 && (currentDate.get(Calendar.YEAR) % 100) != 0)
								|| (currentDate.get(Calendar.YEAR) % 400) == 0)
							days += 29;
						else
							days += 28;
						break;
				}

			}
			// A negative month difference borrows a year; for example, 1 year and -2 months
			// becomes 0 years and 10 months.
			if (months < 0) {
				years--;
				months += 12;
			}
			if (years < 0)
				years = 0;
			// The largest nonzero unit wins. Any full year reports years with id 1, otherwise
			// months with id 2, otherwise days with id 3, which can be 0 for someone born today.
			if (years > 0) {
				ageMap.dic_code = String.valueOf(years);
				ageMap.dic_name = "岁";
				ageMap.dic_id = "1";
			} else if (months > 0) {
				ageMap.dic_code = String.valueOf(months);
				ageMap.dic_name = "月龄";
				ageMap.dic_id = "2";
			} else {

				ageMap.dic_code = String.valueOf(days);
				ageMap.dic_name = "天";
				ageMap.dic_id = "3";
			}
		}

		return ageMap;
	}

	/**
	 * 根据年龄，获取出生年月
	 */
	public static String getBirthday(int age, int unitId){
		// Subtracts from today: days first, then years, then months. For unit 1 it also removes
		// the day of month minus one and the 0-based month, landing on the 1st of January of the
		// birth year. For unit 2 it removes the day of month minus one, landing on the 1st of a
		// month. Any unit id other than 1, 2 or 3 subtracts nothing and returns today.
		Calendar c = Calendar.getInstance();
		int ageYear = 0,ageMonth = 0,ageDay = 0;
		if(unitId == 1){
			ageYear = age;
			ageMonth = c.get(Calendar.MONTH);
			ageDay = c.get(Calendar.DATE)-1;
		}else if(unitId == 2){
			ageMonth = age;
			ageDay = c.get(Calendar.DATE)-1;
		}else if(unitId == 3){
			ageDay = age;
		}
		c.add(Calendar.DATE,-ageDay);
		c.add(Calendar.YEAR,-ageYear);
		c.add(Calendar.MONTH,-ageMonth);
		SimpleDateFormat fmPlayTime = new SimpleDateFormat("yyyy-MM-dd");
		return fmPlayTime.format(c.getTime());
	}
	public static ArrayList<BasicDataItem> getAgeUnit() {
		// The list is built only once; its codes and ids match the unit ids used by dateToAgeItem
		// and getBirthday.
		if(ageUnit==null || ageUnit.isEmpty()) {
			BasicDataItem item = new BasicDataItem();
			item.dic_code = "1";
			item.dic_name = "岁";
			item.dic_id = "1";
			ageUnit.add(item);
			BasicDataItem item1 = new BasicDataItem();
			item1.dic_code = "2";
			item1.dic_name = "月龄";
			item1.dic_id = "2";
			ageUnit.add(item1);
			BasicDataItem item2 = new BasicDataItem();
			item2.dic_code = "3";
			item2.dic_name = "天";
			item2.dic_id = "3";
			ageUnit.add(item2);
		}
		return ageUnit;
	}

	/***
	 * 判断手机号是否合法
	 */
	public static boolean isPhone(String mobiles){
        if (TextUtils.isEmpty(mobiles)) return false;
        else {
			// matches() needs the whole string to fit, so only exactly 11 digits starting with 1
			// pass.
			String regex = "^1[\\d]{10}";
			return Pattern.matches(regex, mobiles);
		}
	}
	/**
	 * 验证密码是否合法 大小写字母、数字 6~16位
	 */
	public static boolean isPwd(String name)
	{
		// Unlike isPhone, null is not handled here, so callers must pass a non-null string.
		return name.matches("^[a-zA-Z0-9]{6,16}$");
	}
}
