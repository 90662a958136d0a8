/*
 * Extends PrimaryMsgHandler for a meter that sends two analytes in the same frame format. Frames
 * whose instrument code is 0x24 are labelled and decoded as uric acid. Every other code falls
 * through to the parent's glucose handling.
 */
package com.dortano.multicriteriasdk.msg.secondary;

import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.primary.PrimaryMsgHandler;

/**
 * UG_11 血糖血尿酸仪（SNDevice 类型 26）的数据处理，帧格式同 {@link PrimaryMsgHandler}；
 * 仪器代码 0x20 为血糖结果（0.1 mmol/L），0x24 为血尿酸结果（μmol/L，整数）。
 */
public class SecondaryMsgHandler extends PrimaryMsgHandler {

    private static final byte CODE_URIC_ACID = 0x24;

    public SecondaryMsgHandler(BleDeviceManager host, SNDevice device) {
        super(host, device);
    }

    @Override
    protected void fillOutOfRangeType(SnDataEaka eaka, byte deviceCode) {
        // Codes other than the uric acid code keep the parent's glucose sample type and unit.
        if (deviceCode != CODE_URIC_ACID) {
            super.fillOutOfRangeType(eaka, deviceCode);
            return;
        }
        eaka.setSampleType(new SampleType("0005"));
        eaka.setUaResultUnit(new Unit("umol/L"));
    }

    @Override
    protected void fillResult(SnDataEaka eaka, byte deviceCode, int hi, int lo) {
        if (deviceCode != CODE_URIC_ACID) {
            super.fillResult(eaka, deviceCode, hi, lo);
            return;
        }
        // This is a big-endian whole number, not tenths: hi 0x01 and lo 0x2C give 300 umol/L.
        float uricAcid = (hi << 8) | lo;
        eaka.setSampleType(new SampleType("0005"));
        eaka.setUaResultUnit(new Unit("umol/L"));
        eaka.setUaResult(uricAcid);
        // The bounds are exclusive: 180 is Lo and 1189 is HI, while 181 and 1188 are normal. The
        // value is stored in every case.
        if (uricAcid < 181f) {
            eaka.setLo(true);
        } else if (uricAcid > 1188f) {
            eaka.setHI(true);
        }
    }
}
