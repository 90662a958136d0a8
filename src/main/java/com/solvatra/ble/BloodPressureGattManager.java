/*
 * Drives one Bluetooth LE connection to a blood pressure device. connect opens a GATT link,
 * service discovery finds the notify and write characteristics and turns notifications on, and
 * requestData writes the request command. Link state changes come back as broadcasts that the
 * class sends to itself, and its receiver maps each one to an onConnectionEvent code. Incoming
 * notification frames are checksummed, decoded and posted to eventHandler, which calls onPulse,
 * onStatus, onMeasurement or onMeasurementError on the thread that built the object. A measurement
 * or measurement error then starts a delayed disconnect and close of the link.
 */
package com.solvatra.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public abstract class BloodPressureGattManager {
    /**
     * This is the current link, replaced on each connect. The callback compares incoming events
     * against it to ignore events from an earlier link.
     */
    private BluetoothGatt gatt;
    private List<BluetoothGattService> services;
    /**
     * Both are set in onServicesDiscovered by UUID match. writeCharacteristic must be non-null
     * before requestData is called.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BroadcastReceiver mStateReceiver;
    /**
     * Each of these actions is received by this instance's own receiver and turned into one of the
     * event codes below.
     */
    private static String ACTION_CONNECTED = "com.ble.blood.pressure.connected.jiemeirui";
    private static String ACTION_DISCONNECTED = "com.ble.blood.pressure.disconnected.jiemeirui";
    private static String ACTION_CONNECT_FAILED = "com.ble.blood.pressure.connect.failed.jiemeirui";
    private static String ACTION_CONNECT_SUCCESS = "com.ble.blood.pressure.connect.success.jiemeirui";
    private static String ACTION_TIME_OUT = "com.ble.blood.pressure.time.out.jiemeirui";
    private Activity activity;
    private BluetoothGattCallback gattCallback;
    private int connectionState;

    /**
     * These codes are passed to onConnectionEvent: CONNECTED when the link comes up,
     * SERVICEDISCOVERED once the write characteristic is found, CONNECTFAILED when it is not,
     * DISCONNECTED when the link drops and TIMEOUT for the time-out action.
     */
    public static final int CONNECTED = 0;
    public static final int DISCONNECTED = 1;
    public static final int CONNECTFAILED = 2;
    public static final int TIMEOUT = 3;
    public static final int SERVICEDISCOVERED = 4;

    /**
     * It is created with the no-argument Handler constructor, so it is bound to the Looper of the
     * thread that constructs the manager. Every subclass hook therefore runs there rather than on
     * the Bluetooth callback thread. Measurement and measurement error also start the delayed
     * teardown through disconnectDevice.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PULSE) {
                int pulse = (Integer) msg.obj;
                onPulse(pulse);
            } else if (msg.what == STATUS) {
                int statistics = (Integer) msg.obj;
                onStatus(statistics);
            } else if (msg.what == MEASUREMENT) {
                int lowPressure = msg.arg1;
                int highPressure = msg.arg2;
                int pulse = (Integer) msg.obj;
                onMeasurement(lowPressure, highPressure, pulse);
                disconnectDevice();
            } else if (msg.what == MEASUREMENTERROR) {
                onMeasurementError();
                disconnectDevice();
            }
        }
    };
    /**
     * These are the message codes for eventHandler; they only need to differ from each other.
     */
    public static final int MEASUREMENT = 0x0D;
    public static final int MEASUREMENTERROR = 0x0E;
    public static final int STATUS = 0x0C;
    public static final int PULSE = 0x0B;
    private byte[] commandSet1;
    private byte[] commandSet3;
    private byte[] commandSet4;
    private byte[] commandSet5;
    private byte[] requestCommand;
    private int commandCodeA = -31;
    private int commandCodeB = -21;

    /**
     * Both UUIDs are compared with characteristic UUIDs as case-insensitive strings during service
     * discovery.
     */
    private UUID notifyUuid = UUID.fromString("00002af0-0000-1000-8000-00805f9b34fb");
    private UUID writeUuid = UUID.fromString("00002af1-0000-1000-8000-00805f9b34fb");
    /**
     * Runs the two-step teardown: message 131 disconnects, then queues 132, which closes the link
     * 400 ms later.
     */
    private Handler mHandlerEvent;

    public BloodPressureGattManager(final Activity hostActivity) {
        activity = hostActivity;
        // One callback object is shared by every connectGatt call from this instance, so it relies
        // on comparing the incoming gatt with the current field to tell links apart.
        gattCallback = new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.i("blb jiemeirui", "state change status:" + status + ", newState:" + newState + ", hasCode:" + gatt.hashCode());
                // Events from a BluetoothGatt that connect has since replaced are skipped. On
                // STATE_CONNECTED, discovery starts at once and its result arrives in
                // onServicesDiscovered.
                if (gatt.hashCode() == BloodPressureGattManager.this.gatt.hashCode()) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Log.i("blb", "-------state connected");
                        hostActivity.sendBroadcast(new Intent(ACTION_CONNECTED));
                        connectionState = 1;
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.i("blb", "---------disconnected");

                        hostActivity.sendBroadcast(new Intent(ACTION_DISCONNECTED));
                        connectionState = 0;
                    }
                    Log.i("blb", "state change, status:" + status + ", new State:" + newState);
                }

                super.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                Log.i("blb", "device service discovered");
                List<BluetoothGattService> gattServices = gatt.getServices();
                services = gattServices;
                Log.i("blb", "-------gatt service size:" + gattServices.size());
                // Every characteristic of every service is checked. If several match the same
                // UUID, the last match is kept.
                for (int i = 0; i < gattServices.size(); i++) {
                    BluetoothGattService gattService = gattServices.get(i);
                    List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                    Log.i("blb", "--------i:" + i + ", uuid:" + gattService.getUuid() + ", characteristic size:" + characteristics.size());
                    for (int j = 0; j < characteristics.size(); j++) {
                        BluetoothGattCharacteristic characteristic = characteristics.get(j);
                        int pro = characteristic.getProperties();
                        if (characteristics.get(j).getUuid().toString().equalsIgnoreCase(notifyUuid.toString())) {
                            notifyCharacteristic = characteristics.get(j);
                        }
                        if (characteristics.get(j).getUuid().toString().equalsIgnoreCase(writeUuid.toString())) {
                            writeCharacteristic = characteristics.get(j);
                        }
                        Log.i("blb", "---------i's character:" + characteristic.getUuid() + ", ");
                        if ((pro & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            Log.i("blb", "----notifycation is available, i:" + i + ", j:" + j);
                        }
                    }
                }
                // Notifications need both the local setCharacteristicNotification call and the
                // enable value written to the standard Client Characteristic Configuration
                // descriptor on the device. Without the descriptor write the device sends no
                // frames.
                if (notifyCharacteristic != null) {
                    BloodPressureGattManager.this.gatt.setCharacteristicNotification(notifyCharacteristic, true);
                    BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        BloodPressureGattManager.this.gatt.writeDescriptor(descriptor);
                    }
                }
                // Success depends only on the write characteristic. A device without the notify
                // characteristic still reports SERVICEDISCOVERED but delivers no frames.
                if (BloodPressureGattManager.this.gatt != null && writeCharacteristic != null) {
                    hostActivity.sendBroadcast(new Intent(ACTION_CONNECT_SUCCESS));
                } else {
                    hostActivity.sendBroadcast(new Intent(ACTION_CONNECT_FAILED));
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                Log.i("blb", "character read");
                String st = bytesToHexString(characteristic.getValue());
                Log.i("blb", gatt.getDevice().getName() + " recieved " + st + ", length:" + characteristic.getValue().length);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                Log.i("blb", "------write");
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                Log.i("blb", "---------characteristic changed read from device:" + bytesToHexString(characteristic.getValue()));
                if (gatt.hashCode() == BloodPressureGattManager.this.gatt.hashCode()) {
                    byte[] ds = characteristic.getValue();
                    Message msg = eventHandler.obtainMessage();
                    // Frames are told apart only by length: 7 bytes is pulse, 8 is status and 17
                    // is a measurement; any other length is dropped. Each check XORs bytes 1 to
                    // n-1, last byte included, and accepts the frame when the result is zero,
                    // meaning the last byte equals the XOR of bytes 1..n-2. Byte 0 is not covered.
                    // For example, in a 7-byte frame ds[1..5] = 01 02 04 00 48 XOR to 4F, so ds[6]
                    // must be 4F.
                    if (ds.length == 7) {
                        byte result = ds[6];
                        for (int i = 1; i < ds.length - 1; i++) {
                            result ^= ds[i];
                        }
                        if (result == 0) {
                            // Builds a big-endian 16-bit value from bytes 4 and 5; bytes 0x00 and
                            // 0x48 give 72.
                            int value = (ds[4] & 0xFF) << 8 | (ds[5] & 0xFF);
                            msg.what = PULSE;
                            msg.obj = value;
                            eventHandler.sendMessage(msg);
                        }

                    } else if (ds.length == 8) {
                        byte result = ds[7];
                        for (int i = 1; i < ds.length - 1; i++) {
                            result ^= ds[i];
                        }
                        if (result == 0) {
                            byte statistics = ds[6];
                            msg.what = STATUS;
                            // The byte is not masked, so values from 0x80 up arrive as negatives,
                            // for example 0xFF as -1.
                            msg.obj = (int) statistics;
                            eventHandler.sendMessage(msg);
                        }
                    } else if (ds.length == 17) {
                        byte result = ds[16];
                        for (int i = 1; i < ds.length - 1; i++) {
                            result ^= ds[i];
                        }
                        if (result == 0) {
                            // A zero in byte 5 selects a result, and any other value is reported
                            // as a measurement error. Because byte 5 is zero here, arg1 reduces to
                            // byte 6 alone (0..255), while arg2 and the pulse each use two bytes.
                            // For example, ds[7]=0x00 and ds[8]=0x78 give arg2 = 120.
                            if (ds[5] == 0x00) {
                                /**
                                 * calculate the blood pressure
                                 * */
                                msg.what = MEASUREMENT;
                                msg.arg1 = (ds[5] & 0xFF) << 8 | (ds[6] & 0XFF);
                                msg.arg2 = (ds[7] & 0XFF) << 8 | (ds[8] & 0xFF);
                                msg.obj = (ds[11] & 0xFF) << 8 | (ds[12] & 0XFF);
                                eventHandler.sendMessage(msg);
                            } else {
                                msg.what = MEASUREMENTERROR;
                                eventHandler.sendMessage(msg);
                            }

                        }
                    }
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                Log.i("blb", "descrptor read");
                descriptor.getValue();
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                Log.i("blb", "descrptor write");
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                Log.i("blb", "ReliableWriteCompleted");
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                Log.i("blb", "ReadRemoteRssi");
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                Log.i("blb", "----onMtuChanged");
            }
        };
        registerStateReceiver();
        commandSet1 = new byte[]{0x02, 0x40, (byte) 0xdc, 0x01, (byte) 0xa2, 0x3f};
        requestCommand = new byte[]{0x02, 0x40, (byte) 0xdc, 0x01, (byte) 0xa1, 0x3c};
        commandSet3 = new byte[]{0x02, 0x40, (byte) 0xdc, 0x01, (byte) 0xa3, 0x3e};
        commandSet4 = new byte[]{0x02, 0x40, (byte) 0xdc, 0x01, (byte) 0xA4, 0x27};
        commandSet5 = new byte[]{0x02, 0x40, (byte) 0xdc, 0x01, (byte) 0xA5, 0x40};
        // checksum byte: XOR of bytes 1..4
        for (int i = 2; i < 5; i++) {
            commandSet5[5] ^= commandSet5[i];
        }

        // Each message acts on whatever gatt holds when it runs, not necessarily the link that
        // produced the result. Disconnect comes before close because closing first would end the
        // callbacks, including the one reporting the disconnect.
        mHandlerEvent = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (131 == msg.what) {
                    gatt.disconnect();
                    mHandlerEvent.sendEmptyMessageDelayed(132, 400);
                } else if (132 == msg.what) {
                    gatt.close();
                }
            }
        };
    }

    /**
     * From a result to close takes about 700 ms: 300 ms until the disconnect, then 400 ms until
     * the close.
     */
    private void disconnectDevice() {
        mHandlerEvent.sendEmptyMessageDelayed(131, 300);
    }

    /**
     * Precondition: SERVICEDISCOVERED must already have been reported, because gatt and
     * writeCharacteristic are null before that and this method does not check them. The reply
     * arrives later through onCharacteristicChanged, not as a return value.
     */
    public void requestData() {
        writeCharacteristic.setValue(requestCommand);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Called once from the constructor, and the null check stops a second call from adding another
     * receiver. The receiver is registered without a handler, so onReceive runs on the main
     * thread, and the Bluetooth callbacks reach onConnectionEvent there.
     */
    private void registerStateReceiver() {
        if (mStateReceiver == null) {
            mStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (ACTION_CONNECTED.equals(action)) {//成功
                        Log.i("blb", "-------- connected in receiver");
                        onConnectionEvent(CONNECTED);
                    } else if (ACTION_DISCONNECTED.equals(action)) {//断开
                        Log.i("blb", "----- disconected in receiver");
                        onConnectionEvent(DISCONNECTED);
                    } else if (ACTION_CONNECT_FAILED.equals(action)) {//连接失败
                        Log.i("blb", "------ connected, get service failed");
                        onConnectionEvent(CONNECTFAILED);
                    } else if (ACTION_TIME_OUT.equals(action)) {//超时
                        Log.i("blb", "----- scan time out, can't find device");
                        onConnectionEvent(TIMEOUT);
                    } else if (ACTION_CONNECT_SUCCESS.equals(action)) {
                        Log.i("blb", "------ connected and get service successful");
                        onConnectionEvent(SERVICEDISCOVERED);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_CONNECTED);
            filter.addAction(ACTION_DISCONNECTED);
            filter.addAction(ACTION_CONNECT_FAILED);
            filter.addAction(ACTION_TIME_OUT);
            filter.addAction(ACTION_CONNECT_SUCCESS);
            activity.registerReceiver(mStateReceiver, filter);
        }
    }

    /**
     * Closing gatt ends callbacks for the current link. Unregistering the receiver stops the
     * activity delivering further broadcasts to this manager.
     */
    public void destroyResource() {
        if (mStateReceiver != null) {
            if (gatt != null) {
                gatt.close();
            }
            activity.unregisterReceiver(mStateReceiver);
        }

    }

    public void connect(BluetoothDevice bluetoothDevice) {
        // autoConnect is false, so this makes a direct connection attempt. Each call replaces
        // gatt, and the previous one is closed first.
        if (gatt != null) {
            gatt.close();
        }
        gatt = bluetoothDevice.connectGatt(activity, false, gattCallback);
    }

    /**
     * onPulse and onStatus are optional hooks with empty default bodies. onConnectionEvent,
     * onMeasurement and onMeasurementError must be implemented.
     */
    public void onPulse(int pluse) {
    }

    public void onStatus(int status) {
    }

    public abstract void onConnectionEvent(int event);

    /**
     * Receives the values from bytes 5-6, 7-8 and 11-12 of a measurement frame, in that order, on
     * eventHandler's thread. The link teardown is queued right after it returns.
     */
    public abstract void onMeasurement(int sys, int dia, int pluse);

    public abstract void onMeasurementError();

    /**
     * Returns null, not an empty string, for null or empty input. Otherwise each byte becomes its
     * index, a colon, two lowercase hex digits and a semicolon, so {0x0A, 0xFF} gives
     * "0:0a;1:ff;".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            stringBuilder.append(i + ":");
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + ";");
        }
        return stringBuilder.toString();
    }


}
