/*
 * Connects one BLE device to the SDK's broadcasts in two stages. parseData takes raw bytes from
 * the device and works through them one byte at a time, and parse turns a complete packet into a
 * broadcast. In parse, byte 3 of the packet selects the kind of message: a detection state, a
 * reading with a value and device time, or a reading that carries only a high or low flag. The
 * UUID getters report the fee7 service and the fec8 indicate characteristic. No notify
 * characteristic is reported.
 */
package com.dortano.multicriteriasdk.msg.w;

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
import com.dortano.multicriteriasdk.msg.SN_ReceiveProtobufLib;
import com.dortano.multicriteriasdk.msg.x.ProtobufPacket;
import com.dortano.multicriteriasdk.utils.DateUtils2;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.StringUtils;

import java.util.Date;
import java.util.UUID;

/**
 * Drives one device over BLE: incoming bytes are unwrapped frame by frame, header and command
 * parts are written back, payload bytes go to the receiver, and readings leave through
 * DeviceBroadcastReceiver.
 */
public class EakaProtocolHandler extends BleDeviceHandler {

    /**
     * Every sendCommand write goes to this characteristic. Incoming data is subscribed on the
     * indicate UUID, not on this one.
     */
    private static final UUID commandUuid = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    private final static String logTag    = "a";

    private SNDevice snDevice;

    public EakaProtocolHandler(BleDeviceManager host, SNDevice device) {
        super(host);
        this.snDevice = device;
    }

    /**
     * There is one receiver per handler. Payload bytes from every parseData call go into this same
     * instance, in the order they arrived.
     */
    SN_ReceiveLib   receiver        = new SN_ReceiveLib(this);

    @Override
    public DeviceDetectionData parseData(UUID characteristicUuid, byte[] value) {
        Log.d(logTag, "send data:" + HexUtils.bytesToHex(value));

        // A null packet means this byte did not finish a frame, so the loop moves on. When a frame
        // is ready, its header is written before its command, and then its payload is fed.
        for (int i = 0; i < value.length; i++) {
            ProtobufPacket packet = SN_ReceiveProtobufLib.parserReceivedBytes(value[i]);
            if (packet == null) {
                continue;
            }
            if(!StringUtils.isEmpty(packet.getHeader())){
                sendCommand(packet.getHeader());
            }
            if (!StringUtils.isEmpty(packet.getCommand())) {
                sendCommand(packet.getCommand());
            }
            if (!StringUtils.isEmpty(packet.getPayload())) {
                // The payload is a hex string, and each decoded byte is fed to the receiver one at
                // a time.
                byte[] bytes = HexUtils.hexToBytes(packet.getPayload());
                for (int index = 0; index < bytes.length; index++) {
                    receiver.feedByte(bytes[index]);
                }
            }
        }
        // Always returns null, even when a frame carried a payload.
        return null;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        // Empty, so the device is read only through the indicate characteristic.
        return new UUID[]{};
    }

    @Override
    public UUID[] getIndicateUuids() {
        return new UUID[]{UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb")};
    }

    /**
     * command.toString() must be a hex string because it is decoded to bytes before the write. A
     * null command throws NullPointerException here.
     */
    public void sendCommand(Object command) {
        writeQuietly(commandUuid, HexUtils.hexToBytes(command.toString()));
        LogUtils.d(logTag,"发送指令 "+command);
    }

    /**
     * Types 2, 3 and 10 need at least 6 bytes, and type 4 needs at least 16 because bytes 4 to 15
     * are copied. A shorter packet throws ArrayIndexOutOfBoundsException. Any other type, or type
     * 2 without byte 4 equal to 1, returns null and broadcasts nothing. The SnDataEaka is filled
     * with the inherited device's MAC every time, but it is only sent in the two reading cases.
     */
    @Override
    public DeviceDetectionData parse(byte[] packet) {
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        final SnDataEaka snDataEaka = new SnDataEaka();
        snDataEaka.setSampleType(new SampleType("0001"));
        snDataEaka.setGlucoseUnit(new Unit("00"));
        snDataEaka.setMac(device.getMac());
        deviceDetectionData.setSnDataEaka(snDataEaka);
        switch (packet[3]) {
            case 10: {
                // Bytes 4 and 5 form an unsigned big-endian 16-bit code. For example, 0x01 and
                // 0x2C give 256 + 44 = 300.
                int codeNumber = (packet[4] & 0xFF) << 8;
                codeNumber += packet[5] & 0xFF;
                DeviceDetectionState deviceDetectionSate = new DeviceDetectionState();
                deviceDetectionSate.getExtraData().putInt("device_correction_code", codeNumber);
                deviceDetectionSate.setStatus(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST);
                DeviceBroadcastReceiver.sendDetectionState(BleSdkFacade.getApplication(),device, deviceDetectionSate);
                break;
            }
            case 3: {
                int codeNumber = (packet[4] & 0xFF) << 8;
                codeNumber += packet[5] & 0xFF;
                DeviceDetectionState deviceDetectionSate = new DeviceDetectionState();
                deviceDetectionSate.getExtraData().putInt("device_correction_code", codeNumber);
                deviceDetectionSate.setStatus(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING);
                DeviceBroadcastReceiver.sendDetectionState(BleSdkFacade.getApplication(), device, deviceDetectionSate);
                break;
            }
            case 4: {
                byte[] timebyte = new byte[12];
                System.arraycopy(packet, 4, timebyte, 0, 12);
                // The deprecated Date constructor adds 1900 to its year argument and counts months
                // from 0. That is why 100 is added to the year byte and the month is decremented
                // before the call.
                int year = (timebyte[0] & 255) + 100;
                int month = timebyte[1] & 255;
                int day = timebyte[2] & 255;
                int hour = timebyte[3] & 255;
                int minute = timebyte[4] & 255;
                int second = timebyte[5] & 255;
                Date utcdate = new Date(year, --month, day, hour, minute, second);

                // Bytes 6 and 7 of the copy (packet bytes 10 and 11) give the value. Bytes 8 to 11
                // of the copy are never read.
                float tenVaule = SN_ReceiveLib.decodeTenths(timebyte[6] & 0xFF, timebyte[7] & 0xFF);
                snDataEaka.setTestTime(DateUtils2.formatDate(utcdate, "yyyy-MM-dd HH:mm:ss"));
                snDataEaka.setGlucose(tenVaule);
                // A value below 1.1 sets Lo and a value above 33.3 sets HI. The value is stored
                // either way, and exactly 1.1 or 33.3 sets neither flag.
                if (tenVaule < 1.1) {
                    snDataEaka.setLo(true);
                } else if (tenVaule > 33.3) {
                    snDataEaka.setHI(true);
                }
                // The creation time is the current time, while the test time came from the packet.
                deviceDetectionData.setCreateTime(DateUtils2.now());
                DeviceBroadcastReceiver.sendData(BleSdkFacade.getApplication(), device, deviceDetectionData);
                return deviceDetectionData;
            }
            case 11: {
                DeviceBroadcastReceiver.sendDetectionState(BleSdkFacade.getApplication(), device, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN));
                break;
            }

            case 2: {
                // Byte 5 picks the flag: 1 sets HI, 2 sets Lo, and any other value sends a reading
                // with neither flag and no value. The packet holds no time, so the test time is
                // now.
                if (packet[4] == 1) {
                    if (packet[5] == 1) {
                        snDataEaka.setHI(true);
                    } else if (packet[5] == 2) {
                        snDataEaka.setLo(true);
                    }
                    snDataEaka.setTestTime(DateUtils2.now());
                    deviceDetectionData.setCreateTime(DateUtils2.now());
                    DeviceBroadcastReceiver.sendData(BleSdkFacade.getApplication(), device, deviceDetectionData);
                    return deviceDetectionData;
                }
                break;
            }
        }
        return null;
    }


}
