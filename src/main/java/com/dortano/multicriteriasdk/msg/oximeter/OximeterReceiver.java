/*
 * Reads SpO2 and pulse from the notification packets of a BLE pulse oximeter and writes commands
 * to it on timers. parseData decodes packets that start with 0xEB 0x01, while parse always returns
 * null. After setup the start command is written once at once and again after 4 seconds, and a 5
 * second interval keeps writing the second command until a disconnect disposes it. All timed
 * writes run on RxJava's single scheduler.
 */
package com.dortano.multicriteriasdk.msg.oximeter;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataSpo;
import com.dortano.multicriteriasdk.blebooth.BleDeviceHandler;
import com.dortano.multicriteriasdk.blebooth.BleDeviceManager;
import com.dortano.multicriteriasdk.entity.SNDevice;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 血氧
 */
public class OximeterReceiver extends BleDeviceHandler {
    private static final String TAG = "a";
    BleDeviceManager connection;
    /**
     * Only the repeating interval is stored, so that it can be disposed; the one-shot 4 second
     * timer is not kept.
     */
    private io.reactivex.disposables.Disposable pollTimer;
    private SNDevice oximeterDevice;

    public OximeterReceiver(BleDeviceManager connection, SNDevice device) {
        super(connection);
        this.connection = connection;
        oximeterDevice = device;
    }

    @Override
    public DeviceDetectionData parse(byte[] bytes) {

        return null;
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] values) {
        // A packet needs at least 5 bytes, header 0xEB and packet type 0x01; anything else returns
        // null.
        if (values != null && values.length >= 5 && values[0] == (byte) 0xEB) {
            if (values[1] == (byte) 0x01) {
                DeviceDetectionData result = new DeviceDetectionData();
                SnDataSpo spo = new SnDataSpo();
                // Bit 1 of byte 2 becomes bit 7 of the pulse (0x02 << 6 = 0x80), joined with the
                // low 7 bits of byte 3, so bytes 0x02 and 0x05 give 133 and the range is 0 to 255.
                int pulse = ((values[2] & 0x02) << 6 | (values[3] & 0x7F));
                int spoh = (values[4] & 0x7F);
                // A result is returned only for SpO2 from 1 to 126 (0x62 gives 98); pulse is added
                // only from 1 to 254, so a valid SpO2 with a pulse of 0 or 255 comes back as SpO2
                // alone.
                if (spoh > 0 && spoh < 127) {
                    spo.setSpo2Result(String.valueOf(spoh));
                    if (pulse > 0 && pulse < 255) {
                        spo.setPulseRate(String.valueOf(pulse));
                    }
                    result.setSnDataSpo(spo);
                    return result;
                }
            }
        }
        return null;
    }

    @Override
    public UUID[] getServiceUuids() {
        return new UUID[]{UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getNotifyUuids() {
        return new UUID[]{UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] getIndicateUuids() {
        return null;
    }

    @Override
    protected void onAfterSetup() {
        // The 0x9b command is sent at once. One subscription with a 4 second argument calls
        // resendStartCommand, and one with a 5 second argument calls pollSetTimeCommand.
        sendStartCommand();

        Observable.timer(4L, TimeUnit.SECONDS)
                .observeOn(Schedulers.single())
                .subscribe(this::resendStartCommand);
        // Disposing any earlier interval first keeps a repeated setup from running two polls at
        // once.
        if (pollTimer != null && !pollTimer.isDisposed()) {
            pollTimer.dispose();
        }
        pollTimer = Observable.interval(5L, TimeUnit.SECONDS)
                .observeOn(Schedulers.single())
                .subscribe(this::pollSetTimeCommand);
    }

    /**
     * Resends the 0x9b command, the same one written at setup.
     */
    private void resendStartCommand(Long aLong) {
        sendStartCommand();
    }

    /**
     * Writes the 0x9a command.
     */
    private void pollSetTimeCommand(Long aLong) {
        sendSetTimeCommand();
    }

    private void sendStartCommand() {
        byte[] startData = new byte[]{(byte) 0x9b, (byte) 0x01, (byte) 0x1C};
        // Both commands go through writeQuietly to the same write characteristic, which is
        // separate from the notify characteristic read by parseData.
        writeQuietly(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"), startData);
    }

    private void sendSetTimeCommand() {
        byte[] setTimeData2 = new byte[]{(byte) 0x9a, (byte) 0x1a};
        writeQuietly(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"), setTimeData2);

    }

    @Override
    public void onDisConnected(boolean connected, BleDevice device, BluetoothGatt gatt, int status) {
        super.onDisConnected(connected, device, gatt, status);
        // Stops the 5 second polling when the link drops.
        if (pollTimer != null && !pollTimer.isDisposed()) {
            pollTimer.dispose();
        }
    }
}
