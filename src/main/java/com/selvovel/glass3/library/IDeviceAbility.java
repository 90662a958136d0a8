package com.selvovel.glass3.library;

/**
 * One ability of a connected glasses device (camera, display, sensors, keys), bound to a service id.
 */
public interface IDeviceAbility {
    int getServiceId();

    void release();
}
