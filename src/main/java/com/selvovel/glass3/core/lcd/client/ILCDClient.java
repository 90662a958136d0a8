/*
 * Hands out the display ability of a given glasses device, throwing BaseException when it cannot.
 */
package com.selvovel.glass3.core.lcd.client;

import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glxss.common.exception.BaseException;

/** Client of the display service. */
public interface ILCDClient extends IBaseClient {
    IGlassDisplay getGlassDisplay(IGlassDevice device) throws BaseException;
}
