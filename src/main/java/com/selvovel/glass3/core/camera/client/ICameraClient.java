/*
 * Declares how callers list a device's camera ids and open a camera as either ICameraDevice or
 * ICameraDevice2, with or without a chosen id. Status arrives through the given
 * CameraStatusListener, and failures are thrown as BaseException.
 */
package com.selvovel.glass3.core.camera.client;

import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glxss.common.exception.BaseException;

import java.util.List;

/**
 * Client of the UVC camera service: lists and opens the cameras of a glasses device.
 */
public interface ICameraClient extends IBaseClient {
    List<Integer> getCameraIdList(IGlassDevice glassDevice) throws BaseException;

    /**
     * Without an id, the implementation picks the camera.
     */
    ICameraDevice openCamera(IGlassDevice glassDevice, CameraStatusListener listener) throws BaseException;

    ICameraDevice openCamera(IGlassDevice glassDevice, int cameraId, CameraStatusListener listener) throws BaseException;

    ICameraDevice2 openCamera2(IGlassDevice glassDevice, CameraStatusListener listener) throws BaseException;

    ICameraDevice2 openCamera2(IGlassDevice glassDevice, int cameraId, CameraStatusListener listener) throws BaseException;
}
