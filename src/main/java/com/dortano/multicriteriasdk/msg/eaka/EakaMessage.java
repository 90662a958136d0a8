/*
 * Factory that gives the BLE layer an EakaParser bound to the manager and device passed in at
 * construction.
 */
package com.dortano.multicriteriasdk.msg.eaka;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class EakaMessage extends BleProtocol.ProtocolFactory<DeviceDetectionData> {

    /**
     * Just calls the constructor; nothing is cached.
     */
    public static EakaMessage newInstance(BleDeviceManager manager,  SNDevice bleDeviceTypeEnum) {
        return new EakaMessage(manager, bleDeviceTypeEnum);
    }

    public EakaMessage(BleDeviceManager manager, SNDevice bleDeviceTypeEnuml) {
        super(manager, bleDeviceTypeEnuml);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        // Each call creates a new parser with its own frame assembler.
        return new EakaParser(host, device);
    }
}
