/*
 * Drives one BLE device connection for a protocol subclass. connectThenStart records the device
 * and asks the fastble manager to connect, passing this object as the GATT callback. On success
 * the handler keeps the BleDevice. Then, on a single background thread, it waits, subscribes to
 * the first notify and indicate characteristics, waits again and calls onAfterSetup. Received
 * bytes go through the subclass's parseData and, when non-null, on to the listener taken from
 * BleDeviceManager. Connection-state changes and write-completion steps reach that listener too.
 * The connecting flag blocks a second connect until a failure or disconnect callback clears it.
 */
package com.dortano.multicriteriasdk.blebooth;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

public abstract class BleDeviceHandler extends com.clj.fastble.callback.BleGattCallback implements BleProtocol<DeviceDetectionData> {

    /**
     * Source of the listener; resolveListener re-reads it on every event, so a listener swapped on
     * the host takes effect at once.
     */
    protected BleDeviceManager sessionHost;
    protected SNDevice device;
    private final String tag = BleDeviceHandler.class.getSimpleName();
    protected BleCallback listener;
    private BleDevice bleDevice;
    /**
     * Last state reported to the listener; starts at 0, the value the code also uses for failure
     * and disconnect, while 2 marks a successful connection.
     */
    private BoothDeviceConnectState connectState = new BoothDeviceConnectState(0);
    /**
     * Set when a connect is requested and cleared only by onConnectFail or onDisConnected, so it
     * stays true for as long as the link is up.
     */
    private boolean connecting = false;
    /**
     * Filled by enableNotification or enableIndication from the first service UUID; both write
     * methods send to this service, so they rely on one of those having run.
     */
    private String serviceUuid = "";

    /**
     * A null host is accepted; resolveListener then returns null and every notify method skips
     * delivery.
     */
    public BleDeviceHandler(BleDeviceManager host) {
        sessionHost = host;
        if (host != null) {
            listener = host.getInternalListener();
        }
    }

    private void connectDevice() {
        LogUtils.i(tag, "setupConnection: 连接Ble设备：（" + device.getDeviceName() + "：" + device.getMac() + "）");
        connecting = true;
        // Passing this makes the library report onStartConnect, onConnectFail, onConnectSuccess
        // and onDisConnected back to this handler.
        com.clj.fastble.BleManager.getInstance().connect(device.getMac(), this);
    }

    private void startConnect() {
        connectDevice();
    }

    @Override
    public void onConnectFail(BleDevice bleDevice, BleException exception) {
        connecting = false;
        if (resolveListener() != null) {
            // Reports state 0 straight to the listener, bypassing updateConnectState, so the
            // stored connectState is left unchanged.
            listener.onConnectStateChanged(device, new BoothDeviceConnectState(0));
        }
    }

    @Override
    public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
        // Goes through updateConnectState, which drops the event if 2 is already stored.
        updateConnectState(device, new BoothDeviceConnectState(2));
        LogUtils.i(tag, "onConnectSuccess Ble设备（" + device.getDeviceName()
                + "----" + bleDevice.getName() + "：" + bleDevice.getMac() + "）连接成功");
        this.bleDevice = bleDevice;

        // Runs setup on the RxJava single scheduler so the sleeps below do not hold the thread
        // delivering this callback; the emitter is never signalled and the subscription is not
        // kept.
        Observable.create((ObservableOnSubscribe<Object>) emitter ->
                prepareNotifications(emitter))
                .subscribeOn(Schedulers.single())
                .subscribe();

    }

    private void prepareNotifications(ObservableEmitter emitter) {
        try {
            // Waits 500 ms before subscribing and 300 ms before onAfterSetup, so subclass setup
            // starts after both subscriptions are requested; an interrupt is rethrown unchecked.
            Thread.sleep(500);
            enableNotification();
            enableIndication();
            Thread.sleep(300);
            onAfterSetup();
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }

    }


    @Override
    public void onDisConnected(boolean isActiveDisConnected, final BleDevice bleDevice, BluetoothGatt gatt, int status) {
        LogUtils.i(tag, "onDisConnected Ble设备（" + device.getDeviceName()
                + "----" + bleDevice.getName() + "：" + bleDevice.getMac() + "）断开连接");
        // Clearing connecting here is what lets a later connectThenStart proceed.
        updateConnectState(device, new BoothDeviceConnectState(0));
        connecting = false;
    }

    public void enableNotification() {
        LogUtils.d(tag, "enableNotification: ");
        UUID[] notifyUuids = getNotifyUuids();
        UUID[] serviceUuids = getServiceUuids();
        // Nothing is subscribed unless the subclass supplies at least one notify UUID and one
        // service UUID; only the first of each is used, e.g. services {S1, S2} and notify {N1}
        // subscribe N1 on S1.
        if (notifyUuids == null || notifyUuids.length == 0 || serviceUuids == null || serviceUuids.length == 0) {
            return;
        }
        serviceUuid = serviceUuids[0].toString();
        com.clj.fastble.BleManager.getInstance().notify(bleDevice, serviceUuid, notifyUuids[0].toString(), new com.clj.fastble.callback.BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {

            }

            @Override
            public void onNotifyFailure(BleException exception) {
                LogUtils.i(tag, "onNotifyFailure ：设备连接错误（" + device.getDeviceName() + "）"
                        + "  exception：" + exception.toString());
            }

            @Override
            public void onCharacteristicChanged(byte[] dataBytes) {
                // The null check guards only the log line; parsing and delivery run either way,
                // and isSilent lets a subclass mute the per-packet log.
                if (bleDevice != null && !isSilent()) {
                    LogUtils.i(tag, "Notify ：收到来自设备（" + device.getDeviceName()
                            + "----" + bleDevice.getName() + " ：" + bleDevice.getMac() + "）的消息 ："
                            + HexUtils.toHexString(dataBytes));
                }
                // The characteristic passed to parseData is always null here, and the result is
                // tagged with data type 1; notifyData drops a null result.
                notifyData(device, new BleDataType(1), parseData(null, dataBytes));
            }
        });
    }

    public void enableIndication() {
        UUID[] indicateUuids = getIndicateUuids();
        UUID[] serviceUuids = getServiceUuids();
        // Same rule as for notify: the first indicate UUID on the first service, or nothing.
        if (indicateUuids == null || indicateUuids.length == 0 || serviceUuids == null || serviceUuids.length == 0) {
            return;
        }
        serviceUuid = serviceUuids[0].toString();
        com.clj.fastble.BleManager.getInstance().indicate(bleDevice, serviceUuid, indicateUuids[0].toString(), new com.clj.fastble.callback.BleIndicateCallback() {
            @Override
            public void onIndicateSuccess() {

            }

            @Override
            public void onIndicateFailure(BleException exception) {

            }

            @Override
            public void onCharacteristicChanged(byte[] dataBytes) {
                if (!isSilent()) {
                    LogUtils.i(tag, "Indicate ：收到来自设备（" + device.getDeviceName()
                            + "----" + bleDevice.getName() + " ：" + bleDevice.getMac() + "）的消息 ："
                            + HexUtils.toHexString(dataBytes));
                }
                // Indicated data takes the same path as notified data, so parseData receives
                // identical arguments for both sources.
                notifyData(device, new BleDataType(1), parseData(null, dataBytes));
            }

        });
    }

    @Override
    public void disconnect() {
        LogUtils.d(tag, "disconnect: ");
        com.clj.fastble.BleManager.getInstance().disconnect(bleDevice);
        // Reports 0 at once instead of waiting for onDisConnected; when a listener is present,
        // that later callback finds 0 stored and is deduplicated, but it still clears connecting.
        updateConnectState(device, new BoothDeviceConnectState(0));
    }

    @Override
    public void connectThenStart(SNDevice device) {
        LogUtils.d(tag, "connectThenStart: ");
        // Ignored while a connection is pending or established, so the device set earlier is kept.
        if (connecting) {
            LogUtils.d(tag, "connectThenStart: 连接未断开");
            return;
        }
        setDevice(device);
        startConnect();
    }

    public void setDevice(SNDevice device) {
        this.device = device;
    }


    public void writeQuietly(UUID characteristic, byte[] data) {

        // Same write as writeCharacteristic but with no log and no step report; success and
        // failure are both ignored.
        com.clj.fastble.BleManager.getInstance().write(bleDevice, serviceUuid, characteristic.toString(), data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWritten) {

            }

            @Override
            public void onWriteFailure(BleException exception) {
            }
        });
    }


    public void writeCharacteristic(UUID characteristic, byte[] data, int index, BleStep step) {
        LogUtils.i(tag, "writeCharacteristic: (" + device.getDeviceName() + "----" + device.getMac() + "----" + characteristic + "：" + HexUtils.formatHex(data));
        com.clj.fastble.BleManager.getInstance().write(bleDevice, serviceUuid, characteristic.toString(), data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWritten) {
                // On success the listener gets a new BleStep labelled "Step <action> complete"
                // carrying the original rawData and data, e.g. action 3 gives "Step 3 complete";
                // failures report nothing.
                notifyStep(device, new BleStep("Step " + step.action + " complete", step.rawData, step.data));
            }

            @Override
            public void onWriteFailure(BleException exception) {

            }
        });
    }

    protected boolean isSilent() {
        // Subclasses return true to suppress per-packet receive logs; data is still delivered.
        return false;
    }

    protected void updateConnectState(SNDevice device, BoothDeviceConnectState connectState) {
        // Repeats of the stored state are dropped before logging or notifying.
        if (this.connectState.getState() == connectState.getState()) {
            return;
        }
        LogUtils.i(tag, "notifyDeviceStateChange （" + device.getDeviceName() + " ：" + device.getMac() + "） "
                + "连接状态变化：当前状态：" + connectState.toString() + "之前状态：" + this.connectState.toString());
        if (resolveListener() != null) {
            listener.onConnectStateChanged(device, connectState);
            // The state is stored only when a listener exists and the value is 2 or 0; any other
            // value is forwarded but not recorded, so it is never deduplicated.
            if (connectState.getState() == 2 || connectState.getState() == 0) {
                this.connectState = connectState;
            }
        }
    }

    protected void notifyData(SNDevice device, BleDataType dataType, Object data) {
        if (resolveListener() != null) {
            if (data == null) {
                return;
            }
            listener.onDataReceived(device, dataType, data);
        }
    }

    protected void notifyStep(SNDevice device, BleStep step) {
        if (resolveListener() != null) {
            listener.onStepChanged(device, step);
        }
    }

    /**
     * Refreshes the field from the host and returns it; null when there is no host or the host
     * currently gives none.
     */
    private BleCallback resolveListener() {
        if (sessionHost != null) {
            listener = sessionHost.getInternalListener();
            return listener;
        }
        return null;
    }

    public DeviceDetectionData parse(byte[] dataBytes) {
        // Returns null here; the receive callbacks call parseData, not this method.
        return null;
    }

    //基类`extend`时不发生异常的默认实现
    protected void onAfterSetup() {

    }

    @Override
    public void onStartConnect() {

    }

    //不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast to the type variable lets a checked exception leave without a throws
        // clause; the method never returns, and its RuntimeException type lets callers write throw
        // sneakyThrow(e).
        throw (T) throwable;
    }
}
