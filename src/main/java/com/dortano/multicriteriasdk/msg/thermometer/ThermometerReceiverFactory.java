/*
 * Protocol factory whose create() returns a new EakaParser built from the same host and device.
 */
package com.dortano.multicriteriasdk.msg.thermometer;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.eaka.EakaParser;

/**
 * SNDevice 类型 34（糖化血红蛋白仪-内置蓝牙）的协议工厂：由 EakaParser 处理。
 */
public class ThermometerReceiverFactory extends BleProtocol.ProtocolFactory<DeviceDetectionData> {

    /**
     * Static shortcut for the constructor; it returns the factory, not the parser.
     */
    public static ThermometerReceiverFactory create(BleDeviceManager host, SNDevice device) {
        return new ThermometerReceiverFactory(host, device);
    }

    public ThermometerReceiverFactory(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        // Each call builds a new parser, so parsers made by separate create() calls share no state
        // through this factory.
        return new EakaParser(host, device);
    }
}
