package com.selvovel.glass3.library;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Client of one glasses service: hands out abilities per device and releases them.
 */
public interface IBaseClient {
    /** Service kinds: the platform service and the ability services (see IGlass3Device.Glass3DeviceClient). */
    @IntDef({1, 2, 3, 4, 5, 6})
    @Retention(RetentionPolicy.SOURCE)
    @interface ClientType {
    }

    void release(int deviceId, IDeviceAbility ability);

    void releaseDevice(int deviceId);

    void releaseAll();
}
