/*
 * Handles a BLE glucose meter. parseData pushes each notified byte into an SN_ReceiveLib built
 * around this handler and returns the last record it yields. parse decodes one frame by its type
 * byte at index 3: type 0x04 gives a reading and 0x02 gives HI/LO flags, both returned, while 0x03
 * and 0x0A broadcast a state with a correction code, and 0x03 also answers with the clock.
 * onAfterSetup raises waitingDeviceInfo, so the next 0x07 frame of at least 16 bytes is reported
 * as device info and later 0x07 frames as a time-set success. Commands are hex strings converted
 * to bytes before writing.
 */
package com.dortano.multicriteriasdk.msg.v;

import android.os.Bundle;
import android.util.Log;

import com.dortano.multicriteriasdk.BleSdkFacade;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.blebooth.BleDeviceHandler;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.DeviceBroadcastReceiver;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.utils.DateUtils2;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.Calendar;
import java.util.UUID;

public class GlucoseDataParser extends BleDeviceHandler {

    private static final String TAG = "";

    /**
     * Set after the setup command is written, and cleared only by a 0x07 frame of at least 16
     * bytes; shorter 0x07 frames leave it set.
     */
    private boolean waitingDeviceInfo;

    private SNDevice snDevice;

    public GlucoseDataParser(BleDeviceManager bleManager, SNDevice device) {
        super(bleManager);
        this.snDevice = device;
        receiveLib = new SN_ReceiveLib(this);
    }

    private static final UUID writeUuid = UUID.fromString("");

    SN_ReceiveLib receiveLib;

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        Log.d(TAG, "send data:" + HexUtils.bytesToHex(data));
        DeviceDetectionData result = null;
        // Bytes are fed one at a time. If one notification completes several records, only the
        // last is returned.
        for (int i = 0; i < data.length; i++) {
            DeviceDetectionData parsed = receiveLib.feedByte(data[i]);
            if (parsed != null) {
                result = parsed;
            }
        }
        return result;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("")};
    }

    public void sendCommand(Object b) {
        // The argument's toString is read as hex text and converted to bytes, so callers pass hex
        // strings.
        this.writeQuietly(writeUuid, HexUtils.hexToBytes(b.toString()));
        LogUtils.d(TAG, "" + b);
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

    @Override
    public DeviceDetectionData parse(byte[] data) {
        // Frames shorter than 4 bytes lack the type byte at index 3.
        if (data == null || data.length < 4) {
            return null;
        }
        DeviceDetectionData ret = new DeviceDetectionData();
        String format = HexUtils.bytesToHex(data);
        Log.i(TAG, "send data:" + format);
        SnDataEaka dete = new SnDataEaka();
        // Sample type and unit are fixed for every record before the frame type is examined.
        dete.setSampleType(new SampleType("0001"));
        dete.setGlucoseUnit(new Unit("00"));

        dete.setMac(snDevice.getMac());
        ret.setSnDataEaka(dete);

        int type = data[3];
        byte[] ba;
        switch (type) {
            case 0x02:
                // An HI/LO frame needs byte 5 and requires byte 4 to be 0x01. Status 0x01 sets HI
                // and 0x02 sets LO; any other status still returns a record with neither flag and
                // no glucose value.
                if (data.length < 6) {
                    return null;
                }
                byte i = data[4];
                if (i == 0x01) {
                    byte status = data[5];
                    if (status == 0x01) {
                        dete.setHI(true);
                    } else if (status == 0x02) {
                        dete.setLo(true);
                    }
                } else {
                    return null;
                }
                dete.setTestTime(DateUtils2.currentTime());
                ret.setCreateTime(DateUtils2.currentTime());
                return ret;
            case 0x03:
                if (data.length < 6) {
                    break;
                }
                // The correction code is big-endian across bytes 4 and 5, so 0x01 0x2C gives 300.
                int code = ((data[4] & 0xFF) << 8) + (data[5] & 0xFF);
                DeviceDetectionState de = new DeviceDetectionState();
                Bundle extra = de.getExtraData();
                extra.putInt("device_correction_code", code);
                de.setStatus(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING);
                DeviceBroadcastReceiver.sendDetectionState(BleSdkFacade.getApplication(), device, de);
                // The meter's clock is set after the state is broadcast. The non-waiting 0x07
                // branch below reports STATE_TIME_SET_SUCCESS.
                sendDateTime();
                break;
            case 0x0A:
                if (data.length < 6) {
                    break;
                }
                // Same two-byte correction code as type 0x03, but reported as STATE_START_TEST,
                // and no time is sent.
                int correction = ((data[4] & 0xFF) << 8) + (data[5] & 0xFF);
                DeviceDetectionState detectionState = new DeviceDetectionState();
                Bundle bundle = detectionState.getExtraData();
                bundle.putInt("device_correction_code", correction);
                detectionState.setStatus(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST);
                DeviceBroadcastReceiver.sendDetectionState(BleSdkFacade.getApplication(), device, detectionState);
                break;
            case 0x04:
                // A reading needs bytes 4 to 10: the year as an offset from 2000, month, day, hour
                // and minute, then two bytes decoded by decodeTenths.
                if (data.length < 11) {
                    break;
                }
                ba = new byte[7];
                System.arraycopy(data, 4, ba, 0, ba.length);
                int y = 2000 + (ba[0] & 0xFF);
                int m = ba[1] & 0xFF;
                int d = ba[2] & 0xFF;
                int h = ba[3] & 0xFF;
                int mi = ba[4] & 0xFF;
                float _res = SN_ReceiveLib.decodeTenths(ba[5] & 0xFF, ba[6] & 0xFF);

                dete.setTestTime(DateUtils2.formatDateTime(y, m, d, h, mi, 0));
                dete.setGlucose(_res);
                // Out-of-range values below 1.1 or above 33.3 are flagged LO or HI, but the
                // decoded value is still stored and returned.
                if (_res < 1.1) {
                    dete.setLo(true);
                } else if (_res > 33.3) {
                    dete.setHI(true);
                }
                ret.setCreateTime(DateUtils2.currentTime());
                return ret;

            case 0x07:
                if (waitingDeviceInfo) {
                    // A 0x07 frame shorter than 16 bytes is ignored and leaves waitingDeviceInfo
                    // set, so a later 0x07 can still be taken as device info.
                    if (data.length < 16) {
                        break;
                    }
                    waitingDeviceInfo = false;
                    byte[] ba1 = new byte[12];
                    System.arraycopy(data, 4, ba1, 0, ba1.length);
                    DeviceBroadcastReceiver.sendDetectionState(sessionHost.getContext(), device, new DeviceDetectionState(
                            DeviceDetectionState.DetectionStateEnum.DEVICEINFO_UPDATE));
                } else {
                    DeviceBroadcastReceiver.sendDetectionState(sessionHost.getContext(), device, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                }
                break;
        }

        // Short frames and types 0x03, 0x0A, 0x07 and any unlisted type end here, so only types
        // 0x02 and 0x04 return a record.
        return null;
    }

    @Override
    protected void onAfterSetup() {
        // The setup command is written first, then the handler starts treating the next qualifying
        // 0x07 frame as device info.
        sendCommand("");
        waitingDeviceInfo = true;
    }

    // sends the current date and time to the meter, followed by a checksum byte
    private void sendDateTime() {
        Calendar calendar = Calendar.getInstance();
        // The year is sent as an offset from 2000, and Calendar's 0-based month is shifted to
        // 1-based.
        int y = calendar.get(Calendar.YEAR) - 2000;
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DATE);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int mi = calendar.get(Calendar.MINUTE);
        String dataStr = HexUtils.intToHex(y) + HexUtils.intToHex(m) + HexUtils.intToHex(d) + HexUtils.intToHex(h) + HexUtils.intToHex(mi);
        byte[] ba = HexUtils.hexToBytes("" + dataStr);
        int sum = 0;
        // The checksum is the low byte of the sum of every byte from index 2 onward, so the first
        // two bytes are left out. For example, a sum of 300 sends 300 & 0xFF = 44.
        for (int j = 2; j < ba.length; j++) {
            sum += ba[j] & 0xFF;
        }
        String check = HexUtils.intToHex(sum & 0xFF);
        // The frame is the date hex followed by the checksum hex, written as one string through
        // sendCommand.
        String p = "" + dataStr + check;
        sendCommand(p);
    }
}
