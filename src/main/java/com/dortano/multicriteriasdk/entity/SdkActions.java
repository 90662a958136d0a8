/*
 * Defines the three local-broadcast action strings and builds one IntentFilter that matches all of
 * them, so a single receiver gets connection, data and detection-status broadcasts.
 */
package com.dortano.multicriteriasdk.entity;

import android.content.IntentFilter;

/**
 * SDK 本地广播的 action：连接状态、检测数据、检测状态（与 DeviceBroadcastReceiver 发送的一致）。
 */
public class SdkActions {

    public static final String ACTION_DEVICE_CONNECT_STATUS = "sn_action_device_connect_status";
    public static final String ACTION_DEVICE_DATA = "sn_action_device_data";
    public static final String ACTION_DEVICE_DETECTION_STATUS = "sn_action_device_detection_status";

    /**
     * Returns a new filter on each call; a new action constant also needs its own addAction here,
     * or receivers never see it.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DEVICE_CONNECT_STATUS);
        filter.addAction(ACTION_DEVICE_DATA);
        filter.addAction(ACTION_DEVICE_DETECTION_STATUS);
        return filter;
    }
}
