package com.symetia.ecg.axd.lib.playback.bean;

/**
 * Largest and smallest sample of one stretch of a lead, used to scale the waveform.
 */
public class MaxMinDigestEveryTime {
    private float maxData;
    private float minData;

    public MaxMinDigestEveryTime(float maxData, float minData) {
        this.maxData = maxData;
        this.minData = minData;
    }

    public float getMaxData() {
        return maxData;
    }

    public float getMinData() {
        return minData;
    }
}
