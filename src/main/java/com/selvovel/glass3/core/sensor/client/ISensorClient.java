/*
 * Hands out the sensor ability of a given glasses device, throwing BaseException when it cannot.
 */
package com.selvovel.glass3.core.sensor.client;

import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glxss.common.exception.BaseException;

/** Client of the sensor service. */
public interface ISensorClient extends IBaseClient {
    IGlassSensor getGlassSensor(IGlassDevice device) throws BaseException;
}
