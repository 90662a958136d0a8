package com.selvovel.glass3.core.sensor;

import android.hardware.usb.UsbDevice;
import com.selvovel.glass3.core.sensor.ISensorEventListener;

// The glasses sensor service (SensorService): open() gives the service id the other calls take.
interface ISensorServiceAIDL {
    int open(in UsbDevice device);
    void release(int serviceId);
    void releaseAll();
    boolean registerSensorLister(int serviceId, int sensorType, ISensorEventListener listener);
    boolean unregisterSensorListener(int serviceId, ISensorEventListener listener);
    int getSensorSwitch(int serviceId);
    int setSensorSwitch(int serviceId, int sensorType);
}
