/*
 * Stand-in for the oximeter driver SDK (com.oximeter): what SpoDriver reports. Called on the
 * driver's reading thread.
 */
package com.oximeter.driver;

import com.oximeter.data.bean.WaveData;

import java.util.List;

public interface SpoDataCallback {
    /**
     * @param spo2   oxygen saturation in %, 0 when not measured
     * @param pr     pulse rate in bpm, 0 when not measured
     * @param pi     perfusion index in %
     * @param status true when the reading is valid (finger in, signal good)
     * @param mode   measuring mode reported by the device
     * @param power  battery voltage in volts
     */
    void onSpoParams(int spo2, int pr, float pi, boolean status, int mode, float power);

    void onWaveData(List<WaveData> waveData);

    void onDeviceInfo(int eventType, int subEventType, int param1, int param2);

    void onConnectLost();
}
