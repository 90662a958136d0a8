/*
 * Keeps one process-wide instance that registers a single DeviceBroadcastReceiver with
 * LocalBroadcastManager for the SdkActions filter and routes its events to the most recent
 * DeviceDetectionListener. setContext must run before the first registerListener, because that
 * context obtains the broadcast manager.
 */
package com.dortano.multicriteriasdk;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortano.multicriteriasdk.entity.SdkActions;
import com.dortano.multicriteriasdk.msg.DeviceBroadcastReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils;

class ReceiverManager {
    private static final String logTag = "a";
    private DeviceBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    private Context context;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ReceiverManager getInstance() {
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new ReceiverManager();
        }
        return InstanceHolder.instance;
    }



    public void setContext(Context tContext) {
        this.context = tContext;
    }

    public void registerListener(DeviceDetectionListener deviceDetectionListener) {
        // Registration happens once; later calls reuse the receiver and only swap its callback, so
        // just the latest listener is notified.
        if (receiver == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
            receiver = new DeviceBroadcastReceiver();
            LogUtils.d("registerReceiver 注册reg ");
            broadcastManager.registerReceiver(receiver, SdkActions.getIntentFilter());

        }
        receiver.setCallback(deviceDetectionListener);

    }

    private static class InstanceHolder {
        private static ReceiverManager instance;
    }
}
