package com.symetia.ecg.axd.lib.playback.others;

/**
 * Told the sensitivity (mm/mV) a playback view chose for its data.
 */
public interface SensitivityInfoCallBack {
    void sensitivityInfoReady(int sensitivityValue);
}
