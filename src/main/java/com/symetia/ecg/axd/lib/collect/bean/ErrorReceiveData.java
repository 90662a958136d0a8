package com.symetia.ecg.axd.lib.collect.bean;

/**
 * A receive error reported by the recorder reader; errorIndex is the number of packages held when
 * it arrived.
 */
public class ErrorReceiveData {
    private int errorIndex;

    public int getErrorIndex() {
        return errorIndex;
    }

    public void setErrorIndex(int errorIndex) {
        this.errorIndex = errorIndex;
    }
}
