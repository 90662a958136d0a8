package com.symetia.ecg.axd.lib.playback.exception;

/**
 * A heart-rate bin file does not match what its XML header says about it (md5).
 */
public class MismatchException extends Exception {
    public MismatchException(String message) {
        super(message);
    }
}
