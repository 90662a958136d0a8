package com.selvovel.glass3.library.boot;

/** Result of writing or reading the serial number: the result code and the serial number. */
public interface IBootSnCallback {
    void onSnCallback(int code, String sn);
}
