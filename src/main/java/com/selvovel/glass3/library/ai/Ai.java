/*
 * Wraps one native AI engine instance for a device type and channel, passing model loading, start,
 * stop, frame detection and control calls to static native methods through nativeHandle. Results
 * come from the CommandProxy of the device type into mIOnResultCallback, which queues each byte
 * array onto a single-thread executor while registered is true. ResultDispatcher checks the first
 * byte against the service type and finds a listener by a "channel_type" key built from bytes 1
 * and 2, the same form registerResultCallback stores. Results reach listeners only after
 * registerCallbackForService has hooked this object into the proxy.
 */
package com.selvovel.glass3.library.ai;

import android.text.TextUtils;

import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glass3.library.ai.callbacks.IOnAiResultCallback;
import com.selvovel.glass3.library.proxy.CommandProxy;
import com.selvovel.glass3.library.proxy.CommandProxyManager;
import com.selvovel.glass3.library.proxy.IOnResultCallback;
import com.selvovel.glxss.common.utils.Logger;

import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class Ai
{
    private static final String TAG = "Ai";

    static
    {
        System.loadLibrary("ai");
    }

    private ThreadPoolExecutor executor;
    /**
     * Zero means no native instance; each method that checks it returns an error code instead of
     * calling native code.
     */
    private long nativeHandle;

    private int deviceType;
    /**
     * Kept masked to 0..255 so it matches the unsigned channel byte that ResultDispatcher reads
     * from data[1].
     */
    private int channel;

    private StringBuilder keyBuilder = new StringBuilder();

    /**
     * 用于分发结果
     */
    private final ConcurrentHashMap<String, IOnAiResultCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * Read under lock together with the executor state, so unRegisterCallback and destroy stop new
     * dispatches from being queued.
     */
    private boolean registered = false;
    private ReentrantLock lock = new ReentrantLock();

    /**
     * AI结果回调，会将结果通过线程分发到 callbacks
     */
    private final IOnResultCallback mIOnResultCallback = new IOnResultCallback()
    {
        // Reads the outer serviceType when each frame arrives, so a later
        // registerCallbackForService changes the type that later dispatchers check. Exceptions
        // from queuing are logged here and do not reach the proxy that delivered the frame.
        @Override
        public void onFrameAvailable(byte[] data)
        {
            try
            {
                lock.lock();
                if (registered && executor != null && !executor.isShutdown())
                {
                    executor.execute(new ResultDispatcher(serviceType, data, callbacks));
                }
                lock.unlock();
            }
            catch (Exception error)
            {
                error.printStackTrace();
                Logger.error(TAG, error);
            }
        }
    };

    /**
     * @param deviceType 多媒体设备类型
     * @param channel    端点地址
     */
    protected Ai(int deviceType, int channel)
    {
        this.deviceType = deviceType;
        // For example, channel 0x1FF is stored as 255; nativeCreate still receives the argument as
        // passed.
        this.channel = (channel & 0xff);
        nativeHandle = nativeCreate(channel);

        // One thread and an unbounded queue deliver results one at a time in arrival order; with
        // core timeout allowed, the thread ends after 60 idle seconds and the next result starts a
        // new one named from threadCounter, e.g. "Ai-3-2".
        executor = new ThreadPoolExecutor(
                1,
                1,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new ThreadFactory()
                {
                    AtomicInteger threadCounter = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r)
                    {
                        return new Thread(r, String.format("Ai-%d-%d", Ai.this.channel, threadCounter.getAndIncrement()));
                    }
                }
        );
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 服务类型
     */
    private int serviceType;

    /**
     * @param serviceType 服务类型
     */
    public void registerCallbackForService(int serviceType)
    {
        // The type is stored even without a native instance, but the proxy is hooked only when
        // nativeHandle is nonzero; otherwise no results arrive.
        this.serviceType = serviceType;
        if (nativeHandle != 0)
        {
            commandProxy = CommandProxyManager.getInstance().getCommandProxy(deviceType);

            /**
             * 注册回调
             */
            commandProxy.registerResultCallback(this.serviceType, mIOnResultCallback);
            // The flag is set only after the proxy holds the callback, so frames delivered earlier
            // find registered still false and are dropped.
            lock.lock();
            registered = true;
            lock.unlock();
        }
    }

    private CommandProxy commandProxy;

    public void unRegisterCallback()
    {
        // Clearing the flag first stops new dispatches before the proxy callback is removed; the
        // executor and native instance stay alive, so registerCallbackForService can hook the
        // proxy again.
        lock.lock();
        registered = false;
        lock.unlock();
        if (commandProxy != null)
        {
            commandProxy.unRegisterResultCallback(serviceType, mIOnResultCallback);
            commandProxy = null;
        }
    }

    /**
     * Order: stop queueing, shut down the executor (queued dispatches are discarded, a running one
     * is interrupted), then free the native handle. Finally the result callback is removed from
     * the proxy and the proxy reference is cleared.
     */
    public synchronized void destroy()
    {
        lock.lock();
        registered = false;
        lock.unlock();

        if (executor != null)
        {
            executor.shutdownNow();
            executor = null;
        }

        if (nativeHandle != 0)
        {
            nativeDestroy(nativeHandle);
            // With the handle zeroed, each method that checks it returns its not-created code, and
            // a second destroy skips every step because executor, handle and proxy are cleared.
            nativeHandle = 0;
        }

        if (commandProxy != null)
        {
            commandProxy.unRegisterResultCallback(serviceType, mIOnResultCallback);
            commandProxy = null;
        }
    }

    public int loadModel(byte[] model)
    {
        if (nativeHandle != 0)
        {
            // model.length is sent as the size, so a null model throws NullPointerException here;
            // detectFromFrame sends its frame length the same way.
            return nativeLoadModel(nativeHandle, model, model.length);
        }

        return ResultCode.AI_ERROR_NOT_CREATED;
    }

    public int start(int mode)
    {
        if (nativeHandle != 0)
        {
            return nativeStart(nativeHandle);
        }

        return ResultCode.AI_ERROR_NOT_CREATED;
    }

    public int stop(int mode)
    {
        if (nativeHandle != 0)
        {
            return nativeStop(nativeHandle);
        }

        return ResultCode.AI_ERROR_NOT_CREATED;
    }

    public int detectFromFrame(byte[] inputData)
    {
        if (nativeHandle != 0)
        {
            return nativeDetectFromFrame(nativeHandle, inputData, inputData.length);
        }

        return ResultCode.AI_ERROR_NOT_CREATED;
    }

    /**
     * @param serviceType 服务类型
     * @param callback    结果回调
     */
    public void registerResultCallback(int serviceType, IOnAiResultCallback callback)
    {
        // Keys take the form "channel_serviceType"; channel 3 and type 5 give "3_5". Registering
        // the same key again replaces the earlier listener.
        keyBuilder.setLength(0);
        this.callbacks.put(keyBuilder.append(channel).append("_").append(serviceType).toString(), callback);
    }

    /**
     * @param serviceType 服务类型
     */
    public void removeCallback(int serviceType)
    {
        keyBuilder.setLength(0);
        this.callbacks.remove(keyBuilder.append(channel).append("_").append(serviceType).toString());
    }

    public String getOsResource()
    {
        if (nativeHandle != 0)
        {
            // The callback hands its text over through a one-slot queue, with null or empty text
            // turned into "". The caller waits up to 300 ms, so poll yields null if nothing
            // arrived in time, while a missing handle or an interrupt yields "".
            final ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<>(1);
            nativeGetOsResource(nativeHandle, new IOnOsResourceCallback()
            {
                @Override
                public void onOsResourceAvailable(String text)
                {
                    if (TextUtils.isEmpty(text))
                    {
                        queue.add("");
                    }
                    else
                    {
                        queue.add(text);
                    }
                }
            });

            try
            {
                return queue.poll(300, TimeUnit.MILLISECONDS);
            }
            catch (java.lang.InterruptedException ex)
            {
                // Restoring the interrupt flag lets the caller see the interruption; this path
                // then falls through to return "".
                Thread.currentThread().interrupt();
            }
        }

        return "";
    }

    public int sendExtras(String params)
    {
        if (nativeHandle != 0)
        {
            return nativeSendExtras(nativeHandle, params);
        }

        return ResultCode.AI_ERROR_NOT_CREATED;
    }

    public int resultCodeMapping(int errorCode)
    {
        return nativeResultCodeMapping(errorCode);
    }

    private final static native long nativeCreate(int channel);

    private final static native void nativeDestroy(long handler);

    private final static native int nativeLoadModel(long handler, byte[] model, int size);

    private final static native int nativeStart(long handler);

    private final static native int nativeStop(long handler);

    private final static native int nativeDetectFromFrame(long handler, byte[] frame, int size);

    private final static native void nativeGetOsResource(long handler, IOnOsResourceCallback callback);

    private final static native int nativeSendExtras(long handler, String params);

    private final static native int nativeResultCodeMapping(int errorCode);

    public int setResume()
    {
        if (nativeHandle != 0)
        {
            return nativeResume(nativeHandle);
        }

        // These control methods return the literal -701 when there is no native instance, not
        // ResultCode.AI_ERROR_NOT_CREATED.
        return -701;
    }

    public int setPause()
    {
        if (nativeHandle != 0)
        {
            return nativePause(nativeHandle);
        }

        return -701;
    }

    public int setReDetect()
    {
        if (nativeHandle != 0)
        {
            return nativeReDetect(nativeHandle);
        }

        return -701;
    }

    public int setIdentificationStatus(boolean status)
    {
        if (nativeHandle != 0)
        {
            return nativeIdentificationStatus(nativeHandle, status);
        }

        return -701;
    }

    private final static native int nativeResume(long handler);

    private final static native int nativePause(long handler);

    private final static native int nativeReDetect(long handler);

    private final static native int nativeIdentificationStatus(long handler, boolean status);

    /**
     * 结果分发
     */
    private static class ResultDispatcher implements Runnable
    {
        byte[] data = null;
        private int serviceType;
        /**
         * Each dispatcher has its own builder, so key building on the executor thread shares no
         * state with the Ai instance's builder.
         */
        private StringBuilder keyBuilder = new StringBuilder();

        private ConcurrentHashMap<String, IOnAiResultCallback> callbacks;

        public ResultDispatcher(int serviceType, byte[] inData, ConcurrentHashMap<String, IOnAiResultCallback> callbacks)
        {
            this.data = inData;
            this.serviceType = serviceType;
            this.callbacks = callbacks;
        }

        @Override
        public void run()
        {
            /**
             * 1.校验数据类型是否正确，同一个Ai对象只处理一个服务类型，如果不是该服务类型的结果则不处理
             * data.length >= 3
             * data[0]:服务类型
             * data[1]:端点地址
             * data[2]:注册回调时使用的类型
             *
             * 2.按 data[1]_data[2] 查找对应的回调并通知
             */
            if (data == null)
            {
                return;
            }

            // The service-type check runs only for arrays of at least three bytes; shorter ones
            // fall through to the length check below. data[0] is a signed byte, so it can equal
            // serviceType only for values -128..127.
            if (data.length >= 3 && data[0] != serviceType)
            {
                /**
                 * 非本服务类型数据，记录错误
                 */
                Logger.error(TAG, String.format("Dispatcher error!!!ServiceType should be %d,but it is %d", serviceType, data[0]));
                return;
            }

            if (data.length < 3)
            {
                Logger.error(TAG, "Ai wrong data!!!");
                return;
            }

            Set<String> keys = callbacks.keySet();
            keyBuilder.setLength(0);
            // The channel byte is masked to 0..255 like Ai.channel, while data[2] is appended as a
            // signed byte. For example, {5, (byte)0x83, 7} gives "131_7", matching a listener
            // registered on channel 131 with type 7.
            String currentKey = keyBuilder.append(data[1] & 0xFF).append("_").append(data[2]).toString();
            if (!keys.contains(currentKey))
            {
                Logger.info("Unknown service's result,so abandond. " + currentKey);
                return;
            }

            // The null check covers a listener removed between the containsKey check and this
            // lookup.
            IOnAiResultCallback callback = callbacks.get(currentKey);
            if (callback != null)
            {
                callback.onFrameAvailable(data[1] & 0xFF, data[2], data);
            }
        }
    }
}
