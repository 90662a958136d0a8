/*
 * Supplies ScaleDataParser instances for one device. The constructor hands the manager and device
 * to BleProtocol.ProtocolFactory, and create builds a new parser from the inherited host and
 * device each time it is called.
 */
package com.dortano.multicriteriasdk.msg.u;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class ScaleParserFactory extends BleProtocol.ProtocolFactory {

    public static ScaleParserFactory newInstance(BleDeviceManager bleManager, SNDevice device) {
        return new ScaleParserFactory(bleManager, device);
    }

    public ScaleParserFactory(BleDeviceManager bleManager, SNDevice device) {
        super(bleManager, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        return new ScaleDataParser(this.host, device);
    }
}
