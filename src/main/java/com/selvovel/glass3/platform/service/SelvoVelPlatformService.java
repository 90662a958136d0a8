/*
 * Runs as a bound Android service that hands clients an AIDL binder for USB glasses. A client
 * calls onConnect with a UsbDevice, and the service then opens the device through USBMonitor on
 * its own handler thread and stores a cloned control block under the device key. It then routes on
 * vendor and product id to one of three paths: a RAM firmware force download, a boot-mode firmware
 * update run by UpdateThread, or a command proxy whose firmware info is polled on a single-thread
 * executor. The Boot and CommandProxy objects for each device live in the library's singleton
 * managers, and disconnect or release removes them. A firmware update happens in two phases:
 * updateFirmWare stores the listener and asks the device to enter the bootloader, and the result
 * arrives when the device reconnects in another mode.
 */
package com.selvovel.glass3.platform.service;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.audio.AudioManager;
import com.selvovel.glass3.library.boot.Boot;
import com.selvovel.glass3.library.boot.BootForceDownLoadManager;
import com.selvovel.glass3.library.boot.BootManager;
import com.selvovel.glass3.library.boot.DeviceInfo;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glass3.library.proxy.CommandProxy;
import com.selvovel.glass3.library.proxy.CommandProxyManager;
import com.selvovel.glass3.library.usb.DeviceFilter;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glass3.library.usb.USBUtils;
import com.selvovel.glass3.platform.ConnectDialogActivity;
import com.selvovel.glass3.platform.IDeviceConnectListener;
import com.selvovel.glass3.platform.IPlatformServiceAIDL;
import com.selvovel.glass3.platform.IUpdateFirmWareListener;
import com.selvovel.glass3.platform.R;
import com.selvovel.glass3.platform.utils.Constacts;
import com.selvovel.glass3.platform.utils.PropertiesUtils;
import com.selvovel.glass3.platform.utils.UpdateThread;
import com.selvovel.glxss.common.service.HandlerService;
import com.selvovel.glxss.common.utils.FileUtils;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.support.uvc.utils.ThreadHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * SelvoVel PlatformService<br>
 */
public class SelvoVelPlatformService extends HandlerService {
    private static final String TAG = SelvoVelPlatformService.class.getSimpleName();
    /**
     * Sleep in milliseconds before each firmware-info query in the poll loops. With six attempts,
     * a device that never answers is reported as failed after about 6 seconds.
     */
    public static final int TIME_DELAY = 1 * 1000;
    private USBMonitor usbMonitor;
    private ThreadHandler handler;
    private IUpdateFirmWareListener updateListener;
    /**
     * Cloned control blocks keyed by USBMonitor.getDeviceKey. Writes and removals lock on the
     * service instance, so onConnect, onDisconnect and the synchronized onDestroy do not
     * interleave on this map.
     */
    private SparseArray<USBMonitor.UsbControlBlock> usbControlBlocks = new SparseArray();
    /**
     * Created lazily by ensureThreadPool. Disconnecting any device shuts it down, and so does
     * onDestroy, so the next connect builds a fresh pool.
     */
    private ThreadPoolExecutor executor;
    /**
     * Loop counter shared by both poll tasks and by the pool thread's interrupt override. Any
     * value of 6 or more ends a loop, because the loop condition is pollCount < 6.
     */
    private int pollCount = 0;
    /**
     * The boot-mode update thread currently tracked, if any. Starting a new update interrupts a
     * live one first.
     */
    private UpdateThread updateThread;

    @Override
    public void onCreate() {
        super.onCreate();
        // Dedicated thread whose queue runs every onConnect body in turn, so USB opening and
        // routing stay off the binder thread. onDestroy quits its looper.
        handler = ThreadHandler.create(TAG);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The monitor is built and registered only on the first bind, and later binds reuse it.
        // The device filter comes from the selvovel_device_filter XML resource.
        if (usbMonitor == null) {
            usbMonitor = new USBMonitor(getApplicationContext(), usbConnectListener);
            usbMonitor.setDeviceFilter(DeviceFilter.getDeviceFilters(getApplicationContext(), R.xml.selvovel_device_filter));
            usbMonitor.register();
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        AudioManager.getInstance().destroy();
        // Closes every stored control block before the map is cleared, so no USB handle stays open
        // after the service is gone.
        for (int i = 0; i < usbControlBlocks.size(); i++) {
            usbControlBlocks.valueAt(i).close();
        }
        usbControlBlocks.clear();
        if (usbMonitor != null) {
            usbMonitor.destroy();
            usbMonitor = null;
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }
        if (handler != null) {
            // quitSafely lets messages that are already due finish, and it drops any posted for a
            // later time.
            handler.getLooper().quitSafely();
        }
    }

    private IPlatformServiceAIDL.Stub binder = new IPlatformServiceAIDL.Stub() {
        @Override
        public void onCancel(UsbDevice device) {

        }

        @Override
        public int getConnectStatus(int deviceKey) throws RemoteException {
            // Always returns 0, whatever the key.
            return 0;
        }

        @Override
        public boolean setSystemReset(int deviceKey) throws RemoteException {
            // A Boot exists for this key only after startFirmwareUpdate has registered one. In any
            // other case the method returns false and does not reboot.
            Boot boot = BootManager.getInstance().getBoot(deviceKey);
            if (boot != null && boot.bootIsInited()) {
                boot.bootReboot(200);
                return true;
            }
            return false;
        }

        @Override
        public FirmwareInfo getFirmwareInfo(int deviceKey) throws RemoteException {
            // A command proxy exists only after handleFlashDevice or handleRamDevice has added it.
            // A missing proxy or one that is not initialized gives null, not an exception.
            CommandProxy command = CommandProxyManager.getInstance().getCommandProxy(
                    deviceKey);
            if (command != null && command.isInit()) {
                return command.syncFirmwareInfo();
            } else {
                Logger.e("not init commandProxy");
                return null;
            }
        }

        @Override
        public byte[] getSNInfo(int deviceKey) throws RemoteException {
            CommandProxy command = CommandProxyManager.getInstance().getCommandProxy(
                    deviceKey);
            if (command != null && command.isInit()) {
                return command.syncSNInfo();
            } else {
                Logger.e("not init commandProxy");
                return null;
            }
        }

        @Override
        public int setSNInfo(int deviceKey, byte[] snBytes) throws RemoteException {
            CommandProxy command = CommandProxyManager.getInstance().getCommandProxy(
                    deviceKey);
            if (command != null && command.isInit()) {
                // Returns 0 when there is no initialized proxy. The caller cannot tell this apart
                // from a 0 result coming from the device.
                return command.setSNInfo(snBytes);
            } else {
                Logger.e("not init commandProxy");
                return 0;
            }
        }

        @Override
        public DeviceInfo getDeviceInfo(int deviceKey) throws RemoteException {
            CommandProxy command = CommandProxyManager.getInstance().getCommandProxy(
                    deviceKey);
            if (command != null && command.isInit()) {
                return command.syncDeviceInfo();
            } else {
                Logger.e("not init commandProxy");
                return null;
            }
        }

        @Override
        public void updateFirmWare(int deviceKey, IUpdateFirmWareListener listener) throws RemoteException {
            if (listener == null) {
                Logger.e("selvovel-update", "The listener is null");
                return;
            } else {
                // The listener is only kept here; success is reported from handleFlashDevice and
                // errors from the update thread callback in startFirmwareUpdate, or below (10) when
                // the device has no command proxy.
                SelvoVelPlatformService.this.updateListener = listener;
            }
            CommandProxy command = CommandProxyManager.getInstance().getCommandProxy(
                    deviceKey);
            // isInit is not checked here, unlike the getters; any registered proxy is told to
            // enter the bootloader.
            if (command != null) {
                command.enterBootloader();
            } else {
                Logger.e("not init commandProxy");
                SelvoVelPlatformService.this.updateListener = null;
                // The stored listener is cleared before the error goes out, so a later flash-mode
                // reconnect does not also report success to it.
                listener.onError(10);
            }
        }

        @Override
        public boolean setIndicatorLight(int deviceKey, int value) throws RemoteException {
            // No support
            return false;
        }

        @Override
        public void onConnect(final UsbDevice device, final IDeviceConnectListener connectListener) throws RemoteException {
            // Returns to the binder caller at once. The outcome reaches connectListener later,
            // from the handler thread or the executor.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The dynamic proxy catches onDeviceConnected: it sends the local connect
                    // broadcast and creates the audio entry for the key with profile 0, then it
                    // forwards the call. Only handleFlashDevice and handleRamDevice get this
                    // wrapped listener. Error callbacks and the download path use connectListener
                    // directly, so they never broadcast.
                    final IDeviceConnectListener listener = (IDeviceConnectListener) Proxy.newProxyInstance(connectListener.getClass().getClassLoader(),
                            connectListener.getClass().getInterfaces(), new InvocationHandler() {

                                @Override
                                public Object invoke(Object o, Method method, Object[] args) throws Throwable {
                                    if ("onDeviceConnected".equals(method.getName())) {
                                        //连接成功 最后执行onDeviceConnected 或者onDeviceConnectedEorr方法
                                        broadcastDeviceEvent("com.selvovel.glass3.sdk.device.connect", device);
                                        int deviceKey = USBMonitor.getDeviceKey(device);
                                        AudioManager.getInstance().put(deviceKey).setAudioProfile(0);
                                    }
                                    return method.invoke(connectListener, args);
                                }
                            });
                    // Drops the reference to a finished update thread. A thread that is still
                    // running is kept so that startFirmwareUpdate can interrupt it.
                    if (updateThread != null && !updateThread.isAlive()) {
                        updateThread = null;
                    }
                    USBMonitor.UsbControlBlock ctrlBlock = null;
                    try {
                        // The clone is the block that is stored and later closed. If openDevice
                        // returns null or cloning fails, ctrlBlock stays null and the client gets
                        // error 10.
                        USBMonitor.UsbControlBlock openedBlock = usbMonitor.openDevice(device);
                        if (openedBlock != null) {
                            ctrlBlock = openedBlock.clone();
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    if (ctrlBlock == null) {
                        try {
                            if (connectListener != null && connectListener.asBinder().isBinderAlive()) {
                                connectListener.onDeviceConnectedEorr(10);
                            }
                        } catch (RemoteException e) {
                            Logger.w(TAG, e);
                        }
                        return;
                    }
                    final int vendorId = device.getVendorId();
                    final int productId = device.getProductId();
                    // Locks on the same monitor as onDisconnect, so a disconnect that comes in at
                    // this point cannot miss the new entry.
                    synchronized (SelvoVelPlatformService.this) {
                        usbControlBlocks.put(USBMonitor.getDeviceKey(device), ctrlBlock);
                    }

                    // Routing, for example: vendor 11785 with product 81 goes to
                    // handleFlashDevice, and product 82 goes to startFirmwareUpdate. Any other
                    // product of vendor 11785, and any other vendor, gets no callback at all, but
                    // its control block stays stored until disconnect.
                    if (999 == vendorId && 8528 == productId) {
                        Logger.i(TAG, "MX2 download Firmware:" + device.toString());
                        downloadRamFirmware(ctrlBlock, device, connectListener);
                    } else if (11785 == vendorId) {
                        switch (productId) {
                            case 50:
                            case 82:
                                Logger.i(TAG, "FORCE Downloader :" + device.toString());
                                startFirmwareUpdate(ctrlBlock, device);
                                break;
                            case 49:
                            case 81:
                                Logger.i(TAG, "initFlashDevice:" + device.toString());
                                handleFlashDevice(ctrlBlock, device, listener);
                                break;
                            case 65:
                                Logger.i(TAG, "initRAMDevice:" + device.toString());
                                handleRamDevice(ctrlBlock, device, listener);
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void onDisconnect(UsbDevice device) throws RemoteException {
            int productId = device.getProductId();
            // The disconnect broadcast goes out only for products 49 and 65. Products 81 and 82
            // clean up without one.
            if (productId == 49 || productId == 65) {
                broadcastDeviceEvent("com.selvovel.glass3.sdk.device.disConnect", device);
            }
            // Cleanup runs on all three managers whatever the product, because the key alone
            // cannot tell which manager holds an entry.
            int key = USBMonitor.getDeviceKey(device);
            BootManager.getInstance().removeBoot(key);
            CommandProxyManager.getInstance().removeCommandProxy(key);
            BootForceDownLoadManager.getInstance().removeBoot(key);
            synchronized (SelvoVelPlatformService.this) {
                USBMonitor.UsbControlBlock ctrlBlock = usbControlBlocks.get(key);
                if (ctrlBlock != null) {
                    ctrlBlock.close();
                    usbControlBlocks.remove(key);
                }
                // Shutting down the shared executor interrupts any running poll task, including
                // one for a different device. The thread's interrupt override then stops its loop,
                // and a task caught sleeping reports error 4.
                if (executor != null && !executor.isShutdown()) {
                    executor.shutdownNow();
                    executor = null;
                }
            }
        }

        @Override
        public void release(int deviceKey) throws RemoteException {
            // Only the Boot and CommandProxy entries are removed. The force-download Boot and the
            // stored control block stay until onDisconnect.
            BootManager.getInstance().removeBoot(deviceKey);
            CommandProxyManager.getInstance().removeCommandProxy(deviceKey);
        }

        @Override
        public boolean setAudioEchoCancelation(int deviceKey, boolean status) throws RemoteException {
            // true selects profile 0 and false selects profile 1. Success means setAudioProfile
            // returned 0. The entry for deviceKey is created by put in the onConnect listener
            // proxy.
            int profile = 0;
            int result = AudioManager.getInstance().get(deviceKey).setAudioProfile(
                    status ? profile : 1);
            return result == 0;
        }
    };

    /**
     * These callbacks only log. Connect handling runs through the binder's onConnect, not through
     * the monitor's own events.
     */
    private final USBMonitor.OnDeviceConnectListener usbConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {
            int productId = device.getProductId();
            Logger.i(TAG, "OnDeviceConnectListener#onAttach: productId = " + productId);
        }

        @Override
        public void onDettach(UsbDevice device) {
            int productId = device.getProductId();
            Logger.i(TAG, "OnDeviceConnectListener#onDettach: productId = " + productId);
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            Logger.i(TAG, "OnDeviceConnectListener#onConnect: pid = " + device.getProductId());
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            Logger.i(TAG, "OnDeviceConnectListener#onDisconnect: pid = " + device.getProductId());
        }

        @Override
        public void onCancel(UsbDevice device) {
            Logger.i(TAG, "OnDeviceConnectListener#onCancel:");
        }
    };

    /**
     * Shows the dialog with mode 104, registers a force-download Boot and flashes the image named
     * by the FirmwareNameG26 property. The error codes are 8 for an empty name, 9 when the image
     * cannot be prepared, and 12 for an uninitialized Boot or a nonzero download result. A
     * successful download sends no callback from here.
     */
    private void downloadRamFirmware(USBMonitor.UsbControlBlock ctrlBlock, UsbDevice device, IDeviceConnectListener listener) {
        Intent intent = new Intent(getApplicationContext(), ConnectDialogActivity.class);
        intent.putExtra("update_frimware", 104);
        // Required because the activity is started from a service context, which has no task of
        // its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        BootForceDownLoadManager.getInstance().addBoot(ctrlBlock.getVenderId(), ctrlBlock.getProductId(),
                ctrlBlock.getFileDescriptor(), ctrlBlock.getBusNum(), ctrlBlock.getDevNum(),
                USBUtils.getUSBFSName(ctrlBlock), USBMonitor.getDeviceKey(device));
        Boot boot = BootForceDownLoadManager.getInstance().getBoot(USBMonitor.getDeviceKey(device));
        try {
            if (boot != null && boot.bootIsInited()) {
                String firmwareName = PropertiesUtils.getProperties(getApplicationContext()).getProperty("FirmwareNameG26");
                if (TextUtils.isEmpty(firmwareName)) {
                    listener.onDeviceConnectedEorr(8);
                } else {
                    boolean isPrepareFirmwareSuccess = prepareFirmware(firmwareName);
                    if (!isPrepareFirmwareSuccess) {
                        listener.onDeviceConnectedEorr(9);
                    } else {
                        String firmwarePath = Constacts.EXTERNAL_DIR_G26_IMAGE + File.separator + firmwareName;
                        int forceDownloadCode = boot.bootForceDownloaderDownload(firmwarePath, null);
                        if (forceDownloadCode != 0) {
                            listener.onDeviceConnectedEorr(12);
                        }
                        Logger.i(TAG, "mx2DownloadRAMFirmware forceDownloadCode:" + forceDownloadCode);
                    }
                }
            } else {
                listener.onDeviceConnectedEorr(12);
            }
        } catch (RemoteException e) {
            Logger.w(TAG, e);
        }
    }

    /**
     * An image already on disk is reused. Otherwise the whole image directory is deleted and
     * recreated, and then the asset with the same name is copied in, so the directory only ever
     * holds the current image. It returns false if the directory cannot be created or the copy
     * fails.
     */
    private boolean prepareFirmware(String firmwareName) {
        String firmwarePath = Constacts.EXTERNAL_DIR_G26_IMAGE + File.separator + firmwareName;
        if (FileUtils.isExist(firmwarePath)) {
            Logger.i(TAG, "firmware is exist. firmwarePath = " + firmwarePath);
            return true;
        }
        // clean the whole directory
        FileUtils.deleteFile(Constacts.EXTERNAL_DIR_G26_IMAGE);
        // create the directory
        boolean isDirCreate = FileUtils.createDirectory(Constacts.EXTERNAL_DIR_G26_IMAGE);
        if (isDirCreate) {
            try {
                boolean copyAssetsFile = FileUtils.copyAssets(getApplicationContext()
                        .getAssets(), firmwareName, firmwarePath);
                return copyAssetsFile;
            } catch (IOException e) {
                Log.e(TAG, "", e);
                return false;
            }
        }
        return false;
    }


    /**
     * Reaching flash mode while an update listener is pending means the bootloader update
     * finished, so success is reported once and the listener is cleared. The proxy is then
     * registered and polled for firmware info.
     */
    private synchronized void handleFlashDevice(USBMonitor.UsbControlBlock ctrlBlock, UsbDevice device, IDeviceConnectListener listener) {
        if (updateListener != null) {
            try {
                updateListener.onSuccess();
                updateListener = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        CommandProxyManager.getInstance().addCommandProxy(ctrlBlock.getVenderId(), ctrlBlock.getProductId(),
                ctrlBlock.getFileDescriptor(), ctrlBlock.getBusNum(), ctrlBlock.getDevNum(),
                USBUtils.getUSBFSName(ctrlBlock), USBMonitor.getDeviceKey(device));
        final CommandProxy command = CommandProxyManager.getInstance().getCommandProxy(USBMonitor.getDeviceKey(device));
        //flash，轮询，只用于查版本
        pollCount = 0;
        final IDeviceConnectListener deviceConnectListener = listener;
        // Reuses a live executor if there is one. The name is applied only when a new pool is
        // built. The pool has one thread, so tasks queued for several devices run one after
        // another.
        ensureThreadPool("InitialR10Device", 1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FirmwareInfo fw = null;
                // Trace: pollCount goes from 0 to 5, and each pass sleeps 1 second before it
                // queries. Six failures end the loop with pollCount at 6 and fw null, which
                // reports error 4.
                while (pollCount < 6) {
                    try {
                        Thread.sleep(TIME_DELAY);
                    } catch (InterruptedException e) {
                        try {
                            deviceConnectListener.onDeviceConnectedEorr(4);
                        } catch (RemoteException ex) {
                            Logger.e(TAG, e);
                        }
                        return;
                    }
                    // If addCommandProxy produced no proxy, every attempt yields null and the
                    // client gets error 4 after the full wait.
                    fw = command != null ? command.syncFirmwareInfo() : null;
                    if (fw != null) {
                        break;
                    }
                    pollCount++;
                }
                try {
                    if (fw != null) {//连接flash成功
                        deviceConnectListener.onDeviceConnected(fw.version);
                    } else {
                        deviceConnectListener.onDeviceConnectedEorr(4);
                    }
                } catch (RemoteException e) {
                    Logger.e(TAG, e);
                }
            }
        });
    }

    private void broadcastDeviceEvent(String action, UsbDevice device) {
        // The broadcast is local to this process, and the UsbDevice travels in the "device" extra.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(GodApplicationHolder.sContext);
        Intent intent = new Intent(action);
        intent.putExtra("device", device);
        manager.sendBroadcast(intent);
    }

    /**
     * The dialog with mode 101 appears only when no client started the update. The device key is
     * registered as a Boot, and any running update thread is interrupted before a new one starts.
     */
    private void startFirmwareUpdate(USBMonitor.UsbControlBlock ctrlBlock, final UsbDevice device) {
        if (updateListener == null) {//用户没调起升级的情况
            Intent intent = new Intent(getApplicationContext(), ConnectDialogActivity.class);
            intent.putExtra("update_frimware", 101);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
        BootManager.getInstance().addBoot(ctrlBlock.getVenderId(), ctrlBlock.getProductId(),
                ctrlBlock.getFileDescriptor(), ctrlBlock.getBusNum(), ctrlBlock.getDevNum(),
                USBUtils.getUSBFSName(ctrlBlock), USBMonitor.getDeviceKey(device));
        if (updateThread != null && updateThread.isAlive()) {
            updateThread.interrupt();
        }
        updateThread = new UpdateThread(getApplicationContext(), USBMonitor.getDeviceKey(device), new UpdateThread.onUpdateCallback() {
            @Override
            public void onCode(int code) {
                Logger.i(TAG, "updateFirmware code:" +code);
                //error
                if (code != 0) {
                    try {
                        // A client-started update gets the error, and then the listener and the
                        // thread are dropped. With no listener, the dialog is shown again with the
                        // error code as an extra.
                        if (updateListener != null) {
                            updateListener.onError(code);
                            updateListener = null;
                            updateThread.interrupt();
                            updateThread = null;
                        } else {
                            Intent intent = new Intent(getApplicationContext(), ConnectDialogActivity.class);
                            intent.putExtra("update_frimware", 101);
                            intent.putExtra("errorCode", code);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        updateThread.start();
    }

    /**
     * Unlike the flash path, polling starts only if the proxy is initialized. If it is not, the
     * client gets no callback and only a log entry is written.
     */
    private synchronized void handleRamDevice(USBMonitor.UsbControlBlock ctrlBlock, UsbDevice device, IDeviceConnectListener listener) {
        CommandProxyManager.getInstance().addCommandProxy(ctrlBlock.getVenderId(), ctrlBlock.getProductId(),
                ctrlBlock.getFileDescriptor(), ctrlBlock.getBusNum(), ctrlBlock.getDevNum(),
                USBUtils.getUSBFSName(ctrlBlock), USBMonitor.getDeviceKey(device));
        final CommandProxy command = CommandProxyManager.getInstance().getCommandProxy(USBMonitor.getDeviceKey(device));
        if (command != null && command.isInit()) {
            pollCount = 0;
            final IDeviceConnectListener deviceConnectListener = listener;
            ensureThreadPool("InitialG26Device", 1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    FirmwareInfo fw = null;
                    while (pollCount < 6) {
                        try {
                            Thread.sleep(TIME_DELAY);
                        } catch (InterruptedException e) {
                            try {
                                deviceConnectListener.onDeviceConnectedEorr(4);
                            } catch (RemoteException ex) {
                                Logger.e(TAG, e);
                            }
                            return;
                        }
                        fw = command.syncFirmwareInfo();
                        if (fw != null) {
                            break;
                        }
                        pollCount++;
                    }
                    try {
                        if (fw != null) {//连接ram成功
                            // Creates the crash directory before success is reported. The result
                            // of mkdirs is not checked.
                            File file = new File(Constacts.EXTERNAL_DIR_R10_CRASH);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            deviceConnectListener.onDeviceConnected(fw.version);
                        } else {
                            deviceConnectListener.onDeviceConnectedEorr(4);
                        }
                    } catch (RemoteException e) {
                        Logger.e(TAG, e);
                    }
                }
            });
        } else {
            Logger.e(TAG, "command is null");
        }
    }

    /**
     * Builds a fixed pool with threadSize core and maximum threads on an unbounded queue. Because
     * core threads may time out, an idle worker exits after 20 seconds and a new one is made for
     * the next task. An existing live pool keeps its original name and size.
     */
    private void ensureThreadPool(final String threadName, int threadSize) {
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(threadSize, threadSize,
                    20, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable runnable) {
                            // Setting pollCount to 7 pushes it past the loop bound of 6. A loop
                            // that is interrupted while inside syncFirmwareInfo, not sleeping,
                            // still stops at its next check. If fw is still null at that point, it
                            // reports error 4.
                            Thread thread = new Thread(runnable) {
                                @Override
                                public void interrupt() {
                                    // stops the firmware polling loop
                                    SelvoVelPlatformService.this.pollCount = 7;
                                    super.interrupt();
                                }
                            };
                            thread.setName(threadName);
                            thread.setPriority(Thread.MAX_PRIORITY);
                            return thread;
                        }
                    });
            executor.allowCoreThreadTimeOut(true);
        }
    }
}
