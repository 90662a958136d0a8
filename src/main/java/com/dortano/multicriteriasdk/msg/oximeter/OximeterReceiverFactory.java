/*
 * Builds OximeterReceiver instances. Each create() call returns a new receiver with no poll timer,
 * and polling starts only in that receiver's onAfterSetup; the static create only wraps the
 * constructor.
 */
package com.dortano.multicriteriasdk.msg.oximeter;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class OximeterReceiverFactory extends BleProtocol.ProtocolFactory {
    public OximeterReceiverFactory(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        return new OximeterReceiver(host, device);
    }

    public static OximeterReceiverFactory create(BleDeviceManager host, SNDevice device) {
        return new OximeterReceiverFactory(host, device);
    }
}
