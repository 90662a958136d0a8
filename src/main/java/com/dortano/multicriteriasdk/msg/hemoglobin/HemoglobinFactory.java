/*
 * Protocol factory whose create() builds no protocol object: it writes the device's description to
 * the log under this class's tag and returns null.
 */
package com.dortano.multicriteriasdk.msg.hemoglobin;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.LogUtils;

/**
 * SNDevice 类型 30（二代真睿血糖仪）的协议工厂。本 SDK 中没有该仪器的通信协议，create() 返回 null，
 * BleDeviceManager 因此不为它建立连接（只记日志）。
 */
public class HemoglobinFactory extends BleProtocol.ProtocolFactory<DeviceDetectionData> {

    /**
     * Static shortcut for the constructor; it returns the factory, not a protocol.
     */
    public static HemoglobinFactory create(BleDeviceManager host, SNDevice device) {
        return new HemoglobinFactory(host, device);
    }

    public HemoglobinFactory(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        LogUtils.i("HemoglobinFactory", "no protocol for " + device.getDesc());
        // Callers have to treat null as "no protocol for the device".
        return null;
    }
}
