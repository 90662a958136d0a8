/*
 * Holds a BLE manager and a thermometer device so the protocol layer can build a
 * TemperatureDeviceHandler for them; the static create is a shortcut for the constructor.
 */
package com.dortano.multicriteriasdk.msg.temperature;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class TemperatureDeviceFactory extends BleProtocol.ProtocolFactory {
    public static TemperatureDeviceFactory create(BleDeviceManager host, SNDevice device) {
        return new TemperatureDeviceFactory(host, device);
    }

    public TemperatureDeviceFactory(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    /**
     * Each call builds a new handler from the host and device the superclass constructor stored.
     */
    @Override
    public BleProtocol<DeviceDetectionData> create() {
        return new TemperatureDeviceHandler(host, device);
    }
}
