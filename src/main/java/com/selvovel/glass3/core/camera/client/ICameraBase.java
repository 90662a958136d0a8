/*
 * Declares the operations shared by camera handles: connection state, field of view and preview
 * size, still capture, frame callbacks, exposure and focus controls, region of interest,
 * antibanding, compensation, and rendering to a view. It extends IDeviceAbility, so CameraClient
 * can cache any handle and release it. Nearly every operation can throw CameraException. The int
 * constants group the values for field of view, focus area, metering mode, antibanding and
 * compensation.
 */
package com.selvovel.glass3.core.camera.client;

import android.view.View;

import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.camera.entity.CameraAeData;
import com.selvovel.glass3.library.camera.entity.CameraAfData;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.CameraExif;
import com.selvovel.glass3.library.camera.entity.CameraRoi;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.library.utils.YuvFormat;

import java.util.List;

/**
 * FOV_DEFAULT has the value 3, the same as FOV_60. Metering modes are chained from AE_MODE_CENTER
 * = 2, giving ROI 3, SPOT 4 and ALL 5. The groups overlap: 2 is both CAMERA_AF_AREA_FACE and
 * AE_MODE_CENTER, so a bare int only has meaning together with the setter it goes to.
 */
public interface ICameraBase extends IDeviceAbility {

    /**
     * 默认视场
     */
    int FOV_DEFAULT = 3;
    /**
     * 30度视场
     */
    int FOV_30 = 1;
    /**
     * 40度视场
     */
    int FOV_40 = 2;
    /**
     * 60度视场
     */
    int FOV_60 = 3;

    /**
     * 中央对焦
     */
    int CAMERA_AF_AREA_CENTER = 0;

    /**
     * 用户点击对焦
     */
    int CAMERA_AF_AREA_TOUCH = 1;

    /**
     * 人脸对焦
     */
    int CAMERA_AF_AREA_FACE = 2;

    /**
     * 中央测光
     */
    int AE_MODE_CENTER = 2;
    /**
     * 区域测光
     */
    int AE_MODE_ROI = AE_MODE_CENTER + 1;
    /**
     * 点测光
     */
    int AE_MODE_SPOT = AE_MODE_ROI + 1;
    /**
     * 全部区域测光
     */
    int AE_MODE_ALL = AE_MODE_SPOT + 1;


    /**
     * The antibanding values are consecutive, from 0 for off up to 2.
     */
    int ANTIBANDING_OFF = 0;

    int ANTIBANDING_50HZ = 1;

    int ANTIBANDING_60HZ = 2;


    /**
     * Compensation steps run from +30 down to -30 in steps of 10, with EC_0 in the middle.
     */
    int EC_30 = 30;
    int EC_20 = 20;
    int EC_10 = 10;

    int EC_0 = 0;

    int EC_N10 = -10;
    int EC_N20 = -20;
    int EC_N30 = -30;

    void connect() throws CameraException;

    void disconnect() throws CameraException;

    boolean isCameraConnected();

    boolean isCameraOpened();

    CameraCapability getCameraCapability() throws CameraException;

    int getCameraId();

    /**
     * 设置视场
     */
    void setFov(int fov) throws CameraException;

    Size getPreviewSize() throws CameraException;

    List<Size> getSupportedPreviewSizeList() throws CameraException;

    /**
     * 设置预览大小
     *
     * @param width  宽
     * @param height 高
     * @param mode   模式
     */
    void setPreviewSize(int width, int height, int mode) throws CameraException;

    void takePicture(String picturePath) throws CameraException;

    /**
     * Callback form of capture; the String overload above takes a destination path instead.
     */
    void takePicture(final ShutterCallback shutter, final PictureCallback raw, final PictureCallback jpeg) throws CameraException;

    /**
     * 预览回调到摄像头回调
     */
    void setFrameCallback(IFrameCallback callback, @PixelFormat.PixelFormatDef int pixelFormat) throws CameraException;

    /**
     * AE调整Preview
     */
    void setAutoExposure(CameraAeData aeData) throws CameraException;

    CameraAeData getAutoExposure() throws CameraException;

    /**
     * 3A锁
     */
    void setAeLock(boolean lock) throws CameraException;

    boolean getAeLock() throws CameraException;

    void setAfLock(boolean lock) throws CameraException;

    boolean getAfLock() throws CameraException;

    void stopAf() throws CameraException;

    void setAutoFocusCallback(IAutoFocusMoveCallback callback) throws CameraException;

    CameraExif getExif() throws CameraException;

    /**
     * 设置ROI
     */
    void setRoi(CameraRoi roi) throws CameraException;

    CameraRoi getRoi() throws CameraException;

    /**
     * 设置AE
     */
    void setAe(int ae) throws CameraException;

    int getAe() throws CameraException;

    /**
     * 摄像头channel的resize
     */
    public void resize(int width, int height, int mode) throws CameraException;

    /**
     * 设置防频闪
     */
    void setAntibanding(int antibanding) throws CameraException;

    int getAntibanding() throws CameraException;

    void setEc(int ec) throws CameraException;

    int getEc() throws CameraException;

    /**
     * 曝光补偿
     */
    void setEvBias(int evBias) throws CameraException;

    int getEvBias() throws CameraException;

    /**
     * 配置CAF
     */
    void setConfigCaf(CameraAfData afData) throws CameraException;

    /**
     * 触发CAF
     */
    void startCaf() throws CameraException;

    /**
     * 停止CAF
     */
    void stopCaf() throws CameraException;

    /**
     * 触发SAF
     */
    void startSaf(CameraAfData afData) throws CameraException;

    /**
     * The format is marked with YuvFormat, not the PixelFormatDef marker that setFrameCallback
     * uses.
     */
    void startRenderCameraStream(View renderView, IRenderFrameCallback renderListener, @YuvFormat int format) throws CameraException;

    void stopRenderCameraStream() throws CameraException;


}
