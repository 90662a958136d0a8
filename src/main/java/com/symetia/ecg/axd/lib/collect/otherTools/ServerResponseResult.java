package com.symetia.ecg.axd.lib.collect.otherTools;

/**
 * Answer of a request to the ECG server: whether it succeeded and the text received.
 */
public interface ServerResponseResult {
    boolean responseResult(boolean successful, String infoReceived);
}
