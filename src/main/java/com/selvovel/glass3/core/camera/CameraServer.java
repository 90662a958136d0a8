/*
 * Runs a USB camera on its own looper thread and exposes it as a Handler: public calls on
 * CameraServer post messages, and handleMessage runs the matching CameraThread method on that
 * thread. The thread opens the camera, starts preview into the Renderer's surface (or a surface
 * set through setPreivewDisplay), copies frames into shared memory for remote frame and
 * still-capture listeners, and drives a RecordSession whose encoder surface is added to the
 * renderer while recording. A VirtualDisplay the size of the preview can be pointed at an outside
 * surface. State changes reach remote clients through three RemoteCallbackLists. startPreview
 * reports ERROR_OPEN_CAMERA unless MSG_OPEN has run first, and recording and capture need an open
 * camera.
 */
package com.selvovel.glass3.core.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import com.selvovel.glass3.core.R;
import com.selvovel.glass3.library.boot.DeviceInfo;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glass3.library.camera.IFrameCallback;
import com.selvovel.glass3.library.camera.ISyncCameraInfoListener;
import com.selvovel.glass3.library.camera.UVCCamera;
import com.selvovel.glass3.library.camera.entity.CameraAeData;
import com.selvovel.glass3.library.camera.entity.CameraAfData;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.CameraExif;
import com.selvovel.glass3.library.camera.entity.CameraRoi;
import com.selvovel.glass3.library.camera.entity.RecordParameter;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.library.proxy.CommandProxy;
import com.selvovel.glass3.library.proxy.CommandProxyManager;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glxss.common.utils.FileUtils;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.utils.StringUtils;
import com.selvovel.glxss.common.exception.BaseException;
import com.selvovel.glxss.common.memory.SharedMemoryDescriptor;
import com.selvovel.glxss.common.memory.SharedMemoryFile;
import com.selvovel.glxss.common.push.StreamParam;
import com.selvovel.glxss.common.push.record.RecordController;
import com.selvovel.glxss.common.push.record.RecordSession;
import com.selvovel.glxss.common.thread.threadpool.ThreadPool;
import com.selvovel.glxss.common.thread.threadpool.ThreadPools;
import com.selvovel.support.uvc.render.RenderListener;
import com.selvovel.support.uvc.render.Renderer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 负责Camera录像流程
 */
public final class CameraServer extends Handler {

    /**
     * Static, so one audio shared memory serves every CameraServer in the process. The record data
     * listener's init creates it, and stopRecording or stopPreview closes it.
     */
    private static SharedMemoryFile sharedFrameMemory;
    /**
     * Descriptor of sharedFrameMemory, handed to audio callbacks in onAudioDataCreate; nulled
     * together with it.
     */
    private static SharedMemoryDescriptor sharedAudioMemory;

    /**
     * One pool for all servers, created by the first createServer call; saveJpeg runs JPEG
     * encoding and file writing on it, off the camera thread.
     */
    private static ThreadPool threadPool;

    /**
     * Static, so at most one recording session exists per process: startRecording returns early
     * while this is non-null, and stopRecording, the STOPPED status or a failed start set it back
     * to null.
     */
    private static RecordSession recordController;

    /**
     * The thread whose looper this Handler is bound to; the private camera methods reached through
     * handleMessage run there.
     */
    private final CameraThread cameraThread;

    /**
     * Set by captureStill and takePicture before a capture is posted, and cleared by the camera
     * thread once a frame is written or the capture is abandoned; while it is true both methods
     * refuse new requests.
     */
    private volatile boolean capturing;

    /**
     * Listeners for record start, pause, resume, stop and error; notifyRecordStop and
     * notifyRecordError empty it after their broadcast, so clients register again for the next
     * recording.
     */
    private final RemoteCallbackList<IUVCServiceRecordCallback> recordCallbacks = new RemoteCallbackList<>();

    /**
     * Requested preview size and frame rate, changed by setPreviewSize and resize to a triple
     * found in the supported list; the camera thread keeps its own copy of what it actually
     * applied.
     */
    private int previewWidth = 1280;
    private int previewHeight = 720;
    private int previewFps = 30;

    /**
     * Not final: killCallback kills and nulls it during close and registerCallback builds a new
     * one, so each notify method for camera state checks it for null first.
     */
    private RemoteCallbackList<IUVCServiceCallback> uvcCallbacks = new RemoteCallbackList<>();

    /**
     * Listeners told about the shared audio memory and the length of each audio block written to
     * it.
     */
    private final RemoteCallbackList<IUVCServiceRecordAudioCallback> recordAudioCallbacks = new RemoteCallbackList<>();

    /**
     * Owns the surface the camera previews into; extra outputs, including the encoder surface
     * while recording, are attached to it by id.
     */
    private Renderer renderer;
    /**
     * Presentation display the size of the preview; it gets a surface only through
     * setRenderSurface.
     */
    private VirtualDisplay renderDisplay;

    /**
     * Lazily creates the shared pool, starts a new CameraThread, and blocks in getHandler until
     * run() has built the CameraServer on that thread, for at most 3000 ms; after a timeout the
     * result can be null. The method is synchronized on the class, so two callers cannot both
     * create the pool.
     */
    public static synchronized CameraServer createServer(Context context, USBMonitor.UsbControlBlock control, int cameraId) {
        Logger.i("CameraServer", "createServer:");
        if (threadPool == null) {
            threadPool = ThreadPools.create(3, 6, 10L, TimeUnit.SECONDS, "CameraServer");
        }

        // start the thread to record or preview
        CameraThread thread = new CameraThread(context, control, cameraId);
        thread.start();

        return thread.getHandler();
    }

    /**
     * Runs on the camera thread inside run(), after Looper.prepare, so the no-argument Handler
     * constructor binds this server to that thread's looper. Instance field initializers,
     * including the 1280x720 preview size and uvcServiceListener declared further down, have all
     * run before this body, so the Renderer receives them.
     */
    private CameraServer(CameraThread thread) {
        Logger.i("CameraServer", "Constructor:");
        cameraThread = thread;
        renderer = new Renderer(previewWidth, previewHeight, uvcServiceListener);
        if (cameraThread != null && cameraThread.context != null) {
            DisplayManager displayManager = (DisplayManager) (cameraThread.context.getApplicationContext()
                    .getSystemService(Context.DISPLAY_SERVICE));
            // The display starts with no surface, at DENSITY_XHIGH; it is skipped when the thread
            // has no context, and getRenderDisplayId then returns -1.
            renderDisplay = displayManager.createVirtualDisplay(
                    "CameraServer" + hashCode(),
                    previewWidth, previewHeight,
                    DisplayMetrics.DENSITY_XHIGH,
                    null,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                    null, null);
            Logger.i("CameraServer", "created camera render display: " + renderDisplay);
        }
    }

    /**
     * @param callback must implements functions of {@link IUVCServiceCallback}.
     */
    public void registerCallback(IUVCServiceCallback callback) {
        // After close has killed the list a fresh one is created, so a client registering again
        // after close receives camera state callbacks.
        if (uvcCallbacks == null) {
            uvcCallbacks = new RemoteCallbackList<>();
        }
        Logger.i("CameraServer", "registerCallback: count=" + uvcCallbacks.getRegisteredCallbackCount());
        if (callback != null) {
            uvcCallbacks.register(callback);
        }
    }

    public void killCallback() {
        Logger.i("CameraServer", "killCallback:");
        if (uvcCallbacks != null) {
            uvcCallbacks.kill();
            uvcCallbacks = null;
        }
    }

    /**
     * @param callback must implements functions of {@link IUVCServiceRecordCallback}.
     */
    public void registerRecordCallback(IUVCServiceRecordCallback callback) {
        Logger.i("CameraServer", "registerRecordCallback:");
        // Null is ignored; RemoteCallbackList drops a callback by itself when its process dies.
        if (callback == null) return;
        recordCallbacks.register(callback);
    }

    /**
     * 清空录制回调
     */
    public void clearRecordCallback() {
        Logger.i("CameraServer", "clearRecordCallback:");
        // Each callback is taken from the broadcast snapshot and unregistered, walking from the
        // end. beginBroadcast cannot be nested on one list, so this must not run while another
        // broadcast on recordCallbacks is open; notifyRecordStop and notifyRecordError call it
        // only after their own finishBroadcast.
        recordCallbacks.beginBroadcast();
        final int N = recordCallbacks.getRegisteredCallbackCount();
        for (int i = N - 1; i >= 0; i--) {
            final IUVCServiceRecordCallback target = recordCallbacks.getBroadcastItem(i);
            if (target != null) {
                recordCallbacks.unregister(target);
            }
        }
        recordCallbacks.finishBroadcast();
    }

    /**
     * @param callback must implements functions of {@link IUVCServiceRecordAudioCallback}.
     */
    public boolean registerRecordAudioCallback(IUVCServiceRecordAudioCallback callback) {
        Logger.i("CameraServer", "registerRecordAudioCallback:");
        if (callback == null) return false;
        // False for null; otherwise the list's own answer, which is false once the list is killed
        // or the callback's process has died.
        return recordAudioCallbacks.register(callback);
    }

    public boolean unregisterRecordAudioCallback(IUVCServiceRecordAudioCallback callback) {
        Logger.i("CameraServer", "unregisterRecordAudioCallback:");
        if (callback == null) return false;
        return recordAudioCallbacks.unregister(callback);
    }

    /**
     * close runs first and waits up to 1500 ms for the camera to close; the renderer and display
     * are then freed on the caller's thread. MSG_RELEASE is queued after the stop-preview and
     * close messages posted by close, so releaseThread runs after closeCamera and quits the
     * looper.
     */
    public synchronized void release() {
        Logger.i("CameraServer", "release:");
        close();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (renderDisplay != null) {
            renderDisplay.release();
            renderDisplay = null;
        }
        sendEmptyMessage(MSG_RELEASE);
    }

    /**
     * Stores a new preview size and frame rate for the next connect without touching the running
     * camera: no message is posted, only the renderer and display are resized. Ignored while
     * recording.
     */
    public void setPreviewSize(int width, int height, int fps) {
        Logger.i("CameraServer", String.format(Locale.CHINESE, "resize(%d,%d)", width, height));

        if (isRecording()) return;

        boolean match = false;

        List<Size> sizeList = getSupportedPreviewSizeList();
        // A request is accepted when width, height and fps all equal one entry, with the entry's
        // frame rate cast to int; for example fps 30 matches an entry whose rate is 30.0, while a
        // rate of 29.97 compares as 29. A null list, returned while the command proxy is not
        // ready, accepts nothing.
        for (int i = 0; sizeList != null && i < sizeList.size(); i++) {
            Size size = sizeList.get(i);
            if (size.width == width && size.height == height && (int) size.getCurrentFrameRate() == fps) {
                match = true;
                break;
            }
        }

        if (match) {
            this.previewWidth = width;
            this.previewHeight = height;
            this.previewFps = fps;

            if (renderer != null) {
                renderer.resize(previewWidth, previewHeight);
            }
            if (renderDisplay != null) {
                renderDisplay.resize(previewWidth, previewHeight,
                        DisplayMetrics.DENSITY_XHIGH);
            }
        } else {
            Logger.e("CameraServer", "setPreviewSize# set preview size not supported"
                    + " width = " + width + " height = " + height);
        }
    }
    /**
     * Changes the preview size while the camera is connected and not recording.
     *
     */
    public void resize(int width, int height, int fps) {
        Logger.i("CameraServer", String.format(Locale.CHINESE, "resize(%d,%d)", width, height));

        // Does nothing unless preview is running and no recording is active; an idle camera is
        // changed through setPreviewSize instead.
        if (!isCameraConnected() || isRecording()) return;

        boolean match = false;

        List<Size> sizeList = getSupportedPreviewSizeList();
        for (int i = 0; i < sizeList.size(); i++) {
            Size size = sizeList.get(i);
            if (size.width == width && size.height == height && (int) size.getCurrentFrameRate() == fps) {
                match = true;
                break;
            }
        }

        if (match) {
            //update the preview size  variable
            previewWidth = width;
            previewHeight = height;
            previewFps = fps;

            if (renderer != null) {
                renderer.resize(width, height);
            }
            if (renderDisplay != null) {
                renderDisplay.resize(previewWidth, previewHeight,
                        DisplayMetrics.DENSITY_XHIGH);
            }

            // The camera thread gets the renderer surface and the new triple; resizePreview
            // restarts preview there only when size or format differs from what is applied.
            Message message = new Message();
            message.what = MSG_RESIZE;
            message.obj = renderer.getSurface();
            Bundle bundle = new Bundle();
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            bundle.putInt("fps", fps);
            message.setData(bundle);

            sendMessage(message);
        } else {
            Logger.e("CameraServer", "resize# set preview size not supported"
                    + " width = " + width + " height = " + height);
        }
    }

    /**
     * open the remote camera.
     */
    public void open() {
        Logger.i("CameraServer", "connect:");
        if (cameraThread == null) {
            Logger.w("CameraServer", "CameraThread is null");
            return;
        }
        // opened is read here on the caller's thread, so two quick calls can both queue MSG_OPEN;
        // handleMessage removes queued duplicates after the first one runs.
        if (!cameraThread.isOpened()) {
            // If not connected, just send a message to start,
            // CameraThread will do it in background
            sendMessage(obtainMessage(MSG_OPEN));
        } else {
            Logger.i("CameraServer", "already connected, just call callback");
            // Already open: onOpened is broadcast at once on the caller's thread rather than on
            // the camera thread.
            notifyOpened();
        }
    }

    /**
     * start the preview of the remote camera, if it is not started yet.
     */
    public void connect() {
        Logger.i("CameraServer", "connect:");
        // Posts MSG_START_PREVIEW with the stored preview triple and the renderer surface; if
        // preview already runs, onConnected is broadcast directly instead.
        if (!cameraThread.isConnected()) {
            Bundle bundle = new Bundle();
            bundle.putInt("width", previewWidth);
            bundle.putInt("height", previewHeight);
            bundle.putInt("fps", previewFps);
            Message message = obtainMessage();
            message.what = MSG_START_PREVIEW;
            message.obj = renderer.getSurface();
            message.setData(bundle);
            sendMessage(message);
        } else {
            Logger.i("CameraServer", "already connected, just call callback");
            notifyConnected();
        }
    }

    /**
     * disconnect stop preview
     */
    public void disconnect() {
        Logger.i("CameraServer", "disconnect:");
        // Both messages go to the same queue, so the stop-record message runs before stop-preview
        // on the camera thread. The camera stays open for a later connect.
        stopRecording();
        setOnAutoFocusListener(null);

        if (cameraThread != null && cameraThread.isConnected()) {
            sendEmptyMessage(MSG_STOP_PREVIEW);
        }
    }

    /**
     * close the remote camera.
     */
    public void close() {
        Logger.i("CameraServer", "close:");
        // Record callbacks are dropped on the calling thread before stop-record is queued, so
        // those listeners get no onRecordStopped from this close.
        clearRecordCallback();
        stopRecording();
        setOnAutoFocusListener(null);

        // The lock is held while posting and released by wait; closeCamera's notifyAll needs the
        // same lock, so it cannot fire before this thread is waiting and be missed. After 1500 ms
        // the wait gives up and close goes on whether or not the camera has closed.
        synchronized (cameraThread.handlerLock) {
            // Queued ahead of stop and close, so frame listeners are killed and the camera's frame
            // callback removed before preview stops.
            setOnFrameCallback(null, 7);
            sendEmptyMessage(MSG_STOP_PREVIEW);
            sendEmptyMessage(MSG_CLOSE);
            try {
                Logger.i("CameraServer", "close: wait...");
                cameraThread.handlerLock.wait(1500);
                Logger.i("CameraServer", "close: end");
            } catch (InterruptedException e) {
                Log.w("CameraServer", e);
            } finally {
                // Runs after closeCamera's onClosed broadcast when that finished within the wait;
                // on a timeout, a later notifyClosed finds the list null and only logs.
                killCallback();
            }
        }
    }

    public boolean isCameraOpened() {
        return cameraThread != null && cameraThread.isOpened();
    }

    public boolean isCameraConnected() {
        // Connected means both open and previewing; previewing alone is not enough.
        return cameraThread != null && cameraThread.isOpened() && cameraThread.isConnected();
    }

    public boolean isRecording() {
        return cameraThread != null && cameraThread.isRecording();
    }

    public int getRenderDisplayId() {
        // -1 when no display was created or it has no Display object.
        return renderDisplay != null && renderDisplay.getDisplay() != null
                ? renderDisplay.getDisplay().getDisplayId() : -1;
    }

    public void setRenderSurface(Surface surface) {
        Logger.i("CameraServer", "setRenderSurface: surface=" + surface);
        if (renderDisplay != null) {
            try {
                // Exceptions from setSurface are printed and not rethrown to the caller.
                renderDisplay.setSurface(surface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addSurface(int id,Surface surface, boolean isRecordable) {
        Logger.i("CameraServer", "addSurface:id=" + id + ",surface=" + surface);
        // Forwards to the renderer under the given id; startRecording registers the encoder
        // surface through the same renderer call, with its own computed id.
        if (renderer != null) renderer.addSurface(id, surface, isRecordable);
    }

    public void removeSurface(int id) {
        Logger.i("CameraServer", "removeSurface:id=" + id);
        if (renderer != null) renderer.removeSurface(id);
    }

    public void setPreivewDisplay(Surface surface) {
        Logger.i("CameraServer", "setDisplaySurface=" + surface);
        // Queued so the assignment happens on the camera thread; setSurface ignores null, so a
        // null here keeps any earlier surface, and the stored surface takes effect at the next
        // startPreview or resizePreview.
        sendMessage(obtainMessage(MSG_SET_SURFACE, surface));
    }

    public void startRecording() {
        // isRecording is checked on the caller's thread before queuing, so two quick calls can
        // both queue MSG_START_RECORD; startRecording then returns early for the second because
        // recordController is already set.
        if(!isRecording()){
            sendEmptyMessage(MSG_START_RECORD);
        }
    }

    public void stopRecording() {
        if(isRecording()){
            sendEmptyMessage(MSG_STOP_RECORD);
        }
    }

    public void pauseRecording() {
        // Pausing is delegated to recordController.prepare(); record listeners hear onRecordPaused
        // when the session reports PAUSED through its status listener.
        if (isRecording()) {
            sendEmptyMessage(MSG_PREPARE_RECORD);
        }
    }

    public void reStartRecording() {
        // Delegated to recordController.restart(); onRecordResume is sent when the session reports
        // RECORDING after a RESUMED status.
        if (isRecording()) {
            sendEmptyMessage(MSG_RESTART_RECORD);
        }
    }

    /**
     * Unlike captureStill, this runs synchronously on the caller's thread and reads from the
     * renderer, not the camera; it checks neither recording nor capturing and plays no shutter
     * sound.
     */
    public void captureScreen(String savePath) {
        if (TextUtils.isEmpty(savePath)) {
            Logger.e("CameraServer", "captureStill path is null");
            return;
        }
        FileUtils.createDirectory(new File(savePath).getParentFile());
        try {
            if (renderer != null) renderer.captureStill(savePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void captureStill(String picturePath) {
        if (TextUtils.isEmpty(picturePath)) {
            Logger.e("CameraServer", "takePicture picturePath is null");
            return;
        }
        if (isRecording()) {
            Logger.e("CameraServer", "takePicture when video recoding");
            return;
        }

        if (capturing) {
            Logger.w("CameraServer", "takePicture in progress");
            return;
        }
        // Set on the caller's thread and cleared by the camera thread once the frame has been
        // copied.
        capturing = true;

        // The shutter message is queued ahead of the capture, so the sound is started first; the
        // outer preview size at request time becomes the JPEG size.
        sendMessage(obtainMessage(MSG_PLAY_SOUND));
        sendMessage(obtainMessage(MSG_CAPTURE_STILL_FILE, previewWidth, previewHeight, picturePath));
    }

    /**
     * Same flow as captureStill, but the frame goes into shared memory for the callback instead of
     * a file; unlike captureStill it does not refuse while recording.
     */
    public void takePicture(IUVCServicePictureCallback pictureCallback) {
        if (pictureCallback == null) {
            Logger.e("CameraServer", "takePicture pictureCallback is null");
            return;
        }
        if (capturing) {
            Logger.w("CameraServer", "takePicture in progress");
            return;
        }

        capturing = true;

        sendMessage(obtainMessage(MSG_PLAY_SOUND));
        sendMessage(obtainMessage(CameraServer.MSG_CAPTURE_STILL_SHM, previewWidth, previewHeight, pictureCallback));
    }

    /**
     * set onframe-callback.
     */
    public void setOnFrameCallback(IUVCServiceOnFrameAvailable callback, int pixelFormat) {
        // The pixel format travels in arg1; a null callback detaches frame delivery.
        sendMessage(obtainMessage(MSG_SET_ON_FRAME_CALLBACK, pixelFormat, 0, callback));
    }

    /**
     * Auto focus callbacks are not supported; always returns false.
     */
    public boolean setOnAutoFocusListener(IUVCServicesAutoFocusCallback callback) {
       return false;
    }

    public Size getPreviewSize() {
        // Reads the camera directly on the caller's thread; null while no camera is open.
        return cameraThread.getPreviewSize();
    }

    /**
     * @return return the capture supported size.
     */
    public List<Size> getSupportedPreviewSizeList() {
        // Null when the command proxy for this camera is missing or not initialized.
        return cameraThread.getSupportedPreviewSizes();
    }

    public CameraCapability getCameraCapability() {
        // This getter and the ones below call CameraThread directly on the caller's thread instead
        // of posting messages; they return ERROR_CAMERA (-401) or null without a thread, and the
        // thread methods answer the same way for a closed camera.
        if (cameraThread == null) {
            return null;
        }

        return cameraThread.getCameraCapability();
    }

    public int setAutoExposure(CameraAeData config) {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.setAutoExposure(config);
    }

    public int setConfigCaf(CameraAfData config) {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.setConfigCaf(config);
    }

    public CameraAeData getAutoExposure() {
        if (cameraThread == null) {
            return null;
        }

        return cameraThread.getAutoExposure();
    }

    public int startSaf(CameraAfData config) {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.startSaf(config);
    }

    public int startCaf() {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.startCaf();
    }

    public int stopCaf() {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.stopCaf();
    }

    public int stopAf() {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.stopAf();
    }

    /**
     * @return the current antibanding value.
     */
    public int getAntibanding() {
        // The thread method blocks the caller for up to one second while the camera answers.
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.getAntibanding();
    }

    /**
     * Sets the region of interest of the camera.
     *
     * @param roi the region of interest.
     */
    public int setRoi(CameraRoi roi) {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.setRoi(roi);
    }

    /**
     * @return The collection area on the current view.
     */
    public CameraRoi getRoi() {
        // Blocks for up to one second like getAntibanding; null on timeout.
        if (cameraThread == null) {
            return null;
        }

        return cameraThread.getRoi();
    }

    /**
     * @param antibanding the antibanding value.
     */
    public int setAntibanding(int antibanding) {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.setAntibanding(antibanding);
    }

    /**
     * @return Currently active exposure value.
     */
    public int getAe() {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.getAe();
    }

    /**
     * @param ae The exposure value.
     */
    public int setAe(int ae) {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.setAe(ae);
    }

    /**
     * @return the current AE lock state.
     */
    public int getAeLock() {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.getAeLock();
    }

    /**
     * @param aeLock The parameter of AE lock.
     */
    public int setAeLock(int aeLock) {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.setAeLock(aeLock);
    }

    /**
     * @return the current AF lock state.
     */
    public int getAfLock() {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.getAfLock();
    }

    public int setAfLock(int afLock) {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.setAfLock(afLock);
    }

    /**
     * @return Return Current level ev [-3-3].
     */
    public int getEvBias() {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.getEvBias();
    }

    public int setEvBias(int evBias) {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.setEvBias(evBias);
    }

    /**
     * @param ec The exposure compensation value.
     */
    public int setEc(int ec) {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.setEc(ec);
    }

    /**
     * @return Return Current ec level.
     */
    public int getEc() {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.getEc();
    }

    public int setFov(int value) {
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        return cameraThread.setFov(value);
    }

    /**
     * @return The exif data of current state.
     */
    public CameraExif getExif() {
        if (cameraThread == null) {
            return null;
        }

        return cameraThread.getExif();
    }

    public int setVideoPath(String path) {
        // Returns SUCCESS even when the thread ignores the path because no camera is open. The
        // path is used by the next startRecording and cleared when recording stops.
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        cameraThread.setVideoPath(path);

        return SUCCESS;
    }

    /**
     * @param recordParameter The parameters of video.
     */
    public int setRecordParameter(RecordParameter recordParameter) {
        // SUCCESS is returned even if the thread keeps its current parameter, which it does for
        // null input, a closed camera, or a compareTo result of 1.
        if (cameraThread == null) {
            return ERROR_CAMERA;
        }

        cameraThread.setRecordParameter(recordParameter);

        return SUCCESS;
    }

    public RecordParameter getRecordParameter() {
        if (cameraThread == null) {
            return null;
        }

        return cameraThread.getRecordParameter();
    }

    /**
     * Owns the camera and the camera-side state. run() prepares a looper and builds the
     * CameraServer bound to it, and handleMessage calls the private methods here on that looper;
     * the getters and setters reached from the outer class are called directly from other threads.
     */
    private static final class CameraThread extends Thread {

        /**
         * Guards the handoff of cameraServer between run() and getHandler, and the close
         * handshake: closeCamera notifies under it while close waits on it.
         */
        private final Object handlerLock = new Object();
        private final Context context;

        private CameraServer cameraServer;

        /**
         * One reusable copy buffer for frameCallback, so frames are not allocated per delivery. A
         * frame longer than this array makes frame.get throw, which onFrame catches and logs.
         */
        private final byte[] frameBuffer;

        /**
         * Guards frameCallbacks between setFrameCallback, closeCamera and frame delivery.
         */
        private final Object frameLock = new Object();

        /**
         * Listeners for continuous frames; setFrameCallback creates a new list holding one
         * callback, and it is killed on detach or close.
         */
        private RemoteCallbackList<IUVCServiceOnFrameAvailable> frameCallbacks;

        /**
         * Set through setSurface and preferred over the renderer surface when preview starts or
         * resizes; stopPreview and closeCamera clear it.
         */
        private Surface previewSurface;
        /**
         * Volatile, so getters and setters called from other threads see what openCamera,
         * closeCamera and the preview methods write.
         */
        private volatile UVCCamera camera;
        private USBMonitor.UsbControlBlock usbControlBlock;
        private int cameraId;

        /**
         * Size actually applied by startPreview or resizePreview; it sizes frame buffers and
         * stream parameters and feeds the default record bit rate.
         */
        private int previewWidth;
        private int previewHeight;
        /**
         * Set from the format argument of startPreview and resizePreview, which handleMessage
         * fills with the requested fps.
         */
        private int previewFormat = 0;

        /**
         * frameOutput carries continuous frames for frameCallbacks; captureOutput carries still
         * captures for takePicture and is reused between captures.
         */
        private SharedMemoryFile frameOutput, captureOutput;
        /**
         * These flags are written on the camera thread and read from other threads through
         * isOpened, isConnected and isRecording.
         */
        private boolean opened = false;

        /**
         * Written on the camera thread and read elsewhere through isConnected and isRecording.
         */
        private boolean previewing = false;
        private boolean recording = false;

        private SoundPool soundPool;
        private int soundId;

        /**
         * Renderer id of the encoder surface; -1 when none is attached, and the removal code acts
         * only on positive values.
         */
        private int encoderSurfaceId;
        private String videoPath;
        /**
         * Last values handed to the camera; each setter compares against them and skips the camera
         * call when the request counts as unchanged.
         */
        private CameraAeData aeConfig;
        private CameraAfData afConfig;

        private int antibanding;

        private CameraRoi roi;

        private int aeValue;
        private int aeLock;
        private int afLock;
        private int evBias;

        /**
         * Previous session status, used to tell a fresh start from a resume when RECORDING
         * arrives.
         */
        private RecordController.Status recordStatus;

        /**
         * Parameters for the next recording; setRecordParameter replaces them and
         * getRecordParameter builds a default when none is set.
         */
        private RecordParameter recordParameter;

        private CameraThread(Context context, USBMonitor.UsbControlBlock control, int cameraId) {
            super("CameraThread");

            Logger.i("CameraThread", "Constructor:");
            this.context = context;
            this.usbControlBlock = control;
            this.cameraId = cameraId;

            // The shutter sound is loaded now on the creating thread, ahead of any capture; a
            // sound not yet loaded does not play.
            loadShutterSound(context);

            frameBuffer = new byte[8294400];
        }

        @Override
        protected void finalize() throws Throwable {
            Logger.i("CameraThread", "CameraThread#finalize-" + this);
            super.finalize();
        }

        /**
         * Checking cameraServer under handlerLock before waiting means a notifyAll that already
         * happened in run() is not missed. It waits at most once, for 3000 ms, and returns null
         * after a timeout or interrupt.
         */
        private CameraServer getHandler() {
            Logger.i("CameraThread", "getHandler:");

            synchronized (handlerLock) {
                if (cameraServer == null) {
                    try {
                        handlerLock.wait(3000);
                    } catch (InterruptedException e) {
                        Logger.e("CameraThread", e);
                    }
                }
            }

            return cameraServer;
        }

        private boolean isOpened() {
            return opened;
        }

        private boolean isConnected(){
            return previewing;
        }

        private boolean isRecording() {
            return recording;
        }

        /**
         * closeCamera runs first, so reopening tears down any previous camera, frame listeners and
         * shared memory. The camera opens on the USB control block given at creation, and opened
         * is set before onOpened is broadcast.
         */
        private void openCamera(){
            Logger.i("CameraThread", "handleOpen:");

            closeCamera();

            camera = new UVCCamera();
            camera.open(usbControlBlock);
            opened = true;

            Logger.i("CameraServer", "supportedSize:" + camera.getSupportedSize());

            if (cameraServer != null) cameraServer.notifyOpened();
        }

        /**
         * Order: stop any recording, kill frame listeners, then under handlerLock reset capturing,
         * drop pending MSG_CONFIG_AF, destroy the camera and close both shared memories.
         */
        private void closeCamera() {
            Logger.i("CameraThread", "handleClose:");

            stopRecording();

            synchronized (frameLock) {
                if (frameCallbacks != null) {
                    frameCallbacks.kill();
                    frameCallbacks = null;
                }
            }

            boolean closed = false;

            synchronized (handlerLock) {
                if (cameraServer != null) {
                    cameraServer.capturing = false;
                    cameraServer.removeMessages(MSG_CONFIG_AF);
                }

                if (camera != null) {
                    camera.stopPreview();
                    camera.destroy();
                    camera = null;
                    previewSurface = null;

                    closed = true;
                }

                if (frameOutput != null) {
                    frameOutput.close();
                    frameOutput = null;
                }

                if (captureOutput != null) {
                    captureOutput.close();
                    captureOutput = null;
                }

                previewing = false;
                opened = false;

                // onClosed is broadcast only when a camera was actually destroyed, so a close with
                // nothing open stays silent; notifyAll below still releases close().
                if (cameraServer != null && closed) cameraServer.notifyClosed();

                // inform CameraThread#getHandler
                handlerLock.notifyAll();
            }

            Logger.i("CameraThread", "handleClose:prepare processOnCameraClosed mHandler = "
                    + cameraServer + " closed = " + closed);
            Logger.i("CameraThread", "handleClose:finished");
        }

        private void setSurface(Surface surface) {
            // Null is ignored, so this cannot clear a stored surface.
            if (surface != null) {
                previewSurface = surface;
            }
        }

        private void startPreview(int width, int height, int format, Surface surface) {
            Logger.i("CameraThread", "handleStartPreview:");

            // Reports ERROR_OPEN_CAMERA (-402) when no camera has been opened.
            if (camera == null) {
                if (cameraServer != null) cameraServer.notifyError(ERROR_OPEN_CAMERA);
                return;
            }

            // The size is tried with 0 as the third argument and, if the camera rejects it with
            // IllegalArgumentException, again with 1; if both fail the camera is destroyed and
            // ERROR_SETTING_PREVIEW_SIZE (-403) is reported.
            try {
                camera.setPreviewSize(width, height, 0, format);
            } catch (IllegalArgumentException e) {
                try {
                    camera.setPreviewSize(width, height, 1, format);
                } catch (IllegalArgumentException e1) {
                    Logger.e("CameraServer", e1);
                    camera.destroy();
                    camera = null;
                }
            }

            if (camera == null) {
                Logger.e("CameraServer", "start preview fail when set preview size");

                if (cameraServer != null) cameraServer.notifyError(ERROR_SETTING_PREVIEW_SIZE);
                return;
            }

            previewWidth = width;
            previewHeight = height;
            previewFormat = format;
            // A surface from setPreivewDisplay wins over the renderer surface carried by the
            // message.
            if (previewSurface != null) {
                camera.setPreviewDisplay(previewSurface);
            } else {
                camera.setPreviewDisplay(surface);
            }
            camera.startPreview();
            // previewing is set before onConnected, so listeners that query isCameraConnected
            // during the callback see true.
            previewing = true;

            if (cameraServer != null) cameraServer.notifyConnected();
        }

        /**
         * Unlike closeCamera, the camera stays open and frame listeners stay registered, but both
         * frame shared memories are closed.
         */
        private void stopPreview() {
            Logger.i("CameraThread", "handleStopPreview:");

            // Remembers whether preview was running, so onDisconnected goes out only for a real
            // transition and a repeated stop stays silent.
            boolean cameraState = false;
            if (cameraServer != null) {
                // Any capture in progress is abandoned and pending MSG_CONFIG_AF messages are
                // dropped.
                cameraServer.capturing = false;
                cameraServer.removeMessages(MSG_CONFIG_AF);
            }
            if (previewing) cameraState = true;
            if (camera != null) camera.stopPreview();
            // The static audio shared memory is released here as well, unless another camera is
            // recording. After that, onData finds it null and forwards no more audio.
            if (sharedFrameMemory != null && (recording || recordController == null)) {
                sharedFrameMemory.close();
                sharedFrameMemory = null;
                sharedAudioMemory = null;
            }
            if (frameOutput != null) {
                frameOutput.close();
                frameOutput = null;
            }

            if (captureOutput != null) {
                captureOutput.close();
                captureOutput = null;
            }

            // Cleared so the next startPreview uses the renderer surface unless setPreivewDisplay
            // is called again.
            previewSurface = null;

            previewing = false;
            if (cameraState && cameraServer != null) {
                cameraServer.notifyDisconnected();
            }
            Logger.i("CameraThread", "handleStopPreview: finish");
        }

        /**
         * Restarts preview when the open camera reports a size and width, height or format
         * differs; for example moving from 1280x720 to 1920x1080 at the same fps stops, resizes
         * and restarts preview, while an identical request does nothing. previewing is left as is
         * and nothing is broadcast on success.
         */
        private void resizePreview(int width, int height, int format, Surface surface) {
            if (camera != null) {
                Size size = camera.getPreviewSize();
                boolean needResize = size != null
                        && (width != size.width || height != size.height || format != previewFormat);

                if (needResize) {
                    if (cameraServer != null) cameraServer.removeMessages(MSG_CONFIG_AF);

                    camera.stopPreview();

                    // If the new size is rejected, the previous size is tried with the new format;
                    // if that fails too the camera is destroyed and -403 is reported.
                    try {
                        camera.setPreviewSize(width, height, format);
                    } catch (IllegalArgumentException e) {
                        try {
                            camera.setPreviewSize(size.width, size.height, format);
                        } catch (IllegalArgumentException e1) {
                            Logger.e("CameraServer", e1);
                            camera.destroy();
                            camera = null;
                        }
                    }

                    if (camera == null) {
                        if (cameraServer != null) cameraServer.notifyError(ERROR_SETTING_PREVIEW_SIZE);
                        return;
                    }

                    previewWidth = width;
                    previewHeight = height;
                    previewFormat = format;
                    if (previewSurface != null) {
                        camera.setPreviewDisplay(previewSurface);
                    } else {
                        camera.setPreviewDisplay(surface);
                    }
                    camera.startPreview();
                }
            }
        }

        private void playShutterSound() {
            Logger.i("CameraThread", "handlePlaySound:");

            // Plays at 0.2 volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(soundId, 0.2F, 0.2F, 0, 0, 1.0F);
        }

        /**
         * Needs an open camera and no session anywhere in the process. The session is configured
         * twice: first with stream parameters, then with the output path and a status listener.
         */
        private void startRecording() {
            Logger.i("CameraThread", "handleStartRecording:");

            if (camera == null) return;

            if (recordController != null) return;

            // startRecording has already checked the camera, so this yields a non-null parameter.
            recordParameter = getRecordParameter();

            try {
                recordController = new RecordSession();
                Logger.i("CameraServer", "RecordParameter:" + recordParameter.toString());

                StreamParam streamParam = new StreamParam();
                // Encoder input comes from a surface; bit rate and audio come from
                // recordParameter, size and format from the preview the thread applied.
                streamParam.encodeType = StreamParam.EnCodeType.SURFACE;
                streamParam.videoBitRate = recordParameter.getVideoBitRate();
                streamParam.audioChannelCount = recordParameter.getAudioChannelCount();
                streamParam.audioSampleRate = recordParameter.getAudioSampleRate();
                streamParam.width = previewWidth;
                streamParam.height = previewHeight;
                streamParam.frameFormat = previewFormat;
                // A false result sends onRecordError(-10605) and leaves no session behind.
                if (!recordController.configure(streamParam)) {
                    recordController = null;
                    if (cameraServer != null) cameraServer.notifyRecordError(CODE_CONFIGURE_NOT_SUCCESS);
                    return;
                }

                // Baseline for the listener: since recordStatus holds the previous status at each
                // callback, STARTED then RECORDING gives onRecordPrepared, and PAUSED, RESUMED,
                // RECORDING gives onRecordPaused then onRecordResume.
                recordStatus = RecordController.Status.STOPPED;
                recordController.configure(videoPath, new RecordController.StatusListener() {
                    @Override
                    public void onStatusChange(RecordController.Status status) {
                        Logger.i("CameraServer", "Record tpye:" + status.name());
                        if (status == RecordController.Status.RECORDING) {
                            if (cameraServer != null) {
                                if (recordStatus == RecordController.Status.STARTED) {
                                    cameraServer.notifyRecordStart();
                                } else if (recordStatus == RecordController.Status.RESUMED) {
                                    if (cameraServer != null) {
                                        cameraServer.notifyRecordResume();
                                    }
                                }
                            }
                        } else if (status == RecordController.Status.PAUSED) {
                            if (cameraServer != null) {
                                cameraServer.notifyRecordPause();
                            }
                        } else if (status == RecordController.Status.RESUMED) {

                        } else if (status == RecordController.Status.STARTED) {

                        } else if (status == RecordController.Status.STOPPED) {
                            // A STOPPED status from the session clears the same state as
                            // stopRecording: the recording flag, the encoder surface in the
                            // renderer, the controller and the video path.
                            recording = false;
                            if (encoderSurfaceId > 0) {
                                try {
                                    if (cameraServer != null) {
                                        cameraServer.renderer.removeSurface(encoderSurfaceId);
                                    }
                                } catch (Exception e) {
                                    Logger.w("CameraServer", e);
                                }
                            }
                            encoderSurfaceId = -1;
                            recordController = null;
                            videoPath = null;
                        }
                        // Updated after the branches, so each callback compares against the status
                        // before it.
                        recordStatus = status;
                    }
                });

                // The session pushes audio through this listener: init announces the block length,
                // and onData writes each block into the shared audio memory and then tells audio
                // listeners its length.
                recordController.setDataListener(new RecordSession.DataListener() {
                    @Override
                    public void init(int len) {
                        // The shared audio memory is created once, sized by the first len, and
                        // later init calls reuse it whatever len they pass. It is static, so
                        // stopPreview and stopRecording both release it.
                        if (sharedFrameMemory == null) {
                            sharedFrameMemory = new SharedMemoryFile(context, "camera_frame_audio", len);
                            sharedAudioMemory = sharedFrameMemory.getDescriptor();
                        }
                        cameraServer.notifyAudioCreated(sharedAudioMemory, len);
                    }

                    @Override
                    public void onData(byte[] data, int len) {
                        if (sharedFrameMemory != null) {
                            try {
                                sharedFrameMemory.write(data, 0, 0, len);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Audio listeners are told only while the shared memory exists; after
                            // stopPreview or stopRecording closes it, blocks are dropped.
                            cameraServer.notifyAudioAvailable(len);
                        }
                    }
                });

                Logger.i("CameraServer", "onPrepared:encoder");

                // Set before the encoder surface is attached; the catch below resets it if
                // anything after this fails.
                recording = true;
                // get encoder surface to render
                Surface encoderSurface = recordController.getSurface();
                Logger.i("CameraServer", "onPrepared:encoderSurface hashCode = " + encoderSurface.hashCode());
                // Example: a thread hash of 100 and a surface hash of -300 give Math.abs(-200) =
                // 200. The sum wraps on int overflow, and Math.abs of Integer.MIN_VALUE stays
                // negative, in which case the positive-id checks skip removal.
                encoderSurfaceId = Math.abs(this.hashCode() + encoderSurface.hashCode());
                Logger.i("CameraServer", "onPrepared:mEncoderSurfaceId = " + encoderSurfaceId);

                // The encoder's input surface goes to the renderer flagged as recordable;
                // stopRecording removes it by the same id.
                if (cameraServer != null) cameraServer.renderer.addSurface(encoderSurfaceId, encoderSurface, true);
            } catch (Exception e) {
                // Any exception undoes the whole start: the session is stopped, the surface
                // removed, the path cleared and onRecordError(-10605) sent.
                Logger.e("CameraServer", "", e);
                if (recordController != null) {
                    recordController.stop();
                }
                recording = false;

                if (encoderSurfaceId > 0) {
                    try {
                        if (cameraServer != null) cameraServer.renderer.removeSurface(encoderSurfaceId);
                    } catch (Exception e1) {
                        Logger.w("CameraServer", e1);
                    }
                }
                encoderSurfaceId = -1;
                recordController = null;
                videoPath = null;
                if (cameraServer != null) cameraServer.notifyRecordError(CODE_CONFIGURE_NOT_SUCCESS);
            }
        }

        private void stopRecording() {
            Logger.i("CameraThread", "handleStopRecording");
            // Acts only when a session exists and recording is set, so a second stop, or one after
            // the STOPPED status already cleared state, does nothing.
            if (recordController != null && recording) {
                recording = false;

                try {
                    if (encoderSurfaceId > 0) {
                        try {
                            if (cameraServer != null) {
                                cameraServer.renderer.removeSurface(encoderSurfaceId);
                            }
                        } catch (Exception e) {
                            Logger.w("CameraServer", e);
                        }
                    }
                    encoderSurfaceId = -1;
                    // The path is read before stop; MSG_UPDATE_MEDIA_FILE is queued 100 ms later,
                    // so the media entry is added on this thread after stop has returned.
                    String path = recordController.getVideoPath();
                    if (cameraServer != null && !TextUtils.isEmpty(path)) {
                        cameraServer.sendMessageDelayed(cameraServer.obtainMessage(MSG_UPDATE_MEDIA_FILE, FILE_TYPE_VIDEO, 0, path), 100);
                    }

                    recordController.stop();
                } catch (Exception e) {
                    Logger.e("CameraServer", "onPrepared:", e);
                }

                // The audio memory is closed here as well as in stopPreview; onRecordStopped is
                // then broadcast and notifyRecordStop empties the record listener list.
                if (sharedFrameMemory != null) {
                    sharedFrameMemory.close();
                    sharedFrameMemory = null;
                }

                sharedAudioMemory = null;
                videoPath = null;
                recordController = null;
                Logger.i("CameraThread", "onStopped:encoder");
                if (cameraServer != null) {
                    cameraServer.notifyRecordStop();
                }
            }
        }

        private void restartRecording() {
            Logger.i("CameraThread", "handleReStartRecording");
            if (recordController != null) {
                recordController.restart();
            }
        }

        private void prepareRecording() {
            Logger.i("CameraThread", "handlePrepareRecording");
            if (recordController != null) {
                recordController.prepare();
            }
        }

        /**
         * Runs on the camera thread for videos through MSG_UPDATE_MEDIA_FILE, and on a pool thread
         * for JPEGs from saveJpeg's task; with no context the thread is released instead.
         */
        private void updateMedia(String path, int fileType) {
            Logger.i("CameraThread", "handleUpdateMedia:path=" + path);

            if (context != null) {
                insertMedia(context, path, fileType);
            } else {
                Logger.w("CameraServer", "MainActivity already destroyed");
                releaseThread();
            }
        }

        private void insertMedia(Context context, String path, int fileType) {
            if (fileType == FILE_TYPE_IMAGE) {
                // The image row records the thread's applied preview size, not the width and
                // height saveJpeg encoded with.
                insertImageMedia(context, path, previewWidth, previewHeight);
            } else if (fileType == FILE_TYPE_VIDEO) {
                insertVideoMedia(context, path);
            }
        }

        /**
         * Adds the row through the ContentResolver and then broadcasts
         * ACTION_MEDIA_SCANNER_SCAN_FILE for the same file.
         */
        private void insertImageMedia(Context context, String picturePath, int width, int height) {
            File pictureFile = new File(picturePath);
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = buildImageValues(pictureFile, System.currentTimeMillis(), width, height);
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(pictureFile));
            context.sendBroadcast(intent);
        }

        /**
         * The three date columns share one timestamp; SIZE is the file length when the row is
         * built, so the file must be complete first, which saveTask ensures by flushing before
         * updateMedia.
         */
        private static ContentValues buildImageValues(File file, long timeStamp, int width, int height) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DATE_TAKEN, timeStamp);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, timeStamp);
            values.put(MediaStore.MediaColumns.DATE_ADDED, timeStamp);
            values.put(MediaStore.MediaColumns.ORIENTATION, 0);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.WIDTH, width);
            values.put(MediaStore.MediaColumns.HEIGHT, height);
            return values;
        }

        /**
         * Unlike images, no scanner broadcast follows the insert.
         */
        private void insertVideoMedia(Context context, String videoPath) {
            File videoFile = new File(videoPath);
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = buildVideoValues(videoFile, System.currentTimeMillis());
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        }

        private static ContentValues buildVideoValues(File file, long timeStamp) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/3gp");
            values.put(MediaStore.MediaColumns.DATE_TAKEN, timeStamp);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, timeStamp);
            values.put(MediaStore.MediaColumns.DATE_ADDED, timeStamp);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            return values;
        }

        /**
         * @return return current preview size.
         */
        private Size getPreviewSize() {
            if (camera == null) {
                return null;
            }
            return camera.getPreviewSize();
        }

        /**
         * @return return the capture supported size.
         */
        private List<Size> getSupportedPreviewSizes() {
            // Picks a string-array resource and parses it; returns null when no command proxy is
            // initialized for cameraId. If firmware or device info cannot be read the default list
            // is used; otherwise a project name containing "R10" picks one list, an ISP id of
            // "B007" or "C002" in any case another, and anything else the default.
            CommandProxy commandProxy = CommandProxyManager.getInstance().getCommandProxy(cameraId);
            if (commandProxy != null && commandProxy.isInit()) {
                FirmwareInfo firmwareInfo = commandProxy.syncFirmwareInfo();
                DeviceInfo deviceInfo = commandProxy.syncDeviceInfo();
                if (firmwareInfo == null || deviceInfo == null) {
                    String[] supportedSize = context.getResources().getStringArray(R.array.default_list_preview_size);
                    List<Size> sizeList = new ArrayList<>();
                    // Each entry reads "width,height,fps"; an entry like "1280,720,30" gives width
                    // 1280, height 720 and 30 in both rate slots. A malformed entry makes
                    // Integer.valueOf throw out of this method.
                    for (String str : supportedSize) {
                        String[] item = str.split(",");
                        Size size = new Size(4,
                                0, 0, Integer.valueOf(item[0]),
                                Integer.valueOf(item[1]),
                                Integer.valueOf(item[2]), Integer.valueOf(item[2]), 0);
                        sizeList.add(size);
                    }
                    return sizeList;
                }

                String[] supportedSize;

                if (StringUtils.isNotEmpty(firmwareInfo.projectName)
                        && firmwareInfo.projectName.contains("R10")) {
                    //R10
                    supportedSize = context.getResources().getStringArray(R.array.R10_list_preview_size);
                } else {
                    if ("B007".equalsIgnoreCase(deviceInfo.getIspID())
                            || "C002".equalsIgnoreCase(deviceInfo.getIspID())) {
                        // G26's ispId
                        supportedSize = context.getResources().getStringArray(R.array.G26_list_preview_size);
                    } else {
                        supportedSize = context.getResources().getStringArray(R.array.default_list_preview_size);
                    }
                }
                // Same parsing as the fallback branch above.
                List<Size> sizeList = new ArrayList<>();
                int size = supportedSize.length;
                for (int i = 0; i < size; i++) {
                    String str = supportedSize[i];
                    String[] item = str.split(",");
                    Size frameSize = new Size(4,
                            0, 0, Integer.valueOf(item[0]),
                            Integer.valueOf(item[1]),
                            Integer.valueOf(item[2]), Integer.valueOf(item[2]), 0);
                    sizeList.add(frameSize);
                }
                return sizeList;
            } else {
                Logger.e("not init commandProxy");
                return null;
            }
        }

        /**
         * A null callback kills the listeners and detaches the camera callback; a non-null one
         * replaces the previous listeners and frame memory with new ones sized for pixelFormat.
         */
        private void setFrameCallback(IUVCServiceOnFrameAvailable callback, int pixelFormat) {
            if (callback == null) {
                synchronized (frameLock) {
                    if (frameCallbacks != null) {
                        frameCallbacks.kill();
                        frameCallbacks = null;
                    }
                    if (camera != null) {
                        camera.setFrameCallback(null, pixelFormat);
                    }
                }
            } else if (camera != null) {
                synchronized (frameLock) {
                    if (frameCallbacks != null) {
                        frameCallbacks.kill();
                        frameCallbacks = null;
                    }
                    if (frameOutput != null) {
                        frameOutput.close();
                        frameOutput = null;
                    }

                    int bufferLen;
                    switch (pixelFormat) {
                        // Example at 1280x720: formats 5, 6 and 7 give 1280*720*3/2 = 1382400
                        // bytes, format 8 gives 1280*720*2 = 1843200.
                        case 5:
                        case 6:
                        case 7:
                            bufferLen = previewWidth * previewHeight * 3 / 2;
                            break;
                        case 8:
                            bufferLen = previewWidth * previewHeight * 2;
                            break;
                        default:
                            bufferLen = 0;
                            break;
                    }
                    // Any other format gets 0 and is refused, after the previous listeners and
                    // memory have already been released.
                    if (bufferLen == 0) {
                        Log.e("CameraServer", pixelFormat + " pixel format not supported ");
                        return;
                    }

                    // Listeners receive the descriptor and length through onFrameCreated before
                    // the camera callback is attached, so they can map the memory before the first
                    // onFrameAvailable.
                    frameOutput = new SharedMemoryFile(context, "camera_frame", bufferLen);

                    frameCallbacks = new RemoteCallbackList<>();
                    frameCallbacks.register(callback);
                    try {
                        Logger.i("CameraServer", "call onFrameCreated. count = " + frameCallbacks.getRegisteredCallbackCount());
                        frameCallbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < frameCallbacks.getRegisteredCallbackCount(); i++) {
                                frameCallbacks.getBroadcastItem(i).onFrameCreated(frameOutput.getDescriptor(), bufferLen);
                            }
                        } finally {
                            frameCallbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Attached while frameLock is held, so no frame reaches a half-built listener
                    // list.
                    camera.setFrameCallback(frameCallback, pixelFormat);
                }
            } else if (frameOutput != null) {
                frameOutput.close();
                frameOutput = null;
            }
        }


        private void captureStill(int width, int height, IUVCServicePictureCallback callback) {
            // Returns, clearing capturing, if the camera is closed, no callback was given, or
            // the caller's process has died.
            if (camera == null || callback == null || !callback.asBinder().isBinderAlive()) {
                if (cameraServer != null) cameraServer.capturing = false;
                return;
            }

            // Example: 1280x720 gives 1280*720*3/2 = 1382400 bytes.
            int bufferLen = width * height * 3 / 2;

            // Created on the first capture and reused until stopPreview or closeCamera closes it;
            // a later capture with another size keeps the existing memory.
            if (captureOutput == null) {
                captureOutput = new SharedMemoryFile(context, "camera_capture", bufferLen);
            }

            try {
                // The client gets the descriptor and frame geometry before the one-shot callback
                // is attached.
                callback.onFrameCreated(captureOutput.getDescriptor(), bufferLen, width, height);

                // written limits the copy to the first frame delivered; the capture uses format 5.
                camera.setFrameCallback(new IFrameCallback() {
                    boolean written = false;

                    @Override
                    public void onFrame(ByteBuffer frame) {
                        if (written) {
                            return;
                        }
                        written = true;
                        try {
                            byte[] data = new byte[frame.remaining()];
                            frame.get(data);
                            captureOutput.write(data, 0, 0, data.length);
                            if (callback.asBinder().isBinderAlive()) {
                                callback.onFrameAvailable();
                            }
                        } catch (Exception e) {
                            Logger.e("CameraServer", "", e);
                        }
                        //设置回调
                        if (frameCallbacks != null && frameCallbacks.getRegisteredCallbackCount() > 0) {
                            camera.setFrameCallback(frameCallback, 5);
                        } else {
                            camera.setFrameCallback(null, 5);
                        }

                        if (cameraServer != null) {
                            // capturing is cleared once a frame has arrived, when the request
                            // fails, or by stopPreview or closeCamera. Until then, captureStill and takePicture
                            // refuse new requests.
                            cameraServer.capturing = false;
                        }
                    }
                }, 5);
            } catch (RemoteException e) {
                e.printStackTrace();
                if (cameraServer != null) cameraServer.capturing = false;
            } catch (Exception e) {
                Logger.e("CameraServer", "", e);
                if (cameraServer != null) cameraServer.capturing = false;
            }
        }

        /**
         * Grabs one frame with a one-shot callback and encodes it on the shared pool, so
         * compression and file I/O stay off the frame callback. width and height come from the
         * message, that is, the outer preview size when captureStill ran, and YuvImage needs them
         * to match the frame.
         */
        private void saveJpeg(int width, int height, String savePath) {
            if (camera == null || TextUtils.isEmpty(savePath)) {
                return;
            }

            try {
                File saveFile = new File(savePath);
                FileUtils.createDirectory(saveFile.getParentFile());
                camera.setFrameCallback(new IFrameCallback() {
                    //保证只回调一次
                    private boolean written = false;
                    private byte[] frameData = null;

                    @Override
                    public void onFrame(ByteBuffer frame) {
                        if (written) {
                            return;
                        }
                        written = true;

                        // The frame is copied before the task is handed to the pool, so the
                        // ByteBuffer is not touched after onFrame returns.
                        frameData = new byte[frame.remaining()];
                        frame.get(frameData);

                        // Submitted before capturing is cleared, so a new request can start while
                        // this file is still being written.
                        threadPool.execute("handleTakePictureSaveFile", saveTask);
                        //设置回调
                        if (frameCallbacks != null && frameCallbacks.getRegisteredCallbackCount() > 0) {
                            camera.setFrameCallback(frameCallback, 5);
                        } else {
                            camera.setFrameCallback(null, 5);
                        }

                        if (cameraServer != null) {
                            cameraServer.capturing = false;
                        }
                    }

                    private Runnable saveTask = new Runnable() {
                        @Override
                        public void run() {
                            FileOutputStream fos = null;
                            BufferedOutputStream bos = null;
                            try {
                                // Encodes the whole frame as NV21 at JPEG quality 90; the stream
                                // is flushed before updateMedia reads the file length.
                                YuvImage image = new YuvImage(frameData, ImageFormat.NV21, width, height, null);
                                fos = new FileOutputStream(saveFile);
                                bos = new BufferedOutputStream(fos);
                                image.compressToJpeg(new Rect(0, 0, width, height), 90, bos);
                                bos.flush();
                                updateMedia(savePath, FILE_TYPE_IMAGE);
                            } catch (Exception e) {
                                Logger.e("CameraServer", "", e);
                            } finally {
                                if (bos != null) {
                                    try {
                                        bos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    };
                }, 5);
            } catch (Exception e) {
                Logger.e("CameraServer", "", e);
            }
        }

        private void setVideoPath(String videoPath) {
            // Without a camera the path is dropped.
            if (camera == null) {
                return;
            }
            this.videoPath = videoPath;
        }

        private void setRecordParameter(RecordParameter recordParameter) {
            if (camera == null) {
                return;
            }
            if (recordParameter == null) {
                return;
            }
            // The current parameter is kept when its compareTo against the new one returns 1.
            if (this.recordParameter != null && this.recordParameter.compareTo(recordParameter) == 1) {
                return;
            }
            this.recordParameter = recordParameter;
        }

        private RecordParameter getRecordParameter() {
            if (camera == null) {
                return null;
            }
            if (recordParameter == null) {
                // The default is built from the current preview and, once preview is running,
                // kept until replaced.
                // The bit rate is previewWidth * 0.5 * previewHeight * previewFormat, with 1 audio
                // channel at 16000 Hz. For example, 1280x720 with previewFormat 2 gives 921600.
                RecordParameter defaultParameter = new RecordParameter.RecordParameterBuilder((int) (previewWidth * 0.5f * previewHeight * previewFormat), 1, 16000).
                        build();
                if (!previewing) {
                    return defaultParameter;
                }
                recordParameter = defaultParameter;
            }
            return recordParameter;
        }


        private CameraExif getExif() {
            if (camera == null) {
                return null;
            }
            return camera.getExif();
        }

        private CameraCapability getCameraCapability() {
            if (camera == null) {
                return null;
            }
            return camera.getCameraCapability();
        }

        private CameraAeData getAutoExposure() {
            if (camera == null) {
                return null;
            }
            return camera.getAutoExposure();
        }

        /**
         * afConfig is shared with setConfigCaf and startSaf, each skipping its camera call when
         * compareTo returns 1; aeConfig works the same way for exposure.
         */
        private int setAutoExposure(CameraAeData config) {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            if (aeConfig != null && aeConfig.compareTo(config) == 1) {
                return SUCCESS;
            }
            aeConfig = config;
            return camera.setAutoExposure(config);
        }

        private int setConfigCaf(CameraAfData config) {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            if (afConfig != null && afConfig.compareTo(config) == 1) {
                return SUCCESS;
            }
            afConfig = config;
            return camera.setConfigCaf(config);
        }

        private int startSaf(CameraAfData config) {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            // Because the cache is shared, a setConfigCaf before this can make startSaf return
            // SUCCESS without starting.
            if (afConfig != null && afConfig.compareTo(config) == 1) {
                return SUCCESS;
            }
            afConfig = config;
            return camera.startSaf(config);
        }

        private int startCaf() {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            return camera.startCaf();
        }

        private int stopCaf() {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            return camera.stopCaf();
        }

        private int stopAf() {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            return camera.stopAf();
        }

        /**
         * @return the current antibanding value.
         */
        private int getAntibanding() {
            // Turns the camera's listener into a blocking call: the listener offers the value into
            // a one-slot queue and this thread polls it for up to 1000 ms. No answer in time, or
            // an interrupt, gives ERROR_LISTENER (-405). The other listener methods ignore their
            // values.
            if (camera == null) {
                return ERROR_CAMERA;
            }

            ArrayBlockingQueue<Integer> resultQueue = new ArrayBlockingQueue<>(1);
            camera.getAntibanding(new ISyncCameraInfoListener() {
                @Override
                public void getRoi(int lx, int ly, int rx, int ry) {
                }

                @Override
                public void getAntibanding(int anti) {
                    if (resultQueue != null) {
                        resultQueue.offer(anti);
                    }
                }

                @Override
                public void getEc(int ec) {
                }

                @Override
                public void getAe(int ae) {
                }
            });
            try {
                Integer anti = resultQueue.poll(1000, TimeUnit.MILLISECONDS);
                if (anti == null) {
                    try {
                        throw new BaseException("Roi is null.");
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                    return ERROR_LISTENER;
                }
                return anti;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return ERROR_LISTENER;
        }

        private int setAntibanding(int antibanding) {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            // The cached fields start at 0, so a first request for 0 returns SUCCESS without
            // reaching the camera.
            if (this.antibanding == antibanding) {
                return SUCCESS;
            }
            this.antibanding = antibanding;
            return camera.setAntibanding(antibanding);
        }

        /**
         * Sets the region of interest of the camera.
         *
         * @param roi the region of interest.
         */
        private int setRoi(CameraRoi roi) {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            // Skipped with SUCCESS when compareTo of the cached region against the new one returns
            // 1.
            if (this.roi != null && this.roi.compareTo(roi) == 1) {
                return SUCCESS;
            }
            this.roi = roi;
            return camera.setRoi(roi);
        }

        /**
         * @return The collection area on the current view.
         */
        private CameraRoi getRoi() {
            // Same blocking pattern as getAntibanding, but a timeout or interrupt returns null.
            if (camera == null) {
                return null;
            }

            ArrayBlockingQueue<CameraRoi> resultQueue = new ArrayBlockingQueue<>(1);
            camera.getRoi(new ISyncCameraInfoListener() {
                @Override
                public void getRoi(int lx, int ly, int rx, int ry) {
                    if (resultQueue != null) {
                        CameraRoi cameraRoi = new CameraRoi(lx, ly, rx, ry);
                        resultQueue.offer(cameraRoi);
                    }
                }

                @Override
                public void getAntibanding(int anti) {
                }

                @Override
                public void getEc(int ec) {
                }

                @Override
                public void getAe(int ae) {
                }
            });
            try {
                CameraRoi cameraRoi = resultQueue.poll(1000, TimeUnit.MILLISECONDS);
                if (cameraRoi == null) {
                    try {
                        throw new BaseException("CameraRoi object is null.");
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                    return cameraRoi;
                }
                return cameraRoi;
            } catch (InterruptedException e) {
                Logger.e("CameraServer", e);
            }
            return null;
        }

        /**
         * @param ae The exposure value.
         */
        private int setAe(int ae) {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            // Same caching as setAntibanding: a repeated value, or a first request of 0, does not
            // reach the camera.
            if (this.aeValue == ae) {
                return SUCCESS;
            }
            this.aeValue = ae;
            return camera.setAe(ae);
        }

        /**
         * @return Currently active exposure time value.
         */
        private int getAe() {
            // Same blocking pattern as getAntibanding; -405 on timeout or interrupt.
            if (camera == null) {
                return ERROR_CAMERA;
            }

            ArrayBlockingQueue<Integer> resultQueue = new ArrayBlockingQueue<>(1);
            camera.getAe(new ISyncCameraInfoListener() {
                @Override
                public void getRoi(int lx, int ly, int rx, int ry) {
                }

                @Override
                public void getAntibanding(int anti) {
                }

                @Override
                public void getEc(int ec) {
                }

                @Override
                public void getAe(int ae) {
                    if (resultQueue != null) {
                        resultQueue.offer(ae);
                    }
                }
            });
            try {
                Integer ae = resultQueue.poll(1000, TimeUnit.MILLISECONDS);
                if (ae == null) {
                    try {
                        throw new BaseException("ae is null.");
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                    return ERROR_LISTENER;
                }
                return ae;
            } catch (InterruptedException e) {
                Logger.e("CameraServer",e);
            }

            return ERROR_LISTENER;
        }

        private int getAeLock() {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            // Read straight from the camera, not from the cached aeLock.
            return camera.getAeLock();
        }

        private int setAeLock(int aeLock) {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            // Same caching rule as setAe: an unchanged lock value skips the camera call.
            if (this.aeLock == aeLock) {
                return SUCCESS;
            }
            this.aeLock = aeLock;
            return camera.setAeLock(aeLock);
        }

        private int getAfLock() {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            return camera.getAfLock();
        }

        private int setAfLock(int afLock) {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            // An unchanged value returns SUCCESS without a camera call.
            if (this.afLock == afLock) {
                return SUCCESS;
            }
            this.afLock = afLock;
            return camera.setAfLock(afLock);
        }

        private int getEvBias() {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            return camera.getEvBias();
        }

        private int setEvBias(int evBias) {
            if (camera == null) {
                return ERROR_CAMERA;
            }
            // Clamps to [-3, 3] before the cache check: 5 becomes 3 and -7 becomes -3, so after
            // setting 3 a request for 5 returns SUCCESS at once.
            evBias = evBias > 3 ? 3 : evBias;
            evBias = evBias < -3 ? -3 : evBias;
            if (this.evBias == evBias) {
                return SUCCESS;
            }
            this.evBias = evBias;
            return camera.setEvBias(evBias);
        }

        /**
         * @param ec The exposure compensation value.
         */
        private int setEc(int ec) {
            // No cache here, unlike the other setters; each call reaches the camera.
            if (camera == null) {
                return ERROR_CAMERA;
            }
            return camera.setEc(ec);
        }

        /**
         * @return Return Current ec level.
         */
        private int getEc() {
            // Same blocking pattern as getAntibanding; -405 on timeout or interrupt.
            if (camera == null) {
                return ERROR_CAMERA;
            }

            ArrayBlockingQueue<Integer> resultQueue = new ArrayBlockingQueue<>(1);
            camera.getEc(new ISyncCameraInfoListener() {
                @Override
                public void getRoi(int lx, int ly, int rx, int ry) {
                }

                @Override
                public void getAntibanding(int anti) {
                }

                @Override
                public void getEc(int ec) {
                    if (resultQueue != null) {
                        resultQueue.offer(ec);
                    }
                }

                @Override
                public void getAe(int ae) {
                }
            });
            try {
                Integer ec = resultQueue.poll(1000, TimeUnit.MILLISECONDS);
                if (ec == null) {
                    try {
                        throw new BaseException("ec is null.");
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                    return ERROR_LISTENER;
                }
                return ec;
            } catch (InterruptedException e) {
                Logger.e("CameraServer", e);
            }

            return ERROR_LISTENER;
        }

        private int setFov(int fov) {
            if (camera == null) {
                return ERROR_CAMERA;
            }

            // Clamps to [0, 3]: 5 becomes 3 and -1 becomes 0. Pending MSG_CONFIG_AF messages are
            // dropped before the change.
            fov = fov > 3 ? 3 : fov;
            fov = fov < 0 ? 0 : fov;

            if (cameraServer != null) cameraServer.removeMessages(MSG_CONFIG_AF);
            return camera.setFov(fov);
        }

        private void loadShutterSound(Context context) {
            Logger.i("CameraThread", "loadShutterSound:");
            // Any previous pool is released first, so calling this again does not leak one.
            if (soundPool != null) {
                try {
                    soundPool.release();
                } catch (Exception e) {
                    Logger.w("CameraServer", e);
                }

                soundPool = null;
            }

            // Plays on the legacy music stream with up to two overlapping sounds; SoundPool.load
            // is asynchronous.
            AudioAttributes attr = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attr).build();
            soundId = soundPool.load(context, R.raw.selvovel_core_camera_click, 1);
        }

        /**
         * Closes the USB control block, then quits the looper unless recording, which lets run()
         * finish and release the sound pool; while recording the looper and thread stay alive.
         */
        private void releaseThread() {
            Logger.i("CameraThread", "handleRelease:");
            if (usbControlBlock != null) {
                usbControlBlock.close();
                usbControlBlock = null;
            }
            if (!recording) {
                Looper.myLooper().quit();
            }
        }

        /**
         * Copies each frame into frameBuffer, writes it into frameOutput, and tells every frame
         * listener under frameLock; a failure is logged and the frame dropped.
         */
        private final IFrameCallback frameCallback = new IFrameCallback() {
            @Override
            public void onFrame(ByteBuffer frame) {
                try {
                    int bufferLen = frame.remaining();
                    frame.get(frameBuffer, 0, bufferLen);
                    if (frameOutput != null) {
                        frameOutput.write(frameBuffer, 0, 0, bufferLen);
                    }
                    synchronized (frameLock) {
                        if (frameCallbacks != null) {
                            frameCallbacks.beginBroadcast();
                            try {
                                for (int i = 0; i < frameCallbacks.getRegisteredCallbackCount(); i++) {
                                    frameCallbacks.getBroadcastItem(i).onFrameAvailable();
                                }
                            } finally {
                                frameCallbacks.finishBroadcast();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e("CameraServer", "", e);
                }
            }
        };

        @Override
        public void run() {
            Logger.i("CameraThread", "run:");

            // The looper must exist before CameraServer is built, since the Handler binds to the
            // current thread's looper.
            Looper.prepare();
            synchronized (handlerLock) {
                cameraServer = new CameraServer(this);
                // inform CameraServer#createServer
                handlerLock.notifyAll();
            }
            Looper.loop();
            // After the looper quits, the server reference is cleared and the sound pool released
            // under handlerLock, and waiters are woken.
            synchronized (handlerLock) {
                cameraServer = null;
                soundPool.release();
                soundPool = null;
                handlerLock.notifyAll();
            }

            Logger.i("CameraThread", "run:finished");
        }

    }

    @Override
    public void handleMessage(Message msg) {
        // Without a thread every message is dropped.
        if (cameraThread == null) {
            Logger.i("CameraServer", "handleMessage thread is null");
            return;
        }

        switch (msg.what) {
            case MSG_OPEN: {
                cameraThread.openCamera();
                // Removes MSG_OPEN messages queued while this one ran, so repeated open calls open
                // once.
                removeMessages(MSG_OPEN);
                break;
            }
            case MSG_CLOSE:
                cameraThread.closeCamera();
                break;
            case MSG_START_PREVIEW: {
                Bundle bundle = msg.getData();
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                int fps = bundle.getInt("fps");
                // The bundle's fps is passed in the format position of startPreview.
                cameraThread.startPreview(width, height, fps, (Surface) msg.obj);
                break;
            }
            case MSG_STOP_PREVIEW:
                cameraThread.stopPreview();
                break;
            case MSG_PLAY_SOUND:
                cameraThread.playShutterSound();
                break;
            case MSG_START_RECORD:
                cameraThread.startRecording();
                break;
            case MSG_PREPARE_RECORD:
                cameraThread.prepareRecording();
                break;
            case MSG_STOP_RECORD:
                cameraThread.stopRecording();
                break;
            case MSG_RESTART_RECORD:
                cameraThread.restartRecording();
                break;
            case MSG_UPDATE_MEDIA_FILE:
                cameraThread.updateMedia((String) msg.obj, msg.arg1);
                break;
            case MSG_RELEASE:
                cameraThread.releaseThread();
                break;
            case MSG_RESIZE: {
                Bundle bundle = msg.getData();
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                int fps = bundle.getInt("fps");
                // As with start preview, fps arrives as the format argument.
                cameraThread.resizePreview(width, height, fps, (Surface) msg.obj);
                break;
            }
            case MSG_SET_ON_FRAME_CALLBACK:
                // arg1 carries the pixel format; a null obj detaches frame delivery.
                cameraThread.setFrameCallback((IUVCServiceOnFrameAvailable) (msg.obj != null ? msg.obj : null), msg.arg1);
                break;
            case MSG_CAPTURE_STILL_SHM:
                // arg1 and arg2 are the capture width and height, obj the picture callback.
                cameraThread.captureStill(msg.arg1, msg.arg2, msg.obj != null ? (IUVCServicePictureCallback) msg.obj : null);
                break;
            case MSG_CAPTURE_STILL_FILE:
                // arg1 and arg2 are the JPEG width and height, obj the target path.
                cameraThread.saveJpeg(msg.arg1, msg.arg2, msg.obj != null ? (String) msg.obj : null);
                break;
            case MSG_SET_SURFACE:
                cameraThread.setSurface((Surface) (msg.obj != null ? msg.obj : null));
                break;
            case MSG_CONFIG_AF: {
                // Starts continuous autofocus; closeCamera, stopPreview, resizePreview and setFov
                // remove pending ones.
                cameraThread.startCaf();
                break;
            }
            default:
                Logger.e("CameraServer", "unsupported message:what=" + msg.what);
                break;
        }
    }

    /**
     * The renderer requires a listener; none of its events are acted on here.
     */
    private final RenderListener uvcServiceListener = new RenderListener() {
        @Override
        public void onCreate(Surface surface) {

        }

        @Override
        public void onFrameAvailable() {

        }

        @Override
        public void onDestroy() {

        }
    };

    /**
     * service processOnCameraOpened
     */
    private void notifyOpened() {
        // The whole broadcast sits in an outer try, so an error in beginBroadcast or
        // finishBroadcast is logged instead of thrown; one failing client does not stop the
        // others.
        if (uvcCallbacks == null) {
            Logger.w("CameraServer", "processOnCameraOpened uvc callback is null");
            return;
        }
        Logger.i("CameraServer", "processOnCameraOpened: count = " + uvcCallbacks.getRegisteredCallbackCount());
        try {
            final int n = uvcCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    uvcCallbacks.getBroadcastItem(i).onOpened();
                } catch (Exception e) {
                    Logger.e("CameraServer", "failed to call IOverlayCallback#onOpened");
                }
            }
            uvcCallbacks.finishBroadcast();
        } catch (Exception e) {
            Logger.w("CameraServer", e);
        }
    }

    /**
     * Same pattern as notifyOpened, sending onConnected.
     */
    private void notifyConnected() {
        if (uvcCallbacks == null) {
            Logger.w("CameraServer", "processOnCameraStartPreview uvc callback is null");
            return;
        }
        Logger.i("CameraServer", "processOnCameraStartPreview: count=" + uvcCallbacks.getRegisteredCallbackCount());
        try {
            final int n = uvcCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    uvcCallbacks.getBroadcastItem(i).onConnected();
                } catch (Exception e) {
                    Logger.e("CameraServer", "failed to call processOnCameraStartPreview#onConnected");
                }
            }
            uvcCallbacks.finishBroadcast();
        } catch (Exception e) {
            Logger.w("CameraServer", e);
        }
    }

    private void notifyDisconnected() {
        if (uvcCallbacks == null) {
            Logger.w("CameraServer", "processOnCameraStopPreview uvc callback is null");
            return;
        }
        Logger.i("CameraServer", "processOnCameraStopPreview: count=" + uvcCallbacks.getRegisteredCallbackCount());

        // No outer try here, unlike notifyOpened; only each client call is guarded.
        final int N = uvcCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                uvcCallbacks.getBroadcastItem(i).onDisconnected();
            } catch (Exception e) {
                Logger.e("CameraServer", "failed to call processOnCameraStopPreview#onDisConnected");
            }
        }
        uvcCallbacks.finishBroadcast();
    }

    /**
     * service processOnCameraClosed
     */
    private void notifyClosed() {
        if (uvcCallbacks == null) {
            Logger.w("CameraServer", "processOnCameraClosed uvc callback is null");
            return;
        }

        Logger.i("CameraServer", "processOnCameraClosed: count=" + uvcCallbacks.getRegisteredCallbackCount());

        // The broadcast item is null-checked before onClosed is sent.
        final int N = uvcCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                if (uvcCallbacks.getBroadcastItem(i) != null) {
                    uvcCallbacks.getBroadcastItem(i).onClosed();
                }
            } catch (Exception e) {
                Logger.e("CameraServer", "failed to call processOnCameraClosed#onClosed");
            }
        }
        uvcCallbacks.finishBroadcast();
    }

    /**
     * service processOnCameraError
     */
    private void notifyError(final int error) {
        if (uvcCallbacks == null) {
            Logger.w("CameraServer", "processOnCameraError uvc callback is null");
            return;
        }
        Logger.i("CameraServer", "processOnCameraError: count=" + uvcCallbacks.getRegisteredCallbackCount());

        // Clients get the negative error code, -402 or -403 from the preview paths.
        final int N = uvcCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                uvcCallbacks.getBroadcastItem(i).onError(error);
            } catch (Exception e) {
                Logger.e("CameraServer", "failed to call processOnCameraError#onError");
            }
        }
        uvcCallbacks.finishBroadcast();
    }

    private void notifyRecordStart() {
        if (recordCallbacks == null) {
            Logger.w("CameraServer", "processOnRecordStart uvc callback is null");
            return;
        }
        Logger.i("CameraServer", "processOnRecordStart:");
        try {
            final int N = recordCallbacks.beginBroadcast();
            Logger.i("CameraServer", "processOnRecordStart count:" + N);
            for (int i = 0; i < N; i++) {
                try {
                    // The start of recording reaches clients as onRecordPrepared.
                    recordCallbacks.getBroadcastItem(i).onRecordPrepared();
                } catch (Exception e) {
                    Logger.e("CameraServer", "failed to call processOnRecordStart#onRecordPrepared");
                }
            }
            recordCallbacks.finishBroadcast();
        } catch (Exception e) {
            Logger.w("CameraServer", e);
        }
    }

    private void notifyRecordStop() {
        if (recordCallbacks == null) {
            Logger.w("CameraServer", "processOnRecordStop uvc callback is null");
            return;
        }

        Logger.i("CameraServer", "processOnRecordStop:");

        final int N = recordCallbacks.beginBroadcast();
        Logger.i("CameraServer", "processOnRecordStop count:" + N);
        for (int i = 0; i < N; i++) {
            try {
                recordCallbacks.getBroadcastItem(i).onRecordStopped();
            } catch (Exception e) {
                Logger.e("CameraServer", "failed to call processOnRecordStop#onDisConnected");
            }
        }

        recordCallbacks.finishBroadcast();

        // Runs after finishBroadcast because beginBroadcast cannot nest; every record listener is
        // dropped once it has heard the stop.
        clearRecordCallback();
    }

    private void notifyRecordError(final int code) {
        if (recordCallbacks == null) {
            Logger.w("CameraServer", "processOnRecordError uvc callback is null");
            return;
        }
        Logger.i("CameraServer", "processOnRecordError: code = " + code);

        final int N = recordCallbacks.beginBroadcast();
        Logger.i("CameraServer", "processOnRecordError count:" + N);
        for (int i = 0; i < N; i++) {
            try {
                recordCallbacks.getBroadcastItem(i).onRecordError(code);
            } catch (Exception e) {
                Logger.e("CameraServer", "failed to call processOnRecordStop#onRecordError code = " + code);
            }
        }
        recordCallbacks.finishBroadcast();

        // Same as stop: listeners hear the error once and are dropped.
        clearRecordCallback();
    }

    private void notifyRecordPause() {
        if (recordCallbacks == null) {
            Logger.w("CameraServer", "processOnRecordPause uvc callback is null");
            return;
        }

        final int N = recordCallbacks.beginBroadcast();
        Logger.i("CameraServer", "processOnRecordPause count:" + N);
        for (int i = 0; i < N; i++) {
            try {
                recordCallbacks.getBroadcastItem(i).onRecordPaused();
            } catch (Exception e) {
                Logger.e("CameraServer", "failed to call processOnRecordPause#onDisConnected");
            }
        }

        recordCallbacks.finishBroadcast();
    }

    private void notifyRecordResume() {
        if (recordCallbacks == null) {
            Logger.w("CameraServer", "processOnRecordResume uvc callback is null");
            return;
        }
        Logger.i("CameraServer", "processOnRecordStop:");

        final int N = recordCallbacks.beginBroadcast();
        Logger.i("CameraServer", "processOnRecordStop count:" + N);
        for (int i = 0; i < N; i++) {
            try {
                recordCallbacks.getBroadcastItem(i).onRecordResume();
            } catch (Exception e) {
                Logger.e("CameraServer", "failed to call processOnRecordResume#onDisConnected");
            }
        }

        recordCallbacks.finishBroadcast();
    }

    private void notifyAudioCreated(SharedMemoryDescriptor descriptor, int capacity) {
        Logger.i("CameraServer", "processOnRecordAudioCreated:");

        // recordAudioCallbacks is final, so no null check is needed, unlike the camera state
        // broadcasts.
        final int N = recordAudioCallbacks.beginBroadcast();
        Logger.i("CameraServer", "processOnRecordAudioCreated count:" + N);
        for (int i = 0; i < N; i++) {
            try {
                recordAudioCallbacks.getBroadcastItem(i).onAudioDataCreate(descriptor, capacity);
            } catch (Exception e) {
                Log.e("CameraServer", "failed to call processOnRecordAudioCreated ", e);
            }
        }
        recordAudioCallbacks.finishBroadcast();
    }

    private void notifyAudioAvailable(int amt) {
        // Called once per audio block with the byte count just written to shared memory.
        final int N = recordAudioCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                recordAudioCallbacks.getBroadcastItem(i).onAudioDataAvailable(amt);
            } catch (Exception e) {
                Log.e("CameraServer", "failed to call processOnRecordAudioAvailable ", e);
            }
        }

        recordAudioCallbacks.finishBroadcast();
    }

    /**
     * What codes read by handleMessage; they must stay distinct from one another.
     */
    private static final int MSG_OPEN = 0;
    private static final int MSG_CLOSE = 1;
    private static final int MSG_START_PREVIEW = 2;
    private static final int MSG_STOP_PREVIEW = 3;
    private static final int MSG_PLAY_SOUND = 4;
    private static final int MSG_START_RECORD = 5;
    private static final int MSG_PREPARE_RECORD = 6;
    private static final int MSG_STOP_RECORD = 7;
    private static final int MSG_RESTART_RECORD = 8;
    private static final int MSG_UPDATE_MEDIA_FILE = 9;
    private static final int MSG_RELEASE = 10;
    private static final int MSG_RESIZE = 11;
    private static final int MSG_SET_ON_FRAME_CALLBACK = 12;
    private static final int MSG_CAPTURE_STILL_SHM = 13;
    private static final int MSG_CAPTURE_STILL_FILE = 14;
    private static final int MSG_SET_SURFACE = 15;
    private static final int MSG_CONFIG_AF = 16;

    /**
     * Passed in arg1 of MSG_UPDATE_MEDIA_FILE to pick the image or video insert.
     */
    private static final int FILE_TYPE_IMAGE = 0;
    private static final int FILE_TYPE_VIDEO = 1;

    /**
     * Returned by the getters and setters or sent to callbacks; SUCCESS is 0 and the others are
     * negative, so a getter's legitimate negative reading cannot be told apart from these by sign
     * alone.
     */
    private static final int SUCCESS = 0;
    private static final int ERROR_CAMERA = -401;
    private static final int ERROR_OPEN_CAMERA = -402;
    private static final int ERROR_SETTING_PREVIEW_SIZE = -403;
    private static final int ERROR_LISTENER = -405;
    private static final int CODE_CONFIGURE_NOT_SUCCESS = -10605;
}
