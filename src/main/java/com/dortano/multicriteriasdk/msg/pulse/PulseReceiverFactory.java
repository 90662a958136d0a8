/*
 * Protocol factory whose create() gives callers no protocol: it logs the device's description
 * under this class's tag and returns null.
 */
package com.dortano.multicriteriasdk.msg.pulse;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.LogUtils;

/**
 * SNDevice 类型 3（卡迪克血脂仪）的协议工厂。本 SDK 中没有该仪器的通信协议，create() 返回 null，
 * BleDeviceManager 因此不为它建立连接（只记日志）。
 */
public class PulseReceiverFactory extends BleProtocol.ProtocolFactory<DeviceDetectionData> {

    /**
     * Static shortcut for the constructor; what comes back is the factory, not a protocol.
     */
    public static PulseReceiverFactory create(BleDeviceManager host, SNDevice device) {
        return new PulseReceiverFactory(host, device);
    }

    public PulseReceiverFactory(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        LogUtils.i("PulseReceiverFactory", "no protocol for " + device.getDesc());
        // Callers of create() must be ready for this null, which means "no protocol for this
        // device".
        return null;
    }
}
