/*
 * Protocol factory that gives each device a new SecondaryMsgHandler, the PrimaryMsgHandler
 * subclass that also decodes uric acid frames.
 */
package com.dortano.multicriteriasdk.msg.hba1c;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.secondary.SecondaryMsgHandler;

/**
 * SNDevice 类型 26（UG_11系列血糖血尿酸仪）的协议工厂：由 SecondaryMsgHandler 处理。
 */
public class HbA1cReceiverFactory extends BleProtocol.ProtocolFactory<DeviceDetectionData> {

    /**
     * Static shortcut for the constructor; it returns the factory, not the handler.
     */
    public static HbA1cReceiverFactory create(BleDeviceManager host, SNDevice device) {
        return new HbA1cReceiverFactory(host, device);
    }

    public HbA1cReceiverFactory(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        // Each call builds a new handler with its own SN_ReceiveLib, so no frame-assembly state
        // comes over from an earlier handler.
        return new SecondaryMsgHandler(host, device);
    }
}
