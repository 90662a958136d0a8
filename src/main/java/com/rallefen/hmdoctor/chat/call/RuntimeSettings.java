/*
 * Process-wide static settings: the user id and signature, plus poll, heartbeat and reconnect
 * intervals in milliseconds, changed through static setters.
 */
package com.rallefen.hmdoctor.chat.call;

import android.text.TextUtils;

public class RuntimeSettings {

    /**静态参数**/
    public static String userId = "";//用户Id

    public static String userSign = "";//用户签名

    /**
     * volatile makes a value written on one thread visible to threads that read it later.
     */
    public static volatile long pollIntervalMs = 2850;// 轮询参数

    public static volatile long heartbeatMs = 3005; // 长连接保活参数

    public static long reconnectMs = 6170; // 断线重连参数

    /**
     * 轮询接口请求间隔时间，单位ms
     * @param pollInterval 轮询时间ms
     */
    public static void setPollIntervalMs(long pollInterval) {
        pollIntervalMs = pollInterval;
    }

    /**
     * 设置用户Id
     */
    public static void setUserId(String userId){
        // Null or empty ids are ignored, so the last non-empty id stays set.
        if (!TextUtils.isEmpty(userId)) {
            RuntimeSettings.userId = userId;
        }
    }

    /**
     * 用户签名
     */
    public static void setUserSign(String userSign){
        if (!TextUtils.isEmpty(userSign)) {
            RuntimeSettings.userSign = userSign;
        }
    }

    public static void setHeartbeatMs(long heartbeat){
        heartbeatMs = heartbeat;
    }

    public static void setReconnectMs(long reconnectMs) {
        RuntimeSettings.reconnectMs = reconnectMs;
    }
}
