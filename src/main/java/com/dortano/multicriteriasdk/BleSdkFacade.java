/*
 * Static entry point of the SDK. init passes the Application to each manager singleton and to
 * BleScanner. startConnect registers a listener and splits SNDevice entries by their type
 * description into three lists, one each for the BLE, classic Bluetooth and third-party task
 * managers. It then starts periodic BLE scanning with BleDeviceManager as the scan callback.
 * disconnectDevices applies the same split to stop devices, and onPause and onResume flip pause
 * flags on all four managers together. deviceList is a cache that DeviceListCallback fills from
 * the network.
 */
package com.dortano.multicriteriasdk;

import android.app.Application;

import com.dortano.multicriteriasdk.auth.AuthStatusListener;
import com.dortano.multicriteriasdk.bean.DeviceForDataBase;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleScanManager;
import com.dortano.multicriteriasdk.bluebooth.BluetoothAdapterChecker;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.connect.TaskManager;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleSdkFacade {
    static final String TAG = "c";
    //全局Application上下文
    private static Application application;
    //设备列表 网络请求缓存
    static List<DeviceForDataBase> deviceList ;
    /**
     * 设备连接状态
     */
    public static Map<String, BoothDeviceConnectState> connectStates= new HashMap<>();;

    /**
     * Initialize default application.
     */
    public static void init(Application mApplication) {
        // The Application is stored before the managers receive it, so getApplication and
        // getString already work during their init calls.
        application = mApplication;
        ReceiverManager.getInstance().setContext(mApplication);
        BleDeviceManager.getInstance().init2(mApplication);
        BluetoothAdapterChecker.getInstance().init(mApplication);
        TaskManager.getInstance().setContext(mApplication);
        BleScanner.getInstance().init(mApplication);
    }

    /**
     * 初始化SDK并进行授权
     * @param application Application
     * @param callback 授权结果回调
     */
    public static void initWithAuth(Application application, AuthStatusListener callback) {
        // The managers get the context before authentication starts; authorize can also be called
        // on its own later.
        init(application);
        authorize(callback);
    }
    /**
     * Authorizes the SDK.
     *
     * @param callback {@link AuthStatusListener}
     */
    public static void authorize(AuthStatusListener callback) {
        ApiClient.authenticate(callback);

    }
    /**
     * Gets application.
     */
    public static Application getApplication() {
        return application;
    }
    /**
     * 获取字符串，替代 context.getString() 方法
     *
     * @param resId    res id
     * @param formatArgs 替代符
     * @return String
     */
    public static String getString(int resId, Object... formatArgs) {
        // Before init, application is null and this returns an empty string instead of a formatted
        // resource.
        if (application != null) {
            return application.getString(resId, formatArgs);
        } else {
            return "";
        }
    }

    /**
     * 开始连接需要连接的设备列表
     * @param deviceList 设备列表
     * @param mListener 设备连接状态listener
     */
    public static void startConnect(List<SNDevice> deviceList, DeviceDetectionListener mListener) {
        try {

            // The listener is registered before the empty-list check, so a call with no devices
            // still registers it. A null listener leaves existing registrations alone.
            if (mListener != null){
                ReceiverManager.getInstance().registerListener(mListener);
            }
            if (deviceList == null || deviceList.size() == 0){
                return;
            }
            List<SNDevice> bleList = new ArrayList<>();
            List<SNDevice> btList = new ArrayList<>();
            List<SNDevice> oldBleList = new ArrayList<>();
            // Devices are sorted by the description string from getDesc(). Only exact matches of the
            // four listed descriptions count; any other device is skipped without a log line.
            for (int i = 0; i < deviceList.size(); i++) {
                SNDevice snDevice = deviceList.get(i);
                // A device whose type is null throws here, and the catch below ends the whole
                // call. No device in the list is then connected, because the connect calls come
                // after this loop.
                String bmDisType = snDevice.getBoothType().getDesc();
                if ("低功耗蓝牙".equals(bmDisType) || "无需连接的低功耗蓝牙".equals(bmDisType)) {
                    bleList.add(snDevice);
                }else if ("经典蓝牙".equals(bmDisType)) {
                    btList.add(snDevice);
                }else if ("其他集成".equals(bmDisType)) {
                    oldBleList.add(snDevice);
                }
            }
            LogUtils.i(TAG, "待连接的BLE设备数：" + bleList.size() + "\n" + "经典蓝牙设备数：" + btList.size()+"\n"+"其它蓝牙设备数："+oldBleList.size());

            // Each manager receives its list even when the list is empty.
            BleDeviceManager.getInstance().connectDevices(bleList);
            BluetoothAdapterChecker.getInstance().connectDevices(btList);
            TaskManager.getInstance().startTasks(oldBleList);

            //开启BLE扫描
            BleScanManager.getInstance().setCallback(BleDeviceManager.getInstance());
            BleScanManager.getInstance().startPeriodicScan();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG,"startConnect: ----error-----"+e.toString());
        }
    }

    /**
     * 停止连接设备集合中的所有设备
     * @param  deviceList 设备列表
     */
    public static void disconnectDevices(List<SNDevice> deviceList) {
        try {
            if (deviceList == null || deviceList.size() == 0){
                return;
            }
            List<SNDevice> bleList = new ArrayList<>();
            List<SNDevice> btList = new ArrayList<>();
            List<SNDevice> safeList = new ArrayList<>();
            // Uses the same description-based split as startConnect; a device whose type is not
            // one of the four listed is left untouched.
            for (int i = 0; i < deviceList.size(); i++) {
                SNDevice snDevice = deviceList.get(i);
                String bmDisType = snDevice.getBoothType().getDesc();
                if ("低功耗蓝牙".equals(bmDisType) || "无需连接的低功耗蓝牙".equals(bmDisType)) {
                    bleList.add(snDevice);
                } else if ("经典蓝牙".equals(bmDisType)) {
                    btList.add(snDevice);
                }else if ("其他集成".equals(bmDisType)) {
                    safeList.add(snDevice);
                }
            }


            BleDeviceManager.getInstance().disconnectDevices(bleList);
            BluetoothAdapterChecker.getInstance().disconnectDevices(btList);
            TaskManager.getInstance().stopTasks(safeList);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG,"startConnect: ----error-----"+e.toString());
        }
    }

    /**
     * 暂停所有蓝牙连接
    * */
    public static void onPause() {
        // Only flags are set here; no connection is closed and the registered listener stays in
        // place. onResume clears the same flags in the same order.
        LogUtils.i(TAG,"暂停所有蓝牙连接");
        //ble
        BleDeviceManager.getInstance().setReconnectPaused(true);

        //classic bluetooth
        BluetoothAdapterChecker.getInstance().setPaused(true);

        //第三方集成
        TaskManager.getInstance().setAllStopRequested(true);

        //ble scan
        BleScanManager.getInstance().setPaused(true);
    }

    /**
     * 恢复所有蓝牙连接
    * */
    public static void onResume() {
        LogUtils.i(TAG,"恢复所有蓝牙连接");
        //ble
        BleDeviceManager.getInstance().setReconnectPaused(false);

        //classic bluetooth
        BluetoothAdapterChecker.getInstance().setPaused(false);

        //第三方集成
        TaskManager.getInstance().setAllStopRequested(false);

        //ble scan
        BleScanManager.getInstance().setPaused(false);
    }

}
