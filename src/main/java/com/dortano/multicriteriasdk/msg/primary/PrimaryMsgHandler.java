/*
 * Turns BLE notifications from one blood glucose meter into DeviceDetectionData. parseData pushes
 * every notified byte through one SN_ReceiveLib, which receives this handler when it is built.
 * parse then decodes a complete frame by its command byte into an SnDataEaka that holds the device
 * MAC, the test time, the sample type, the unit, and either a value or a HI/Lo flag. Subclasses
 * change only how results and out-of-range frames are labelled, by overriding fillResult and
 * fillOutOfRangeType; both receive the frame's instrument code from index 2.
 */
package com.dortano.multicriteriasdk.msg.primary;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.blebooth.BleDeviceHandler;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.utils.DateUtils2;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.UUID;

/**
 * 安稳+Air 血糖仪（SNDevice 类型 25）的数据处理。通知（服务 ffb0 / 特征 ffb2）里是 SN_ReceiveLib 的 "SN" 帧，
 * 帧体：[0] 长度，[2] 仪器代码（0x12），[3] 命令；命令 0x04 为测量结果：年(+2000) 月 日 时 分、结果（2 字节，单位 0.1），
 * 命令 0x02 为超出量程（[4]=0x01 时 [5] 为 1 高 / 2 低）。结果以 SnDataEaka 返回。
 * 与 WL 系列血糖仪（GlucoseDataParser）是同一帧格式；DispatchReceiver 也按仪器代码把帧交给这里。
 */
public class PrimaryMsgHandler extends BleDeviceHandler {

    private static final String TAG = "PrimaryMsgHandler";

    /**
     * Command byte values, matched against frame index 3.
     */
    protected static final int CMD_OUT_OF_RANGE = 0x02;
    protected static final int CMD_RESULT = 0x04;

    /**
     * One assembler per handler, reused for every call to parseData.
     */
    private final SN_ReceiveLib receiveLib;

    public PrimaryMsgHandler(BleDeviceManager host, SNDevice device) {
        super(host);
        setDevice(device);
        receiveLib = new SN_ReceiveLib(this);
    }

    @Override
    public UUID[] getServiceUuids() {
        // Short 16-bit UUID written out in the standard Bluetooth base UUID form.
        return new UUID[]{UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        // Returns null, so the handler declares no indicate characteristics.
        return null;
    }

    /**
     * 逐字节交给 SN_ReceiveLib 组帧；一次通知中有多帧结果时取最后一帧。
     */
    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        // The uuid argument is not checked; bytes from any listed characteristic go to the same
        // assembler.
        if (data == null) {
            return null;
        }
        DeviceDetectionData result = null;
        // If one notification completes two frames, the earlier result is dropped. A null return
        // means no frame was completed.
        for (byte b : data) {
            DeviceDetectionData frame = receiveLib.feedByte(b);
            if (frame != null) {
                result = frame;
            }
        }
        return result;
    }

    @Override
    public DeviceDetectionData parse(byte[] data) {
        // Index 3, the command byte, must exist before the switch, so shorter input is rejected.
        if (data == null || data.length < 4) {
            return null;
        }
        LogUtils.d(TAG, "frame: " + HexUtils.formatHex(data));
        SnDataEaka eaka = new SnDataEaka();
        // The MAC is null when no device has been set.
        eaka.setMac(device != null ? device.getMac() : null);
        switch (data[3]) {
            case CMD_RESULT: {
                // The result layout needs indices 4 to 10: the year as an offset from 2000, then
                // month, day, hour and minute, then the result's high and low bytes. Seconds are
                // always set to 0.
                if (data.length < 11) {
                    return null;
                }
                eaka.setTestTime(DateUtils2.formatDateTime(2000 + (data[4] & 0xFF), data[5] & 0xFF, data[6] & 0xFF,
                        data[7] & 0xFF, data[8] & 0xFF, 0));
                // Bytes are masked with 0xFF so values above 127 are not read as negative; for
                // example, 0xC8 gives 200, not -56.
                fillResult(eaka, data[2], data[9] & 0xFF, data[10] & 0xFF);
                break;
            }
            case CMD_OUT_OF_RANGE: {
                // Only sub-code 0x01 at index 4 is handled; any other out-of-range frame is
                // dropped.
                if (data.length < 6 || data[4] != 0x01) {
                    return null;
                }
                fillOutOfRangeType(eaka, data[2]);
                if (data[5] == 0x01) {
                    eaka.setHI(true);
                } else if (data[5] == 0x02) {
                    eaka.setLo(true);
                } else {
                    return null;
                }
                // These frames carry no timestamp, so the phone's current time is used.
                eaka.setTestTime(DateUtils2.getCurrentTime());
                break;
            }
            default:
                // Commands other than 0x02 and 0x04 produce no data.
                return null;
        }
        DeviceDetectionData ret = new DeviceDetectionData();
        ret.setSnDataEaka(eaka);
        // createTime copies the test time, so for out-of-range frames it is the time the frame was
        // received.
        ret.setCreateTime(eaka.getTestTime());
        return ret;
    }

    /**
     * 超出量程的结果只有 HI/Lo，这里标明项目和单位：血糖，mmol/L。
     */
    protected void fillOutOfRangeType(SnDataEaka eaka, byte deviceCode) {
        // deviceCode is not used here; SecondaryMsgHandler's override uses it to choose the
        // analyte.
        eaka.setSampleType(new SampleType("0001"));
        eaka.setGlucoseUnit(new Unit("mmol/L"));
    }

    /**
     * 血糖结果：mmol/L，两字节以 0.1 为单位；低于 1.1 记为 Lo，高于 33.3 记为 HI。
     */
    protected void fillResult(SnDataEaka eaka, byte deviceCode, int hi, int lo) {
        // hi and lo arrive already masked to the range 0 to 255; SN_ReceiveLib turns them into the
        // decimal value.
        float glucose = SN_ReceiveLib.decodeTenths(hi, lo);
        eaka.setSampleType(new SampleType("0001"));
        eaka.setGlucoseUnit(new Unit("mmol/L"));
        eaka.setGlucose(glucose);
        // The bounds are exclusive: exactly 1.1 or 33.3 counts as a normal result, while 1.0 is Lo
        // and 33.4 is HI. The value is stored in every case.
        if (glucose < 1.1f) {
            eaka.setLo(true);
        } else if (glucose > 33.3f) {
            eaka.setHI(true);
        }
    }
}
