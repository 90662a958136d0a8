/*
 * Routes frames from one BLE device to one of two message handlers, chosen by the type byte at
 * index 2. Incoming chunks go byte by byte through an SN_ReceiveLib, and parse picks
 * PrimaryMsgHandler for 0x12 or SecondaryMsgHandler for 0x20 and 0x24. A new delegate is created,
 * and the inherited device is replaced with type 25 or 26 carrying the original MAC, only when the
 * current type differs. originDevice keeps the device as first given, so every swap reuses its
 * MAC.
 */
package com.dortano.multicriteriasdk.msg.dispatch;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceHandler;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.primary.PrimaryMsgHandler;
import com.dortano.multicriteriasdk.msg.secondary.SecondaryMsgHandler;

import java.util.UUID;

/**
 * 转发给其他两个协议处理的协议类
 */
public class DispatchReceiver extends BleDeviceHandler {
    private static final String TAG = "b";
    SN_ReceiveLib receiveLib;
    BleDeviceManager connection;
    private BleDeviceHandler delegate;
    //设备类型暂存变量
    private SNDevice originDevice;

    public DispatchReceiver(BleDeviceManager connection, SNDevice device) {
        super(connection);
        this.originDevice = device;
        this.connection = connection;
        receiveLib = new SN_ReceiveLib(this);
    }

    @Override
    public DeviceDetectionData parse(byte[] data) {
        if (data == null || data.length < 3) {
            return null;
        }
        // Frames shorter than 3 bytes, or with any other type byte, return null and leave the
        // current delegate in place.
        byte type = data[2];
        switch (type) {
            case 0x12:
                // The delegate is rebuilt only when none exists or the current device type is not
                // 25, so back-to-back 0x12 frames share one PrimaryMsgHandler, while a 0x20 frame
                // in between replaces it.
                if (isTypeMismatch(25)) {
                    delegate = new PrimaryMsgHandler(connection, originDevice);
                    switchDelegate(delegate, 25);
                }
                return delegate.parse(data);
            case 0x24:
            case 0x20:
                if (isTypeMismatch(26)) {
                    delegate = new SecondaryMsgHandler(connection, originDevice);
                    switchDelegate(delegate, 26);
                }
                return delegate.parse(data);
        }
        return null;
    }

    /**
     * Compares against the inherited device field, which switchDelegate rewrites, and not against
     * originDevice.
     */
    private boolean isTypeMismatch(int type) {
        return delegate == null || device.getType() != type;
    }

    private void switchDelegate(BleDeviceHandler newDelegate, int type) {
        device = new SNDevice(type, originDevice.getMac());
        newDelegate.setDevice(device);
    }


    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

    @Override
    protected boolean isSilent() {
        return true;
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        // Only the last non-null result that feedByte produces from one chunk is returned.
        DeviceDetectionData result = null;
        for (int i = 0; i < data.length; i++) {
            DeviceDetectionData temp = receiveLib.feedByte(data[i]);
            if (temp != null) {
                result = temp;
            }
        }
        return result;
    }
}
