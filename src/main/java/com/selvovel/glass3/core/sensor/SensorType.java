/*
 * Tests a sensor type mask bit by bit: each isExist method ANDs the mask with one constant. So a
 * mask of 0x41 reports acceleration and euler angles and nothing else.
 */
package com.selvovel.glass3.core.sensor;

/**
 * Sensor kinds as bits of a mask: acceleration 1, gravity 2, magnetometer 4, gyroscope 8,
 * temperature 0x20, euler angles 0x40, light 0x80.
 */
public class SensorType {
    public static final int ACCELERATION = 0x01;
    public static final int GRAVITY = 0x02;
    public static final int MAGNETOMETER = 0x04;
    public static final int GYROSCOPE = 0x08;
    public static final int TEMPERATURE = 0x20;
    public static final int EULER = 0x40;
    public static final int LIGHT = 0x80;
    /**
     * ALL works out to 0xEF; bit 0x10 is not part of it.
     */
    public static final int ALL = ACCELERATION | GRAVITY | MAGNETOMETER | GYROSCOPE | TEMPERATURE | EULER | LIGHT;

    public static boolean isExistAcclerationType(int type) {
        return (type & ACCELERATION) != 0;
    }

    public static boolean isExistGravityType(int type) {
        return (type & GRAVITY) != 0;
    }

    public static boolean isExistMagnetometerType(int type) {
        return (type & MAGNETOMETER) != 0;
    }

    public static boolean isExistGyroscopeType(int type) {
        return (type & GYROSCOPE) != 0;
    }

    public static boolean isExistTemperatureType(int type) {
        return (type & TEMPERATURE) != 0;
    }

    public static boolean isExistEulerType(int type) {
        return (type & EULER) != 0;
    }

    public static boolean isExistLightType(int type) {
        return (type & LIGHT) != 0;
    }

    public static boolean isExistAllType(int type) {
        // True only when every bit of ALL is set, and other bits are ignored; so 0xFF passes,
        // while 0x6F fails for lack of light.
        return (type & ALL) == ALL;
    }
}
