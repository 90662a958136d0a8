/*
 * Carries device events from the SDK's connection code to one registered listener over in-process
 * local broadcasts. The static send methods pack the device and a payload into an intent under one
 * of three actions. Once registered, onReceive unpacks them and checks authorization, the callback
 * and the device before dispatching by action. Connect-state events also update
 * BleSdkFacade.connectStates keyed by MAC, and data events are uploaded through ApiClient before
 * the listener sees them. setCallback must run before events arrive, or they are dropped with only
 * a log line.
 */
package com.dortano.multicriteriasdk.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dortano.multicriteriasdk.ApiClient;
import com.dortano.multicriteriasdk.BleSdkFacade;
import com.dortano.multicriteriasdk.DeviceDetectionListener;
import com.dortano.multicriteriasdk.auth.AuthUtils;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.LogUtils;

public class DeviceBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "b";

    private DeviceDetectionListener callback;

    public void setCallback(DeviceDetectionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Authorization is checked first, so without it every event is discarded before the
        // callback or intent extras are looked at.
        if (!AuthUtils.hasAuth()) {
            Log.d(TAG, "未通过鉴权，无法获取连接数据");
            return;
        }

        LogUtils.d(TAG, "onReceive: " + action);
        if (callback == null) {
            LogUtils.d(TAG, "no snCallBask impl");
            return;
        }
        // Every action carries the device under this key; an intent without it is ignored whatever
        // its action.
        SNDevice snDevice = intent.getParcelableExtra(EXTRA_KEY_TYPE);

        if (snDevice == null) {
            return;
        }

        if (ACTION_DEVICE_CONNECT_STATUS.equals(action)) {
            LogUtils.d(TAG, "onReceive: snDevice=" + snDevice.toString());
            BoothDeviceConnectState status = intent.getParcelableExtra(EXTRA_KEY_STATUS);
            // The listener is told before the shared map changes; a missing status extra arrives
            // as null and is both passed on and stored as null.
            callback.onConnectStateChanged(snDevice, status);
            BleSdkFacade.connectStates.put(snDevice.getMac(), status);

        } else if (ACTION_DEVICE_DATA.equals(action)) {
            LogUtils.d(TAG, "onReceive: snDevice=" + snDevice.toString());
            DeviceDetectionData data = intent.getParcelableExtra(EXTRA_KEY_DATA);

            // Upload failures are caught and logged so that the listener still receives the data
            // below.
            try {
                ApiClient.uploadResult(snDevice, data);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.getMessage());
            }

            callback.onDataDetected(snDevice, data);

        } else if (ACTION_DEVICE_DETECTION_STATUS.equals(action)) {
            DeviceDetectionState detectState = intent.getParcelableExtra(EXTRA_KEY_DETECTION_STATUS);
            callback.onDetectionStateChanged(snDevice, detectState);
        }


    }


    /**
     * Senders and onReceive use these same constants, so each action and its extra keys must stay
     * paired on both sides.
     */
    private static final String ACTION_DEVICE_CONNECT_STATUS = "sn_action_device_connect_status";
    private static final String ACTION_DEVICE_DETECTION_STATUS = "sn_action_device_detection_status";
    private static final String EXTRA_KEY_STATUS = "device_status";
    private static final String EXTRA_KEY_DETECTION_STATUS = "device_detection_status";


    private static final String ACTION_DEVICE_DATA = "sn_action_device_data";
    private static final String EXTRA_KEY_DATA = "device_data";

    private static final String EXTRA_KEY_TYPE = "device_type";

    /**
     * Unlike the two state senders, this does not check snDevice; with a null device the intent
     * carries no device and onReceive drops it.
     */
    public static void sendData(Context context, SNDevice snDevice, com.dortano.multicriteriasdk.bean.DeviceDetectionData data) {
        Intent intent = new Intent(ACTION_DEVICE_DATA);
        intent.putExtra(EXTRA_KEY_TYPE, snDevice);
        intent.putExtra(EXTRA_KEY_DATA, data);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendConnectState(Context context, SNDevice snDevice, BoothDeviceConnectState status) {
        // A null device returns without broadcasting anything.
        if (snDevice==null)return;
        Intent intent = new Intent(ACTION_DEVICE_CONNECT_STATUS);
        intent.putExtra(EXTRA_KEY_TYPE, snDevice);
        intent.putExtra(EXTRA_KEY_STATUS, status);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendDetectionState(Context context, SNDevice snDevice, DeviceDetectionState status) {
        if (snDevice==null)return;
        Intent intent = new Intent(ACTION_DEVICE_DETECTION_STATUS);
        intent.putExtra(EXTRA_KEY_TYPE,snDevice);
        intent.putExtra(EXTRA_KEY_DETECTION_STATUS, status);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
