package com.selvovel.glass3.core.camera.client;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.selvovel.glass3.library.IDeviceAbility;

/**
 * Camera opened with openCamera2: the preview goes to a display the caller gives.
 */
public interface ICameraDevice2 extends IDeviceAbility {
    void setPreviewDisplay(SurfaceHolder holder) throws CameraException;

    void setPreviewDisplay(SurfaceTexture surfaceTexture) throws CameraException;

    void setPreviewDisplay(Surface surface) throws CameraException;
}
