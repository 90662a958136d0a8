/*
 * Runs a bound Android service that lets clients in other processes drive USB cameras through the
 * IUVCService binder interface. A USBMonitor built in onCreate reports device events, and on
 * connect the listener creates a CameraServer and files it in the static two-level map under the
 * device key and the service id that open stored for that key. A client calls open to get a
 * service id, then passes the device key and that id to every other binder method. Those methods
 * look up the matching CameraServer through getServer and forward the call, or return a default
 * when no server is found. The shared lock guards cameraServers and serviceIds, and it is also the
 * monitor that open waits on until onConnect, onCancel or releaseDevice calls notifyAll. Servers
 * leave the map through release, releaseAll, a USB disconnect, or a client death caught by
 * CallbackDeathRecipient, which calls release for that client.
 */
package com.selvovel.glass3.core.camera;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Surface;

import com.selvovel.glass3.core.R;
import com.selvovel.glass3.library.camera.entity.CameraAeData;
import com.selvovel.glass3.library.camera.entity.CameraAfData;
import com.selvovel.glass3.library.camera.entity.CameraCapability;
import com.selvovel.glass3.library.camera.entity.CameraExif;
import com.selvovel.glass3.library.camera.entity.CameraRoi;
import com.selvovel.glass3.library.camera.entity.RecordParameter;
import com.selvovel.glass3.library.camera.entity.Size;
import com.selvovel.glass3.library.usb.DeviceFilter;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glxss.common.service.HandlerService;
import com.selvovel.glxss.common.utils.HashUtils;
import com.selvovel.glxss.common.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UVCService extends HandlerService {
    private static final String TAG = "UVCService";
    /**
     * Guards cameraServers and serviceIds for binder threads and the queued device work, and is
     * the monitor open waits on. Because it is static, it covers the static map for every instance
     * of the service.
     */
    private static final Object lock = new Object();
    private static final SparseArray<SparseArray<CameraServer>> cameraServers = new SparseArray<>(); // device key -> (service id -> camera server)
    /**
     * Created, given the device filter and registered in onCreate; unregistered, destroyed and set
     * to null in onDestroy.
     */
    private USBMonitor usbMonitor;
    private final SparseIntArray serviceIds = new SparseIntArray(); // device key -> service id of the open that waits for it
    private final Map<Integer, IUVCServiceCallback> callbacks = new ConcurrentHashMap<>(); // service callbacks
    private final Map<Integer, CallbackDeathRecipient> deathRecipients = new ConcurrentHashMap<>(); // death recipient

    /**
     * The callback for usb device state changed.
     */
    private final USBMonitor.OnDeviceConnectListener deviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        // Attach and detach only log; servers are built on connect and torn down on disconnect.
        @Override
        public void onAttach(final UsbDevice device) {
            Logger.i(TAG, "OnDeviceConnectListener#onAttach:");
        }

        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            // The map change is queued with no delay rather than done here, so it runs as queued
            // work and takes the lock like every other writer.
            Logger.i(TAG, "OnDeviceConnectListener#onConnect:");
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    int key = USBMonitor.getDeviceKey(device);
                    synchronized (lock) {
                        //  if there's no camera server, add a new one
                        SparseArray<CameraServer> servers = cameraServers.get(key);
                        // SparseIntArray.get yields 0 when no open stored an id for this key, so a
                        // connection that no open asked for is filed under service id 0.
                        final int serviceId = serviceIds.get(key);
                        // Three cases: the device has no servers yet, so a new inner map is
                        // created holding the new server; servers exist for other ids but not this
                        // one, so one is added beside them; or this id already has a server, which
                        // is kept and the new control block is not used.
                        if (servers == null) {
                            servers = new SparseArray<>();
                            //  add usb device & control block to camera server
                            final CameraServer cameraServer = CameraServer.createServer(UVCService.this, ctrlBlock, key);
                            servers.put(serviceId, cameraServer);
                            cameraServers.put(key, servers);
                        } else if (servers.get(serviceId) == null) {
                            //  add usb device & control block to camera server
                            final CameraServer cameraServer = CameraServer.createServer(UVCService.this, ctrlBlock, key);
                            servers.put(serviceId, cameraServer);
                        } else {
                            Logger.w(TAG, "service already exist before connection");
                        }
                        // Wakes an open blocked in lock.wait so it rechecks the map at once rather
                        // than after the two-second timeout; if nothing is waiting the call has no
                        // effect.
                        lock.notifyAll();
                    }
                }
            }, 0);
        }

        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
            // Disconnect tears down every CameraServer under the device key, whichever client
            // opened it.
            Logger.i(TAG, "OnDeviceConnectListener#onDisconnect:");
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    releaseDevice(device);
                }
            }, 0);
        }

        @Override
        public void onDettach(final UsbDevice device) {
            Logger.i(TAG, "OnDeviceConnectListener#onDettach:");
        }

        @Override
        public void onCancel(final UsbDevice device) {
            Logger.i(TAG, "OnDeviceConnectListener#onCancel:");
            // Only wakes waiters: a waiting open resumes, finds no server for its id and reports
            // -402 to its callback.
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    };

    /**
     * IUVCService implement
     */
    private final IUVCService.Stub binder = new IUVCService.Stub() {

        // Single slot shared by all clients of this binder: setRecordAudioCallback overwrites it,
        // and release unregisters it from the server being released and then sets it to null.
        private IUVCServiceRecordAudioCallback mRecordAudioCallback;

        // Returns the service id the client must send with the device key on later calls, or 0
        // when the device is null, permission is missing, or no CameraServer appeared for the id.
        // Failures reach the client only through callback.onError. The body runs under the lock,
        // which lock.wait gives up while waiting.
        @Override
        public int open(final int clientId, final UsbDevice device, final IUVCServiceCallback callback) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#select:device = "
                    + (device != null ? device.getDeviceName() : null) + " callback = " + callback);
            // if device is invalid, we can't continue to select
            if (device == null) {
                // A null device returns before any state is written, and onError is called
                // directly without the alive check that notifyError makes.
                if (callback != null) {
                    callback.onError(-402);
                }
                return 0;
            }

            synchronized (lock) {
                final int key = USBMonitor.getDeviceKey(device);
                // Computed from the device key and clientId through HashUtils.hash; the result is
                // the inner key of cameraServers and the key of callbacks and deathRecipients for
                // this client.
                final int newServiceId = HashUtils.hash(USBMonitor.getDeviceKey(device), clientId);
                // This must be set before requestPermission and the wait below. onConnect runs
                // later on the handler thread and files the new CameraServer under the id stored
                // for its device key at that moment, and the lookup after the wait expects it under
                // newServiceId. Both sides hold the lock.
                serviceIds.put(key, newServiceId);
                // Stored before a server exists, so after a failed open the callback stays here
                // until release or releaseAll removes it by this id.
                callbacks.put(newServiceId, callback);
                SparseArray<CameraServer> servers = cameraServers.get(key);
                // A missing entry, or one without a server for newServiceId, means this client has
                // no CameraServer for the device yet, so one can only appear through onConnect. If
                // newServiceId already has its own server, the wait is skipped.
                if (servers == null || servers.get(newServiceId) == null) {
                    // check permission
                    if (!usbMonitor.hasPermission(device)) {
                        Logger.w(TAG, "camera device not permission");
                        notifyError(callback, -601);
                        return 0;
                    }
                    Logger.i(TAG, "request permission");
                    usbMonitor.requestPermission(device);
                    Logger.i(TAG, "wait for getting permission");
                    try {
                        // Waits at most 2000 ms while releasing the lock, which lets the queued
                        // onConnect take it and add the server. Any notifyAll ends the wait early,
                        // and an interrupt is only logged, so the recheck below runs in every
                        // case.
                        lock.wait(2 * 1000);
                    } catch (final Exception e) {
                        Logger.e(TAG, "connect:", e);
                    }
                }
                Logger.i(TAG, "check service again");
                // Read again because onConnect may have created the inner map during the wait,
                // leaving the earlier reference null or stale.
                servers = cameraServers.get(key);
                if (servers != null) {
                    final CameraServer cameraServer = servers.get(newServiceId);
                    if (cameraServer != null) {
                        Logger.i(TAG, "success to get service:serviceId = " + newServiceId);
                        // The callback is registered and the camera opened only for a server filed
                        // under this client's own id; a reused server skips the permission wait
                        // entirely.
                        cameraServer.registerCallback(callback);
                        cameraServer.open();
                        // Links the client's binder so that, if its process dies, the recipient
                        // calls release with this key and id.
                        CallbackDeathRecipient callbackDeathRecipient =
                                new CallbackDeathRecipient(key, newServiceId, callback, this);
                        // Stored under the same id as the callback so release and releaseAll can
                        // find it to unlink.
                        deathRecipients.put(newServiceId, callbackDeathRecipient);
                        callback.asBinder().linkToDeath(callbackDeathRecipient, 0);
                        return newServiceId;
                    } else {
                        Logger.w(TAG, "cameraServer is null");
                        // The device has servers, but none under this client's id, so the open
                        // fails with -402 and returns 0.
                        notifyError(callback, -402);
                    }
                } else {
                    Logger.w(TAG, "camera device is null");
                    notifyError(callback, -402);
                }
                return 0;
            }
        }

        /**
         * User can receive results from callback's onError or onFrameAvailable etc,
         * which is not ensure that callback is valid, so we should check if callback is alive
         */
        private void notifyError(IUVCServiceCallback callback, int errno) throws RemoteException {
            // Calling onError on a dead client would throw DeadObjectException, so a dead or null
            // callback is skipped silently.
            if (callback != null && callback.asBinder().isBinderAlive()) {
                callback.onError(errno);
            }
        }

        @Override
        public void close(final int deviceKey, final int serviceId) throws RemoteException {
            // Closes the camera but keeps the server, callback and death link in the maps; a later
            // open by the same client finds the server and skips the permission wait.
            Logger.i(TAG, "mBasicBinder#close:");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server == null) {
                Logger.e(TAG, "invalid serviceId");
                return;
            }
            server.close();
        }

        // Undoes open for one client: it releases and removes the CameraServer, drops the device
        // entry once no server is left, and removes the callback and recipient filed under the id.
        // It also runs from binderDied, where the client binder is dead, so the alive check below
        // skips unlinking there.
        @Override
        public void release(final int deviceKey, final int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#release:");
            synchronized (lock) {
                SparseArray<CameraServer> servers = cameraServers.get(deviceKey);
                if (servers != null) {
                    CameraServer server = servers.get(serviceId);
                    if (server != null) {
                        CameraServer cameraServer = server;
                        cameraServer.release();
                        servers.remove(serviceId);
                        // The stored audio callback is unregistered from this server whichever
                        // client set it, since the slot is shared.
                        if(mRecordAudioCallback != null) {
                            cameraServer.unregisterRecordAudioCallback(mRecordAudioCallback);
                        }
                    }
                    // Dropping the empty inner map sends the next onConnect for this device into
                    // its servers == null branch.
                    if (servers.size() == 0) {
                        cameraServers.remove(deviceKey);
                    }
                }
                // @see #binderDied, unregister callback from camera client
                IUVCServiceCallback callback = callbacks.remove(serviceId);
                CallbackDeathRecipient callbackDeathRecipient = deathRecipients.remove(serviceId);
                if (callback != null && callback.asBinder().isBinderAlive()
                        && callbackDeathRecipient != null) {
                    try {
                        callback.asBinder().unlinkToDeath(callbackDeathRecipient, 0);
                    } catch (Exception ex) {
                        Logger.e(TAG, ex);
                    }
                }
                // Cleared after every release, including one for an unknown pair.
                mRecordAudioCallback = null;
            }
        }

        @Override
        public void releaseAll() throws RemoteException {
            // Releases every server of every device and forgets all clients, holding the lock for
            // the whole pass so no other locked section can run in between.
            Logger.i(TAG, "mBasicBinder#releaseAll:");
            synchronized (lock) {
                int devices = cameraServers.size();
                for (int i = 0; i < devices; i++) {
                    SparseArray<CameraServer> servers = cameraServers.valueAt(i);
                    if (servers != null) {
                        //  release all camera server
                        for (int j = 0; j < servers.size(); j++) {
                            CameraServer server = servers.valueAt(j);
                            if (server != null) {
                                server.release();
                            }
                        }
                    }
                }
                // Cleared after the loop, because removing entries while indexing with valueAt
                // would shift the positions still to be visited.
                cameraServers.clear();

                // Iterating callbacks while removing from deathRecipients is a different map, so
                // the iteration is undisturbed; the clears below also drop recipients that had no
                // callback entry.
                for (Map.Entry<Integer, IUVCServiceCallback> entry : callbacks.entrySet()) {
                    int serviceId = entry.getKey();
                    IUVCServiceCallback callback = entry.getValue();
                    CallbackDeathRecipient callbackDeathRecipient = deathRecipients.remove(serviceId);
                    if (callback != null && callback.asBinder().isBinderAlive()
                            && callbackDeathRecipient != null) {
                        try {
                            callback.asBinder().unlinkToDeath(callbackDeathRecipient, 0);
                        } catch (Exception ex) {
                            Logger.e(TAG, ex);
                        }
                    }
                }
                callbacks.clear();
                deathRecipients.clear();
            }
        }

        @Override
        public void setPreviewSize(final int deviceKey, final int serviceId, final int width, final int height, final int format) throws RemoteException {
            // Like most methods below, it looks the server up by device key and id and forwards
            // the call; an unknown pair, including deviceKey 0, is logged and ignored.
            Logger.i(TAG, "mBasicBinder#setPreviewSize:");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server == null) {
                Logger.e(TAG, "invalid serviceId");
                return;
            }
            server.setPreviewSize(width, height, format);
        }

        @Override
        public void resize(final int deviceKey, final int serviceId, int width, int height, int format) {
            // Same lookup and forwarding as setPreviewSize, but declared without RemoteException.
            Logger.i(TAG, "mBasicBinder#resize:");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server == null) {
                Logger.e(TAG, "invalid serviceId");
                return;
            }
            server.resize(width, height, format);
        }

        @Override
        public void connect(final int deviceKey, final int serviceId) throws RemoteException {
            // connect and disconnect go straight to the server; an unknown pair gives the caller
            // no error, only a log line.
            Logger.i(TAG, "mBasicBinder#connect:");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server == null) {
                Logger.e(TAG, "invalid serviceId");
                return;
            }
            server.connect();
        }

        @Override
        public void disconnect(final int deviceKey, final int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#disconnect:");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server == null) {
                Logger.e(TAG, "invalid serviceId");
                return;
            }
            server.disconnect();
        }

        @Override
        public boolean isOpened(final int deviceKey, final int serviceId) throws RemoteException {
            // Returns false both for an unknown pair and for a server whose camera is not open, so
            // the caller cannot tell the two apart.
            CameraServer server = getServer(deviceKey, serviceId);
            return server != null && server.isCameraOpened();
        }

        @Override
        public boolean isConnected(final int deviceKey, final int serviceId) throws RemoteException {
            CameraServer server = getServer(deviceKey, serviceId);
            return server != null && server.isCameraConnected();
        }

        @Override
        public int getRenderDisplayId(final int deviceKey, final int serviceId) throws RemoteException {
            // -1 is the result for an unknown pair; otherwise the server's display id is returned
            // unchanged.
            CameraServer server = getServer(deviceKey, serviceId);
            if (server == null) {
                Logger.e(TAG, "invalid serviceId");
                return -1;
            }
            return server.getRenderDisplayId();
        }

        @Override
        public void setRenderSurface(final int deviceKey, final int serviceId, Surface surface) throws RemoteException {
            // An unknown pair is ignored here and in the surface methods below without any error
            // log.
            Logger.i(TAG, "mBasicBinder#setRenderSurface : surface=" + surface);
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                server.setRenderSurface(surface);
            }
        }

        @Override
        public void addSurface(final int deviceKey, final int serviceId, final int id, final Surface surface, final boolean isRecordable) throws RemoteException {
            // The caller picks the id; removeSurface takes the same id to detach that surface
            // later.
            Logger.i(TAG, "mBasicBinder#addnSurface:id=" + id + ",surface=" + surface);
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                server.addSurface(id, surface, isRecordable);
            }
        }

        @Override
        public void removeSurface(final int deviceKey, final int serviceId, final int id) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#removeSurface:id=" + id);
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                server.removeSurface(id);
            }
        }

        @Override
        public boolean isRecording(final int deviceKey, final int serviceId) throws RemoteException {
            CameraServer server = getServer(deviceKey, serviceId);
            // Returns false for an unknown pair as well as for a server that is not recording.
            return server != null && server.isRecording();
        }

        @Override
        public void startRecording(final int deviceKey, final int serviceId) throws RemoteException {
            // State is checked first: start is forwarded only when not recording, so a repeated
            // start is a no-op.
            Logger.i(TAG, "mBasicBinder#startRecording:");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null && !server.isRecording()) {
                server.startRecording();
            }
        }

        @Override
        public void stopRecording(final int deviceKey, final int serviceId) throws RemoteException {
            // stop, pause and reStart are forwarded only while isRecording is true; otherwise the
            // call is dropped silently.
            Logger.i(TAG, "mBasicBinder#stopRecording:");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null && server.isRecording()) {
                server.stopRecording();
            }
        }

        @Override
        public void pauseRecording(final int deviceKey, final int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#pauseRecording:");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null && server.isRecording()) {
                server.pauseRecording();
            }
        }

        @Override
        public void reStartRecording(final int deviceKey, final int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#reStartRecording:");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null && server.isRecording()) {
                server.reStartRecording();
            }
        }

        @Override
        public void captureStillImage(final int deviceKey, final int serviceId, final String path) throws RemoteException {
            // Forwards the file path to the server's captureStill; unlike takePicture, no callback
            // is passed.
            Logger.i(TAG, "mBasicBinder#captureStillImage:" + path);
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                server.captureStill(path);
            }
        }

        @Override
        public void takePicture(final int deviceKey, final int serviceId, final IUVCServicePictureCallback callback) throws RemoteException {
            // The picture callback goes to the server per call and is not stored in any map here.
            Logger.i(TAG, "mBasicBinder#takePicture:" + callback);
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                server.takePicture(callback);
            }
        }

        @Override
        public void setFrameCallback(final int deviceKey, final int serviceId, final IUVCServiceOnFrameAvailable callback, final int pixelFormat) throws RemoteException {
            // The frame callback and its pixel format are passed together, so changing the format
            // means setting the callback again.
            Logger.i(TAG, "mBasicBinder#setFrameCallback");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                server.setOnFrameCallback(callback, pixelFormat);
            }
        }

        @Override
        public void setRecordStatusCallback(final int deviceKey, final int serviceId, final IUVCServiceRecordCallback callback) throws RemoteException {
            // Registers the record status callback on the server; nothing is kept here for release
            // to undo.
            Logger.i(TAG, "mBasicBinder#setRecordStatusCallback");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                server.registerRecordCallback(callback);
            }
        }

        @Override
        public Size getPreviewSize(int deviceKey, int serviceId) {
            // Methods that return objects give null for an unknown pair; the int-returning ones
            // from setAutoExposure on give -401 instead.
            Logger.i(TAG, "mBasicBinder#getPreviewSize");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getPreviewSize();
            }
            return null;
        }

        @Override
        public List<Size> getSupportedPreviewSizeList(int deviceKey, int serviceId) {
            Logger.i(TAG, "mBasicBinder#getSupportedPreviewSizeList");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getSupportedPreviewSizeList();
            }
            return null;
        }

        @Override
        public CameraCapability getCameraCapability(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getCameraCapability");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getCameraCapability();
            }
            return null;
        }

        @Override
        public int setAutoExposure(int deviceKey, int serviceId, CameraAeData aeData) throws RemoteException {
            // -401 is returned for an unknown pair; any other value comes from the server.
            Logger.i(TAG, "mBasicBinder#setAutoExposure");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.setAutoExposure(aeData);
            }
            return -401;
        }

        @Override
        public CameraAeData getAutoExposure(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getAutoExposure");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getAutoExposure();
            }
            return null;
        }

        @Override
        public int setConfigCaf(int deviceKey, int serviceId, CameraAfData afData) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#setConfigCaf");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.setConfigCaf(afData);
            }
            return -401;
        }

        @Override
        public int startSaf(int deviceKey, int serviceId, CameraAfData afData) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#startSaf");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.startSaf(afData);
            }
            return -401;
        }

        @Override
        public int startCaf(int deviceKey, int serviceId) throws RemoteException {
            // Like the other int methods, the server's value is returned, or -401 when the pair is
            // unknown.
            Logger.i(TAG, "mBasicBinder#getAutoExposure");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.startCaf();
            }
            return -401;
        }

        @Override
        public int stopCaf(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getAutoExposure");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.stopCaf();
            }
            return -401;
        }

        @Override
        public int stopAf(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getAutoExposure");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.stopAf();
            }
            return -401;
        }

        // Getters share the setters' -401 result for an unknown pair, so a caller can only see it
        // as a value distinct from the server's readings.
        @Override
        public int getAntibanding(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getAntibanding");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getAntibanding();
            }
            return -401;
        }

        @Override
        public int setAntibanding(int deviceKey, int serviceId, int antibanding) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#setAntibanding");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.setAntibanding(antibanding);
            }
            return -401;
        }

        @Override
        public CameraRoi getRoi(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getRoi");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getRoi();
            }
            return null;
        }

        @Override
        public int setRoi(int deviceKey, int serviceId, CameraRoi roi) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#setRoi");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.setRoi(roi);
            }
            return -401;
        }

        @Override
        public int getAe(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getAe");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getAe();
            }
            return -401;
        }

        @Override
        public int setAe(int deviceKey, int serviceId, int ae) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#setAe");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.setAe(ae);
            }
            return -401;
        }

        @Override
        public int getAeLock(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getAutoExposure");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getAeLock();
            }
            return -401;
        }

        @Override
        public int setAeLock(int deviceKey, int serviceId, int aeLock) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getAutoExposure");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.setAeLock(aeLock);
            }
            return -401;
        }

        @Override
        public int getAfLock(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getAfLock");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getAfLock();
            }
            return -401;
        }

        @Override
        public int setAfLock(int deviceKey, int serviceId, int afLock) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#setAfLock");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.setAfLock(afLock);
            }
            return -401;
        }

        @Override
        public int getEvBias(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getEvBias");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getEvBias();
            }
            return -401;
        }

        @Override
        public int setEvBias(int deviceKey, int serviceId, int bias_index) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#setEvBias");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.setEvBias(bias_index);
            }
            return -401;
        }

        @Override
        public int setEc(int deviceKey, int serviceId, int value) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#setEc");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.setEc(value);
            }
            return -401;
        }

        @Override
        public int getEc(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getEc");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getEc();
            }
            return -401;
        }

        @Override
        public int setFov(int deviceKey, int serviceId, int value) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#setFov");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.setFov(value);
            }
            return -401;
        }

        // The path is handed to the server as is; -401 only signals that no server matched the
        // pair.
        @Override
        public int setVideoPath(int deviceKey, int serviceId, String path) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#setVideoPath");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.setVideoPath(path);
            }
            return -401;
        }

        // The parameter object is forwarded as received; getRecordParameter returns the server's
        // copy, or null when the pair is unknown.
        @Override
        public int setRecordParameter(int deviceKey, int serviceId, RecordParameter mRecordParam) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#setRecordParameter");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.setRecordParameter(mRecordParam);
            }
            return -401;
        }

        @Override
        public RecordParameter getRecordParameter(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getRecordParameter");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getRecordParameter();
            }
            return null;
        }

        @Override
        public CameraExif getExif(int deviceKey, int serviceId) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#getExif");
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                return server.getExif();
            }
            return null;
        }

        @Override
        public void captureScreen(int deviceKey, int serviceId, String path) throws RemoteException {
            // Passes the path to the server's captureScreen; an unknown pair is ignored without
            // logging.
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                server.captureScreen(path);
            }
        }

        @Override
        public void setPreviewDisplay(int deviceKey, int serviceId, Surface surface) throws RemoteException {
            // Forwards to the server's setPreivewDisplay; an unknown pair is ignored without
            // logging.
            CameraServer server = getServer(deviceKey, serviceId);
            if (server != null) {
                server.setPreivewDisplay(surface);
            }
        }

        @Override
        public boolean setAutoFocusCallback(int deviceKey, int serviceId, IUVCServicesAutoFocusCallback callback) throws RemoteException {
            // false is returned both for an unknown pair and when the server rejects the listener;
            // the result is logged at error level either way.
            CameraServer server = getServer(deviceKey, serviceId);
            boolean sAutoFocusCallback = server != null && server.setOnAutoFocusListener(callback);
            Logger.e(TAG, "setAutoFocusCallback:" + sAutoFocusCallback);
            return sAutoFocusCallback;
        }

        @Override
        public void setRecordAudioCallback(int deviceKey, int serviceId, IUVCServiceRecordAudioCallback callback) throws RemoteException {
            Logger.i(TAG, "mBasicBinder#setRecordStatusCallback");
            // Stored in the binder-wide slot before the lookup, so even with an unknown pair the
            // callback is kept and later unregistered from whatever server release handles next.
            mRecordAudioCallback = callback;
            CameraServer server = getServer(deviceKey, serviceId);
            if(server != null) {
                server.registerRecordAudioCallback(callback);
            }
        }
    };

    /**
     * 默认构造函数
     */
    public UVCService() {
        Logger.i(TAG, "Constructor:");
    }

    @Override
    public void onCreate() {
        // The null check builds the monitor once per instance; it applies the filter read from
        // selvovel_device_filter before registering, so the listener is active from here on.
        super.onCreate();
        Logger.i(TAG, "onCreate:");
        if (usbMonitor == null) {
            usbMonitor = new USBMonitor(getApplicationContext(), deviceConnectListener);
            usbMonitor.setDeviceFilter(DeviceFilter.getDeviceFilters(getApplicationContext(), R.xml.selvovel_device_filter));
            usbMonitor.register();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters and destroys the monitor, then drops the reference.
        super.onDestroy();
        Logger.i(TAG, "onDestroy:");
        if (usbMonitor != null) {
            usbMonitor.unregister();
            usbMonitor.destroy();
            usbMonitor = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i(TAG, "onBind:" + intent);
        String action = intent != null ? intent.getAction() : null;
        // The binder is returned only when the intent action equals the fully qualified
        // IUVCService name; any other action, or a null intent, gets null.
        if (IUVCService.class.getName().equals(action)) {
            Logger.i(TAG, "return mBasicBinder");
            return binder;
        }
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.i(TAG, "onRebind:" + intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.i(TAG, "onUnbind:" + intent);
        // Returning true makes the system call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    /**
     * 释放UVC设备
     *
     * @param device UsbDevice
     */
    private void releaseDevice(final UsbDevice device) {
        // Called from the queued disconnect work. It releases every server under the device key,
        // removes the key, and wakes any waiting open so that open reports -402 instead of waiting
        // out the timeout. Callbacks and death recipients of those clients stay in their maps.
        final int key = USBMonitor.getDeviceKey(device);
        synchronized (lock) {
            SparseArray<CameraServer> servers = cameraServers.get(key);
            if (servers != null) {
                // Entries are not removed inside the loop; the whole inner map goes at once
                // afterwards.
                for (int i = 0; i < servers.size(); i++) {
                    servers.valueAt(i).release();
                }
            }
            cameraServers.remove(key);
            lock.notifyAll();
        }
    }

    /**
     * 获取CameraServer实例对象
     *
     * @param deviceKey UVC设备唯一标识
     * @param index     服务唯一标识
     * @return CameraServer
     */
    private static CameraServer getServer(int deviceKey, int index) {
        // Locked so binder threads read the static map consistently with onConnect and release. A
        // deviceKey of 0 returns null without a lookup, and a missing device or id also gives
        // null.
        synchronized (lock) {
            CameraServer server = null;
            if (deviceKey != 0) {
                SparseArray<CameraServer> servers = cameraServers.get(deviceKey);
                if (servers != null) {
                    server = servers.get(index);
                }
            }
            return server;
        }
    }

    /**
     * 内部类，监听客户端被杀状态
     */
    private static class CallbackDeathRecipient implements IBinder.DeathRecipient {

        /**
         * Holds the key and id from open plus the client callback and the binder, so the recipient
         * releases exactly that client's server.
         */
        private int deviceKey;
        private int serviceId;
        private IUVCServiceCallback callback;
        private IUVCService.Stub binder;

        public CallbackDeathRecipient(int deviceKey, int serviceId, IUVCServiceCallback callback, IUVCService.Stub binder) {
            this.deviceKey = deviceKey;
            this.serviceId = serviceId;
            this.callback = callback;
            this.binder = binder;
        }

        @Override
        public void binderDied() {
            // Unlinks itself first, then calls release on the Stub object directly, so that call
            // runs in this process without IPC and drops the client's server, callback and
            // recipient. Each step logs its own exception as a warning, so release still runs when
            // unlinking fails.
            Logger.e(TAG, "camera client binderDied");
            if (callback != null) {
                try {
                    callback.asBinder().unlinkToDeath(this, 0);
                } catch (Exception ex) {
                    Logger.w(TAG, ex);
                }
            }
            if (binder != null) {
                try {
                    binder.release(deviceKey, serviceId);
                } catch (Exception ex) {
                    Logger.w(TAG, ex);
                }
            }
        }
    }
}
