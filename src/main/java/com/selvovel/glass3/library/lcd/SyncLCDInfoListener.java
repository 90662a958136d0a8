package com.selvovel.glass3.library.lcd;

/** LCD state read from the glasses. */
public interface SyncLCDInfoListener {
    void getLCDInfo(LCDInfo lcdInfo);
}
