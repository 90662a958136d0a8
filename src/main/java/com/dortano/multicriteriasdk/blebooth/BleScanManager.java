/*
 * Runs a repeating Bluetooth scan and fans each round's results out to the registered callbacks.
 * startPeriodicScan starts an RxJava interval that fires almost at once and then every 10 seconds.
 * Each tick runs scanOnce, which skips the round or starts a BLE or classic scan. The choice
 * depends on the Bluetooth state, pending tasks and BleDeviceManager's reconnect list. Found
 * addresses go into a map that each new round clears, so containsDevice answers for the latest
 * round only. A timer error re-arms the scan after a two-second wait.
 */
package com.dortano.multicriteriasdk.blebooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.dortano.multicriteriasdk.BleSdkFacade;
import com.dortano.multicriteriasdk.BleScanner;
import com.dortano.multicriteriasdk.ScanCallback2;
import com.dortano.multicriteriasdk.bluebooth.BluetoothAdapterChecker;
import com.dortano.multicriteriasdk.connect.TaskManager;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class BleScanManager {

    protected ScanCallback2 callback;
    protected ScanCallback2 extraCallback;
    /**
     * When true every tick returns at once while the timer keeps running.
     */
    protected boolean paused;
    private io.reactivex.disposables.Disposable timerDisposable;
    /**
     * Address-to-name map of devices found since the latest scan started; logged and cleared at
     * the start of the next round.
     */
    private HashMap<String, String> foundDevices = new HashMap<>();
    /**
     * Stops a second timer from being created; set back to true when the timer errors or
     * completes.
     */
    private boolean readyToScan = true;
    private io.reactivex.Observable<Long> timer;

    private BleScanManager() {

    }

    /**
     * Creates the single instance on the first call and returns it on every later one.
     */
    public static BleScanManager getInstance() {
        if (ScanManagerHolder.instance == null) {
            ScanManagerHolder.instance = new BleScanManager();
        }
        return ScanManagerHolder.instance;
    }

    public void setCallback(ScanCallback2 scanCallback) {
        callback = scanCallback;
    }

    public void setPaused(boolean stopped) {
        paused = stopped;
    }

    @SuppressLint("LongLogTag")
    public void startPeriodicScan() {
        if (readyToScan) {
            // Even when ready, a timer that is still subscribed is left running.
            if (timer != null && timerDisposable != null && !timerDisposable.isDisposed()) {
                return;
            }
            // First tick after 1 ms, then every 10 000 ms; ticks are emitted on the io scheduler
            // and handled on the single scheduler, so scanOnce runs one round at a time.
            timer = io.reactivex.Observable.interval(1L, 10 * 1000L, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.single());
            timerDisposable = timer.subscribe(
                    tick -> scanOnce(tick),
                    error -> onScanError(error),
                    () -> onScanComplete()
            );
            readyToScan = false;
        }
    }

    private void onScanError(Throwable error) {
        // Marks ready before the 2 s wait so the restart below can build a new timer.
        readyToScan = true;
        try {
            Thread.sleep(2000);
            startPeriodicScan();
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    private void onScanComplete() {
        readyToScan = true;
    }

    @SuppressLint("LongLogTag")
    private void scanOnce(long tick) {

        if (paused) {
            return;
        }

        boolean bluetoothAvailable = BluetoothAdapterChecker.getInstance().isAvailable();
        // Active scanning means the adapter is available and TaskManager has pending tasks.
        boolean isActiveScanning = (bluetoothAvailable && TaskManager.getInstance().hasTasks());

        boolean reconnectEmpty = BleDeviceManager.getInstance().isReconnectEmpty();
        // With nothing to reconnect but tasks pending, the tick is skipped, so active scanning
        // only reaches the scan below when reconnect entries exist.
        if (reconnectEmpty && isActiveScanning) {
            return;
        }

        // BLE is chosen on every third tick while reconnect entries exist, or whenever active
        // scanning gets here; e.g. with reconnects pending and no tasks, ticks 0, 3, 6 scan BLE
        // and ticks 1, 2, 4 scan classic, and with neither, every tick scans classic.
        boolean scanBle = (!BleDeviceManager.getInstance().isReconnectEmpty() && tick % 3 == 0) || isActiveScanning;
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : foundDevices.keySet()) {
            stringBuilder.append(" {");
            stringBuilder.append(key);
            stringBuilder.append("：");
            stringBuilder.append(foundDevices.get(key));
            stringBuilder.append("},");
            stringBuilder.append(" ");
        }
        LogUtils.i("ScanningForConnectManager", "扫描开始，扫描模式：" + (scanBle ? "Ble" : "经典蓝牙") + "上次扫描结果：" + stringBuilder.toString());
        // Cleared before the new scan so the map holds only this round's devices.
        foundDevices.clear();
        // Each event goes to extraCallback first, then to callback, skipping whichever is null.
        BleScanner.getInstance().startScan(BleSdkFacade.getApplication(), scanBle, "", 50, "", new ScanCallback2() {
            @Override
            public void onDataReceived(BluetoothDevice device, byte[] scanRecord) {
                if (extraCallback != null) {
                    extraCallback.onDataReceived(device, scanRecord);
                }
                if (callback != null) {
                    callback.onDataReceived(device, scanRecord);
                }
            }

            @Override
            public void complete() {
                if (extraCallback != null) {
                    extraCallback.complete();
                }
                if (callback != null) {
                    callback.complete();
                }
            }

            @Override
            public void onDeviceFound(BluetoothDevice device) {
                // Devices with a null or empty address are neither recorded nor forwarded; a
                // repeated address overwrites its stored name.
                if (device != null && !TextUtils.isEmpty(device.getAddress())) {
                    foundDevices.put(device.getAddress(), device.getName());
                    if (extraCallback != null) {
                        extraCallback.onDeviceFound(device);
                    }

                    if (callback != null) {
                        callback.onDeviceFound(device);
                    }
                }
            }
        });
    }

    public boolean containsDevice(String mac) {
        // True only for addresses seen since the current round began.
        return foundDevices.containsKey(mac);
    }

    //不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Rethrows a checked exception unchecked and never returns.
        throw (T) throwable;
    }

    private static class ScanManagerHolder {
        private static BleScanManager instance = null;
    }
}
