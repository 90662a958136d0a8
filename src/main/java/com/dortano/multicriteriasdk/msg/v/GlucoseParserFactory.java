/*
 * Supplies GlucoseDataParser instances for one device. The constructor hands the manager and
 * device to BleProtocol.ProtocolFactory, and create builds a fresh parser from the inherited host
 * and device each time it is called.
 */
package com.dortano.multicriteriasdk.msg.v;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class GlucoseParserFactory extends BleProtocol.ProtocolFactory {

    public static GlucoseParserFactory newInstance(BleDeviceManager bleManager, SNDevice device) {
        return new GlucoseParserFactory(bleManager, device);
    }

    public GlucoseParserFactory(BleDeviceManager bleManager, SNDevice device) {
        super(bleManager, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        return new GlucoseDataParser(this.host, device);
    }
}
