package com.dortano.multicriteriasdk.msg.u;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleProtocol;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class WeightParserFactory extends BleProtocol.ProtocolFactory {

    public static WeightParserFactory newInstance(BleDeviceManager bleManager, SNDevice device) {
        return new WeightParserFactory(bleManager, device);
    }

    public WeightParserFactory(BleDeviceManager bleManager, SNDevice device) {
        super(bleManager, device);
    }

    @Override
    public BleProtocol<DeviceDetectionData> create() {
        return new WeightDataParser(this.host, device);
    }
}
