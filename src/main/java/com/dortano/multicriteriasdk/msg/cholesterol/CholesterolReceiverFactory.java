/*
 * Builds CholesterolReceiver instances for one host manager and device. Each create() call returns
 * a new receiver with its own SN_ReceiveLib, so parsing state is not shared between receivers; the
 * static create only wraps the constructor.
 */
package com.dortano.multicriteriasdk.msg.cholesterol;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class CholesterolReceiverFactory extends BleProtocol.ProtocolFactory {
    public CholesterolReceiverFactory(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        return new CholesterolReceiver(host, device);
    }

    public static CholesterolReceiverFactory create(BleDeviceManager host, SNDevice device) {
        return new CholesterolReceiverFactory(host, device);
    }
}
