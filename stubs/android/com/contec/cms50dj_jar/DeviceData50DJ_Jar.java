/*
 * Stand-in for the Contec CMS50D-J oximeter jar (com.contec.cms50dj_jar): the SpO2 records parsed
 * from the device's answers. Each record is 8 bytes: year-2000, month, day, hour, minute, second,
 * SpO2 (%), pulse rate (bpm).
 */
package com.contec.cms50dj_jar;

import java.util.ArrayList;
import java.util.List;

public class DeviceData50DJ_Jar {
    public static final int RECORD_LENGTH = 8;
    private final List<byte[]> spoDataList = new ArrayList<>();
    private byte[] deviceId;

    public List<byte[]> getSpoDataList() {
        return spoDataList;
    }

    public byte[] getDeviceId() {
        return deviceId;
    }

    void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }

    void addRecord(byte[] record) {
        spoDataList.add(record);
    }
}
