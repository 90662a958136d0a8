/*
 * Factory that builds a fresh UrineStripParser for its manager and device on each create() call.
 */
package com.dortano.multicriteriasdk.msg.urit;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class UrineStripMessage extends BleProtocol.ProtocolFactory<DeviceDetectionData> {

    /**
     * Just calls the constructor; each factory is independent.
     */
    public static UrineStripMessage newInstance(BleDeviceManager manager, SNDevice bleDeviceTypeEnum) {
        return new UrineStripMessage(manager, bleDeviceTypeEnum);
    }

    public UrineStripMessage(BleDeviceManager manager, SNDevice bleDeviceTypeEnum1) {
        super(manager, bleDeviceTypeEnum1);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        return new UrineStripParser(host, device);
    }
}
