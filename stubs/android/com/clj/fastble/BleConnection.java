/*
 * Stand-in for FastBle (com.clj.fastble, 2.3.x API): one GATT connection. Keeps the user's
 * callbacks, turns the framework's BluetoothGattCallback events into them on the main thread,
 * and runs descriptor and characteristic writes one at a time (each waits for its completion
 * event or OPERATE_TIMEOUT).
 */
package com.clj.fastble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings({"MissingPermission", "deprecation"})
class BleConnection {
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private enum State {CONNECTING, CONNECTED, DISCONNECTED}

    final BleManager manager;
    final BleDevice bleDevice;
    private final BleGattCallback userCallback;
    volatile BluetoothGatt gatt;
    private volatile State state = State.CONNECTING;
    private boolean activeDisconnect;
    private boolean reported;
    private final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();
    private final Map<String, BleIndicateCallback> indicateCallbacks = new HashMap<>();
    private final ArrayDeque<GattOperation> operations = new ArrayDeque<>();
    private GattOperation current;

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            if (state == State.CONNECTING) {
                manager.log("connect timeout: " + bleDevice.getMac());
                fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
        }
    };

    private final Runnable operationTimeout = new Runnable() {
        @Override
        public void run() {
            GattOperation op = current;
            current = null;
            if (op != null) {
                op.failed(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
            runNext();
        }
    };

    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            manager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            manager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDiscovered(g, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            deliver(characteristic.getUuid(), value == null ? new byte[0] : value.clone());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            deliver(characteristic.getUuid(), value == null ? new byte[0] : value.clone());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            completeOperation(status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                                          final int status) {
            completeOperation(status);
        }
    };

    BleConnection(BleManager manager, BleDevice bleDevice, BleGattCallback userCallback) {
        this.manager = manager;
        this.bleDevice = bleDevice;
        this.userCallback = userCallback;
    }

    void started(BluetoothGatt gatt) {
        this.gatt = gatt;
        manager.mainHandler.postDelayed(connectTimeout, BleManager.CONNECT_TIMEOUT);
    }

    boolean isConnected() {
        return state == State.CONNECTED;
    }

    // ------------------------------------------------------------------ connection events (main thread)

    private void onStateChange(BluetoothGatt g, int status, int newState) {
        if (g != null) {
            gatt = g;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (state != State.CONNECTING) {
                return;
            }
            boolean discovering;
            try {
                discovering = gatt.discoverServices();
            } catch (SecurityException e) {
                discovering = false;
            }
            if (!discovering) {
                fail(new BleException(BleException.ERROR_CODE_GATT, "GATT discover services exception occurred!"));
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            boolean wasConnected = state == State.CONNECTED;
            state = State.DISCONNECTED;
            manager.mainHandler.removeCallbacks(connectTimeout);
            closeGatt();
            manager.removeConnection(this);
            failPendingOperations();
            if (reported) {
                return;
            }
            reported = true;
            if (wasConnected) {
                userCallback.onDisConnected(activeDisconnect, bleDevice, g, status);
            } else {
                userCallback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_GATT,
                        "Gatt Exception Occurred! status=" + status));
            }
        }
    }

    private void onDiscovered(BluetoothGatt g, int status) {
        if (state != State.CONNECTING) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            manager.mainHandler.removeCallbacks(connectTimeout);
            state = State.CONNECTED;
            userCallback.onConnectSuccess(bleDevice, g, status);
        } else {
            fail(new BleException(BleException.ERROR_CODE_GATT, "GATT discover services exception occurred! status=" + status));
        }
    }

    /** Connecting failed: drop the link and report once. */
    private void fail(BleException exception) {
        manager.mainHandler.removeCallbacks(connectTimeout);
        state = State.DISCONNECTED;
        try {
            gatt.disconnect();
        } catch (RuntimeException ignored) {
            // already gone
        }
        closeGatt();
        manager.removeConnection(this);
        failPendingOperations();
        if (!reported) {
            reported = true;
            userCallback.onConnectFail(bleDevice, exception);
        }
    }

    void disconnect() {
        activeDisconnect = true;
        if (state == State.DISCONNECTED) {
            return;
        }
        if (state == State.CONNECTING) {
            fail(new BleException(BleException.ERROR_CODE_OTHER, "disconnected while connecting"));
            return;
        }
        try {
            gatt.disconnect();
        } catch (RuntimeException e) {
            onStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** Replaced by a new connection to the same device: close without reporting. */
    void closeSilently() {
        reported = true;
        state = State.DISCONNECTED;
        manager.mainHandler.removeCallbacks(connectTimeout);
        try {
            gatt.disconnect();
        } catch (RuntimeException ignored) {
            // already gone
        }
        closeGatt();
    }

    private void closeGatt() {
        try {
            if (gatt != null) {
                gatt.close();
            }
        } catch (RuntimeException ignored) {
            // already closed
        }
    }

    // ------------------------------------------------------------------ data from the device

    private void deliver(final UUID characteristic, final byte[] value) {
        manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String key = characteristic.toString().toLowerCase();
                BleNotifyCallback notify = notifyCallbacks.get(key);
                if (notify != null) {
                    notify.onCharacteristicChanged(value);
                }
                BleIndicateCallback indicate = indicateCallbacks.get(key);
                if (indicate != null) {
                    indicate.onCharacteristicChanged(value);
                }
            }
        });
    }

    // ------------------------------------------------------------------ operations (main thread)

    private BluetoothGattCharacteristic findCharacteristic(String serviceUuid, String characteristicUuid) {
        if (gatt == null || serviceUuid == null || characteristicUuid == null) {
            return null;
        }
        try {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    void enableNotify(String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, notifyUuid);
        if (characteristic == null
                || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "this characteristic not support notify!"));
            return;
        }
        notifyCallbacks.put(characteristic.getUuid().toString().toLowerCase(), callback);
        enableChannel(characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, new Result() {
            @Override
            public void success() {
                callback.onNotifySuccess();
            }

            @Override
            public void failure(BleException e) {
                callback.onNotifyFailure(e);
            }
        });
    }

    void enableIndicate(String serviceUuid, String indicateUuid, final BleIndicateCallback callback) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, indicateUuid);
        if (characteristic == null
                || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
            callback.onIndicateFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "this characteristic not support indicate!"));
            return;
        }
        indicateCallbacks.put(characteristic.getUuid().toString().toLowerCase(), callback);
        enableChannel(characteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, new Result() {
            @Override
            public void success() {
                callback.onIndicateSuccess();
            }

            @Override
            public void failure(BleException e) {
                callback.onIndicateFailure(e);
            }
        });
    }

    private void enableChannel(final BluetoothGattCharacteristic characteristic, final byte[] value,
                               final Result result) {
        boolean set;
        try {
            set = gatt.setCharacteristicNotification(characteristic, true);
        } catch (SecurityException e) {
            set = false;
        }
        if (!set) {
            result.failure(new BleException(BleException.ERROR_CODE_GATT,
                    "gatt setCharacteristicNotification fail"));
            return;
        }
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // A characteristic without a client configuration descriptor is reported as a successful
        // notify or indicate in this stub, whereas FastBle reports a failure ("descriptor equals
        // null") in that case.
        if (descriptor == null) {
            result.success();
            return;
        }
        enqueue(new GattOperation() {
            @Override
            boolean start(BluetoothGatt g) {
                descriptor.setValue(value);
                return g.writeDescriptor(descriptor);
            }

            @Override
            void done(int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    result.success();
                } else {
                    result.failure(new BleException(BleException.ERROR_CODE_GATT,
                            "gatt writeDescriptor fail, status=" + status));
                }
            }

            @Override
            void failed(BleException e) {
                result.failure(e);
            }
        });
    }

    void write(String serviceUuid, String writeUuid, byte[] data, final BleWriteCallback callback) {
        final BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, writeUuid);
        if (characteristic == null || (characteristic.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "this characteristic not support write!"));
            return;
        }
        final int total = (data.length + BleManager.SPLIT_WRITE_NUM - 1) / BleManager.SPLIT_WRITE_NUM;
        final boolean[] aborted = {false};
        for (int i = 0; i < total; i++) {
            final int index = i + 1;
            final byte[] packet = Arrays.copyOfRange(data, i * BleManager.SPLIT_WRITE_NUM,
                    Math.min(data.length, (i + 1) * BleManager.SPLIT_WRITE_NUM));
            enqueue(new GattOperation() {
                @Override
                boolean skip() {
                    return aborted[0];
                }

                @Override
                boolean start(BluetoothGatt g) {
                    int props = characteristic.getProperties();
                    characteristic.setWriteType((props & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                            ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                            : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    characteristic.setValue(packet);
                    return g.writeCharacteristic(characteristic);
                }

                @Override
                void done(int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onWriteSuccess(index, total, packet);
                    } else {
                        failed(new BleException(BleException.ERROR_CODE_GATT,
                                "gatt writeCharacteristic fail, status=" + status));
                    }
                }

                @Override
                void failed(BleException e) {
                    aborted[0] = true;
                    callback.onWriteFailure(e);
                }
            });
        }
    }

    private void enqueue(GattOperation operation) {
        operations.add(operation);
        runNext();
    }

    private void runNext() {
        while (current == null && !operations.isEmpty()) {
            GattOperation op = operations.poll();
            if (op.skip()) {
                continue;
            }
            if (state != State.CONNECTED || gatt == null) {
                op.failed(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
                continue;
            }
            boolean started;
            try {
                started = op.start(gatt);
            } catch (RuntimeException e) {
                started = false;
            }
            if (started) {
                current = op;
                manager.mainHandler.postDelayed(operationTimeout, BleManager.OPERATE_TIMEOUT);
            } else {
                op.failed(new BleException(BleException.ERROR_CODE_GATT, "gatt operation could not start"));
            }
        }
    }

    private void completeOperation(final int status) {
        manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GattOperation op = current;
                if (op == null) {
                    return;
                }
                current = null;
                manager.mainHandler.removeCallbacks(operationTimeout);
                op.done(status);
                runNext();
            }
        });
    }

    private void failPendingOperations() {
        manager.mainHandler.removeCallbacks(operationTimeout);
        GattOperation op = current;
        current = null;
        BleException gone = new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!");
        if (op != null) {
            op.failed(gone);
        }
        while (!operations.isEmpty()) {
            GattOperation next = operations.poll();
            if (!next.skip()) {
                next.failed(gone);
            }
        }
    }

    private interface Result {
        void success();

        void failure(BleException e);
    }

    private abstract static class GattOperation {
        boolean skip() {
            return false;
        }

        abstract boolean start(BluetoothGatt gatt);

        abstract void done(int status);

        abstract void failed(BleException e);
    }
}
