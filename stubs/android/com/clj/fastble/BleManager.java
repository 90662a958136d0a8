/*
 * Stand-in for FastBle (com.clj.fastble, 2.3.x API): BLE scan, connect, notify/indicate and write
 * on top of the framework's BluetoothAdapter (startLeScan) and BluetoothGatt. All callbacks are
 * delivered on the main thread; GATT operations of one device run one after the other.
 *
 * Under Robolectric a test drives it through the framework shadows: enable the adapter
 * (ShadowBluetoothAdapter.setEnabled), hand scan results to the LeScanCallback
 * (ShadowBluetoothAdapter.getSingleLeScanCallback().onLeScan(device, rssi, record)), add the
 * device's services (ShadowBluetoothGatt.addDiscoverableService) and connect it
 * (ShadowBluetoothDevice.simulateGattConnectionChange(0, STATE_CONNECTED)), then deliver the
 * device's bytes with ShadowBluetoothGatt.getGattCallback().onCharacteristicChanged(gatt,
 * characteristic) after characteristic.setValue(bytes). Idle the main looper after each step.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("MissingPermission")
public class BleManager {
    static final String TAG = "FastBle";
    /** Bytes per written packet. */
    static final int SPLIT_WRITE_NUM = 20;
    static final long CONNECT_TIMEOUT = 10000;
    static final long OPERATE_TIMEOUT = 5000;

    private static final BleManager INSTANCE = new BleManager();

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    /**
     * This stub keeps any number of connections at once, unlike FastBle, which caps them (seven by
     * default) and disconnects the least recently used device beyond that.
     */
    private final Map<String, BleConnection> connections = new HashMap<>();
    boolean enableLog = true;

    // scan state
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            final long nanos = SystemClock.elapsedRealtimeNanos();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceFound(new BleDevice(device, rssi, scanRecord, nanos));
                }
            });
        }
    };
    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        if (app != null && app != context) {
            context = app;
            BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                bluetoothAdapter = manager.getAdapter();
            }
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public BleManager enableLog(boolean enable) {
        enableLog = enable;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        if (config != null) {
            scanRuleConfig = config;
        }
    }

    public BleScanRuleConfig getScanRuleConfig() {
        return scanRuleConfig;
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    void log(String msg) {
        if (enableLog) {
            Log.i(TAG, msg);
        }
    }

    // ------------------------------------------------------------------ scan

    public void scan(final BleScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                startScan(callback);
            }
        });
    }

    private void startScan(BleScanCallback callback) {
        if (!isBlueEnable() || scanState == BleScanState.STATE_SCANNING) {
            log("scan refused: bluetooth off or already scanning");
            callback.onScanStarted(false);
            callback.onScanFinished(new ArrayList<BleDevice>());
            return;
        }
        scanResults.clear();
        scanCallback = callback;
        boolean started;
        try {
            started = bluetoothAdapter.startLeScan(leScanCallback);
        } catch (SecurityException e) {
            started = false;
        }
        scanState = started ? BleScanState.STATE_SCANNING : BleScanState.STATE_IDLE;
        callback.onScanStarted(started);
        if (!started) {
            scanCallback = null;
            callback.onScanFinished(new ArrayList<BleDevice>());
            return;
        }
        // Only the scan timeout is taken from the rule config here, and its auto-connect flag at
        // connectGatt. The device name, MAC and service UUID filters that FastBle applies to scan
        // results are ignored in this stub, so onLeScan and onScanning see every device found.
        if (scanRuleConfig.getScanTimeOut() > 0) {
            mainHandler.postDelayed(scanTimeoutTask, scanRuleConfig.getScanTimeOut());
        }
    }

    private void onDeviceFound(BleDevice device) {
        if (scanState != BleScanState.STATE_SCANNING || scanCallback == null || device.getDevice() == null) {
            return;
        }
        scanCallback.onLeScan(device);
        for (BleDevice seen : scanResults) {
            if (seen.getDevice().equals(device.getDevice())) {
                return;
            }
        }
        scanResults.add(device);
        scanCallback.onScanning(device);
    }

    private void stopScan() {
        mainHandler.removeCallbacks(scanTimeoutTask);
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        try {
            bluetoothAdapter.stopLeScan(leScanCallback);
        } catch (RuntimeException e) {
            log("stopLeScan: " + e);
        }
        scanState = BleScanState.STATE_IDLE;
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        if (callback != null) {
            callback.onScanFinished(new ArrayList<>(scanResults));
        }
    }

    public void cancelScan() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        });
    }

    /** (sic, FastBle's spelling) */
    public BleScanState getScanSate() {
        return scanState;
    }

    // ------------------------------------------------------------------ connect

    public BluetoothGatt connect(String mac, BleGattCallback bleGattCallback) {
        if (bluetoothAdapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) {
            BleDevice none = new BleDevice(null);
            bleGattCallback.onStartConnect();
            bleGattCallback.onConnectFail(none, new BleException(BleException.ERROR_CODE_OTHER,
                    "Bluetooth not available or invalid address: " + mac));
            return null;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac.toUpperCase());
        return connect(new BleDevice(device, 0, null, 0), bleGattCallback);
    }

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback bleGattCallback) {
        if (bleGattCallback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        bleGattCallback.onStartConnect();
        if (!isBlueEnable()) {
            bleGattCallback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER,
                    "Bluetooth not enable!"));
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            bleGattCallback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER,
                    "Not Found Device Exception Occurred!"));
            return null;
        }
        BleConnection old;
        synchronized (connections) {
            old = connections.remove(bleDevice.getMac());
        }
        if (old != null) {
            old.closeSilently();
        }
        BleConnection connection = new BleConnection(this, bleDevice, bleGattCallback);
        synchronized (connections) {
            connections.put(bleDevice.getMac(), connection);
        }
        BluetoothGatt gatt;
        BluetoothDevice device = bleDevice.getDevice();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = device.connectGatt(context, scanRuleConfig.isAutoConnect(), connection.gattCallback,
                        BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(context, scanRuleConfig.isAutoConnect(), connection.gattCallback);
            }
        } catch (SecurityException e) {
            gatt = null;
        }
        if (gatt == null) {
            removeConnection(connection);
            bleGattCallback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_GATT,
                    "connectGatt returned nothing"));
            return null;
        }
        connection.started(gatt);
        return gatt;
    }

    public void disconnect(final BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BleConnection connection = getConnection(bleDevice);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    public void disconnectAllDevice() {
        List<BleConnection> all;
        synchronized (connections) {
            all = new ArrayList<>(connections.values());
        }
        for (BleConnection connection : all) {
            disconnect(connection.bleDevice);
        }
    }

    public boolean isConnected(BleDevice bleDevice) {
        BleConnection connection = getConnection(bleDevice);
        return connection != null && connection.isConnected();
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        BleConnection connection = getConnection(bleDevice);
        return connection == null ? null : connection.gatt;
    }

    BleConnection getConnection(BleDevice bleDevice) {
        if (bleDevice == null || bleDevice.getMac() == null) {
            return null;
        }
        synchronized (connections) {
            return connections.get(bleDevice.getMac());
        }
    }

    void removeConnection(BleConnection connection) {
        synchronized (connections) {
            if (connections.get(connection.bleDevice.getMac()) == connection) {
                connections.remove(connection.bleDevice.getMac());
            }
        }
    }

    // ------------------------------------------------------------------ notify / indicate / write

    public void notify(final BleDevice bleDevice, final String uuid_service, final String uuid_notify,
                       final BleNotifyCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BleConnection connection = getConnection(bleDevice);
                if (connection == null || !connection.isConnected()) {
                    callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER,
                            "This device not connect!"));
                } else {
                    connection.enableNotify(uuid_service, uuid_notify, callback);
                }
            }
        });
    }

    public void indicate(final BleDevice bleDevice, final String uuid_service, final String uuid_indicate,
                         final BleIndicateCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleIndicateCallback can not be Null!");
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                BleConnection connection = getConnection(bleDevice);
                if (connection == null || !connection.isConnected()) {
                    callback.onIndicateFailure(new BleException(BleException.ERROR_CODE_OTHER,
                            "This device not connect!"));
                } else {
                    connection.enableIndicate(uuid_service, uuid_indicate, callback);
                }
            }
        });
    }

    public void write(final BleDevice bleDevice, final String uuid_service, final String uuid_write,
                      final byte[] data, final BleWriteCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (data == null || data.length == 0) {
                    callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                            "the data to be written is empty"));
                    return;
                }
                BleConnection connection = getConnection(bleDevice);
                if (connection == null || !connection.isConnected()) {
                    callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                            "This device not connect!"));
                } else {
                    connection.write(uuid_service, uuid_write, data.clone(), callback);
                }
            }
        });
    }

    void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
