/*
 * Runs one device connection on BaseDevice. handleReceivedBytes pushes each incoming byte through
 * SN_ReceiveProtobufLib, writes each ready frame's header and then its command back through the
 * writer, and feeds the hex-decoded payload into the receiver. parseData uses byte 3 of a packet
 * to decide between a detection-state broadcast and a reading broadcast. The writer is shared
 * state set by setWriter, and it must be in place before any frame with a header or command
 * arrives, because sendCommand uses it without a check.
 */
package com.dortano.multicriteriasdk.msg.x;

import android.content.Context;

import com.dortano.multicriteriasdk.BleSdkFacade;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.bluebooth.BaseDevice;
import com.dortano.multicriteriasdk.bluebooth.BleCallback;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.msg.DeviceBroadcastReceiver;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SN_ReceiveProtobufLib;
import com.dortano.multicriteriasdk.utils.DateUtils2;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.StringUtils;

import java.util.Date;
import java.util.UUID;

public class EakaConnection extends BaseDevice {
    private String                logTag        = EakaConnection.class.getSimpleName();
    /**
     * Built during field initialisation, before the constructor body runs. This one instance
     * receives payload bytes from every handleReceivedBytes call, in order.
     */
    private final SN_ReceiveLib receiver = new SN_ReceiveLib(this);

    public EakaConnection(Context context, SNDevice deviceBean) {
        super(context, deviceBean);
    }

    /**
     * Returns the static service UUID declared further down. Static fields are set when the class
     * loads, so it is ready before any instance calls this.
     */
    @Override
    protected UUID initDeviceMaps() {
        return EakaConnection.serviceUuid;
    }

    @Override
    protected void setWriter(BleCallback writer) {
        this.writer = writer;
    }

    @Override
    protected void handleReceivedBytes(byte[] bytes) {
        // Each byte goes to the frame parser on its own, and a null result means this byte
        // finished no frame.
        for (int i = 0; i < bytes.length; i++) {
            ProtobufPacket packet = SN_ReceiveProtobufLib.parserReceivedBytes(bytes[i]);
            if (packet == null) {
                continue;
            }
            // The header is written before the command, so the writer always receives them in that
            // order.
            if(!StringUtils.isEmpty(packet.getHeader())){
                sendCommand(packet.getHeader());
            }
            if (!StringUtils.isEmpty(packet.getCommand())) {
                sendCommand(packet.getCommand());
            }
            if (!StringUtils.isEmpty(packet.getPayload())) {
                String reqSenddata = packet.getPayload();
                LogUtils.d(logTag, "reqSenddata = " + reqSenddata);
                // The payload arrives as hex text, and each decoded byte is fed to the receiver
                // one at a time.
                byte[] payloadBytes = HexUtils.hexToBytes(reqSenddata);
                for (int index = 0; index < payloadBytes.length; index++) {
                    receiver.feedByte(payloadBytes[index]);
                }
            }
        }
    }


    private static final UUID serviceUuid = UUID.fromString("e5b152ed-6b46-09e9-4678-665e9a972cbc");
    /**
     * Package-private, and null until setWriter runs.
     */
    BleCallback                   writer;

    /**
     * Types 2, 3 and 10 read up to byte 5, and type 4 copies bytes 4 to 15, so shorter packets
     * throw ArrayIndexOutOfBoundsException. Unknown types, and type 2 unless byte 4 is 1, return
     * null without any broadcast.
     */
    @Override
    public DeviceDetectionData parseData(byte[] packet) {
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        final SnDataEaka snDataEaka = new SnDataEaka();
        snDataEaka.setSampleType(new SampleType("0001"));
        snDataEaka.setGlucoseUnit(new Unit("00"));
        snDataEaka.setMac(device.getMac());
        deviceDetectionData.setSnDataEaka(snDataEaka);
        switch (packet[3]) {
            case 10: {
                // Bytes 4 and 5 form an unsigned big-endian code. For example, 0x12 and 0x34 give
                // 4608 + 52 = 4660.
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
                // The Date constructor adds 1900 to the year and takes a zero-based month, hence
                // the extra 100 on the year byte and the decrement of the month.
                int year = (timebyte[0] & 255) + 100;
                int month = timebyte[1] & 255;
                int day = timebyte[2] & 255;
                int hour = timebyte[3] & 255;
                int minute = timebyte[4] & 255;
                int second = timebyte[5] & 255;
                Date utcdate = new Date(year, --month, day, hour, minute, second);

                // Copy bytes 6 and 7 (packet bytes 10 and 11) hold the value, and the rest of the
                // copy after the time bytes is unused.
                float tenVaule = SN_ReceiveLib.decodeTenths(timebyte[6] & 0xFF, timebyte[7] & 0xFF);
                snDataEaka.setTestTime(DateUtils2.formatDate(utcdate, "yyyy-MM-dd HH:mm:ss"));
                snDataEaka.setGlucose(tenVaule);
                // Lo is set below 1.1 and HI above 33.3. The value is kept in both cases, and the
                // boundary values set no flag.
                if (tenVaule < 1.1) {
                    snDataEaka.setLo(true);
                } else if (tenVaule > 33.3) {
                    snDataEaka.setHI(true);
                }
                deviceDetectionData.setCreateTime(DateUtils2.now());
                // Readings go out with this.context, while detection states still use
                // BleSdkFacade.getApplication().
                DeviceBroadcastReceiver.sendData(this.context, device, deviceDetectionData);
                return deviceDetectionData;
            }
            case 11: {
                DeviceBroadcastReceiver.sendDetectionState(BleSdkFacade.getApplication(), device, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN));
                break;
            }

            case 2: {
                // Only byte 4 equal to 1 sends anything. Byte 5 then sets HI for 1, Lo for 2, or
                // neither flag otherwise. The test time is now because the packet carries none.
                if (packet[4] == 1) {
                    if (packet[5] == 1) {
                        snDataEaka.setHI(true);
                    } else if (packet[5] == 2) {
                        snDataEaka.setLo(true);
                    }
                    snDataEaka.setTestTime(DateUtils2.now());
                    deviceDetectionData.setCreateTime(DateUtils2.now());
                    DeviceBroadcastReceiver.sendData(this.context, device, deviceDetectionData);
                    return deviceDetectionData;
                }
                break;
            }
        }
        return null;
    }


    @Override
    protected void sendCommand(Object command) {
        // writer is null until setWriter runs, so a call before that throws NullPointerException.
        // The command's toString must be hex text.
        writer.write(HexUtils.hexToBytes(command.toString()));
        LogUtils.d(logTag, "发送指令：" + command.toString());
    }

}
