/*
 * Bridges a native USB command layer to Java. A successful init builds a registry that receives
 * every incoming frame through a native data callback. Each frame is copied with its command byte
 * in front and handed to a pool task, which finds listeners by a string key and calls them from
 * last-added to first. Synchronous queries wrap native callbacks in one-slot queues with a 200 ms
 * wait, and device and firmware info stay cached until destroy. commandProxyInit must return 0
 * before the bootloader, restart and SN request calls will run.
 */
package com.selvovel.glass3.library.proxy;

import com.selvovel.glass3.library.boot.DeviceInfo;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glass3.library.boot.IBootSnCallback;
import com.selvovel.glass3.library.boot.ISyncDeviceInfoCallback;
import com.selvovel.glass3.library.boot.ISyncFirmwareInfoCallback;
import com.selvovel.glxss.common.thread.threadpool.ThreadPool;
import com.selvovel.glxss.common.thread.threadpool.ThreadPools;
import com.selvovel.glxss.common.thread.threadpool.helper.PoolShutdown;
import com.selvovel.glxss.common.utils.ByteUtils;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Command Proxy API. It's an abstract layer between USB commands
 * and command handlers.
 */
public class CommandProxy {
    //inner class
    private static class CallbackRegistry {
        private static final String TAG = "a";
        /**
         * Volatile because it is written by startPolling and stopPolling but read by the data
         * callback and by dispatch tasks on pool threads. While false, new frames are dropped and
         * running dispatch loops end.
         */
        private volatile boolean polling = false;

        /**
         * Guards the per-service lists, which are plain ArrayLists. The map that holds them is
         * concurrent, but the lists inside it are not.
         */
        private final Object lock = new Object();
        private final StringBuilder keyBuilder = new StringBuilder();
        private final Map<String, ArrayList<IOnResultCallback>> callbacksByService = new ConcurrentHashMap<>();
        private final ThreadPool executor;

        /**
         * Building a registry installs its dataCallback through the static native setter.
         * stopPolling installs null again.
         */
        public CallbackRegistry() {
            nativeSetDataCallback(dataCallback);
            executor = ThreadPools.create(3, TAG);
        }

        protected void startPolling() {
            Logger.warn(TAG, "startPolling()");
            // The native callback is installed in the constructor, but frames that arrive before
            // this call are dropped by updateData.
            polling = true;
        }

        protected void stopPolling() {
            Logger.warn(TAG, "stopPolling()");
            // Cleared first, so new frames are discarded and dispatch loops stop before the pool
            // shuts down and the callbacks are cleared.
            polling = false;
            if (executor != null && !executor.isShutdown()) {
                new PoolShutdown(executor).shutdown();
            }

            clearCallbacks();
            nativeSetDataCallback(null);
        }

        protected void removeCallbacksForService(int serviceId) {
            Set<String> keySet = this.callbacksByService.keySet();
            // An empty map returns early without taking the lock.
            if (keySet.size() == 0) {
                return;
            }

            synchronized (lock) {
                ArrayList<String> tmpKeys = new ArrayList<>();
                for(String key: keySet) {
                    if (StringUtils.isEmpty(key))
                        continue;
                    // Matches by prefix on the decimal id, so every key whose text begins with it
                    // is removed, not only the exact id.
                    if (key.startsWith(String.valueOf(serviceId)))
                    tmpKeys.add(key);
                }

                for(String key: tmpKeys) {
                    callbacksByService.remove(key);
                }
            }
        }

        protected void removeCallback(int serviceId, IOnResultCallback callback) {
            Logger.info(TAG, "removeCallback(int serviceId, IOnResultCallback callback)");

            // Looks up only the exact decimal key. ArrayList.remove drops the first equal entry,
            // so a callback that was added twice stays registered once.
            ArrayList<IOnResultCallback> callbacks = callbacksByService.get(String.valueOf(serviceId));
            if (callbacks != null) {
                synchronized (lock) {
                    boolean ret = callbacks.remove(callback);
                    Logger.info(TAG, "removeCallback(int serviceId, IOnResultCallback callback)  ret = " + ret);
                }
            }
        }

        protected void clearCallbacks() {
            synchronized (lock) {
                this.callbacksByService.clear();
            }
        }

        private boolean isPolling() {
            return polling;
        }

        protected void addCallback(int serviceId, IOnResultCallback callback) {
            // A null callback is ignored. The same callback added twice is stored twice and so is
            // called twice per frame.
            if (callback == null)
                return;

            synchronized (lock) {
                String key = String.valueOf(serviceId);
                ArrayList<IOnResultCallback> callbacks = this.callbacksByService.get(key);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    this.callbacksByService.put(key, callbacks);
                }

                callbacks.add(callback);
            }
        }

        private final IDataCallback dataCallback = new IDataCallback() {
            @Override
            public void updateData(int cmd, ByteBuffer data) {
                // Frames that arrive while not polling are discarded before any copying.
                if (!polling)
                    return;

                if (executor != null) {
                    byte[] frame = null;
                    // The frame is the command's low 8 bits followed by the buffer's remaining
                    // bytes. For example, cmd 263 with 4 bytes remaining gives a 5-byte frame
                    // starting with 7. Reading advances the buffer's position. The task later
                    // works on its own array, not on the passed buffer.
                    int size = data.remaining();
                    frame = new byte[size + 1];
                    frame[0] = (byte) cmd;
                    data.get(frame, 1, size);
                    executor.execute(TAG, new FrameDispatchTask(CallbackRegistry.this, frame));
                }
            }
        };

        private static class FrameDispatchTask implements Runnable {
            private StringBuilder keyBuilder = new StringBuilder();
            private CallbackRegistry registry;
            private byte[] frame;

            public FrameDispatchTask(CallbackRegistry registry, byte[] frame) {
                this.registry = registry;
                this.frame = frame;
            }

            @Override
            public void run() {
                // A 1-byte frame carries only the command and is ignored.
                if (frame.length < 2)
                    return;

                Set<String> keySet = this.registry.callbacksByService.keySet();

                String key;
                // The byte is signed here, so command byte 200 is looked up as "-56".
                key = String.valueOf(frame[0]);
                // If no list is registered under the command key, the key becomes byte 1 read as 0
                // to 255, an underscore, then byte 2 signed. For example, bytes 0x81 and 2 give
                // "129_2". Frames shorter than 3 bytes stop before that.
                if (!keySet.contains(key)) {
                    if (frame.length < 3)
                        return;
                    keyBuilder.setLength(0);
                    key = keyBuilder
                            .append(frame[1] & 0xFF)
                            .append("_")
                            .append(frame[2])
                            .toString();
                }

                ArrayList<IOnResultCallback> callbacks;
                // The list is copied under the lock. Callbacks can then add or remove themselves,
                // as the SN callback does, without disturbing this loop, and the lock is not held
                // while they run.
                synchronized (this.registry.lock) {
                    ArrayList<IOnResultCallback> current = this.registry.callbacksByService.get(key);
                    callbacks = current == null ? null : new ArrayList<>(current);
                }
                if (callbacks == null || callbacks.size() == 0) {
                    Logger.warn(TAG, "can't find callback by key = " + key);
                    return;
                }

                // polling is rechecked before each call, so stopPolling can halt delivery partway
                // through the list.
                for(int i = callbacks.size() - 1; i >=0 && this.registry.isPolling(); i--) { // iterate over callbacks in reverse order
                    IOnResultCallback cb = callbacks.get(i);
                    cb.onFrameAvailable(frame);
                }
            }

        }
    }

    private static final String TAG = CommandProxy.class.getSimpleName();
    /**
     * Replaced on each successful init and set to null on destroy. The public registration methods
     * do nothing while it is null.
     */
    private CallbackRegistry callbackRegistry;
    private boolean initialized;

    private FirmwareInfo firmwareInfo;
    private DeviceInfo deviceInfo;

    protected CommandProxy() {
    }

    protected int commandProxyInit(int vendorId, int productId, int fileDescriptor, int busNum, int devAddr, String cfgFile) {
        // -1 remains the result if the native init throws, so the caller sees a failure code
        // instead of the exception.
        int retVal = -1;

        try {
            retVal = nativeCommandProxyInit(vendorId, productId, fileDescriptor, busNum, devAddr, cfgFile);
        } catch (Exception ex) {
            Logger.warn(TAG, ex);
        }

        if (retVal == 0) {
            if (this.callbackRegistry != null) {
                // The old registry must stop before the new one is built. Its stopPolling sets
                // the native callback to null, which would otherwise undo the new registry's
                // callback.
                this.callbackRegistry.stopPolling();
                this.callbackRegistry = null;
            }

            // The new registry installs its native callback in its constructor and only then
            // starts polling.
            this.callbackRegistry = new CallbackRegistry();
            this.callbackRegistry.startPolling();
        }

        if (0 == retVal)
            initialized = true;

        return retVal;
    }

    /**
     * Destroy the command proxy.
     */
    public void commandProxyDestroy() {
        if (this.callbackRegistry != null) {
            this.callbackRegistry.stopPolling();
            this.callbackRegistry = null;
        }

        initialized = false;
        // The cached info is dropped so that the next sync call queries the device again.
        this.deviceInfo = null;
        this.firmwareInfo = null;

        nativeCommandProxyDestroy();
    }

    /**
     * Send Bootloader Update Command to a device
     * @return -1 when this CommandProxy hasn't been initialized or other error codes
     */
    public int enterBootloader() {
        // Returns -1 before any successful init, or after destroy, without touching native code.
        if (!initialized)
            return -1;

        return nativeEnterBootloader();
    }

    /**
     * Send Restart Command to a device
     * @return -1 when this CommandProxy hasn't been initialized or other error codes
     */
    public int reStart(int delayTimeMs) {
        if (!initialized)
            return -1;

        return nativeRestart(delayTimeMs);
    }

    /**
     * Add callback implementation object for results of the given service id.
     * @param serviceId 回调对应的服务id号。
     */
    public final void registerResultCallback(int serviceId, IOnResultCallback listener) {
        // Callbacks registered before a successful init, or after destroy, are silently dropped
        // because no registry exists.
        if (this.callbackRegistry != null) {
            this.callbackRegistry.addCallback(serviceId, listener);
        }
    }

    /**
     * unregister ResultCallback by serviceid
     */
    public void unRegisterResultCallback(int serviceId, IOnResultCallback callback) {
        if (this.callbackRegistry != null) {
            this.callbackRegistry.removeCallback(serviceId, callback);
        }
    }

    /**
     * remove all Callbacks by serviceId
     */
    public void removeCallbacks(int serviceId) {
        if (this.callbackRegistry != null) {
            this.callbackRegistry.removeCallbacksForService(serviceId);
        }
    }

    /**
     * remove Callback by serviceId and callback
     */
    public void removeCallback(int serviceId, IOnResultCallback callback) {
        if (this.callbackRegistry != null) {
            this.callbackRegistry.removeCallback(serviceId, callback);
        }
    }

    /**
     * Read device SN code through USB
     * @return -1 when this CommandProxy haven't been initialized or other error codes
     */
    public int readSnCode(final IBootSnCallback callback) {
        if (!initialized)
            return -1;

        if (this.callbackRegistry != null) {
            IOnResultCallback snCallback = new IOnResultCallback() {
                @Override
                public void onFrameAvailable(byte[] data) {
                    // One-shot: on its first frame the callback removes itself from service 7,
                    // before any parsing, so later frames on that key no longer reach it.
                    CommandProxy.this.callbackRegistry.removeCallback(7, this);

                    byte[] retData = null;
                    // The expected layout is byte 0 command, bytes 1 to 4 the payload length read
                    // by ByteUtils.bytesToInt, and the payload from byte 5. A 25-byte frame
                    // accepts lengths 0 to 20, and 21 is rejected because it would run past the
                    // array.
                    if (data == null || data.length < 5) {
                        callback.onSnCallback(0, null);
                        return;
                    }
                    int retSize = ByteUtils.bytesToInt(data, 1);
                    if (retSize < 0 || retSize > data.length - 5) {
                        Logger.error("Read sn error: invalid length " + retSize);
                        callback.onSnCallback(0, null);
                        return;
                    }
                    retData = new byte[retSize];
                    System.arraycopy(data, 5, retData, 0, retSize);

                    // The payload is decoded with the platform default charset, which is UTF-8 on
                    // Android.
                    String json = new String(retData);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("BSN")) {
                            String snCode = jsonObject.getString("BSN");
                            // The status argument is 0 in every outcome. Only a non-null SN
                            // signals success.
                            callback.onSnCallback(0, snCode);
                        } else {
                            callback.onSnCallback(0, null);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Logger.error("Read sn error:" + ex.toString());
                        callback.onSnCallback(0, null);
                    }
                }
            };

            // Registered before the native request is sent, so a reply cannot arrive before its
            // listener exists. Without a registry the request is still sent, but no callback
            // fires.
            this.callbackRegistry.addCallback(7, snCallback);
        }

        return nativeReadSnCode();
    }

    public String readSnCode() {
        // Returns the BSN field when the native string is JSON that contains it. Otherwise it
        // returns the native string unchanged, including null, empty or non-JSON text.
        String snCode = nativeSyncReadSnCode();

        try {
            if (!StringUtils.isEmpty(snCode)) {
                JSONObject jsonObject = new JSONObject(snCode);
                if (jsonObject.has("BSN")) {
                    snCode = jsonObject.getString("BSN");
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            Logger.error("Read sn error:" + ex.toString());
        }

        return snCode;
    }

    public boolean isInit() {
        return this.initialized;
    }

    /**
     * 从设备端同步获取固件信息
     * @param callback - 处理接收结果的处理类
     */
    public int syncFirmwareInfo (final ISyncFirmwareInfoCallback callback) {
        return nativeSyncFirmwareInfo(callback);
    }

    /**
     * 同步SN储存信息
     * @return SN数据
     */
    public byte[] syncSNInfo() {
        return nativeSyncSNInfo();
    }

    /**
     * 设置SN存储信息
     * @param data 要保存的SN数据
     */
    public int setSNInfo(byte[] data) {
        // data must be non-null, and its full length is sent.
        return nativeSetSNInfo(data, data.length);
    }

    /**
     * 从设备端同步获取设备设置信息
     * @return deviceInfo
     */
    public DeviceInfo syncDeviceInfo() {
        // Once a DeviceInfo is cached, later calls return it without native work.
        if (deviceInfo != null) return deviceInfo;
        final ArrayBlockingQueue<DeviceInfo> queue = new ArrayBlockingQueue<>(1);
        ISyncDeviceInfoCallback callback = new ISyncDeviceInfoCallback() {
            @Override
            public void onDeviceInfoCallback(byte[] data) {
                // A null payload keeps any earlier deviceInfo. The queue gets a value only when
                // one exists, so a first call that receives null data waits the full 200 ms.
                if (data != null) {
                    deviceInfo = new DeviceInfo(data);
                }
                queue.clear();
                DeviceInfo info = deviceInfo;
                if (info != null) {
                    queue.offer(info);
                }
            }
        };
        // On native success it returns the queued value, or null after 200 ms. On native failure
        // or interruption it returns the field, which a callback during the native call may have
        // set.
        if(nativeSyncDeviceInfo(callback) == 0)
            try {
                return queue.poll( 200L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }

        return deviceInfo;
    }

    /**向设备设置工厂信息
     */
    public int setFactoryInfo(String setting) {
        byte[] settingData = null;
        try {
            // The string is sent as UTF-8 bytes together with their count.
            settingData = setting.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return nativeSetFactoryInfo(settingData, settingData.length);
    }

    /**
     * 从设备端同步获取固件信息
     * @return {@link FirmwareInfo} 同步获得的固件信息
     */
    public synchronized FirmwareInfo syncFirmwareInfo () {
        // Synchronized so that concurrent first calls do not each query the device. Once
        // firmwareInfo is set, later calls return it directly.
        if (firmwareInfo != null) return firmwareInfo;
        final ArrayBlockingQueue<FirmwareInfo> queue = new ArrayBlockingQueue<>(1);
        ISyncFirmwareInfoCallback callback = new ISyncFirmwareInfoCallback() {
            @Override
            public void onFirmwareInfoCallback(int code, String version, long build) {
                // build becomes lower-case hex without a prefix, so 255 becomes "ff".
                firmwareInfo = new FirmwareInfo(code, version, Long.toHexString(build));
                queue.offer(firmwareInfo);
                Logger.info(TAG, ""+firmwareInfo);
            }
        };
        // Returns null on native failure, on a 200 ms timeout or on interruption.
        if(syncFirmwareInfo(callback) == 0) {
            try {
                return queue.poll( 200L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            return null;
        }
        return null;
    }

    private static final native int nativeCommandProxyInit(int vendorId, int productId, int fileDescriptor, int busNum, int devAddr, String cfgFile);
    private static final native void nativeCommandProxyDestroy();
    private static final native int nativeEnterBootloader();
    private static final native int nativeRestart(int timeMs);
    private static final native int nativeSetDataCallback(IDataCallback callback);

    private static final native int nativeReadSnCode();
    private static final native String nativeSyncReadSnCode();

    private static final native int nativeSyncFirmwareInfo(ISyncFirmwareInfoCallback CLibrary);

    private static final native byte[] nativeSyncSNInfo();
    private static final native int nativeSetSNInfo(byte[] data, int size);

    private static final native int nativeSyncDeviceInfo(ISyncDeviceInfoCallback callback);

    private static final native int nativeSetFactoryInfo(byte[] setting, int size);

    static {
        // These libraries load in this order when the class is initialised, before any native
        // method here can run.
        System.loadLibrary("selvovel_usb100");
        System.loadLibrary("common");
        System.loadLibrary("data");
        System.loadLibrary("command-proxy");
    }
}
