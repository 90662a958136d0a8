/*
 * Gives each user a handle on the shared CameraProxy singleton: construction or initCamera
 * registers the session and its listener, and most methods forward to the proxy. Frames from the
 * proxy arrive through mCallBack and go into a queue of 10, and a per-session FrameThread takes
 * them off and hands them to the user's IFrameCallback, so a slow consumer holds up only its own
 * thread. closeCamera or release unregisters the session, lets the proxy free the camera if this
 * was the last one, and stops the thread. initCamera must run before the forwarding methods, since
 * proxy is null until then.
 */
package com.selvovel.glass3.platform.proxy.camera;

import android.view.Surface;
import android.view.View;

import com.selvovel.glass3.core.camera.client.CameraException;
import com.selvovel.glass3.core.camera.client.IFrameCallback;
import com.selvovel.glass3.core.camera.client.IRenderFrameCallback;
import com.selvovel.glass3.core.camera.client.RecordAudioListener;
import com.selvovel.glass3.core.camera.client.RecordStatusListener;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.RecordParameter;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.platform.IGlass3Device;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 功能：该类是对单例CameraProxy的代理类，每个使用者持有自己的CameraSession
 * 注意：CameraProxy是单例模式，所有CameraSession共用同一个相机
 */
public class CameraSession implements ICameraSession{

    /**
     * Null after the no-argument constructor until initCamera, and again after release.
     */
    private CameraProxy proxy;
    /**
     * The proxy's broadcasts skip this session while it is null.
     */
    protected CameraSessionListener mCameraSessionListener;
    private FrameThread frameThread;
    /**
     * Holds at most 10 frames; offer drops a frame rather than block the thread delivering it when
     * the consumer falls behind.
     */
    private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<>(10);
    protected IFrameCallback mFrameCallback;
    /**
     * The proxy calls this with a private copy of each frame, which is queued only once
     * setFrameCallback has set a consumer.
     */
    protected onDateCallBack mCallBack = new onDateCallBack() {
        @Override
        public void onFrame(final byte[] dateData) {
            if(mFrameCallback != null){
                frameQueue.offer(dateData);
            }
        }
    };

    public CameraSession(){}

    public CameraSession(IGlass3Device device,final CameraSessionListener listener){
        initCamera(device,listener);
    }

    /**
     * A second call finds the session already stored and does not add it again, but the listener
     * is replaced and ensureCamera still runs.
     */
    public void initCamera(IGlass3Device device,final CameraSessionListener listener){
        this.mCameraSessionListener = listener;
        proxy = CameraProxy.getInstance();
        proxy.addSession(this,device);
    }

    public void openCamera(IGlass3Device device, int height, int width, int format){
        proxy.openCamera(this,device,height,width,format);
    }

    /**
     * Uses CameraProxy.getInstance() rather than the proxy field, and returns null when no device
     * is open.
     */
    public List<Size> getSupportedPreviewSizeList(){
        return CameraProxy.getInstance().getSupportedPreviewSizeList();
    }

    /**
     * Throws CameraException(2) unless the camera is connected. Otherwise it stores the consumer,
     * starts this session's frame thread if none is alive, and asks the proxy to install its
     * shared callback; a nonzero result, which from the proxy can only be -4, goes to this
     * session's listener.
     */
    public void setFrameCallback(IFrameCallback frameCallback) throws CameraException {
        if (!proxy.isCameraConnected()) {
            throw new CameraException(2);
        }

        mFrameCallback = frameCallback;
        // A thread that ended after an interrupt is replaced, not restarted, since a Thread cannot
        // be started twice.
        if (frameThread == null || !frameThread.isAlive()) {
            frameThread = new FrameThread();
            frameThread.running = true;
            frameThread.start();
        }

        int callback = proxy.setFrameCallback();
        if (callback != 0 && mCameraSessionListener != null){
            mCameraSessionListener.onError(callback);
        }
    }

    /**
     * Unregisters first so releaseIfUnused sees this session gone. The finally block stops the
     * frame thread and drops queued frames even if the release throws; the interrupt wakes a
     * thread blocked in take, which clearing running alone would not.
     */
    public void closeCamera(){
        try {
            proxy.removeSession(this);
            proxy.releaseIfUnused();
        } catch (CameraException e) {
            e.printStackTrace();
        } finally {
            if (frameThread != null) {
                frameThread.running = false;
                frameThread.interrupt();
                frameThread = null;
            }
            // 清除缓存的数据
            frameQueue.clear();
        }

    }

    public void setFov(int fov) {
        try {
            proxy.setFov(fov);
        } catch (CameraException e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are printed and swallowed, so the caller gets no signal.
     */
    public void changeReesolution(int height, int width, int format){
        try {
            proxy.resize(height, width, format);
        } catch (CameraException e) {
            e.printStackTrace();
        }
    }

    public void setRecordParameter(RecordParameter parameter) throws CameraException {
        proxy.setRecordParameter(parameter);
    }

    public void setRecordBitRate(int size) {
        proxy.setRecordBitRate(size);
    }

    public void setRecordSampleRate(int rate) throws CameraException {
        proxy.setRecordSampleRate(rate);
    }

    /**
     * Returns 0, or the error code when the proxy fails. The proxy's -1 for recording already in
     * progress is dropped.
     */
    public int startRecording() {
        try {
            proxy.startRecording();
        } catch (CameraException e) {
            e.printStackTrace();
            return e.getCode();
        }
        return 0;
    }

    /**
     * Returns 0 or the error code, like the overload without a listener.
     */
    public int startRecording(RecordStatusListener callback) {
        try {
            proxy.startRecording(callback);
        } catch (CameraException e) {
            e.printStackTrace();
            return e.getCode();
        }
        return 0;
    }

    /**
     * Passes the proxy's -1 or 0 through and lets CameraException reach the caller, unlike the two
     * overloads above.
     */
    public int startRecording(RecordStatusListener statusCallBack,RecordAudioListener audioLister) throws CameraException {
        return proxy.startRecording(statusCallBack,audioLister);
    }

    /**
     * Returns the proxy's -1 when already recording, the exception's code on failure, and 0 when
     * proxy is null.
     */
    public int startRecording(String fileName, RecordStatusListener callback) {
        if (proxy != null) {
            try {
                return proxy.startRecording(fileName, callback);
            } catch (CameraException e) {
                e.printStackTrace();
                return e.getCode();
            }
        }
        return 0;
    }

    public int startRecording(String fileName, RecordStatusListener statusCallBack,RecordAudioListener audioLister) throws CameraException {
        return proxy.startRecording(fileName, statusCallBack, audioLister);
    }

    public void startRenderCameraStream(View videoView, IRenderFrameCallback frameCallback, int type) throws CameraException {
        proxy.startRenderCameraStream(videoView,frameCallback,type);
    }

    public boolean isRecording() {
        return proxy.isRecording();
    }

    public void pauseRecording(){
        proxy.pauseRecording();
    }

    public void reStartRecording(){
        proxy.reStartRecording();
    }

    /**
     * Returns 0 after release, when proxy is null; otherwise the proxy's -1 or 0.
     */
    public int stopRecording() {
        if (proxy != null) {
            return proxy.stopRecording();
        }
        return 0;
    }

    /**
     * Null surfaces and device errors are printed and swallowed here.
     */
    public void addSurface(Surface surface, boolean isMainStream) {
        try {
            proxy.addSurface(surface, isMainStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeSurface(Surface surface) {
        try {
            proxy.removeSurface(surface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCameraOpened(){
        return this.proxy.isCameraOpened();
    }

    public boolean isCameraConnected(){
        return this.proxy.isCameraConnected();
    }

    public CameraCapability getCameraCapability() throws CameraException {
        return this.proxy.getCameraCapability();
    }

    /**
     * A second call finds proxy null and skips closeCamera.
     */
    public void release(){
        if(proxy != null){
            closeCamera();
        }
        this.proxy = null;
    }

    /**
     * Blocks on the queue and hands each frame to mFrameCallback on this thread, never on the
     * thread that delivered the frame.
     */
    class FrameThread extends Thread {

        /**
         * Set false by closeCamera, or here when take is interrupted.
         */
        private boolean running = true;

        @Override
        public void run() {
            while (running) {
                try {
                    byte[] frame = frameQueue.take();
                    // Read again for each frame, so a new or cleared consumer applies from the
                    // next frame; while it is null, frames taken are dropped.
                    if (mFrameCallback != null) {
                        mFrameCallback.onFrameAvailable(frame);
                    }
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
    }
}
