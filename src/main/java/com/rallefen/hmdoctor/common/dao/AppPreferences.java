/*
 * Keeps app-wide settings in one private SharedPreferences file: the version code of the last
 * launch, a third-party user id, the isWxLogin flag, the last username and its encoded password,
 * the notification sound and vibration switches, and the chosen theme. Each setter opens the file,
 * writes one key and commits it. Each getter reads one key and falls back to a fixed default.
 * getVersionCode is used both to save and to check the launch version, so calling
 * saveLaunchVersion after isFirstLaunch makes the check false until the installed version code
 * rises.
 */
package com.rallefen.hmdoctor.common.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.xutils.mycustom.ParamsUtils;

import org.xutils.common.util.LogUtil;

public class AppPreferences {

    /**
     * File name shared by every method here; renaming it would leave all stored values behind in
     * the old file.
     */
    private static final String PREFS_NAME = "hmdoctor";

    /**
     * 记录应用程序 最新启动的软件版本
     *
     * @param context
     */
    public static void saveLaunchVersion(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is named like a flag but holds an int version code, which isFirstLaunch compares
        // against the installed one.
        editor.putInt("key.isfirst", getVersionCode());
        // commit writes synchronously before returning; its boolean result is not checked.
        editor.commit();
    }

    /**
     * 是否第一次启动 app
     *
     * @param context
     * @return
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        int verCode = preferences.getInt("key.isfirst", 0);
        // Stored 0 means saveLaunchVersion has never run. Example: stored 3 and installed 5 gives
        // true; after saveLaunchVersion stores 5, it gives false. If getVersionCode fails and
        // returns 0, a stored 0 still gives true.
        return (verCode == 0 || verCode < getVersionCode()) ? true : false;
    }

    /**
     * 设置第三方用户id
     *
     * @param context
     * @param userId
     */
    public static void setThirdUserId(Context context, String userId) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("thirdUserId", userId);
        editor.commit();
    }

    public static String getThirdUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no id was ever set.
        return preferences.getString("thirdUserId", "");
    }

    /**
     * 是否是微信登录
     *
     * @param context
     * @param isWxLogin
     */
    public static void setWxLogin(Context context, boolean isWxLogin) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isWxLogin", isWxLogin);
        editor.commit();
    }

    public static boolean isWxLogin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("isWxLogin", false);
    }

    /**
     * 保存登录过的最后一个用户的用户名
     *
     * @param context
     * @param username
     */
    public static void setLastUsername(Context context, String username) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastUsername", username);
        editor.commit();
    }

    public static String getLastUsername(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString("lastUsername", "");
    }

    /**
     * 保存登录过的最后一个用户的密码
     *
     * @param context
     * @param password
     */
    public static void setLastPassword(Context context, String password) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The password is stored only after passing through ParamsUtils.encrptyPwdStr with a fixed
        // key literal; getLastPassword must use that same literal to read it back.
        editor.putString("lastPassword", ParamsUtils.encrptyPwdStr(password, "changeme"));
        editor.commit();
    }

    public static String getLastPassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Reverses setLastPassword's encoding with the same key literal, so the two must change
        // together.
        return ParamsUtils.decryptPwdStr(preferences.getString("lastPassword", ""), "changeme");
    }

    /**
     * 新消息通知的声音均关
     *
     * @param context
     * @param isSound
     */
    public static void setNotifySound(Context context, boolean isSound) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isNotifySound", isSound);
        editor.commit();
    }

    public static boolean isNotifySound(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so sound stays on until it is explicitly turned off.
        return preferences.getBoolean("isNotifySound", true);
    }

    /**
     * 新消息通知的震动均关
     *
     * @param context
     * @param isVibrate
     */
    public static void setNotifyVibrate(Context context, boolean isVibrate) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isNotifyVibrate", isVibrate);
        editor.commit();
    }

    public static boolean isNotifyVibrate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true, like the sound switch.
        return preferences.getBoolean("isNotifyVibrate", true);
    }

    /**
     * 获取当前版本号
     *
     * @return
     */
    public static int getVersionCode() {
        // Stays 0 when the package lookup fails, and callers then get 0.
        int versionCode = 0;
        try {
            // Uses the application context rather than a parameter, so it can be called without a
            // Context.
            versionCode = HmApplication.getContext().getPackageManager()
                    .getPackageInfo(HmApplication.getContext().getPackageName(), 0).versionCode;
            LogUtil.i("本软件的版本号:" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 设置主题
     *
     * @param context
     * @param chooseTheme
     */
    public static void setChooseTheme(Context context, String chooseTheme) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("key.choosetheme", chooseTheme);
        editor.commit();
    }

    /**
     * 获取主题
     *
     * @param context
     */
    public static String getChooseTheme(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to the literal "default" when no theme has been chosen.
        String theme = preferences.getString("key.choosetheme", "default");
        return theme;
    }
}
