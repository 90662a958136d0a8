/*
 * Builds EakaProtocolHandler instances for one device: the static create and the constructor pass
 * the manager and device to the base factory, and the no-argument create hands the inherited host
 * and device to a new handler.
 */
package com.dortano.multicriteriasdk.msg.w;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class EakaHandlerFactory extends BleProtocol.ProtocolFactory {

    public static EakaHandlerFactory create(BleDeviceManager host, SNDevice device) {
        return new EakaHandlerFactory(host, device);
    }

    public EakaHandlerFactory(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        return new EakaProtocolHandler(this.host, device);
    }
}
