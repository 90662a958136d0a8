/*
 * Keeps the app's login and notification settings in the private SharedPreferences file
 * "hmdoctor". Each setter opens the file, writes one key and calls commit(), which writes to disk
 * before returning, so it briefly blocks the calling thread; each getter reads one key with a
 * fixed default. Passwords go through ParamsUtils.encrptyPwdStr on write and decryptPwdStr on read
 * with the same key string, so both methods must keep using identical keys. No setup call is
 * needed before reading, since a missing key yields its default.
 */
package com.rallefen.hmdoctor.common.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallefen.xutils.mycustom.ParamsUtils;

public class LocalConfig {
    
    private static final String TAG = "LocalConfig";
    
    /**
     * The string values below are the stored key names, so changing one leaves settings saved
     * under the old name unread.
     */
    private static final String FILE_HMDOCTOR = "hmdoctor";
    private static final String KEY_ISFIRST_IN = "key.isfirstin";
    private static final String IS_REMEMBER_PASSWORD = "isRememberPsw";
    private static final String REMEMBER_LAST_USERNAME = "lastUsername";
    private static final String REMEMBER_LAST_PASSWORD = "lastPassword";
    private static final String IS_AUTO_LOGIN = "isAutoLogin";
    private static final String KEY_IS_SPEAKERPHONEON = "key.isspeakerphoneon";

    private static final String IS_NOTIFY_SOUND = "isNotifySound";
    private static final String IS_NOTIFY_VIBRATE = "isNotifyVibrate";
    
    public static void setIsFirstIn(Context context,boolean isfirstin) {
        // MODE_PRIVATE restricts the file to this app; every method here opens the same file by
        // name.
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putBoolean(KEY_ISFIRST_IN, isfirstin);
        edt.commit();
    }
    
    public static boolean getIsFirstIn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports first entry until setIsFirstIn(context,
        // false) has been stored.
        return sp.getBoolean(KEY_ISFIRST_IN, true);
    }
    
    public static void setLastUsername(Context context, String username) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putString(REMEMBER_LAST_USERNAME, username);
        edt.commit();
    }

    public static String getLastUsername(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no username has been saved.
        return sp.getString(REMEMBER_LAST_USERNAME, "");
    }
    
    public static void setIsRememberPassword(Context context, boolean isRememberPsw) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putBoolean(IS_REMEMBER_PASSWORD, isRememberPsw);
        edt.commit();
    }

    public static boolean getIsRememberPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        // Defaults to true: remembering the password is on until false is stored.
        return sp.getBoolean(IS_REMEMBER_PASSWORD, true);
    }
    
    public static void setLastPassword(Context context, String password) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        // What is stored is the output of encrptyPwdStr with this key string, and getLastPassword
        // must pass the same string to reverse it.
        edt.putString(REMEMBER_LAST_PASSWORD, ParamsUtils.encrptyPwdStr(password,"PASSWORD_KEY_PLACEHOLDER"));
        edt.commit();
    }

    public static String getLastPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        // If no password was ever saved, decryptPwdStr receives the default empty string.
        return ParamsUtils.decryptPwdStr(sp.getString(REMEMBER_LAST_PASSWORD, ""), "PASSWORD_KEY_PLACEHOLDER");
    }
    
    /**
     * 设置免提接听
     */
    public static void setIsSpeakerphoneOn(Context context, boolean isSpeakerphoneOn) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putBoolean(KEY_IS_SPEAKERPHONEON, isSpeakerphoneOn);
        edt.commit();
    }
    
    public static boolean getIsSpeakerphoneOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        // Defaults to true when the flag has never been set.
        return sp.getBoolean(KEY_IS_SPEAKERPHONEON, true);
    }

    /**
     * 设置自动登录
     */
    public static void setIsAutoLogin(Context context, boolean isAutoLogin) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putBoolean(IS_AUTO_LOGIN, isAutoLogin);
        edt.commit();
    }
    public static boolean getIsAutoLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        // Auto-login is the only flag in this class that defaults to false, so it stays off until
        // setIsAutoLogin(context, true) is stored.
        return sp.getBoolean(IS_AUTO_LOGIN, false);
    }



    /**
     * 设置声音提醒
     */
    public static void setIsNotifySound(Context context, boolean isNotifySound) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putBoolean(IS_NOTIFY_SOUND, isNotifySound);
        edt.commit();
    }
    public static boolean getIsNotifySound(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        // Defaults to true, like the vibrate flag below.
        return sp.getBoolean(IS_NOTIFY_SOUND, true);
    }
    /**
     * 设置震动提醒
     */
    public static void setIsNotifyVibrate(Context context, boolean isNotifyVibrate) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putBoolean(IS_NOTIFY_VIBRATE, isNotifyVibrate);
        edt.commit();
    }
    public static boolean getIsNotifyVibrate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_HMDOCTOR, Context.MODE_PRIVATE);
        // Defaults to true when never set.
        return sp.getBoolean(IS_NOTIFY_VIBRATE, true);
    }
    
}
