/*
 * Finds nearby Bluetooth devices by one of two scan paths chosen per call, reporting matches to a
 * ScanCallback2 and ending with its complete(). The classic path starts discovery on an
 * RxBluetooth instance. It then builds a filtered, address-deduplicated, time-limited Rx stream,
 * whose subscription is kept in scanSubscription. The FastBle path sets a scan rule on BleManager
 * and lets results through only while the shared scanning flag is set. stopScan tears down both
 * paths and clears that flag, and isScanning reports true if any of three sources still looks
 * active. Scan times are given in units of 100 ms, so macScanTime 50 means 5000 ms.
 */
package com.dortano.multicriteriasdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.dortano.multicriteriasdk.bluebooth.RxBluetooth;
import com.dortano.multicriteriasdk.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BleScanner {
    private static final String TAG = "e";
    private Context context;
    private RxBluetooth bluetooth;
    private Disposable scanSubscription;
    /**
     * Written by the FastBle callbacks and by stopScan; it gates only the FastBle path, and the Rx
     * path never reads it.
     */
    public boolean scanning = false;

    // 单例模式
    private static class InstanceHolder {
        private static BleScanner instance;
    }

    /**
     * The holder field starts null and is filled on the first call here, not at class load, so
     * every later call returns that same object.
     */
    public static BleScanner getInstance() {
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new BleScanner();
        }
        return InstanceHolder.instance;
    }

    /**
     * 初始化扫描器
     */
    public void init(Context context) {
        // startRxScan replaces this RxBluetooth with a new one, so stopScan and isScanning check
        // the instance made here only until the first classic scan.
        this.context = context;
        this.bluetooth = new RxBluetooth(context);
    }

    /**
     * 开始扫描
     * @param useNewScan 是否使用新扫描方式
     * @param macName 设备名称
     * @param macScanTime 扫描时间 (单位 100 毫秒)
     * @param macAddress 设备mac地址
     * @param scanCallback 扫描结果回调
     */
    public void startScan(Context context, boolean useNewScan, String macName, int macScanTime, String macAddress, ScanCallback2 scanCallback) {
        // True selects the FastBle scanner; false selects RxBluetooth discovery. The filtering
        // rules differ between the two, as noted in each method.
        if (useNewScan) {
            startFastBleScan(context, macName, macScanTime, macAddress, scanCallback);
        } else {
            startRxScan(context, macName, macScanTime, macAddress, scanCallback);
        }
    }

    /**
     * 使用RxBluetooth库扫描设备
     */
    private void startRxScan(Context context, String macName, int macScanTime, String macAddress, ScanCallback2 scanCallback) {
        // A fresh RxBluetooth is made on each classic scan, and the later cancelDiscovery calls
        // act on it. If discovery cannot start, only a log line is written: no subscription is
        // made and the callback hears nothing.
        bluetooth = new RxBluetooth(context);
        if (!bluetooth.startDiscovery()) {
            LogUtils.i(TAG, " startDiscovery error");
            return;
        }
        // The stream is cut off after macScanTime * 100 ms by take; for example, macScanTime 100
        // gives 10 s, after which onScanComplete runs. Work is subscribed on the io scheduler, and
        // callbacks arrive on the main thread.
        scanSubscription = bluetooth
                .observeDevices()
                .filter(new Predicate<BluetoothDevice>() {
                    @Override
                    public boolean test(BluetoothDevice device) {
                        return matches(device);
                    }

                    public boolean matches(BluetoothDevice device) {
                        String name = device.getName();

                        // The address wins here: a non-empty macAddress passes only an exact
                        // address match and ignores macName. Otherwise unnamed devices are
                        // dropped, and a name passes if it holds any comma-separated token,
                        // ignoring case. For example, "Scale,BP" passes "My bp-01". Tokens are not
                        // trimmed, so "Scale, BP" looks for " bp" with the leading space.
                        if (!TextUtils.isEmpty(macAddress)) {
                            // 按地址过滤
                            return macAddress.equals(device.getAddress());
                        } else if (!TextUtils.isEmpty(name)) {
                            // 按名称过滤
                            if (!TextUtils.isEmpty(macName)) {
                                // 按名称关键字匹配
                                String[] valueList = macName.split(",");
                                for (String value : valueList) {
                                    if (name.toLowerCase().contains(value.toLowerCase())) {
                                        return true;
                                    }
                                }
                                return false;
                            } else {
                                // 扫描所有设备
                                return true;
                            }
                        } else {
                            // 移除匹配名称为空或空字符串的设备
                            return false;
                        }
                    }
                })
                .distinct(new Function<BluetoothDevice, String>() {
                    @Override
                    public String apply(BluetoothDevice from) {
                        // Deduplicating on the address means a device seen again during the same
                        // scan is reported only once.
                        return extractAddress(from);
                    }

                    public String extractAddress(BluetoothDevice device) {
                        return device.getAddress();
                    }
                })
                .take(macScanTime * 100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(device -> notifyDeviceFound(scanCallback, device), err -> onScanError(scanCallback, err), () -> onScanComplete(scanCallback));
    }

    /**
     * Called on the main thread for each device that passed the filter and was seen for the first
     * time.
     */
    private static void notifyDeviceFound(ScanCallback2 scanCallback, BluetoothDevice device) {
        LogUtils.d("ScanUnBleDevice 扫描到带名称的设备----" + device.getAddress() + " : " + device.getName());
        scanCallback.onDeviceFound(device);
    }

    /**
     * Cancels discovery and still reports complete(), so the caller gets one end signal whether
     * the stream fails or times out.
     */
    private void onScanError(ScanCallback2 scanCallback, Throwable err) {
        LogUtils.d(TAG, "scanDevice: throwable" + err.toString());
        bluetooth.cancelDiscovery();
        scanCallback.complete();
    }

    /**
     * Runs when take ends the stream. Disposing the subscription in stopScan does not reach here,
     * so complete() is not called on a manual stop.
     */
    private void onScanComplete(ScanCallback2 scanCallback) {
        LogUtils.d(TAG, "ScanUnBleDevice 扫描任务结束");
        bluetooth.cancelDiscovery();
        scanCallback.complete();
    }

    /**
     * 使用FastBle库扫描设备
     */
    private void startFastBleScan(Context context, String macName, int macScanTime, String macAddress, ScanCallback2 scanCallback) {
        LogUtils.d(TAG, "Start scanBleDevice: name = " + macName);
        // The timeout uses the same 100 ms unit, so macScanTime 30 gives 3000 ms.
        com.clj.fastble.scan.BleScanRuleConfig scanRule = new com.clj.fastble.scan.BleScanRuleConfig.Builder()
                .setAutoConnect(false)
                .setScanTimeOut(macScanTime * 100) // 设置扫描时间
                .build();
        com.clj.fastble.BleManager.getInstance().initScanRule(scanRule);
        com.clj.fastble.BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // complete() is called here only while scanning is set, whatever the list holds.
                if (scanning) {
                    scanCallback.complete();
                }
            }

            @Override
            public void onScanStarted(boolean success) {
                // Set whatever the success value is, and cleared only by stopScan. From then on
                // onScanning passes devices through.
                scanning = true;
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Drops devices that arrive before onScanStarted or after stopScan.
                if (!scanning) return;

                String deviceName = bleDevice.getDevice().getName();
                String deviceAddress = bleDevice.getDevice().getAddress();
                if (TextUtils.isEmpty(deviceName)) return;

                boolean matches = false;
                // Unlike the Rx path, the name wins here: a non-empty macName ignores macAddress,
                // and tokens are trimmed, so "Scale, BP" matches "bp-01". Without macName, an
                // empty macAddress accepts every named device; otherwise the address must match
                // exactly.
                if (!TextUtils.isEmpty(macName)) {
                    // 按名称过滤
                    if (!TextUtils.isEmpty(deviceName)) {
                        String[] valueArray = macName.split(",");
                        for (String value : valueArray) {
                            if (deviceName.toLowerCase().contains(value.trim().toLowerCase())) {
                                matches = true;
                                break;
                            }
                        }
                    }
                } else {
                    // 按地址过滤
                    if (TextUtils.isEmpty(macAddress) || macAddress.equals(deviceAddress)) {
                        matches = true;
                    }
                }

                // For each match, the raw advertisement bytes are delivered before onDeviceFound.
                if (matches) {
                    scanCallback.onDataReceived(bleDevice.getDevice(), bleDevice.getScanRecord());
                    scanCallback.onDeviceFound(bleDevice.getDevice());
                }
            }
        });
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        // Rx teardown: disposing stops the stream without triggering onScanComplete, so discovery
        // is cancelled here directly if it is still running.
        if (scanSubscription != null) {
            if (!scanSubscription.isDisposed()) {
                scanSubscription.dispose();
            }
            if (bluetooth != null && bluetooth.isDiscovering()) {
                bluetooth.cancelDiscovery();
            }
            scanSubscription = null;
        }
        // Cleared unconditionally, so a later FastBle scan ignores devices until onScanStarted sets it
        // again.
        scanning = false;
        // FastBle is cancelled only when its manager reports a scan in progress.
        if (com.clj.fastble.BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            com.clj.fastble.BleManager.getInstance().cancelScan();
        }
    }

    /**
     * 是否正在扫描
     */
    public boolean isScanning() {
        // The three sources are checked in order, and any active one returns true. Discovery still
        // running on the current RxBluetooth counts even after its subscription is gone.
        if (scanSubscription != null && !scanSubscription.isDisposed()) {
            LogUtils.d(TAG, "isScaning: true");
            return true;
        }
        if (bluetooth != null && bluetooth.isDiscovering()) {
            LogUtils.d(TAG, "isScaning: true");
            return true;
        }
        if (com.clj.fastble.BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            LogUtils.d(TAG, "isScaning: true");
            return true;
        }
        return false;
    }
}
