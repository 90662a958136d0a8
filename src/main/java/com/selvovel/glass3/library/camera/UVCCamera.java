/*
 * Holds camera state in memory behind synchronized methods. open stores the USB control block, and
 * setters, startPreview, setPreviewSize and the listener getters test that block for non-null.
 * destroy stops preview and clears the block, callback and surface. Plain getters such as
 * getAeLock and getAutoExposure answer from the stored fields whether or not the camera is open,
 * and the fields keep their values after destroy. open must come before setPreviewSize, which
 * throws while closed.
 */
package com.selvovel.glass3.library.camera;

import android.view.Surface;

import com.selvovel.glass3.library.camera.entity.CameraAeData;
import com.selvovel.glass3.library.camera.entity.CameraAfData;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.CameraExif;
import com.selvovel.glass3.library.camera.entity.CameraRoi;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.library.usb.USBMonitor;

/**
 * Plain stand-in for the UVC camera of the glasses (a device driven through native code): it keeps
 * the opened control block, the preview size, display and frame callback, and every setting it is
 * given, and answers the getters from them. No device is driven, so no preview frames are produced.
 * Setters return 0 (success) while open and -1 otherwise.
 */
public class UVCCamera {
    /** Frame format: YUYV. */
    public static final int FRAME_FORMAT_YUYV = 0;
    /** Frame format: MJPEG. */
    public static final int FRAME_FORMAT_MJPEG = 1;
    /**
     * Used before any setPreviewSize and for the initial region of interest.
     */
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;
    private static final int DEFAULT_FPS = 30;

    private USBMonitor.UsbControlBlock ctrlBlock;
    private int previewWidth = DEFAULT_WIDTH;
    private int previewHeight = DEFAULT_HEIGHT;
    private int frameFormat = FRAME_FORMAT_MJPEG;
    private int previewFormat;
    private Surface previewSurface;
    private IFrameCallback frameCallback;
    private int framePixelFormat;
    private boolean previewing;

    private CameraAeData aeData = new CameraAeData();
    private CameraAfData afData = new CameraAfData();
    private CameraRoi roi = new CameraRoi(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    private int antibanding;
    private int ae;
    private int aeLock;
    private int afLock;
    private int evBias;
    private int ec;
    private int fov;
    private boolean continuousAf;

    /**
     * Passing null here leaves the camera closed.
     */
    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        this.ctrlBlock = ctrlBlock;
    }

    private boolean isOpen() {
        return ctrlBlock != null;
    }

    /** The preview sizes offered, as width x height pairs. */
    public synchronized String getSupportedSize() {
        // Always lists the single default size with the current frame format, even after
        // setPreviewSize picks another. By default it gives
        // {"formats":[{"type":1,"size":["1280x720"]}]}.
        return "{\"formats\":[{\"type\":" + frameFormat + ",\"size\":[\"" + DEFAULT_WIDTH + "x" + DEFAULT_HEIGHT
                + "\"]}]}";
    }

    public synchronized void setPreviewSize(int width, int height, int format) {
        // Keeps the current frame format, MJPEG unless changed, and replaces only size and pixel
        // format.
        setPreviewSize(width, height, frameFormat, format);
    }

    /**
     * @param frameFormat FRAME_FORMAT_YUYV or FRAME_FORMAT_MJPEG
     * @throws IllegalArgumentException for a size or frame format the camera can't give
     */
    public synchronized void setPreviewSize(int width, int height, int frameFormat, int format) {
        // Nothing is stored unless every check passes; e.g. 640x480 with frame format 2 throws and
        // the previous size stays.
        if (!isOpen() || width <= 0 || height <= 0
                || (frameFormat != FRAME_FORMAT_YUYV && frameFormat != FRAME_FORMAT_MJPEG)) {
            throw new IllegalArgumentException("Failed to set preview size " + width + "x" + height
                    + " frameFormat=" + frameFormat);
        }
        this.previewWidth = width;
        this.previewHeight = height;
        this.frameFormat = frameFormat;
        this.previewFormat = format;
    }

    public synchronized Size getPreviewSize() {
        // Reports the last accepted size, 1280x720 before any, with DEFAULT_FPS passed as both
        // rates.
        return new Size(4, frameFormat, 0, previewWidth, previewHeight, DEFAULT_FPS, DEFAULT_FPS, 0);
    }

    /**
     * Stored even while closed; only destroy clears it.
     */
    public synchronized void setPreviewDisplay(Surface surface) {
        previewSurface = surface;
    }

    /**
     * Kept even while closed; destroy drops the callback.
     */
    public synchronized void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        frameCallback = callback;
        framePixelFormat = pixelFormat;
    }

    public synchronized void startPreview() {
        // Preview starts only while open; on a closed camera this sets previewing to false.
        previewing = isOpen();
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    public synchronized void destroy() {
        // Preview is stopped before the block is cleared. Afterwards isOpen is false, so setters
        // return -1 until open is called again.
        stopPreview();
        frameCallback = null;
        previewSurface = null;
        ctrlBlock = null;
    }

    private int result() {
        // Shared by all int setters, so the code tells only whether the camera is open, not
        // whether the value was stored. An open camera given null AE data returns 0 and keeps the
        // old data.
        return isOpen() ? 0 : -1;
    }

    public synchronized CameraCapability getCameraCapability() {
        return new CameraCapability(1, 1, 1, 0, 0);
    }

    public synchronized CameraExif getExif() {
        return new CameraExif();
    }

    public synchronized int setAutoExposure(CameraAeData data) {
        if (isOpen() && data != null) {
            aeData = data;
        }
        return result();
    }

    public synchronized CameraAeData getAutoExposure() {
        return aeData;
    }

    public synchronized int setConfigCaf(CameraAfData data) {
        if (isOpen() && data != null) {
            afData = data;
        }
        return result();
    }

    /**
     * Writes the same afData field as setConfigCaf, so whichever ran last wins.
     */
    public synchronized int startSaf(CameraAfData data) {
        if (isOpen() && data != null) {
            afData = data;
        }
        return result();
    }

    public synchronized int startCaf() {
        // Continuous focus is marked on only while open; stopCaf and stopAf both just clear it.
        continuousAf = isOpen();
        return result();
    }

    public synchronized int stopCaf() {
        continuousAf = false;
        return result();
    }

    public synchronized int stopAf() {
        continuousAf = false;
        return result();
    }

    public synchronized void getAntibanding(ISyncCameraInfoListener listener) {
        if (isOpen() && listener != null) {
            // Listener getters answer synchronously on the calling thread while holding this
            // object's lock. They call nothing when closed or given a null listener.
            listener.getAntibanding(antibanding);
        }
    }

    public synchronized int setAntibanding(int value) {
        if (isOpen()) {
            antibanding = value;
        }
        return result();
    }

    public synchronized void getRoi(ISyncCameraInfoListener listener) {
        if (isOpen() && listener != null) {
            // Reports the stored region; before any setRoi that is 0,0 to 1280,720.
            listener.getRoi(roi.lx, roi.ly, roi.rx, roi.ry);
        }
    }

    public synchronized int setRoi(CameraRoi value) {
        if (isOpen() && value != null) {
            roi = value;
        }
        return result();
    }

    public synchronized void getAe(ISyncCameraInfoListener listener) {
        if (isOpen() && listener != null) {
            listener.getAe(ae);
        }
    }

    public synchronized int setAe(int value) {
        if (isOpen()) {
            ae = value;
        }
        return result();
    }

    public synchronized int getAeLock() {
        // Returns the stored value even when closed or after destroy; 0 until set.
        return aeLock;
    }

    public synchronized int setAeLock(int value) {
        if (isOpen()) {
            aeLock = value;
        }
        return result();
    }

    public synchronized int getAfLock() {
        return afLock;
    }

    public synchronized int setAfLock(int value) {
        if (isOpen()) {
            afLock = value;
        }
        return result();
    }

    public synchronized int getEvBias() {
        return evBias;
    }

    public synchronized int setEvBias(int value) {
        if (isOpen()) {
            evBias = value;
        }
        return result();
    }

    public synchronized void getEc(ISyncCameraInfoListener listener) {
        if (isOpen() && listener != null) {
            listener.getEc(ec);
        }
    }

    public synchronized int setEc(int value) {
        if (isOpen()) {
            ec = value;
        }
        return result();
    }

    public synchronized int setFov(int value) {
        if (isOpen()) {
            // Stored without a range check, like every int setter here.
            fov = value;
        }
        return result();
    }
}
