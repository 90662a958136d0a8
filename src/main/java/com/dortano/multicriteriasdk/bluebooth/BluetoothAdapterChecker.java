/*
 * Keeps a process-wide registry of classic Bluetooth instrument handlers keyed by mac, plus one
 * background worker that connects them. connectDevices adds a handler for each new mac whose type
 * has a protocol class and starts the worker; disconnectDevices removes and closes handlers. Every
 * 3 seconds the worker copies the registry and, when not paused and the adapter is on, calls
 * connect() on each handler not yet connected; it exits once the registry is empty. The devices
 * map is the lock for the registry, and the instance itself guards the worker reference.
 */
package com.dortano.multicriteriasdk.bluebooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.acr.AcrDeviceHandler;
import com.dortano.multicriteriasdk.msg.oximeter.ContecOximeterConnection;
import com.dortano.multicriteriasdk.msg.print.LabelPrinter;
import com.dortano.multicriteriasdk.msg.x.EakaConnection;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 经典蓝牙仪器的连接管理：为每台仪器按类型建立 {@link BaseDevice}，在后台线程中每 3 秒检查一次，
 * 蓝牙可用且未暂停时连接尚未连上的仪器。
 * 有处理类的类型：11 标签打印机、14 尿微量白蛋白分析仪、17 血氧仪、42 微信版 WL-1 血糖仪；其他经典蓝牙仪器只记日志。
 */
public class BluetoothAdapterChecker {

    private static final String TAG = "BluetoothAdapterChecker";
    private static final long CHECK_INTERVAL_MS = 3000;

    private static BluetoothAdapterChecker instance;

    private Context context;
    private final Map<String, BaseDevice> devices = new LinkedHashMap<String, BaseDevice>();
    /**
     * Read on each pass; pausing only skips connection attempts, and the worker keeps sleeping and
     * looping.
     */
    private volatile boolean paused;
    private Thread worker;

    public static synchronized BluetoothAdapterChecker getInstance() {
        if (instance == null) {
            instance = new BluetoothAdapterChecker();
        }
        return instance;
    }

    /**
     * Must run before connectDevices, since createHandler passes this context to every handler it
     * builds.
     */
    public void init(Context context) {
        this.context = context;
    }

    /** 手机蓝牙存在且已打开 */
    public boolean isAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void connectDevices(List<SNDevice> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        synchronized (devices) {
            for (SNDevice device : list) {
                // A mac already present keeps its existing handler, so duplicates in the list or
                // repeated calls create nothing new.
                if (devices.containsKey(device.getMac())) {
                    continue;
                }
                BaseDevice handler = createHandler(device);
                if (handler == null) {
                    LogUtils.i(TAG, "no protocol for " + device.getDesc());
                    continue;
                }
                devices.put(device.getMac(), handler);
            }
        }
        // Called after the lock is released; if the registry is still empty, the new worker exits
        // on its first pass.
        startWorker();
    }

    public void disconnectDevices(List<SNDevice> list) {
        if (list == null) {
            return;
        }
        // Handlers are collected under the lock and disconnected outside it, so a slow socket
        // close does not block the worker or other callers.
        List<BaseDevice> removed = new ArrayList<BaseDevice>();
        synchronized (devices) {
            for (SNDevice device : list) {
                BaseDevice handler = devices.remove(device.getMac());
                if (handler != null) {
                    removed.add(handler);
                }
            }
        }
        for (BaseDevice handler : removed) {
            handler.disconnect();
        }
    }

    private BaseDevice createHandler(SNDevice device) {
        // Unlisted types return null, which connectDevices logs and skips, so such a device never
        // enters the registry and is never retried.
        switch (device.getType()) {
            case 11:
                return new LabelPrinter(context, device);
            case 14:
                return new AcrDeviceHandler(context, device);
            case 17:
                return new ContecOximeterConnection(context, device);
            case 42:
                return new EakaConnection(context, device);
            default:
                return null;
        }
    }

    private synchronized void startWorker() {
        // At most one live worker; a call made while one runs relies on it to pick up new entries
        // on its next pass.
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    List<BaseDevice> pending;
                    synchronized (devices) {
                        if (devices.isEmpty()) {
                            synchronized (BluetoothAdapterChecker.this) {
                                // Cleared only if the field still names this thread, so a worker
                                // started in the meantime is not lost.
                                if (worker == Thread.currentThread()) {
                                    worker = null;
                                }
                            }
                            return;
                        }
                        // Copied so connect() can block on the socket without holding the registry
                        // lock.
                        pending = new ArrayList<BaseDevice>(devices.values());
                    }
                    if (!paused && isAvailable()) {
                        for (BaseDevice handler : pending) {
                            if (!handler.isConnected()) {
                                // Blocking call; on failure the handler stays unconnected and is
                                // tried again on a later pass.
                                handler.connect();
                                boolean kept;
                                synchronized (devices) {
                                    // disconnectDevices may have removed the handler while
                                    // connect() blocked; a link opened for a removed handler is
                                    // closed right away.
                                    kept = devices.containsValue(handler);
                                }
                                if (!kept) {
                                    handler.disconnect();
                                }
                            }
                        }
                    }
                    try {
                        Thread.sleep(CHECK_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        // Interruption ends the worker without clearing the field, but the thread
                        // is then dead, so startWorker's isAlive check still lets a new one start.
                        return;
                    }
                }
            }
        }, TAG);
        worker.start();
    }
}
