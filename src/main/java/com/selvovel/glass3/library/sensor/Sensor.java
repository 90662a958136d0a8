package com.selvovel.glass3.library.sensor;

/**
 * Plain stand-in for the sensor unit of the glasses (a device): keeps which sensors are switched on
 * (SensorType bits) and the listener for their readings. With no device attached no readings
 * arrive; a reading handed to report() goes to the listener while some sensor is on.
 */
public class Sensor {
    private int sensorSwitch;
    private SyncSensorListener listener;
    private boolean destroyed;

    public synchronized void setSyncSensorListener(SyncSensorListener listener) {
        this.listener = destroyed ? null : listener;
    }

    public synchronized int getSwitch() {
        return sensorSwitch;
    }

    /** Switches on the sensors whose bits are set and off the others; 0 on success, -1 once destroyed. */
    public synchronized int setSwitch(int sensorType) {
        if (destroyed) {
            return -1;
        }
        sensorSwitch = sensorType;
        return 0;
    }

    /** Delivers a reading from the device to the listener. */
    public void report(SensorInfo info) {
        SyncSensorListener l;
        synchronized (this) {
            l = (destroyed || sensorSwitch == 0) ? null : listener;
        }
        if (l != null && info != null) {
            l.onSensorChanged(info);
        }
    }

    public synchronized void destroy() {
        destroyed = true;
        listener = null;
        sensorSwitch = 0;
    }
}
