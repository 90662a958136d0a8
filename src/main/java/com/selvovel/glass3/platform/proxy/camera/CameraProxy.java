/*
 * Shares one camera device among all CameraSession objects. The first session's calls get the
 * camera client from SelvoVelGlass3SDK and open the device, later sessions reuse it, and status
 * changes, errors and frames are fanned out to the registered sessions. addSession registers a
 * session and ensures the camera, openCamera sets the preview size and connects, and
 * releaseIfUnused frees the device and drops the singleton once no session is left. A PreviewState
 * holds the requested preview size and a connecting flag that blocks a second connect; connect,
 * disconnect and close events clear it, as do the failure paths here. Most device operations first
 * check that the device is connected and otherwise do nothing.
 */
package com.selvovel.glass3.platform.proxy.camera;

import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.selvovel.glass3.core.camera.client.CameraException;
import com.selvovel.glass3.core.camera.client.CameraStatusListener;
import com.selvovel.glass3.core.camera.client.ICameraClient;
import com.selvovel.glass3.core.camera.client.ICameraDevice;
import com.selvovel.glass3.core.camera.client.IFrameCallback;
import com.selvovel.glass3.core.camera.client.IRenderFrameCallback;
import com.selvovel.glass3.core.camera.client.RecordAudioListener;
import com.selvovel.glass3.core.camera.client.RecordStatusListener;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.RecordParameter;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.platform.IGlass3Device;
import com.selvovel.glass3.platform.SelvoVelGlass3SDK;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.exception.BaseException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能：CameraProxy是单例模式，所有CameraSession共用这一个相机，提供给CameraSession调用
 */
class CameraProxy implements ICameraSession {

    private static final String TAG = "com.selvovel.glass3.platform.proxy.camera.a";
    /**
     * volatile, so the double-checked locking in getInstance shows other threads a fully built
     * instance; releaseIfUnused sets it back to null.
     */
    private static volatile CameraProxy instance;
    /**
     * Guards instance creation only; the synchronized instance methods lock on the proxy object
     * itself, a different monitor.
     */
    private static Object lock = new Object();
    private ICameraClient cameraClient;
    /**
     * Keyed by each session's hashCode; CameraSession does not override it, so the key is the
     * identity hash, and a put on an existing key replaces that entry.
     */
    private ConcurrentHashMap<Integer, CameraSession> sessions = new ConcurrentHashMap<>();
    private ICameraDevice cameraDevice;
    private IGlass3Device device;
    /**
     * Stays null until ensureCamera reaches the open step, and openCamera treats null as nothing
     * to connect.
     */
    private PreviewState state;

    private CameraProxy() {
    }

    public static CameraProxy getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CameraProxy();
                }
            }
        }
        return instance;
    }

    /**
     * A BaseException is reported as -3 to the sessions already registered; this session is added
     * only afterwards, so it does not get that error itself. ensureCamera may also call this
     * session's listener directly, with onError(-2) or onCameraOpened.
     */
    protected synchronized void addSession(CameraSession cameraSession,IGlass3Device glassDevice) {
        // 申请相机硬件，如果相机已经打开，会直接回调onCameraOpened
        try {
            ensureCamera(glassDevice,cameraSession);
        } catch (BaseException e) {
            e.printStackTrace();
            notifyError(-3);
            if (state != null) {
                state.connecting = false;
            }
        }
        // ConcurrentHashMap.contains tests values, not keys, so this asks whether this exact
        // session object is already stored.
        if (!sessions.contains(cameraSession)) {
            Log.i(TAG, "addCameraProxy add CameraSession:"+cameraSession.hashCode());
            sessions.put(cameraSession.hashCode(), cameraSession);
        }
    }

    /**
     * Only unregisters; the device stays open until releaseIfUnused finds the map empty.
     */
    public synchronized void removeSession(CameraSession cameraSession) {
        if (cameraSession != null) {
            if (sessions.contains(cameraSession)) {
                Log.i(TAG, "removeCameraSession:"+cameraSession.hashCode());
                sessions.remove(cameraSession.hashCode());
            } else {
                Log.i(TAG, "removeCameraSession not have:"+cameraSession.hashCode());
            }
        }
    }

    /**
     * Obtains the device if it is missing, reporting failure as -2 to registered sessions. If the
     * device is already connected or a connect is in flight, only this session gets
     * onCameraAlreadyConnected with the stored size; otherwise the flag is set, the requested size
     * stored and applied, and connect called. The result arrives asynchronously through
     * statusListener, so later callers get the size the first caller asked for.
     */
    public synchronized void openCamera(CameraSession cameraSession,IGlass3Device device, int width, int height, int format) {
        //1.没有相机则先申请相机，失败则回调错误码
        if (this.cameraClient == null || this.cameraDevice == null) {
            try {
                ensureCamera(device,cameraSession);
            } catch (BaseException e) {
                e.printStackTrace();
                notifyError(-2);
                if (state != null) {
                    state.connecting = false;
                }
            }
        }

        //2.相机正常连接
        if (this.isDeviceConnected()) {
            cameraSession.mCameraSessionListener.onCameraAlreadyConnected(this.state.width, this.state.height, this.state.format);
            return;
        }
        //3. 正在连接
        if(state !=null && state.connecting){
            cameraSession.mCameraSessionListener.onCameraAlreadyConnected(this.state.width, this.state.height, this.state.format);
            return;
        }

        // 4.状态改为正在连接
        if (state == null) {
            // state stays null until ensureCamera opens a device, so there is nothing to connect
            // yet.
            return;
        }
        state.connecting = true;
        if (this.cameraDevice != null) {
            try {
                this.state.width = width;
                this.state.height = height;
                this.state.format = format;
                this.cameraDevice.setPreviewSize(this.state.width, this.state.height, this.state.format);
                this.cameraDevice.connect();
            } catch (CameraException e) {
                e.printStackTrace();
                notifyError(-2);
                // Clearing the flag lets a later openCamera try the connect again.
                state.connecting = false;
            }
        }

    }


    /**
     * Returns null when no device is open or the query throws, so callers must handle null.
     */
    public List<Size> getSupportedPreviewSizeList(){
        if(this.isCameraOpened()){
            try {
                return this.cameraDevice.getSupportedPreviewSizeList();
            } catch (CameraException e) {
                e.printStackTrace();
                Logger.e(TAG,e.toString());
            }
        }
        return null;
    }


    // 初始化
    private synchronized void ensureCamera(IGlass3Device glassDevice,CameraSession cameraSession) throws BaseException {
        // The first device passed in is kept for the life of this proxy; later calls with another
        // device still open on this one.
        if (this.device == null) {
            this.device = glassDevice;
        }

        // Once found, the client is cached and reused.
        if (cameraClient == null) {
            cameraClient = (ICameraClient) SelvoVelGlass3SDK.getInstance().getGlass3Client(IGlass3Device.Glass3DeviceClient.CAMERA);
        }
        // Without a client or device only this session gets onError(-2), and nothing is thrown, so
        // the callers' catch blocks do not run.
        if (cameraClient == null || this.device == null) {
            cameraSession.mCameraSessionListener.onError(-2);
            return;
        }

        // An open device is shared: this session alone is told onCameraOpened, and state is kept,
        // so the stored size and flag survive.
        if (cameraDevice != null && cameraDevice.isCameraOpened()) {
            cameraSession.mCameraSessionListener.onCameraOpened();
            return;
        }
        // A fresh state is created before each open, dropping any old size and connecting flag.
        state = new PreviewState(0, 0, 0);
        this.cameraDevice = this.cameraClient.openCamera(this.device, this.statusListener);
    }

    /**
     * Frees the device only when no session remains, then clears the static instance, so the next
     * getInstance builds a new proxy that opens the camera again. While sessions remain it only
     * logs the ones that still have a listener.
     */
    public synchronized void releaseIfUnused() throws CameraException {
        if (sessions.isEmpty()) {
            if (cameraDevice != null) {
                cameraDevice.release();
                Log.i(TAG, "close Camera:");
            }
            this.instance = null;
        }else{
            for(Map.Entry<Integer,CameraSession> entry: sessions.entrySet()){
                if (entry.getValue().mCameraSessionListener != null){
                    Log.i(TAG, "Camera not close:"+entry.getValue().hashCode());
                }
            }
        }
    }
    public synchronized void setFov(int fov) throws CameraException {
        if (isDeviceConnected()) {
            cameraDevice.setFov(fov);
        }
    }
    /**
     * After resizing it tells every session the new size and, if any session has a frame callback,
     * installs the shared frame callback again with the same arguments setFrameCallback uses.
     */
    public synchronized void resize(int width, int height, int format) throws CameraException {
        if (isDeviceConnected()) {
            cameraDevice.resize(width, height, format);
            this.notifyResolutionChanged( width, height,  format);
            int frameCallbackNum = 0;
            for(Map.Entry<Integer,CameraSession> entry : sessions.entrySet()){
                IFrameCallback frameCallback = entry.getValue().mFrameCallback;
                if(frameCallback != null){
                    frameCallbackNum++;
                }
            }
            if(frameCallbackNum == 0)
                return;
            try {
                cameraDevice.setFrameCallback(new IFrameCallback() {
                    @Override
                    public void onFrameAvailable(final byte[] frame) {
                        dispatchFrame(frame);
                    }
                }, 5);
            } catch (CameraException e) {
                Logger.e(TAG, "on setFrameCallback:" + e.toString());
            }
        }
    }

    public void setRecordParameter(RecordParameter parameter) throws CameraException {
        if(this.isDeviceConnected() && parameter != null){
            this.cameraDevice.setRecordParameter(parameter);
        }
    }

    /**
     * Reads the device's parameters and writes them back with only the video bit rate changed;
     * errors are printed and swallowed.
     */
    public void setRecordBitRate(int size) {
        if(isDeviceConnected()){
            try {
                RecordParameter recordParameter = this.cameraDevice.getRecordParameter();
                if (recordParameter != null) {
                    recordParameter.setVideoBitRate(size);
                    this.cameraDevice.setRecordParameter(recordParameter);
                }
            } catch (CameraException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same read-and-write for the audio sample rate, but device errors reach the caller.
     */
    public void setRecordSampleRate(int rate) throws CameraException {
        if(isDeviceConnected()){
            RecordParameter recordParameter = cameraDevice.getRecordParameter();
            if(recordParameter != null) {
                recordParameter.setAudioSampleRate(rate);
                cameraDevice.setRecordParameter(recordParameter);
            }
        }
    }

    /**
     * Returns -1 when the device is already recording and 0 otherwise, including when it is not
     * connected, so 0 does not prove recording started; the other overloads keep the same result
     * rule.
     */
    public synchronized int startRecording() throws CameraException {
        if(isDeviceConnected()){
            if(cameraDevice.isRecording()){
                return -1;
            }
            cameraDevice.startRecording();
        }
        return 0;
    }
    public synchronized int startRecording(RecordStatusListener callback) throws CameraException {
        if(isDeviceConnected()){
            if(cameraDevice.isRecording()){
                return -1;
            }
            cameraDevice.startRecording(callback);
        }
        return 0;
    }

    public int startRecording(RecordStatusListener statusCallBack, RecordAudioListener audioLister) throws CameraException {
        if(isDeviceConnected()){
            if(cameraDevice.isRecording()){
                return -1;
            }
            cameraDevice.startRecording(statusCallBack,audioLister);
        }
        return 0;
    }

    public synchronized int startRecording(String fileName, RecordStatusListener callback) throws CameraException {
        if(isDeviceConnected()){
            if(cameraDevice.isRecording()){
                return -1;
            }
            cameraDevice.startRecording(fileName,callback);
        }
        return 0;
    }

    public int startRecording(String fileName, RecordStatusListener statusCallBack, RecordAudioListener audioLister) throws CameraException {
        if(isDeviceConnected()){
            if(cameraDevice.isRecording()){
                return -1;
            }
            cameraDevice.startRecording(fileName,statusCallBack,audioLister);
        }
        return 0;
    }

    /**
     * Returns without error when not connected.
     */
    public void startRenderCameraStream(View videoView, IRenderFrameCallback frameCallback, int type) throws CameraException {
        if(isCameraConnected()){
            cameraDevice.startRenderCameraStream(videoView,frameCallback,type);
        }
    }

    public boolean isRecording() {
        if(isDeviceConnected()){
            try {
               return cameraDevice.isRecording();
            } catch (CameraException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void pauseRecording() {
        if(isDeviceConnected()){
            try {
                 cameraDevice.pauseRecording();
            } catch (CameraException e) {
                e.printStackTrace();
            }
        }
    }

    public void reStartRecording() {
        if(isDeviceConnected()){
            try {
                cameraDevice.reStartRecording();
            } catch (CameraException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 when connected but not recording, and 0 otherwise, including when disconnected or
     * when the device throws.
     */
    public int stopRecording() {
        if(isDeviceConnected()){
            try {
                if(!cameraDevice.isRecording()){
                    return -1;
                }
                cameraDevice.stopRecording();
            } catch (CameraException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * A null surface throws even while disconnected; a valid surface is ignored while
     * disconnected.
     */
    public synchronized void addSurface(Surface surface, boolean isMainStream) throws Exception {
        if (surface == null) {
            throw new Exception("surface is null");
        }
        if(isDeviceConnected()){
            cameraDevice.addSurface(surface,isMainStream);
        }
    }

    public synchronized void removeSurface(Surface surface) throws Exception {
        if (surface == null) {
            throw new Exception("surface is null");
        }
        if(isDeviceConnected()){
            cameraDevice.removeSurface(surface);
        }
    }

    // 是否存在已打开的cameraDevice
    public boolean isCameraOpened(){
        return this.cameraDevice != null && this.cameraDevice.isCameraOpened();
    }

    public boolean isCameraConnected(){
        if(isDeviceConnected()){
            return true;
        }
        return false;
    }

    /**
     * Precondition: a device has been obtained, since cameraDevice is read without a null check.
     */
    public CameraCapability getCameraCapability() throws CameraException {
        return this.cameraDevice.getCameraCapability();
    }

    // 注册相机硬件回调接口
    private CameraStatusListener statusListener = new CameraStatusListener() {
        // Device events go to all sessions, unlike ensureCamera's direct onCameraOpened to a
        // single session.
        @Override
        public void onCameraOpened() {
            notifyCameraOpened();
        }

        // Connect, disconnect and close end any in-flight connect, so openCamera can try again.
        @Override
        public void onCameraConnected() {
            state.connecting = false;
            notifyCameraConnected();
        }

        @Override
        public void onCameraDisconnected() {
            // A disconnect reaches sessions as onCameraClosed, the same as a close.
            state.connecting = false;
            notifyCameraClosed();
        }

        @Override
        public void onCameraClosed() {
            state.connecting = false;
            notifyCameraClosed();
        }

        // Errors pass through unchanged and leave the connecting flag as it was.
        @Override
        public void onError(int error) {
            notifyError(error);
        }
    };

    /**
     * Installs one device-level callback that copies each frame to every session. Returns -4 when
     * not connected and 0 otherwise, also when the device throws, which is only logged; each
     * session's setFrameCallback calls this, so the callback is set again whenever a session
     * subscribes.
     */
    protected int setFrameCallback(){
        try {
            if (!isCameraConnected()) {
                return -4;
            }

            // 相机的帧回调把每一帧分发给所有session
            cameraDevice.setFrameCallback(new IFrameCallback() {
                @Override
                public void onFrameAvailable(final byte[] frame) {
                    dispatchFrame(frame);
                }
            }, 5);
        } catch (CameraException e) {
            Logger.e(TAG, "on setFrameCallback:" + e.toString());
        }
        return 0;

    }

    /**
     * The notify methods skip sessions without a listener; ConcurrentHashMap iteration does not
     * throw when sessions are added or removed during a broadcast.
     */
    private void notifyCameraOpened() {
        for (ConcurrentHashMap.Entry<Integer, CameraSession> entry : sessions.entrySet()) {
            if (entry.getValue().mCameraSessionListener != null) {
                entry.getValue().mCameraSessionListener.onCameraOpened();
            }
        }
    }

    private void notifyCameraConnected() {
        for (ConcurrentHashMap.Entry<Integer, CameraSession> entry : sessions.entrySet()) {
            if (entry.getValue().mCameraSessionListener != null) {
                entry.getValue().mCameraSessionListener.onCameraConnected();
            }
        }
    }

    private void notifyCameraClosed() {
        for (ConcurrentHashMap.Entry<Integer, CameraSession> entry : sessions.entrySet()) {
            if (entry.getValue().mCameraSessionListener != null) {
                entry.getValue().mCameraSessionListener.onCameraClosed();
            }
        }
    }

    private void notifyResolutionChanged(int resolutionWidth, int resolutionHeight, int format) {
        for (ConcurrentHashMap.Entry<Integer, CameraSession> entry : sessions.entrySet()) {
            if (entry.getValue().mCameraSessionListener != null) {
                entry.getValue().mCameraSessionListener.onResolutionChanged(resolutionWidth, resolutionHeight, format);
            }
        }
    }

    private void notifyError(int error) {
        for (ConcurrentHashMap.Entry<Integer, CameraSession> entry : sessions.entrySet()) {
            if (entry.getValue().mCameraSessionListener != null) {
                entry.getValue().mCameraSessionListener.onError(error);
            }
        }
    }

    /**
     * Each session with a data callback gets its own clone, so one consumer changing its array
     * cannot affect another; three such sessions cost three copies per frame.
     */
    private void dispatchFrame(final byte[] frame){
        for (ConcurrentHashMap.Entry<Integer, CameraSession> entry : sessions.entrySet()) {
            if (entry.getValue().mCallBack != null) {
                entry.getValue().mCallBack.onFrame(frame.clone());
            }
        }
    }

    // 判断相机硬件是否连接
    private boolean isDeviceConnected() {
        // Connected implies a device exists; most operations gate on this rather than
        // isCameraOpened, so a device that is open but not yet connected is treated as
        // unavailable.
        return this.cameraDevice != null && this.cameraDevice.isCameraConnected();
    }
}
