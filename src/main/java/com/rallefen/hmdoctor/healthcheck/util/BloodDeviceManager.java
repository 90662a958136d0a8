/*
 * Finds one Bluetooth LE device by its MAC address, compared ignoring case, and connects to its
 * GATT server. It turns on notifications for the first notifying characteristic and collects the
 * incoming bytes. Each stage is reported as a plain broadcast that getIntentFilter matches. The
 * scan timeout and the found-device step both run on a main-looper Handler. The GATT handle, write
 * characteristic and byte buffer are static, so every instance shares them. Expected order:
 * scanDevice(true), wait for the notification success broadcast, exchange data, then close.
 */
package com.rallefen.hmdoctor.healthcheck.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.xutils.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * 血氧仪的蓝牙连接：按已绑定的 mac 扫描、连接 GATT、打开通知，并以广播告知页面：
 * start_scan（开始扫描）、search_timeout（扫描超时未找到）、ACTION_GATT_CONNECTED / ACTION_GATT_DISCONNECTED、
 * notification.success（通知已打开，可交给 SpoDriver 读写）。
 * 设备通知来的字节存在 receivedData 中，由 {@link BloodGattReader} 取走；命令由 {@link BloodGattWriter} 写入 writeCharacteristic。
 */
public class BloodDeviceManager {

    /**
     * The broadcasts carry no extras, so receivers branch on these action strings alone.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_NOTIFICATION_SUCCESS = "com.example.bluetooth.le.notification.success";
    public static final String ACTION_SEARCH_TIMEOUT = "search_timeout";
    public static final String ACTION_START_SCAN = "start_scan";

    /** 客户端特征配置描述符（打开通知时写入） */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** 扫描时长，超时未找到设备即停止并广播 search_timeout */
    private static final long SCAN_PERIOD = 8000;

    /** 当前连接的 GATT；未连接或已关闭时为 null */
    public static BluetoothGatt bluetoothGatt;
    /** 设备的可写特征，服务发现后得到 */
    static BluetoothGattCharacteristic writeCharacteristic;
    /** 设备通知来、尚未被读取的字节 */
    static final ByteArrayOutputStream receivedData = new ByteArrayOutputStream();

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    private final String deviceMac;
    /**
     * onLeScan may be called off the main thread; posting the found-device work here puts it on
     * the same thread as scanTimeout, so the two never race over scanning.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Whichever of scanTimeout and the found-device runnable runs first clears this flag; the
     * other then does nothing.
     */
    private boolean scanning;

    public BloodDeviceManager(Context context, BluetoothAdapter bluetoothAdapter, String deviceMac) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.deviceMac = deviceMac;
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GATT_CONNECTED);
        filter.addAction(ACTION_GATT_DISCONNECTED);
        filter.addAction(ACTION_NOTIFICATION_SUCCESS);
        filter.addAction(ACTION_SEARCH_TIMEOUT);
        filter.addAction(ACTION_START_SCAN);
        return filter;
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            // Fires 8000 ms after the scan starts; the check makes it a no-op if the device was
            // already found or the scan was stopped.
            if (scanning) {
                scanning = false;
                bluetoothAdapter.stopLeScan(leScanCallback);
                broadcast(ACTION_SEARCH_TIMEOUT);
            }
        }
    };

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The same device can be reported many times during one scan, and each report posts a
            // runnable. Only the first sees scanning true, so connect runs once.
            if (device != null && device.getAddress() != null && device.getAddress().equalsIgnoreCase(deviceMac)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanning) {
                            scanning = false;
                            // Cancels the pending timeout; otherwise search_timeout would be
                            // broadcast 8 s after the start even though a connection is under way.
                            handler.removeCallbacks(scanTimeout);
                            bluetoothAdapter.stopLeScan(leScanCallback);
                            connect(device);
                        }
                    }
                });
            }
        }
    };

    /**
     * enable 为 true 时开始扫描（已连接或正在扫描时不重复），false 时停止扫描。
     */
    public void scanDevice(boolean enable) {
        if (enable) {
            // disconnect leaves bluetoothGatt set, so a fresh scan is refused until close has
            // cleared it; a null MAC also refuses to scan.
            if (scanning || bluetoothGatt != null || deviceMac == null) {
                return;
            }
            scanning = true;
            broadcast(ACTION_START_SCAN);
            handler.postDelayed(scanTimeout, SCAN_PERIOD);
            bluetoothAdapter.startLeScan(leScanCallback);
        } else if (scanning) {
            scanning = false;
            handler.removeCallbacks(scanTimeout);
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    private void connect(BluetoothDevice device) {
        LogUtil.i("connect oximeter " + device.getAddress());
        // Resets the buffer under the same lock that onCharacteristicChanged writes under, so
        // bytes from an earlier session are dropped before the new one starts.
        synchronized (receivedData) {
            receivedData.reset();
        }
        // autoConnect false asks for a direct connection now; the handle is kept in the static
        // field, and all events come to gattCallback.
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
    }

    public void disconnect() {
        scanDevice(false);
        if (bluetoothGatt != null) {
            // Only drops the link; the GATT object stays open and referenced, and
            // STATE_DISCONNECTED later reaches gattCallback.
            bluetoothGatt.disconnect();
        }
    }

    public void close(Context context) {
        scanDevice(false);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // Must be nulled: discovery picks a write characteristic only while this is null, so
        // otherwise the old one would be kept for the next connection.
        writeCharacteristic = null;
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED);
                // Discovery starts only after connecting; on disconnect the GATT is not closed
                // here, which is left to close.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery returns with no broadcast, so the page hears nothing more after
            // ACTION_GATT_CONNECTED.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            BluetoothGattCharacteristic notifyCharacteristic = null;
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    // The first notifying characteristic in service order wins, and a
                    // characteristic with both properties can serve both roles.
                    if (notifyCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notifyCharacteristic = characteristic;
                    }
                    if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeCharacteristic = characteristic;
                    }
                }
            }
            if (notifyCharacteristic == null) {
                return;
            }
            // Enabling locally only routes notifications to this app; the descriptor write tells
            // the device to send them, and success is announced once onDescriptorWrite confirms
            // it.
            gatt.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            } else {
                broadcast(ACTION_NOTIFICATION_SUCCESS);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                broadcast(ACTION_NOTIFICATION_SUCCESS);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Values from any GATT other than the current one are dropped. Bytes are appended,
            // never overwritten, until something reads them out.
            if (value != null && gatt == bluetoothGatt) {
                synchronized (receivedData) {
                    receivedData.write(value, 0, value.length);
                }
            }
        }
    };
}
