package com.selvovel.glass3.core.lcd;

import android.hardware.usb.UsbDevice;
import com.selvovel.glass3.core.lcd.ICaptureScreenCallbackAIDL;
import com.selvovel.glass3.library.lcd.LCDInfo;
import com.selvovel.glass3.library.lcd.OledInfo;

// The glasses display service (LCDService): open() gives the id the other calls take.
interface ILCDServiceAIDL {
    int open(in UsbDevice device);
    void release(int id);
    void releaseAll();
    int setLuminance(int id, int value);
    int setSwitch(int id, boolean on);
    int setBackLightAuto(int id, boolean on);
    int getCurrentDisplayMode(int id);
    LCDInfo getLCDInfo(int id);
    void startCaptureScreen(int id, int mode, ICaptureScreenCallbackAIDL callback);
    void stopCaptureScreen(int id);
    int setOledCalibration(int id, int VBat, int VOled, int compensatoryLuminance, int ratioMin, in byte[] rgbs);
    int setDeviceParaOledCalibration(int id, int VDD, int temperature, int ratio, int VOLED, in byte[] rgbs);
    OledInfo getDeviceParaOledCalibration(int id);
}
