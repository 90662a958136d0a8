package com.selvovel.glass3.core.sensor;

import android.util.SparseArray;

import com.selvovel.glass3.library.sensor.Sensor;

/**
 * The sensor unit of each connected glasses device, by device key.
 */
public class SensorManager {
    private static final SensorManager INSTANCE = new SensorManager();
    private final SparseArray<Sensor> sensors = new SparseArray<>();

    public static SensorManager getInstance() {
        return INSTANCE;
    }

    /** Makes the sensor unit of the device unless it already has one. */
    public synchronized Sensor add(int key) {
        Sensor sensor = sensors.get(key);
        if (sensor == null) {
            sensor = new Sensor();
            sensors.put(key, sensor);
        }
        return sensor;
    }

    public synchronized Sensor get(int key) {
        return sensors.get(key);
    }

    public synchronized void remove(int key) {
        sensors.remove(key);
    }

    /** Destroys and forgets every sensor unit. */
    public synchronized void release() {
        for (int i = 0; i < sensors.size(); i++) {
            Sensor sensor = sensors.valueAt(i);
            sensor.setSyncSensorListener(null);
            sensor.destroy();
        }
        sensors.clear();
    }
}
