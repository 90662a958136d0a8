/*
 * Builds DispatchReceiver instances. Each create() call gives a new receiver with its own
 * SN_ReceiveLib and no delegate, so handler selection starts fresh; the static create only wraps
 * the constructor.
 */
package com.dortano.multicriteriasdk.msg.dispatch;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class DispatchReceiverFactory extends BleProtocol.ProtocolFactory {
    public DispatchReceiverFactory(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        return new DispatchReceiver(host, device);
    }

    public static DispatchReceiverFactory create(BleDeviceManager host, SNDevice device) {
        return new DispatchReceiverFactory(host, device);
    }
}
