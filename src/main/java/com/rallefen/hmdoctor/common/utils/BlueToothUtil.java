/*
 * Wraps the system Bluetooth adapter for device scanning. getInstance builds one shared object
 * from the first context it gets. Its methods query or drive discovery on the cached adapter, and
 * createIntentFilter returns the actions a receiver must listen for to hear the scan's results.
 */
package com.rallefen.hmdoctor.common.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.widget.Toast;

public class BlueToothUtil {
    private static BlueToothUtil instance;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Only the first call's context is used; later calls return the cached object whatever context
     * they pass. The constructor is also public, so callers can create objects outside this shared
     * instance.
     */
    public static BlueToothUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BlueToothUtil(context);
        }
        return instance;
    }

    public BlueToothUtil(Context context) {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter means the device has no Bluetooth; the user is told by a toast and the
        // field stays null.
        if (bluetoothAdapter == null) {
            Toast.makeText(context, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取蓝牙开启状态
     */
    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重新开始搜索
     */
    public void restartDiscovery() {
        // Cancelling a running scan first means startDiscovery always begins a fresh scan rather
        // than joining one in progress.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();// 开始搜索蓝牙设备
    }

    /**
     * 取消搜索
     */
    public void cancelDiscovery() {
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();// 停止搜索
        }
    }

    /**
     * 创建蓝牙注册Filter
     */
    public IntentFilter createIntentFilter() {
        // Covers adapter on/off, each found device, scan start and finish, and bond changes; pass
        // it with a BroadcastReceiver to registerReceiver.
        IntentFilter intentFilter = new IntentFilter();
        /** 蓝牙开启状态改变 */
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        /** 找到蓝牙设备 */
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        /** 蓝牙搜索结束 */
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        /** 蓝牙搜索开始 */
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        /** 蓝牙配对状态改变 */
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        return intentFilter;
    }

}
