/*
 * Stand-in for the oximeter driver SDK (com.oximeter): one sample of the pulse (plethysmogram) wave.
 */
package com.oximeter.data.bean;

public class WaveData {
    /** Wave amplitude 0..127. */
    private final int value;
    /** True on the sample where the device detected a heart beat. */
    private final boolean pulse;

    public WaveData(int value, boolean pulse) {
        this.value = value;
        this.pulse = pulse;
    }

    public int getValue() {
        return value;
    }

    public boolean isPulse() {
        return pulse;
    }

    @Override
    public String toString() {
        return "WaveData{value=" + value + ", pulse=" + pulse + "}";
    }
}
