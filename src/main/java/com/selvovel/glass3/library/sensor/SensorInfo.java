package com.selvovel.glass3.library.sensor;

/**
 * One sensor report of the glasses: the readings of each sensor with its status, and in mark the
 * bits (SensorType) of the sensors it holds.
 */
public class SensorInfo {
    public int mark;
    public float[] acceleration = new float[3];
    public int acceleration_status;
    public float[] gravity = new float[3];
    public int gravity_status;
    public float[] magnetometer = new float[3];
    public int magnetometer_status;
    public float[] gyroscope = new float[3];
    public int gyroscope_status;
    public float[] euler = new float[3];
    public int orientation_status;
    public float temperature;
    public float light;
}
