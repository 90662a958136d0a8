/*
 * Protocol factory that gives each device a new PrimaryMsgHandler for glucose frames.
 */
package com.dortano.multicriteriasdk.msg.spirometer;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.primary.PrimaryMsgHandler;

/**
 * SNDevice 类型 25（安稳+Air血糖仪）的协议工厂：由 PrimaryMsgHandler 处理。
 */
public class SpirometerFactory extends BleProtocol.ProtocolFactory<DeviceDetectionData> {

    /**
     * Static shortcut for the constructor; it returns the factory, not the handler.
     */
    public static SpirometerFactory create(BleDeviceManager host, SNDevice device) {
        return new SpirometerFactory(host, device);
    }

    public SpirometerFactory(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        // Each call builds a new handler with its own frame assembler, so no partial frame comes
        // over from an earlier handler.
        return new PrimaryMsgHandler(host, device);
    }
}
