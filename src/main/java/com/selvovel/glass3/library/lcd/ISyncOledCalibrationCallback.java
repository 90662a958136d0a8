package com.selvovel.glass3.library.lcd;

/**
 * LCD.syncDeviceParaOledCalibration wraps each call's arguments in an OledInfo for its waiting
 * caller.
 */
public interface ISyncOledCalibrationCallback {
    /**
     * callback return data
     * @param data 返回的OLED校准数据
     */
    void onOledCalibrationCallback(int sw, int width, int height, int svgLen, byte[] data);
}
