/*
 * Client-side camera handle that forwards each camera operation as a Binder call to a remote
 * IUVCService, always addressed by the pair (mDeviceId, mServiceId), while the same object, as an
 * IUVCServiceCallback stub, receives open, close, connect, disconnect and error events back from
 * that service. The forwarding methods obtain the service through getService, which throws while
 * the service id is 0, so setServiceId must first take the cross-process camera file lock before
 * anything else works. Status events are reposted to the main thread. Frame, audio and
 * still-picture data arrive through shared memory: a "created" callback maps the memory and sizes
 * a buffer, then each "available" callback copies out of it. CallbackInfo holds the current
 * listener and Binder stubs so that close and error can tear them down together, and release does
 * its remote call and cleanup on a private handler thread.
 */
package com.selvovel.glass3.core.camera.client;

import android.app.Presentation;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selvovel.glass3.core.R;
import com.selvovel.glass3.core.camera.IUVCService;
import com.selvovel.glass3.core.camera.IUVCServiceCallback;
import com.selvovel.glass3.core.camera.IUVCServiceOnFrameAvailable;
import com.selvovel.glass3.core.camera.IUVCServicePictureCallback;
import com.selvovel.glass3.core.camera.IUVCServiceRecordAudioCallback;
import com.selvovel.glass3.core.camera.IUVCServiceRecordCallback;
import com.selvovel.glass3.core.camera.IUVCServicesAutoFocusCallback;
import com.selvovel.glass3.core.lcd.client.DisplayUtils;
import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glass3.library.camera.entity.CameraAeData;
import com.selvovel.glass3.library.camera.entity.CameraAfData;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.CameraExif;
import com.selvovel.glass3.library.camera.entity.CameraRoi;
import com.selvovel.glass3.library.camera.entity.RecordParameter;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.library.utils.YuvFormat;
import com.selvovel.glass3.library.utils.YuvUtils;
import com.selvovel.glxss.common.utils.FileLocker;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.memory.SharedMemoryDescriptor;
import com.selvovel.glxss.common.memory.SharedMemoryFile;
import com.selvovel.glxss.common.thread.threadpool.ThreadPool;
import com.selvovel.glxss.common.thread.threadpool.ThreadPools;
import com.selvovel.glxss.common.ui.CameraTextureView;
import com.selvovel.glxss.common.ui.SurfaceCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 客户端CameraDevice实现类，所有接口会通过Binder转发到服务端。
 */
public class CameraDevice extends IUVCServiceCallback.Stub implements
    ICameraDevice, ICameraDevice2
{
    private static final String TAG = "CameraDevice";
    /**
     * Name of the FileLocker used as a cross-process mutex; mServiceId only becomes nonzero while
     * this lock is held, and cameraDeviceReleased gives it up.
     */
    private static final String CAMERA_MUTEX_NAME = "camera_in_use";

    /**
     * Passed as the first argument of every service call; mCameraId, by contrast, is only reported
     * back by getCameraId.
     */
    private final int mDeviceId;
    private final int mCameraId;
    private final IUVCService mService;
    /**
     * Zero means "no session": getService throws for it. It is set only when setServiceId wins the
     * file lock and is reset to 0 by cameraDeviceReleased.
     */
    private int mServiceId;
    private final Context mContext;
    /**
     * Main-thread handler on which status and recording listeners are invoked, so client code gets
     * those events on the UI thread.
     */
    private final Handler mUIHandle = new Handler(Looper.getMainLooper());
    /**
     * Handler on the "CameraDeviceSub" thread started in the constructor; only release uses it,
     * and release quits its looper and clears it.
     */
    private Handler mCameraHandler;

    private SharedMemoryFile mMemoryFile;
    /**
     * Audio shared memory opened by mUVCRecordAudioCallback.onAudioDataCreate and closed again by
     * stopRecording, onDisconnected or release.
     */
    private SharedMemoryFile mMemoryAudioFile;

    /**
     * Render pipeline started by startRenderCameraStream; replaced on each new start and stopped
     * by stopRenderCameraStream or onClosed.
     */
    private CameraRender mCameraRender;
    /**
     * One-shot guard so the posted release work runs at most once per device.
     */
    private AtomicBoolean mHadReleaseCamera = new AtomicBoolean(false);
    /**
     * Null until setServiceId first runs; set back to null when tryLock fails or when
     * cameraDeviceReleased frees the lock.
     */
    private FileLocker mCameraMutexLock;
    /**
     * Created lazily by getCallbackInfo. onClosed and onError set it to null, after which the next
     * getCallbackInfo builds an empty one, so the status listener given to the constructor no
     * longer receives events.
     */
    private CallbackInfo mCallbackInfo;

    /**
     * Groups the status listener with the three Binder stubs whose lifetimes end together when the
     * camera closes or fails.
     */
    static class CallbackInfo {
        CameraStatusListener statusListener;
        CameraDevice.UVCServiceOnFrameAvailable frameCallback;
        CameraDevice.UVCServiceRecordCallback recordCallback;
        CameraDevice.UVCServicesAutoFocusCallback autoFocusCallback;

        /**
         * Closes and drops each stub but leaves statusListener untouched; callers that want to
         * discard the listener as well null out the whole CallbackInfo.
         */
        void closeAll() {
            if (frameCallback != null) {
                frameCallback.close();
                frameCallback = null;
            }
            if (recordCallback != null) {
                recordCallback.close();
                recordCallback = null;
            }
            if (autoFocusCallback != null) {
                autoFocusCallback.close();
                autoFocusCallback = null;
            }
        }
    }

    /**
     * Only stores the arguments and starts the handler thread; no remote call is made, and
     * mServiceId stays 0 until setServiceId succeeds.
     */
    public CameraDevice(Context context, int deviceId, int cameraId, IUVCService service,
            CameraStatusListener cameraStatusListener) {
        this.mContext = context;
        this.mService = service;
        this.mDeviceId = deviceId;
        this.mCameraId = cameraId;
        mCallbackInfo = getCallbackInfo();
        mCallbackInfo.statusListener = cameraStatusListener;
        HandlerThread handlerThread = new HandlerThread("CameraDeviceSub");
        handlerThread.start();
        mCameraHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Lazy accessor used everywhere instead of the field, so code after onClosed or onError gets a
     * fresh empty CallbackInfo rather than a null.
     */
    public CallbackInfo getCallbackInfo() {
        if (mCallbackInfo != null) return mCallbackInfo;

        mCallbackInfo = new CallbackInfo();
        return mCallbackInfo;
    }

    /**
     * A zero id is rejected with code 1. Otherwise the call tries the cross-process lock: on
     * failure it reports CAMERA_ERROR_IN_USE to the status listener, drops the locker and returns
     * without throwing, leaving mServiceId at its previous value (0 on a new device), so later
     * calls fail in getService.
     */
    public void setServiceId(int serviceId) throws CameraException {
        if (serviceId == 0) {
            throw new CameraException(1, "serviceId is 0");
        }

        if (mCameraMutexLock == null) {
            mCameraMutexLock = new FileLocker(mContext, CAMERA_MUTEX_NAME);
        }

        if (!mCameraMutexLock.tryLock()) {
            Logger.w(TAG, "camera in use");
            if (getCallbackInfo().statusListener != null) {
                getCallbackInfo().statusListener.onError(ResultCode.CAMERA_ERROR_IN_USE);
            }
            mCameraMutexLock = null;
        } else {
            mServiceId = serviceId;
        }
    }

    @Override
    public int getServiceId() {
        return mServiceId;
    }

    @Override
    public int getCameraId() {
        return mCameraId;
    }

    /**
     * Returns false for both a missing session (CameraException from getService) and a failed
     * Binder call, so false does not tell the two apart.
     */
    @Override
    public boolean isCameraOpened() {
        try {
            IUVCService service = getService();
            if (service != null) {
                try {
                    return service.isOpened(mDeviceId, mServiceId);
                } catch (RemoteException e) {
                    Logger.e(TAG, e);
                }
            }
        } catch (CameraException e) {
            Logger.w(TAG, e);
        }
        return false;
    }

    /**
     * Same pattern as isCameraOpened: any failure reads as "not connected".
     */
    @Override
    public boolean isCameraConnected() {
        try {
            IUVCService service = getService();
            if (service != null) {
                try {
                    return service.isConnected(mDeviceId, mServiceId);
                } catch (RemoteException e) {
                    Logger.e(TAG, e);
                }
            }
        } catch (CameraException e) {
            Logger.w(TAG, e);
        }
        return false;
    }

    /**
     * The three setPreviewDisplay overloads only check for null and converge on
     * handleSetPreviewDisplay.
     */
    @Override
    public void setPreviewDisplay(SurfaceHolder holder)
            throws IllegalArgumentException, CameraException {
        if (holder == null) {
            throw new IllegalArgumentException("SurfaceHolder is null");
        }
        handleSetPreviewDisplay(holder.getSurface());
    }

    @Override
    public void setPreviewDisplay(SurfaceTexture surfaceTexture)
            throws IllegalArgumentException, CameraException {
        if (surfaceTexture == null) {
            throw new IllegalArgumentException("SurfaceTexture is null");
        }
        // A new Surface wrapping the texture is created on every call.
        handleSetPreviewDisplay(new Surface(surfaceTexture));
    }

    @Override
    public void setPreviewDisplay(Surface surface)
            throws IllegalArgumentException, CameraException {
        if (surface == null) {
            throw new IllegalArgumentException("Surface is null");
        }
        handleSetPreviewDisplay(surface);
    }

    /**
     * Unlike most setters here, a RemoteException is rethrown as CameraException code 3 rather
     * than only logged.
     */
    private void handleSetPreviewDisplay(Surface surface) throws CameraException {
        Logger.i(TAG, "handleSetPreviewDisplay:" + surface);
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setPreviewDisplay(mDeviceId, mServiceId, surface);
            } catch (RemoteException e) {
                throw new CameraException(3, e);
            }
        }
    }

    /**
     * Forwards width, height and fps; only width and height appear in the log line.
     */
    @Override
    public void setPreviewSize(int width, int height, int fps) throws CameraException {
        Logger.i(TAG, String.format(Locale.CHINESE, "set preview size(%d,%d)", width, height));
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setPreviewSize(mDeviceId, mServiceId, width, height, fps);
            } catch (RemoteException e) {
                throw new CameraException(3, e);
            }
        }
    }

    /**
     * Same forwarding and error handling as setPreviewSize, but through the service's separate
     * resize entry point.
     */
    @Override
    public void resize(int width, int height, int fps) throws CameraException {
        Logger.i(TAG, String.format(Locale.CHINESE, "resize(%d,%d)", width, height));
        IUVCService service = getService();
        if (service != null) {
            try {
                service.resize(mDeviceId, mServiceId, width, height, fps);
            } catch (RemoteException e) {
                throw new CameraException(3, e);
            }
        }
    }

    /**
     * When the camera is already connected, onConnected is called directly so the status listener
     * still gets onCameraConnected; otherwise only the remote connect request is made here.
     */
    @Override
    public void connect() throws CameraException {
        Logger.i(TAG, "connect:");
        IUVCService service = getService();
        try {
            if (service != null && !service.isConnected(mDeviceId, mServiceId)) {
                service.connect(mDeviceId, mServiceId);
            } else {
                onConnected();
            }
        } catch (RemoteException e) {
            throw new CameraException(3, e);
        }
    }

    /**
     * Mirror of connect: when not connected, onDisconnected is run locally, which also closes both
     * shared memory files before notifying the listener.
     */
    @Override
    public void disconnect() throws CameraException {
        Logger.i(TAG, "disconnect:" + this);
        IUVCService service = getService();
        try {
            if (service != null && service.isConnected(mDeviceId, mServiceId)) {
                service.disconnect(mDeviceId, mServiceId);
            } else {
                //未连接的调用也视为回调
                this.onDisconnected();
            }
        } catch (RemoteException e) {
            throw new CameraException(3, e);
        }
    }

    /**
     * The synchronized check-and-set of mHadReleaseCamera makes repeated calls no-ops. The Binder
     * work is posted to mCameraHandler so the caller does not wait on the service. service.release
     * runs before cameraDeviceReleased because it still needs the nonzero mServiceId, and any
     * exception from it is ignored so the cleanup in finally always happens.
     */
    @Override
    public synchronized void release() {
        if (this.mHadReleaseCamera.get()) return;

        this.mHadReleaseCamera.set(true);
        // Reached only if the handler was already cleared; the flag stays set, so no later release
        // will try again.
        if (mCameraHandler == null) return;
        mCameraHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "release:1");
                try {
                    IUVCService service = getService();
                    if (service != null) {
                        service.release(mDeviceId, mServiceId);
                    }
                } catch (Exception ex) {
                    // cleanup below runs regardless of the remote result
                } finally {
                    cameraDeviceReleased();
                    if (mCameraHandler != null) {
                        // quitSafely lets messages already queued on the thread finish before the
                        // looper stops; the thread ends after this runnable returns.
                        mCameraHandler.getLooper().quitSafely();
                        mCameraHandler = null;
                    }

                    if (mMemoryAudioFile != null) {
                        mMemoryAudioFile.close();
                        mMemoryAudioFile = null;
                    }

                    if (mMemoryFile != null) {
                        mMemoryFile.close();
                        mMemoryFile = null;
                    }
                }
            }
        });
    }

    /**
     * Called from the release thread and from onClosed, hence synchronized. Resetting the id makes
     * every later forwarding call throw in getService, and releasing and destroying the lock lets
     * another process acquire the camera.
     */
    private synchronized void cameraDeviceReleased() {
        this.mServiceId = 0;
        if (mCameraMutexLock != null) {
            this.mCameraMutexLock.release();
            this.mCameraMutexLock.destroy();
            mCameraMutexLock = null;
        }
    }

    /**
     * The service keys surfaces by surface.hashCode(), so removeSurface must be given the same
     * Surface object (or one with the same hash) to match this registration.
     */
    @Override
    public void addSurface(Surface surface, boolean isRecord)
            throws CameraException, IllegalArgumentException {
        if (surface == null) {
            throw new IllegalArgumentException("Surface is null");
        }
        IUVCService service = getService();
        if (service != null) {
            try {
                // A RemoteException here becomes CameraException code 3, while removeSurface only
                // logs the same failure.
                service.addSurface(mDeviceId, mServiceId, surface.hashCode(), surface, isRecord);
            } catch (RemoteException e) {
                throw new CameraException(3, e);
            }
        }
    }

    @Override
    public void removeSurface(Surface surface)
            throws CameraException, IllegalArgumentException {
        if (surface == null) {
            throw new IllegalArgumentException("Surface is null");
        }
        IUVCService service = getService();
        if (service != null) {
            try {
                service.removeSurface(mDeviceId, mServiceId, surface.hashCode());
            } catch (RemoteException e) {
                Logger.e(TAG, "handleRemoveSurface:", e);
            }
        }
    }

    /**
     * Parameters are only sent while not recording; during a recording, or with a null parameter,
     * the call does nothing beyond logging, and Binder failures are logged, not thrown.
     */
    @Override
    public void setRecordParameter(RecordParameter parameter) throws CameraException {
        Logger.i(TAG, "setRecordParameter:");
        IUVCService service = getService();
        if (service != null) {
            try {
                boolean isRecording = service.isRecording(mDeviceId, mServiceId);
                if (!isRecording) {
                    if (parameter != null) {
                        service.setRecordParameter(mDeviceId, mServiceId, parameter);
                    } else {
                        Logger.e("Record parameter object is null.");
                    }
                }
            } catch (RemoteException e) {
                Logger.e(TAG, "setRecordParameter:", e);
            }
        }
    }

    /**
     * Null means either the Binder call failed or the service returned null.
     */
    @Override
    public RecordParameter getRecordParameter() throws CameraException {
        Logger.i(TAG, "getRecordParameter:");
        IUVCService service = getService();
        if (service != null) {
            try {
                return service.getRecordParameter(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "getRecordParameter:", e);
            }
        }
        return null;
    }

    @Override
    public boolean isRecording() throws CameraException {
        IUVCService service = getService();
        if (service != null) {
            try {
                return service.isRecording(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "isRecording:", e);
            }
        }
        return false;
    }

    /**
     * Pauses only when the service reports an active recording; otherwise the call is silently
     * ignored.
     */
    @Override
    public void pauseRecording() throws CameraException {
        Logger.i(TAG, "closeRecording:");
        IUVCService service = getService();
        if (service != null) {
            try {
                boolean isRecording = service.isRecording(mDeviceId, mServiceId);
                if (isRecording) {
                    service.pauseRecording(mDeviceId, mServiceId);
                }
            } catch (RemoteException e) {
                Logger.e(TAG, "handleStopRecording:", e);
            }
        }
    }

    /**
     * Guarded the same way as pauseRecording: the remote resume is only sent while the service
     * reports a recording.
     */
    @Override
    public void reStartRecording() throws CameraException {
        Logger.i(TAG, "reStartRecording:");
        IUVCService service = getService();
        if (service != null) {
            try {
                boolean isRecording = service.isRecording(mDeviceId, mServiceId);
                if (isRecording) {
                    service.reStartRecording(mDeviceId, mServiceId);
                }
            } catch (RemoteException e) {
                Logger.e(TAG, "handlereStartRecording:", e);
            }
        }
    }

    /**
     * Delegates to the three-argument variant with nulls, which also clears any audio listener
     * from an earlier recording.
     */
    @Override
    public void startRecording() throws CameraException {
        startRecording(null, null, null);
    }

    /**
     * Goes to the two-argument path variant, which leaves mRecordAudioListener as an earlier call
     * set it.
     */
    @Override
    public void startRecording(RecordStatusListener listener) throws CameraException {
        startRecording(null, listener);
    }

    @Override
    public void startRecording(RecordStatusListener listener, RecordAudioListener recordAudioListener) throws CameraException {
        startRecording(null, listener, recordAudioListener);
    }

    /**
     * Does nothing if already recording. Otherwise the previous record stub is closed (its
     * listener is cleared 10 ms later) and a fresh stub bound to the main-thread handler is
     * registered. The status callback and optional path are sent before startRecording so events
     * raised at start reach the new listener.
     */
    @Override
    public void startRecording(String path, RecordStatusListener listener) throws CameraException {
        Logger.i(TAG, "startRecording:");
        IUVCService service = getService();
        if (service != null) {
            try {
                boolean isRecording = service.isRecording(mDeviceId, mServiceId);
                if (!isRecording) {
                    if (getCallbackInfo().recordCallback != null) {
                        getCallbackInfo().recordCallback.close();
                    }
                    getCallbackInfo().recordCallback = new UVCServiceRecordCallback(mUIHandle, listener);
                    service.setRecordStatusCallback(mDeviceId, mServiceId, getCallbackInfo().recordCallback);

                    if (path != null) {
                        service.setVideoPath(mDeviceId, mServiceId, path);
                    }
                    service.startRecording(mDeviceId, mServiceId);
                }
            } catch (RemoteException e) {
                Logger.e(TAG, "handleStartRecording:", e);
            }
        }
    }

    /**
     * Read by the audio stub on the Binder thread, so audio data is delivered on that thread, not
     * on the main thread.
     */
    private RecordAudioListener mRecordAudioListener;

    @Override
    public void startRecording(String path, RecordStatusListener listener, RecordAudioListener recordAudioListener) throws CameraException {
        // Stored before the recording check, so it is replaced even when the call is ignored
        // because a recording is already running.
        this.mRecordAudioListener = recordAudioListener;
        Logger.i(TAG, "startRecording:");
        IUVCService service = getService();
        if (service != null) {
            try {
                boolean isRecording = service.isRecording(mDeviceId, mServiceId);
                if (!isRecording) {

                    // The audio stub is registered only when a listener is present; a null
                    // listener leaves any earlier registration with the service as it was.
                    if (this.mRecordAudioListener != null) {
                        service.setRecordAudioCallback(mDeviceId, mServiceId, mUVCRecordAudioCallback);
                    }

                    if (getCallbackInfo().recordCallback != null) {
                        getCallbackInfo().recordCallback.close();
                    }
                    getCallbackInfo().recordCallback = new UVCServiceRecordCallback(mUIHandle, listener);
                    service.setRecordStatusCallback(mDeviceId, mServiceId, getCallbackInfo().recordCallback);

                    if (path != null) {
                        service.setVideoPath(mDeviceId, mServiceId, path);
                    }
                    service.startRecording(mDeviceId, mServiceId);
                }
            } catch (RemoteException e) {
                Logger.e(TAG, "handleStartRecording:", e);
            }
        }
    }

    /**
     * The audio memory is closed before asking the service to stop, so any onAudioDataAvailable
     * that arrives afterwards finds it null and is dropped.
     */
    @Override
    public void stopRecording() throws CameraException {
        Logger.i(TAG, "stopRecording:");
        IUVCService service = getService();

        try {
            if (mMemoryAudioFile != null) {
                mMemoryAudioFile.close();
                mMemoryAudioFile = null;
            }
            if (service != null) {
                boolean isRecording = service.isRecording(mDeviceId, mServiceId);
                if (isRecording) {
                    service.stopRecording(mDeviceId, mServiceId);
                }
            }
        } catch (RemoteException ex) {
            Logger.e(TAG, "handleStopRecording:", ex);
        }
    }

    /**
     * An empty or null path returns without any remote call or exception, only a log line.
     */
    @Override
    public void takePicture(String path) throws CameraException {
        if (TextUtils.isEmpty(path)) {
            Logger.e(TAG, "handle capture still parameter path is null");
            return;
        }
        IUVCService service = getService();
        if (service != null) {
            try {
                service.captureStillImage(mDeviceId, mServiceId, path);
            } catch (RemoteException e) {
                Logger.e(TAG, "handleCaptureStill:", e);
            }
        }
    }

    /**
     * Each call builds a new TakePictureCallback, so every capture owns its own shared memory and
     * buffer.
     */
    @Override
    public void takePicture(
            ShutterCallback shutterCallback,
            PictureCallback rawCallback,
            PictureCallback jpegCallback)
            throws CameraException {
        Logger.i(TAG, "handleTakePicture");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.takePicture(mDeviceId, mServiceId, new TakePictureCallback(
                        mContext, shutterCallback, rawCallback, jpegCallback));
            } catch (RemoteException e) {
                Logger.e(TAG, "SetFrameCallback:", e);
            }
        }
    }

    /**
     * A null callback closes the current frame stub and unregisters with the service by passing
     * null. Otherwise the existing stub is reused and only its target callback is swapped, so the
     * service keeps talking to the same Binder object across callback changes.
     */
    @Override
    public void setFrameCallback(IFrameCallback callback, @PixelFormat.PixelFormatDef int fmt)
            throws CameraException {
        IUVCService service = getService();
        try {
            if (callback == null) {
                if (getCallbackInfo().frameCallback != null) {
                    getCallbackInfo().frameCallback.close();
                    getCallbackInfo().frameCallback = null;
                }

                if (service != null) {
                    service.setFrameCallback(mDeviceId, mServiceId, null, fmt);
                }
                return;
            }
            if (service != null) {
                if (getCallbackInfo().frameCallback == null ||
                        !getCallbackInfo().frameCallback.asBinder().isBinderAlive()) {
                    // Stubs that were closed are always set to null alongside, so a reused stub is
                    // never one whose close flag is set.
                    getCallbackInfo().frameCallback = new UVCServiceOnFrameAvailable();
                }
                getCallbackInfo().frameCallback.setFrameCallback(callback);
                service.setFrameCallback(mDeviceId, mServiceId, getCallbackInfo().frameCallback, fmt);
            }
        } catch (RemoteException e) {
            Logger.e(TAG, "handleSetFrameCallback:", e);
        }
    }

    /**
     * Also used by the frame stub and by startRenderCameraStream; null means the Binder call
     * failed or the service returned none.
     */
    @Override
    public Size getPreviewSize() throws CameraException {
        Logger.i(TAG, "getPreviewSize()");
        IUVCService service = getService();
        if (service != null) {
            try {
                return service.getPreviewSize(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "getPreviewSize:", e);
            }
        }
        return null;
    }

    /**
     * Null on Binder failure; the log text refers to the same call under a different name.
     */
    @Override
    public List<Size> getSupportedPreviewSizeList() throws CameraException {
        Logger.i(TAG, "getSupportedVideoSize()");
        IUVCService service = getService();
        if (service != null) {
            try {
                return service.getSupportedPreviewSizeList(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "getSupportedVideoSize:", e);
            }
        }
        return null;
    }

    /**
     * Null on Binder failure, like the other getters in this class.
     */
    @Override
    public CameraCapability getCameraCapability() throws CameraException {
        Logger.i(TAG, "getCameraCapability()");
        IUVCService service = getService();
        if (service != null) {
            try {
                return service.getCameraCapability(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "getCameraCapability:", e);
            }
        }
        return null;
    }

    /**
     * Setters from here on log Binder failures and return normally, so the caller cannot tell
     * whether the value was applied.
     */
    @Override
    public void setAutoExposure(CameraAeData cameraAeData) throws CameraException {
        Logger.i(TAG, "setAutoExposure()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setAutoExposure(mDeviceId, mServiceId, cameraAeData);
            } catch (RemoteException e) {
                Logger.e(TAG, "setAutoExposure:", e);
            }
        }
    }

    /**
     * Null when the Binder call fails.
     */
    @Override
    public CameraAeData getAutoExposure() throws CameraException {
        Logger.i(TAG, "getAutoExposure()");
        IUVCService service = getService();
        if (service != null) {
            try {
                return service.getAutoExposure(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "getAutoExposure:", e);
            }
        }
        return null;
    }

    @Override
    public void setConfigCaf(CameraAfData cameraAfData) throws CameraException {
        Logger.i(TAG, "setConfigCaf()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setConfigCaf(mDeviceId, mServiceId, cameraAfData);
            } catch (RemoteException e) {
                Logger.e(TAG, "setConfigCaf:", e);
            }
        }
    }

    @Override
    public void startSaf(CameraAfData cameraAfData) throws CameraException {
        Logger.i(TAG, "handleStartSaf()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.startSaf(mDeviceId, mServiceId, cameraAfData);
            } catch (RemoteException e) {
                Logger.e(TAG, "handleStartSaf:", e);
            }
        }
    }

    @Override
    public void startCaf() throws CameraException {
        Logger.i(TAG, "handleStartCaf()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.startCaf(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "handleStartCaf:", e);
            }
        }
    }

    @Override
    public void stopCaf() throws CameraException {
        Logger.i(TAG, "stopCaf()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.stopCaf(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "stopCaf:", e);
            }
        }
    }

    @Override
    public void stopAf() throws CameraException {
        Logger.i(TAG, "handleStopAf()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.stopAf(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "handleStopAf:", e);
            }
        }
    }

    /**
     * -1 doubles as the failure value here and in getAe, getEvBias and getEc, so a real -1 from
     * the service cannot be told apart from an error.
     */
    @Override
    public int getAntibanding() throws CameraException {
        Logger.i(TAG, "getAntibanding()");
        IUVCService service = getService();
        if (service != null) {
            try {
                return service.getAntibanding(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "getAntibanding:", e);
            }
        }
        return -1;
    }

    @Override
    public void setAntibanding(int antibanding) throws CameraException {
        Logger.i(TAG, "setAntibanding()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setAntibanding(mDeviceId, mServiceId, antibanding);
            } catch (RemoteException e) {
                Logger.e(TAG, "setAntibanding:", e);
            }
        }
    }

    @Override
    public CameraRoi getRoi() throws CameraException {
        Logger.i(TAG, "getRoi()");
        IUVCService service = getService();
        if (service != null) {
            try {
                return service.getRoi(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "getRoi:", e);
            }
        }
        return null;
    }

    @Override
    public void setRoi(CameraRoi cameraRoi) throws CameraException {
        Logger.i(TAG, "setRoi()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setRoi(mDeviceId, mServiceId, cameraRoi);
            } catch (RemoteException e) {
                Logger.e(TAG, "setRoi:", e);
            }
        }
    }

    @Override
    public int getAe() throws CameraException {
        Logger.i(TAG, "getAe()");
        IUVCService service = getService();
        if (service != null) {
            try {
                return service.getAe(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "getAe:", e);
            }
        }
        return -1;
    }

    @Override
    public void setAe(int ae) throws CameraException {
        Logger.i(TAG, "setAe()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setAe(mDeviceId, mServiceId, ae);
            } catch (RemoteException e) {
                Logger.e(TAG, "setAe:", e);
            }
        }
    }

    /**
     * The service reports the lock as an int and only exactly 1 counts as locked; setAeLock sends
     * 1 or 0 in the same encoding.
     */
    @Override
    public boolean getAeLock() throws CameraException {
        Logger.i(TAG, "getAeLock()");
        IUVCService service = getService();
        if (service != null) {
            try {
                int aeLock = service.getAeLock(mDeviceId, mServiceId);
                return aeLock == 1;
            } catch (RemoteException e) {
                Logger.e(TAG, "getAeLock:", e);
            }
        }
        return false;
    }

    @Override
    public void setAeLock(boolean aeLock) throws CameraException {
        Logger.i(TAG, "setAeLock()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setAeLock(mDeviceId, mServiceId, aeLock ? 1 : 0);
            } catch (RemoteException e) {
                Logger.e(TAG, "setAeLock:", e);
            }
        }
    }

    /**
     * Same int-to-boolean mapping as getAeLock: only 1 is true.
     */
    @Override
    public boolean getAfLock() throws CameraException {
        Logger.i(TAG, "getAfLock()");
        IUVCService service = getService();
        if (service != null) {
            try {
                int afLock = service.getAfLock(mDeviceId, mServiceId);
                return afLock == 1;
            } catch (RemoteException e) {
                Logger.e(TAG, "getAfLock:", e);
            }
        }
        return false;
    }

    @Override
    public void setAfLock(boolean afLock) throws CameraException {
        Logger.i(TAG, "setAfLock()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setAfLock(mDeviceId, mServiceId, afLock ? 1 : 0);
            } catch (RemoteException e) {
                Logger.e(TAG, "setAfLock:", e);
            }
        }
    }

    @Override
    public int getEvBias() throws CameraException {
        Logger.i(TAG, "getEvBias()");
        IUVCService service = getService();
        if (service != null) {
            try {
                return service.getEvBias(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "getEvBias:", e);
            }
        }
        return -1;
    }

    @Override
    public void setEvBias(int evBias) throws CameraException {
        Logger.i(TAG, "setEvBias()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setEvBias(mDeviceId, mServiceId, evBias);
            } catch (RemoteException e) {
                Logger.e(TAG, "setEvBias:", e);
            }
        }
    }

    @Override
    public void setEc(int ec) throws CameraException {
        Logger.i(TAG, "setEc()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setEc(mDeviceId, mServiceId, ec);
            } catch (RemoteException e) {
                Logger.e(TAG, "setEc:", e);
            }
        }
    }

    /**
     * Returns -1 when the Binder call fails.
     */
    @Override
    public int getEc() throws CameraException {
        Logger.i(TAG, "syncEc()");
        IUVCService service = getService();
        if (service != null) {
            try {
                return service.getEc(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "syncEc:", e);
            }
        }
        return -1;
    }

    @Override
    public void setFov(int fov) throws CameraException {
        Logger.i(TAG, "setFov()");
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setFov(mDeviceId, mServiceId, fov);
            } catch (RemoteException e) {
                Logger.e(TAG, "setFov:", e);
            }
        }
    }

    @Override
    public CameraExif getExif() throws CameraException {
        Logger.i(TAG, "getExif()");
        IUVCService service = getService();
        if (service != null) {
            try {
                return service.getExif(mDeviceId, mServiceId);
            } catch (RemoteException e) {
                Logger.e(TAG, "getExif:", e);
            }
        }
        return null;
    }

    /**
     * The old stub is always closed and replaced, even when cb is null (the new stub then ignores
     * events). The stub is stored before getService runs, so if that throws it stays in
     * CallbackInfo without being registered.
     */
    @Override
    public void setAutoFocusCallback(IAutoFocusMoveCallback cb) throws CameraException {
        Logger.i(TAG, "setAutoFocusCallback()");
        if (getCallbackInfo().autoFocusCallback != null) {
            getCallbackInfo().autoFocusCallback.close();
            getCallbackInfo().autoFocusCallback = null;
        }
        getCallbackInfo().autoFocusCallback = new UVCServicesAutoFocusCallback(cb);
        IUVCService service = getService();
        if (service != null) {
            try {
                service.setAutoFocusCallback(mDeviceId, mServiceId, getCallbackInfo().autoFocusCallback);
            } catch (RemoteException e) {
                Logger.e(TAG, "handleSetAutoFocus:", e);
            }
        }
    }

    /**
     * Moves the camera image into a local render pipeline: the service supplies a render display
     * id (-1 means none), the format must be one of the five values CameraRender handles, and the
     * current preview size sets the buffer dimensions. A running renderer is stopped before a new
     * one starts. CameraExceptions raised inside the try propagate to the caller; only
     * RemoteException is logged.
     */
    @Override
    public void startRenderCameraStream(View customView,
                                        IRenderFrameCallback callback,
                                        @YuvFormat int outputYuvFormat) throws CameraException {
        Logger.i(TAG, "startRenderCameraStream()");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            throw new CameraException(3, "render support android version >=28");
        }
        IUVCService service = getService();
        if (service != null) {
            try {
                int displayID = service.getRenderDisplayId(mDeviceId, mServiceId);
                Logger.i(TAG, "startRenderCameraStream() displayID = " + displayID);
                if (displayID == -1) {
                    throw new CameraException(3, "camera display is not created");
                }

                boolean isSupport = (outputYuvFormat == 1
                        || outputYuvFormat == 2
                        || outputYuvFormat == 3
                        || outputYuvFormat == 4
                        || outputYuvFormat == 9);
                if (!isSupport) {
                    throw new CameraException(3, "not support pixelFormat");
                }
                Size previewSize = getPreviewSize();
                if (previewSize == null) {
                    throw new CameraException(3, "preview size is null");
                }
                if (mCameraRender != null) {
                    mCameraRender.stopRender();
                    mCameraRender = null;
                }
                mCameraRender = new CameraRender(mContext, displayID, mDeviceId, mServiceId, customView,
                        service, previewSize.width, previewSize.height);
                mCameraRender.setRenderCallback(callback, outputYuvFormat);
                mCameraRender.startRender();
            } catch (RemoteException e) {
                Logger.e(TAG, "startRenderCameraStream:", e);
            }
        }
    }

    /**
     * Only stops the local renderer, yet still needs a live session because getService throws
     * otherwise.
     */
    @Override
    public void stopRenderCameraStream() throws CameraException {
        Logger.i(TAG, "stopRenderCameraStream()");
        IUVCService service = getService();
        if (service != null) {
            try {
                if (mCameraRender != null) {
                    mCameraRender.stopRender();
                    mCameraRender = null;
                }
            } catch (RemoteException e) {
                Logger.e(TAG, "stopRenderCameraStream:", e);
            }
        }
    }

    /**
     * Central gate for all forwarding calls: a missing service, a dead Binder or a zero service id
     * all become CameraException code 3, so callers never get a null service.
     */
    private IUVCService getService() throws CameraException {
        if (mService == null || !mService.asBinder().isBinderAlive()
                || mServiceId == 0) {
            throw new CameraException(
                    3,
                    "service is disconnect");
        }
        return mService;
    }

    /**
     * Runs on the thread that delivers the callback; only the listener call is moved to the main
     * thread.
     */
    @Override
    public void onOpened() throws RemoteException {
        Logger.i(TAG, "onOpened:");
        mUIHandle.post(new Runnable() {
            @Override
            public void run() {
                if (getCallbackInfo().statusListener != null) {
                    getCallbackInfo().statusListener.onCameraOpened();
                }
            }
        });
    }

    /**
     * The session id and file lock are dropped at once on the calling thread, so forwarding calls
     * fail from here on. The renderer is stopped next, and the listener notification, stub
     * teardown and CallbackInfo discard run later on the main thread.
     */
    @Override
    public void onClosed() throws RemoteException {
        Logger.i(TAG, "onClosed:");
        cameraDeviceReleased();
        if (mCameraRender != null) {
            try {
                mCameraRender.stopRender();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mCameraRender = null;
        }
        mUIHandle.post(new Runnable() {
            @Override
            public void run() {
                if (getCallbackInfo().statusListener != null) {
                    getCallbackInfo().statusListener.onCameraClosed();
                }
                if (getCallbackInfo() != null) {
                    getCallbackInfo().closeAll();
                }
                // After this, getCallbackInfo creates an empty CallbackInfo, so the original
                // status listener receives no further events.
                mCallbackInfo = null;
            }
        });
    }

    @Override
    public void onConnected() throws RemoteException {
        Logger.i(TAG, "onConnected:");
        mUIHandle.post(new Runnable() {
            @Override
            public void run() {
                if (getCallbackInfo().statusListener != null) {
                    getCallbackInfo().statusListener.onCameraConnected();
                }
            }
        });
    }

    /**
     * Shared memory is closed synchronously, before the listener is notified on the main thread.
     */
    @Override
    public void onDisconnected() throws RemoteException {
        Logger.i(TAG, "onDisConnected:");
        if (mMemoryAudioFile != null) {
            mMemoryAudioFile.close();
            mMemoryAudioFile = null;
        }

        if (mMemoryFile != null) {
            mMemoryFile.close();
            mMemoryFile = null;
        }
        mUIHandle.post(new Runnable() {
            @Override
            public void run() {
                if (getCallbackInfo().statusListener != null) {
                    getCallbackInfo().statusListener.onCameraDisconnected();
                }
            }
        });
    }

    /**
     * Tears down callbacks like onClosed does, but keeps mServiceId and the file lock, so
     * forwarding calls still reach the service afterwards.
     */
    @Override
    public void onError(final int code) throws RemoteException {
        Logger.i(TAG, "onError code = " + code);
        mUIHandle.post(new Runnable() {
            @Override
            public void run() {
                if (getCallbackInfo().statusListener != null) {
                    getCallbackInfo().statusListener.onError(code);
                }
                getCallbackInfo().closeAll();
                mCallbackInfo = null;
            }
        });
    }

    /**
     * Forwards focus-moving events directly on the Binder thread without reposting; close only
     * cuts the link to the client callback.
     */
    private class UVCServicesAutoFocusCallback extends IUVCServicesAutoFocusCallback.Stub {

        private IAutoFocusMoveCallback mAutoFocusMoveCallback;

        public UVCServicesAutoFocusCallback(IAutoFocusMoveCallback autoFocusMoveCallback) {
            mAutoFocusMoveCallback = autoFocusMoveCallback;
        }

        @Override
        public void onAutoFocus(boolean boo) throws RemoteException {
            if (mAutoFocusMoveCallback != null) {
                mAutoFocusMoveCallback.onAutoFocusMoving(boo);
            }
        }

        public void close() {
            mAutoFocusMoveCallback = null;
        }
    }

    /**
     * Frame stub driven by a two-step protocol: onFrameCreated maps the shared memory and sizes
     * the buffer, then every onFrameAvailable copies one whole frame from it. Its mMemoryFile is
     * separate from the outer field of the same name.
     */
    private class UVCServiceOnFrameAvailable extends IUVCServiceOnFrameAvailable.Stub {
        private int mFrameSize;
        private byte[] frameBuffer;
        private IFrameCallback mIFrameCallback;
        private SharedMemoryFile mMemoryFile;
        private boolean hadCalledClosed = false;

        public UVCServiceOnFrameAvailable(IFrameCallback callback) {
        }

        public UVCServiceOnFrameAvailable() {
        }

        /**
         * The preview size only gates the setup and is logged; the buffer is sized from frameSize
         * alone. A previous mapping is closed first, so a repeated announcement replaces the
         * memory. If getPreviewSize throws because the session is gone, nothing is mapped and
         * later frames are skipped.
         */
        @Override
        public void onFrameCreated(SharedMemoryDescriptor memory, int frameSize)
                throws RemoteException {
            try {
                Size previewSize = getPreviewSize();
                if (previewSize == null) {
                    Logger.e(TAG, "getPreviewSize is null");
                    return;
                }

                mFrameSize = frameSize;
                Logger.i(TAG, "mFrameSize = " + mFrameSize + " width = " + previewSize.width +
                        " height = " + previewSize.height);
                if (mMemoryFile != null) {
                    mMemoryFile.close();
                    mMemoryFile = null;
                }
                frameBuffer = new byte[mFrameSize];
                mMemoryFile = SharedMemoryFile.open(mContext, memory);
            } catch (CameraException e) {
                Logger.e(TAG, "", e);
            }
        }

        /**
         * The same frameBuffer array is filled and passed on every frame, so a callback that keeps
         * the data beyond the call must copy it before the next frame overwrites it.
         */
        @Override
        public void onFrameAvailable() throws RemoteException {
            if (mFrameSize <= 0) {
                Logger.w(TAG, "mFrameSize zero");
                return;
            }

            // Taken into a local so a concurrent close that nulls the field cannot cause a null
            // dereference between the check and the read.
            SharedMemoryFile memoryFile = mMemoryFile;
            if (memoryFile == null) {
                Logger.w(TAG, "Memory File is null");
                return;
            }

            try {
                if (hadCalledClosed) return;
                int ret = memoryFile.read(frameBuffer, 0, 0, mFrameSize);
                if (ret > 0) {
                    // The close flag is checked again after the read, because close may run while
                    // the copy is in progress.
                    if (!hadCalledClosed && mIFrameCallback != null) {
                        mIFrameCallback.onFrameAvailable(frameBuffer);
                    }
                } else {
                    Logger.e(TAG, "handleSetFrameCallback#onFrameAvailable read buffer is null");
                }
            } catch (IOException e) {
                Logger.e(TAG, "", e);
            }
        }

        public void setFrameCallback(IFrameCallback mIFrameCallback) {
            this.mIFrameCallback = mIFrameCallback;
        }

        /**
         * The flag is set first so an onFrameAvailable already in progress skips delivery; the
         * memory is then closed and released.
         */
        public void close() {
            hadCalledClosed = true;
            mIFrameCallback = null;
            if (this.mMemoryFile != null) {
                mMemoryFile.close();
                mMemoryFile = null;
            }
        }

        @Override
        protected void finalize() throws Throwable {
            mIFrameCallback = null;
            super.finalize();
        }
    }

    /**
     * Record status stub whose events are all posted to the handler passed in (the main-thread
     * handler in startRecording). The lock guards the listener field against close clearing it
     * concurrently.
     */
    private class UVCServiceRecordCallback extends IUVCServiceRecordCallback.Stub {
        private RecordStatusListener mCameraRecordListener;
        private Handler mHandler;
        private ReentrantLock mLock = new ReentrantLock();

        public UVCServiceRecordCallback(Handler handler,
                                        RecordStatusListener listener) {
            this.mHandler = handler;
            try {
                mLock.lock();
                this.mCameraRecordListener = listener;
            } finally {
                mLock.unlock();
            }
        }

        /**
         * Preparation is not terminal, so the listener stays attached for later events.
         */
        @Override
        public void onRecordPrepared() throws RemoteException {
            Logger.i(TAG, "onRecordPrepared:");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mLock.lock();
                        if (mCameraRecordListener != null) {
                            mCameraRecordListener.onCameraRecordPrepared();
                        }
                    }finally {
                        mLock.unlock();
                    }
                }
            });
        }

        /**
         * Stopped and error are terminal: the listener is cleared after the call, so at most one
         * of them reaches it.
         */
        @Override
        public void onRecordStopped() throws RemoteException {
            Logger.i(TAG, "onRecordStopped:");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLock.lock();
                    try {
                        if (mCameraRecordListener != null) {
                            mCameraRecordListener.onCameraRecordStoped();
                            mCameraRecordListener = null;
                        }
                    } finally {
                        mLock.unlock();
                    }
                }
            });
        }

        /**
         * Delivers the error code, then detaches the listener like onRecordStopped.
         */
        @Override
        public void onRecordError(final int code) throws RemoteException {
            Logger.i(TAG, "onRecordError:");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLock.lock();
                    if (mCameraRecordListener != null) {
                        mCameraRecordListener.onCameraRecordError(code);
                        mCameraRecordListener = null;
                    }
                    mLock.unlock();
                }
            });
        }

        /**
         * Pause, like resume, leaves the listener attached.
         */
        @Override
        public void onRecordPaused() throws RemoteException {
            Logger.i(TAG, "onRecordStopped:");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLock.lock();
                    if (mCameraRecordListener != null) {
                        mCameraRecordListener.onCameraRecordPaused();
                    }
                    mLock.unlock();
                }
            });
        }

        @Override
        public void onRecordResume() throws RemoteException {
            Logger.i(TAG, "onRecordStopped:");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLock.lock();
                    if (mCameraRecordListener != null) {
                        mCameraRecordListener.onCameraRecordResume();
                    }
                    mLock.unlock();
                }
            });
        }

        /**
         * The clear is posted 10 ms later on the same handler, so events already queued before
         * close, or arriving within that window, still reach the old listener.
         */
        public void close() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLock.lock();
                    mCameraRecordListener = null;
                    mLock.unlock();
                }
            }, 10);

        }
    }

    /**
     * Static, so it keeps no reference to the CameraDevice. EXCEED_WAIT_POOL is created once and
     * shared by all captures; the JPEG encoding runs there instead of on the Binder thread.
     */
    private static class TakePictureCallback extends IUVCServicePictureCallback.Stub {

        private final ShutterCallback shutterCallback;
        private final PictureCallback yuvCallback;
        private final PictureCallback jpegCallback;
        private SharedMemoryFile memoryCaptureFile;
        private byte[] frameBuffer;
        private final Context context;
        private int captureFrameSize = 0;
        private int width = 0, height = 0;
        private static final ThreadPool EXCEED_WAIT_POOL = ThreadPools.create(3, 5, 10, TimeUnit.SECONDS, TAG);

        public TakePictureCallback(Context context, ShutterCallback shutterCallback,
                                   PictureCallback yuvCallback, PictureCallback jpegCallback) {
            this.context = context;
            this.shutterCallback = shutterCallback;
            this.yuvCallback = yuvCallback;
            this.jpegCallback = jpegCallback;
        }

        /**
         * Maps the capture's shared memory, allocates a buffer of frameSize bytes and keeps width
         * and height for the later JPEG encoding.
         */
        @Override
        public void onFrameCreated(SharedMemoryDescriptor memory, int frameSize, int width, int height)
                throws RemoteException {
            captureFrameSize = frameSize;
            this.width = width;
            this.height = height;
            Logger.i(TAG, "take picture mFrameSize = " + captureFrameSize + " width = " + width +
                    " height = " + height);
            memoryCaptureFile = SharedMemoryFile.open(context, memory);
            frameBuffer = new byte[captureFrameSize];
        }

        /**
         * The shutter callback fires before the read, even if the read then fails. On a successful
         * read, ownership of the memory file moves to the PictureSaveTask, which closes it after
         * the callbacks. Nulling the field means a second onFrameAvailable for the same capture
         * logs and returns. A read of zero or less closes the memory immediately.
         */
        @Override
        public void onFrameAvailable() throws RemoteException {
            if (memoryCaptureFile == null) {
                Logger.e(TAG, "Memory File is null");
                return;
            }
            if (shutterCallback != null) {
                shutterCallback.onShutter();
            }

            try {
                Logger.i(TAG, "TakePictureCallback->onFrameAvailable");
                int ret = memoryCaptureFile.read(frameBuffer, 0, 0, captureFrameSize);
                Logger.i(TAG, "handleTakePicture#onFrameAvailable read after ret=" + ret);
                if (ret > 0) {
                    PictureSaveTask task = new PictureSaveTask(yuvCallback, jpegCallback, frameBuffer, width, height);
                    task.memoryFile = memoryCaptureFile;
                    memoryCaptureFile = null;
                    EXCEED_WAIT_POOL.execute(PictureSaveTask.class.getSimpleName(), task);
                } else if (memoryCaptureFile != null) {
                    memoryCaptureFile.close();
                    memoryCaptureFile = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the pool: the raw callback gets the frame bytes unchanged, and the JPEG callback
     * gets the same bytes read as an NV21 image of width by height at quality 90. For 1920x1080,
     * NV21 expects 1920*1080*3/2 = 3,110,400 bytes.
     */
    private static class PictureSaveTask implements Runnable {

        private PictureCallback yuvCallback;
        private PictureCallback jpegCallback;
        private byte[] frame;
        private int width;
        private int height;
        private SharedMemoryFile memoryFile;

        public PictureSaveTask(PictureCallback yuvCallback, PictureCallback jpegCallback, byte[] frame,
                               int width, int height) {
            this.yuvCallback = yuvCallback;
            this.jpegCallback = jpegCallback;
            this.frame = frame;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            ByteArrayOutputStream jpg = null;
            try {
                if (yuvCallback != null) {
                    yuvCallback.onPictureTaken(frame);
                }
                if (jpegCallback != null) {
                    YuvImage image = new YuvImage(frame, ImageFormat.NV21, width, height, null);
                    jpg = new ByteArrayOutputStream();
                    image.compressToJpeg(new Rect(0, 0, width, height), 90, jpg);
                    jpegCallback.onPictureTaken(jpg.toByteArray());
                }
            } catch (Exception ex) {
                Logger.e(TAG, "", ex);
            } finally {
                if (jpg != null) {
                    try {
                        jpg.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Closing the memory here, after both callbacks, keeps the capture memory mapped
                // until the picture has been delivered.
                if (memoryFile != null) {
                    memoryFile.close();
                    memoryFile = null;
                }
            }
        }
    }

    /**
     * Draws the camera stream into a Presentation on the service's virtual display and reads the
     * result back through an ImageReader. Each image is handed to the render callback as raw
     * four-byte pixels or converted by YuvUtils, depending on renderFormat. All state changes
     * synchronize on this object.
     */
    private static class CameraRender implements ImageReader.OnImageAvailableListener, SurfaceCallback {
        private Context context;
        private byte[] rgbaBuffer;
        private ImageReader imageReader;
        private Presentation presentation;
        private FrameLayout previewLayout;
        private Handler renderHandler;
        private View renderView;
        private IRenderFrameCallback renderCallback;
        private int width;
        private int height;
        private IUVCService service;
        private int frameSize = 0;
        private boolean rendering = false;
        private int surfaceHash = -1;
        private int displayId;
        private int deviceId;
        private int serviceId;
        @YuvFormat
        int renderFormat;

        public CameraRender(Context context, int displayId, int deviceId, int serviceId,
                             View renderView, IUVCService service,
                             int width, int height) {
            this.context = context;
            this.displayId = displayId;
            this.deviceId = deviceId;
            this.serviceId = serviceId;
            this.renderView = renderView;
            this.service = service;
            this.width = width;
            this.height = height;
        }

        /**
         * Example for 1280x720: formats 1 to 4 give frameSize 1280*720*3/2 = 1,382,400. Format 9
         * gives 1280*720*4 = 3,686,400 and allocates rgbaBuffer of that size, which processImage
         * fills row by row.
         */
        private void setRenderCallback(IRenderFrameCallback callback, @YuvFormat int yuvFormat) {
            synchronized (this) {
                renderCallback = callback;
                renderFormat = yuvFormat;
                if (renderFormat == 1
                        || renderFormat == 2
                        || renderFormat == 3
                        || renderFormat == 4) {
                    frameSize = width * height * 3 / 2;
                } else if (renderFormat == 9) {
                    frameSize = width * height * 4;
                    rgbaBuffer = new byte[width * height * 4];
                }
            }
        }

        /**
         * The view is inflated and registered with this object as its SurfaceCallback, so its
         * surface is added to the service in onSurfaceCreated. The Presentation is shown on the
         * virtual display as an overlay window. The ImageReader and its handler thread are created
         * only once per renderer, and its surface is then given to the service as the render
         * target.
         */
        private void startRender() throws RemoteException {
            synchronized (this) {
                if (service != null) {
                    previewLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.selvovel_platform_camera_render, null);
                    CameraTextureView surfaceView = previewLayout.findViewById(R.id.id_selvovel_platform_render_view);
                    surfaceView.setAspectRatio(width * 1.f / height * 1.f);
                    surfaceView.setSurfaceCallback(this);
                    if (renderView != null) {
                        // A View can have only one parent, so renderView is detached before being
                        // added to the overlay. Only renderView is removed; any siblings stay in
                        // its old parent.
                        ViewGroup parent = (ViewGroup) renderView.getParent();
                        if (parent != null) {
                            parent.removeView(renderView);
                        }
                        previewLayout.addView(renderView);
                    }
                    presentation = DisplayUtils.createPresentation(
                            context, previewLayout, DisplayUtils.getVirtualDisplay(context, displayId),
                            width, height, false);
                    Window window = presentation.getWindow();
                    if (window != null) {
                        // API 26 and later require TYPE_APPLICATION_OVERLAY; earlier versions use
                        // TYPE_SYSTEM_ALERT.
                        if (Build.VERSION.SDK_INT >= 26) {
                            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else {
                            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }
                    }
                    presentation.show();

                    if (imageReader == null) {
                        HandlerThread thread = new HandlerThread(CameraRender.class.getSimpleName());
                        thread.start();
                        renderHandler = new Handler(thread.getLooper());
                        // Two images can be held at once, which is the upper bound of the loop in
                        // onImageAvailable.
                        imageReader = ImageReader.newInstance(width, height, 1, 2);
                        imageReader.setOnImageAvailableListener(this, renderHandler);
                        rendering = true;
                    }
                    service.setRenderSurface(deviceId, serviceId, imageReader.getSurface());
                }
            }
        }

        /**
         * rendering goes false first so onImageAvailable stops and detaches. The reader and
         * presentation are torn down, then the service drops both the texture surface and the
         * render target, and the handler looper quits. Clearing service last makes any second
         * stopRender a no-op.
         */
        private void stopRender() throws RemoteException {
            synchronized (this) {
                if (service != null) {
                    rendering = false;
                    imageReader.close();
                    imageReader = null;
                    presentation.dismiss();
                    service.removeSurface(deviceId, serviceId, surfaceHash);
                    service.setRenderSurface(deviceId, serviceId, null);
                    previewLayout.removeAllViews();
                    renderHandler.getLooper().quit();

                    previewLayout = null;
                    renderView = null;
                    renderHandler = null;
                    presentation = null;
                    context = null;
                    service = null;
                }
            }
        }


        @Override
        public void onSurfaceCreated(Surface surface) {
            Logger.i(TAG, "startRender " + "onSurfaceCreated");
            try {
                if (service != null) {
                    // The hash is kept so stopRender can remove exactly this surface from the
                    // service.
                    surfaceHash = surface.hashCode();
                    service.addSurface(deviceId, serviceId, surfaceHash, surface, false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceChanged(Surface surface, int width, int height) {

        }

        @Override
        public void onSurfaceDestroy(Surface surface) {
        }

        @Override
        public void onSurfaceUpdate(Surface surface) {

        }

        /**
         * Holding the same monitor as stopRender means the reader cannot be closed in the middle
         * of a frame. The loop runs up to getMaxImages() times; acquireLatestImage drops older
         * queued images and returns null when none is ready. The parameter shadows the field of
         * the same name.
         */
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            synchronized (this) {
                if (imageReader != null) {
                    for (int i = 0; i < imageReader.getMaxImages(); i++) {
                        if (!rendering) {
                            // Detaching the listener stops further callbacks once rendering has
                            // ended.
                            imageReader.setOnImageAvailableListener(null, null);
                            return;
                        }
                        Image image = null;
                        try {
                            image = imageReader.acquireLatestImage();
                            if (image != null) {
                                processImage(image);
                            }
                        } finally {
                            if (image != null) image.close();
                        }
                    }
                }
            }
        }

        /**
         * Plane 0 holds the whole image in both branches, and the same output array is passed on
         * every call for format 9.
         */
        private void processImage(Image image) {
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();

            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();

            if (renderCallback != null) {
                try {
                    if (renderFormat == 9) {
                        // clear() resets the position to 0, then each row is copied from its
                        // row-stride offset so any row padding is skipped and rgbaBuffer
                        // (width*height*4) receives only the pixel data.
                        buffer.clear();
                        // Worked example: width 640 with pixelStride 4 gives rowLength 2560; if
                        // rowStride is 2688, row r is read from offset r*2688 and written at
                        // r*2560, so the 128 padding bytes per row are skipped.
                        int rowLength = imageWidth * pixelStride;
                        for (int row = 0; row < imageHeight; row++) {
                            buffer.position(row * rowStride);
                            buffer.get(rgbaBuffer, row * rowLength, rowLength);
                        }
                        renderCallback.onFrameAvailable(rgbaBuffer, imageWidth, imageHeight);
                    } else {
                        // clear() resets the position to 0 so the native conversion sees the
                        // buffer from its start; renderFormat selects its output layout.
                        buffer.clear();
                        byte[] rgbFormat = YuvUtils.nativeABGRToYUV420(buffer, imageWidth, imageHeight, renderFormat);
                        renderCallback.onFrameAvailable(rgbFormat, imageWidth, imageHeight);
                    }
                } catch (Exception ex) {
                    Logger.w(TAG, ex);
                }
            }
        }
    }

    /**
     * Audio stub registered by the three-argument startRecording. It writes the outer
     * mMemoryAudioFile, so the outer stopRecording, onDisconnected and release close what this
     * stub opened.
     */
    private IUVCServiceRecordAudioCallback.Stub mUVCRecordAudioCallback = new IUVCServiceRecordAudioCallback.Stub() {
        int mMemorySize = 0;

        @Override
        public void onAudioDataCreate(SharedMemoryDescriptor desc, int memorySize) throws RemoteException {
            // Each announcement replaces the outer field with a new mapping without closing the
            // old one.
            mMemorySize = memorySize;
            mMemoryAudioFile = SharedMemoryFile.open(mContext, desc);
        }

        @Override
        public void onAudioDataAvailable(int audioDataLength) throws RemoteException {
            if (mMemoryAudioFile != null && mRecordAudioListener != null) {
                try {
                    byte[] audioData = new byte[audioDataLength];
                    int ret = mMemoryAudioFile.read(audioData, 0, 0, audioDataLength);
                    if (ret > 0) {
                        mRecordAudioListener.onAudioDataAvailable(audioData);
                    } else {
                        Logger.w(TAG, "audio data length <=0. ret = " + ret);
                    }
                } catch (IOException e) {
                    Logger.e(TAG, "", e);
                }
            }
        }
    };
}
