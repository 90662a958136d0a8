/*
 * Holds push settings for the Tencent IM SDK as mutable statics. The two business ids are volatile
 * and are set as given. The app id and key setters ignore null or empty input, so the current
 * value stays.
 */
package com.rallefen.hmdoctor.chat.util;

import android.text.TextUtils;

/**
 * 腾讯云通信服务常量
 */
public class TIMConstant {
    public static volatile long MI_BUSSID = 2850; //小米推送业务ID（IMSDK）
    public static volatile long HW_BUSSID = 3005; //华为推送业务ID（IMSDK）

    public static String MIPUSH_APPID = "YOUR_MIPUSH_APP_ID";
    public static String MIPUSH_APPKEY = "YOUR_MIPUSH_APP_KEY";

    public static void setMiBussId(long miBussId) {
        MI_BUSSID = miBussId;
    }

    public static void setMiPushAppId(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            MIPUSH_APPID = appId;
        }
    }

    public static void setMiPushAppKey(String appKey) {
        if (!TextUtils.isEmpty(appKey)) {
            MIPUSH_APPKEY = appKey;
        }
    }

    public static void setHwBussId(long bussId) {
        HW_BUSSID = bussId;
    }

}
