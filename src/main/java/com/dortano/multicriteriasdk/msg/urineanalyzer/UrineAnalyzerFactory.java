/*
 * Protocol factory whose create() builds nothing for the connection: it logs the device's
 * description under this class's tag and returns null.
 */
package com.dortano.multicriteriasdk.msg.urineanalyzer;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.LogUtils;

/**
 * SNDevice 类型 29（ICare）的协议工厂。本 SDK 中没有该仪器的通信协议，create() 返回 null，
 * BleDeviceManager 因此不为它建立连接（只记日志）。
 */
public class UrineAnalyzerFactory extends BleProtocol.ProtocolFactory<DeviceDetectionData> {

    /**
     * Static shortcut for the constructor; the caller gets the factory back, not a protocol.
     */
    public static UrineAnalyzerFactory create(BleDeviceManager host, SNDevice device) {
        return new UrineAnalyzerFactory(host, device);
    }

    public UrineAnalyzerFactory(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        LogUtils.i("UrineAnalyzerFactory", "no protocol for " + device.getDesc());
        // Callers must treat this null as "no protocol for the device" and skip any setup that
        // needs one.
        return null;
    }
}
