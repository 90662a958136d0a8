/*
 * Supplies a BpDataTask as the BLE protocol for a blood-pressure device, handing it the manager
 * and device that the base ProtocolFactory holds. newInstance is a static shortcut for the
 * constructor.
 */
package com.dortano.multicriteriasdk.device;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class BpTaskFactory extends BleProtocol.ProtocolFactory {

    public static BpTaskFactory newInstance(BleDeviceManager manager, SNDevice device) {
        return new BpTaskFactory(manager, device);
    }

    public BpTaskFactory(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() { // 具体的协议
        // Builds a new handler on each call, so each created protocol has its own duplicate-packet
        // memory.
        return new BpDataTask(host, device);
    }
}
