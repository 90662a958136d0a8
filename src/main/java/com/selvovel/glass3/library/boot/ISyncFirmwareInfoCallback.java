package com.selvovel.glass3.library.boot;

/** Firmware information read from the glasses: version number, project name and build id. */
public interface ISyncFirmwareInfoCallback {
    void onFirmwareInfoCallback(int code, String version, long build);
}
