/*
 * Each notification goes through parseData(), which sets the listener and then calls feed().
 * feed() may call handleCmdCode synchronously, and the decoded fields are copied out only when it
 * returns true. Results are returned rather than stored, so each completed frame yields one
 * DeviceDetectionData.
 */
package com.dortano.multicriteriasdk.msg.eaka;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.blebooth.BleDeviceHandler;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.DeviceBroadcastReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.UUID;

/**
 * Turns frames assembled by this parser's own EA_12AndKA_11AndPCH100 into detection data. It
 * also forwards command codes as detection-state broadcasts.
 */
public class EakaParser extends BleDeviceHandler {
    private static final String TAG = "b";
    /**
     * Device given to the constructor, used for the log line and the MAC; handleCmdCode uses the
     * inherited device field instead.
     */
    private SNDevice device5;
    // One assembler per parser, so chunks from two connected devices are not mixed.
    private final EA_12AndKA_11AndPCH100 mEA_12AndKA_11AndPCH100 = new EA_12AndKA_11AndPCH100();

    public EakaParser(BleDeviceManager host, SNDevice device) {
        super(host);
        this.device5 = device;
    }

    /**
     * 0x07 broadcasts the start of a test and 0x06 a shutdown; any other code is ignored. It runs
     * inside feed(), before the chunk is buffered.
     */
    private void handleCmdCode(int cmdCode) {

        switch (cmdCode) {
            case 0x07:
                DeviceBroadcastReceiver.sendDetectionState(sessionHost.getContext(), device,
                        new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST));
                break;
            case 0x06:
                DeviceBroadcastReceiver.sendDetectionState(sessionHost.getContext(), device,
                        new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN));
                break;
        }
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")};
    }

    /**
     * Notifications from this characteristic arrive in parseData(), which does not check the uuid
     * argument.
     */
    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        LogUtils.i(TAG, "parseData:---bleDeviceTypeEnum------= " + device5.toString());
        // The listener is set before feeding so this chunk's command code reaches this parser.
        mEA_12AndKA_11AndPCH100.setCmdCodeListener(this::handleCmdCode);
        if (data != null && mEA_12AndKA_11AndPCH100.feed(data)) {
            DeviceDetectionData mDeviceDetectionData = new DeviceDetectionData();
            SnDataEaka mSnDataEaka = new SnDataEaka();
            mSnDataEaka.setTestTime(mEA_12AndKA_11AndPCH100.testTime);
            mSnDataEaka.setSn(mEA_12AndKA_11AndPCH100.sn);
            // String concatenation turns 36.5f into "36.5"; a frame without temperature gives
            // "-1.0", or "0.0" on the first frame.
            mSnDataEaka.setTemperature(mEA_12AndKA_11AndPCH100.temperature+"");
            mSnDataEaka.setMac(device5.getMac());
            mSnDataEaka.setSampleType(new SampleType(mEA_12AndKA_11AndPCH100.sampleTypeCode));
            // Only sample types 0001 to 0006 get a result and unit copied; for other types the
            // record carries sample type, time, serial, temperature and flags only.
            if ("0001".equals(mEA_12AndKA_11AndPCH100.sampleTypeCode)
                    || "0002".equals(mEA_12AndKA_11AndPCH100.sampleTypeCode)) {
                mSnDataEaka.setGlucose(mEA_12AndKA_11AndPCH100.testResult);
                mSnDataEaka.setGlucoseUnit(new Unit(mEA_12AndKA_11AndPCH100.unit));
            } else if ("0003".equals(mEA_12AndKA_11AndPCH100.sampleTypeCode)
                    || "0004".equals(mEA_12AndKA_11AndPCH100.sampleTypeCode)) {
                mSnDataEaka.setKetResult(mEA_12AndKA_11AndPCH100.testResult);
                mSnDataEaka.setKetResultUnit(new Unit(mEA_12AndKA_11AndPCH100.unit));
            } else if ("0005".equals(mEA_12AndKA_11AndPCH100.sampleTypeCode)
                    || "0006".equals(mEA_12AndKA_11AndPCH100.sampleTypeCode)) {
                mSnDataEaka.setUaResult(mEA_12AndKA_11AndPCH100.testResult);
                mSnDataEaka.setUaResultUnit(new Unit(mEA_12AndKA_11AndPCH100.unit));
            }
            // Flags come from the range checks in parse() and stay false for types without a
            // check.
            mSnDataEaka.setLo(mEA_12AndKA_11AndPCH100.Lo);
            mSnDataEaka.setHI(mEA_12AndKA_11AndPCH100.HI);
            mDeviceDetectionData.setCreateTime(mEA_12AndKA_11AndPCH100.testTime);
            mDeviceDetectionData.setSnDataEaka(mSnDataEaka);
            return mDeviceDetectionData;
        } else
            return null;
    }


}
