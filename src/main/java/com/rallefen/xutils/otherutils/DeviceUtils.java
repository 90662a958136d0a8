/*
 * Caches the app's version code and name and a device identifier in static fields. Each init
 * method must run before its getter, which otherwise returns 0 or an empty string. Version values
 * come from the package manager's entry for this app. initUdid takes a caller-given id first, then
 * the telephony device id, then ANDROID_ID.
 */
package com.rallefen.xutils.otherutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息：版本号、版本名、设备唯一标识、屏幕尺寸
 */
public class DeviceUtils {
	private static int versionCode;
	private static String versionName = "";
	private static String udid = "";

	public static void initVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		if (info != null) {
			versionCode = info.versionCode;
		}
	}

	public static void initVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		if (info != null && info.versionName != null) {
			versionName = info.versionName;
		}
	}

	/**
	 * 初始化设备唯一标识，传入的udid为空时从设备读取
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static void initUdid(Context context, String deviceId) {
		// A non-empty caller id wins without touching the device.
		if (!MyTextUtils.isEmpty(deviceId)) {
			udid = deviceId;
			return;
		}
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			// Any failure here, such as a missing phone permission, falls back to ANDROID_ID
			// below.
			id = null;
		}
		if (MyTextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// udid is never left null; it ends up empty when ANDROID_ID is also null.
		udid = id == null ? "" : id;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static String getUdid() {
		return udid;
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * A failed lookup returns null, which makes the init methods keep their previous value.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
