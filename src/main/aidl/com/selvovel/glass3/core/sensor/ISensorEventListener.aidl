package com.selvovel.glass3.core.sensor;

import com.selvovel.glass3.core.sensor.SensorEvent;

// Sensor readings from the glasses; sensorType is one of the SensorType bits.
interface ISensorEventListener {
    void onSensorChanged(int sensorType, in SensorEvent event);
}
