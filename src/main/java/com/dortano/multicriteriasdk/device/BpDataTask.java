/*
 * Handles a BLE blood-pressure device: after setup it writes a start command at once and again
 * five seconds later. Notifications from the notify characteristic go to parseData, which
 * hex-encodes each packet, drops an exact repeat of the previous packet and accepts only framed
 * packets. From each accepted packet it takes three unsigned bytes as systolic, diastolic and
 * heart rate. The three getters give the service and notify UUIDs and no indicate UUIDs for the
 * manager's setup.
 */
package com.dortano.multicriteriasdk.device;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataBp;
import com.dortano.multicriteriasdk.blebooth.BleDeviceHandler;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.blebooth.BleStep;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.utils.DateUtils2;
import com.dortano.multicriteriasdk.utils.HexUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

// 血压计数据解析与测量指令发送
public class BpDataTask extends BleDeviceHandler {
    private static final String TAG = "a";
    private SNDevice device2;
    /**
     * Holds the hex of the last packet seen, starting empty; it is updated before the frame check,
     * so any differing packet resets it.
     */
    private String lastData = "";

    public BpDataTask(BleDeviceManager manager, SNDevice device) {
        super(manager);
        this.device2 = device;
    }

    @Override
    public DeviceDetectionData parseData(UUID characteristicUUID, byte[] data) {
        // Returns null for a repeated packet or one without the expected start and end markers;
        // otherwise returns a reading stamped with the current time.
        DeviceDetectionData deviceDetectionData = null;
        String rev = HexUtils.bytesToHex(data);
        if (rev.equals(lastData)) return null;
        lastData = rev;
        if (rev.startsWith("fdfdfc") && rev.endsWith("0d0a")) {
            deviceDetectionData = new DeviceDetectionData();
            SnDataBp snDataBp = new SnDataBp();
            // After the markers are removed, the remaining hex is turned back into bytes; index 0
            // is systolic, 1 diastolic and 2 heart rate.
            byte[] valueBytes = HexUtils.hexToBytes(rev.replace("fdfdfc", "").replace("0d0a", ""));
            // Masking with 0xFF reads the signed byte as unsigned; a byte 0xC8, which is -56 as a
            // Java byte, becomes 200.
            snDataBp.setBloodMeasureHigh(valueBytes[0] & 0xFF);
            snDataBp.setBloodMeasureLow((valueBytes[1] & 0xFF));
            snDataBp.setCheckHeartRate((valueBytes[2] & 0xFF));
            snDataBp.setUnit(new Unit("88"));
            snDataBp.setTestTime(DateUtils2.getCurrentTime()); // TODO 解析时间
            snDataBp.setMac(device2.getMac());
            deviceDetectionData.setSnDataBp(snDataBp);
            deviceDetectionData.setCreateTime(DateUtils2.getCurrentTime());
            return deviceDetectionData;
        }
        return deviceDetectionData;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

    @Override
    protected void onAfterSetup() {
        // The first command goes out as soon as setup completes.
        sendStartCommand();
        // 5秒后再发送一次指令
        Observable.timer(5L, TimeUnit.SECONDS).observeOn(Schedulers.single()).subscribe(
                aLong -> {
                    // Runs on the single scheduler five seconds after setup, whether or not a
                    // reading has arrived in the meantime.
                    this.onTimeout(aLong);
                });
    }

    private void onTimeout(Long aLong) {
        sendStartCommand();
    }

    private void sendStartCommand() {
        // Commands are written to a characteristic different from the notify one that readings
        // arrive on.
        UUID uid=UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        byte[] cmd;
        int len = 7;
        cmd = new byte[len];
        cmd[0] = (byte) 0xFD;
        cmd[1] = (byte) 0xFD;
        cmd[2] = (byte) 0xFA;
        cmd[3] = (byte) 0x05;
        cmd[4] = (byte) 0x0D;
        cmd[5] = (byte) 0x0A;
        // The checksum is computed while the last slot of the buffer still holds its default zero,
        // then stored in that slot.
        cmd[6] = HexUtils.checksum(cmd, 0, len); // fd fd fa 05 0d 0a + 校验字节
        writeCharacteristic(uid, cmd, 20, new BleStep("ok"));
    }


    @Override
    protected void notifyStep(SNDevice device, BleStep step) {
        super.notifyStep(device, step);
    }


}
