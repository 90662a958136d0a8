package com.selvovel.glass3.core.sensor.client;

import com.selvovel.glass3.core.sensor.SensorEvent;

/** Readings of a glasses sensor. */
public interface SensorListener {
    void onSensorChanged(SensorEvent event);
}
