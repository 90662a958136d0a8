/*
 * Runs a bound Android service that drives the small display panel of each attached USB device,
 * keyed by the device key. Connect broadcasts recreate the panel through LCDManager and show a
 * logo, and a delayed ScreenTimeoutTask switches the panel off after 30 seconds if no display mode
 * has taken over. Clients start or stop capture through the AIDL stub. Overlay mode runs a
 * DisplayOverlayTask at once, while sync mode launches SyncScreenActivity, which obtains a
 * MediaProjection and comes back through LCDBinder.startSyncScreen. Per-device state lives in
 * displayModes, overlayTasks, syncTasks and captureCallbacks, and logo work runs on its own
 * HandlerThread.
 */
package com.selvovel.glass3.core.lcd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glass3.library.lcd.LCD;
import com.selvovel.glass3.library.lcd.LCDInfo;
import com.selvovel.glass3.library.lcd.OledInfo;
import com.selvovel.glass3.library.lcd.SyncLCDInfoListener;
import com.selvovel.glass3.library.proxy.CommandProxy;
import com.selvovel.glass3.library.proxy.CommandProxyManager;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glxss.common.service.HandlerService;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * LCD屏幕服务，控制设备屏幕上的logo显示、投屏和叠加显示。
 */
public class LCDService extends HandlerService {

    private static final String TAG = "LCDService";


    /**
     * Loading the logo, transferring it and checking timeouts are all posted to this handler, so
     * they run one at a time on logoThread.
     */
    private Handler logoHandler;
    private HandlerThread logoThread;
    /**
     * Fixed 1,024,000-byte buffer filled from the logo asset. ScreenTransferTask copies its full
     * length, whatever the asset's size.
     */
    private byte[] logoBuffer;
    /**
     * Creation time of this service instance. ScreenTimeoutTask switches off only if its own copy
     * still matches this value.
     */
    private long startTime;
    /**
     * Holds the most recently posted timeout. removeCallbacks(timeoutTask) cancels only that
     * instance, because showLogoWithTimeout replaces it on each call.
     */
    private ScreenTimeoutTask timeoutTask;

    /**
     * Monitor shared by queryLCDInfo and the listener it installs.
     */
    private final Object syncLock = new Object();
    private LocalBroadcastManager localBroadcastManager;

    /**
     * 根据设备不同区分不同的显示任务
     */
    private SparseArray<DisplayOverlayTask> overlayTasks = new SparseArray<>();

    /**
     * 根据设备不同区分不同的显示任务
     */
    private SparseArray<DisplaySyncTask> syncTasks = new SparseArray<>();

    /**
     * 根据设备不同，记录当前显示的模式
     */
    private SparseIntArray displayModes = new SparseIntArray();

    @Override
    public void onCreate() {
        super.onCreate();
        // running is only read or written under stateLock. showLogoWithTimeout and
        // stopCaptureScreen check it before touching the screen.
        stateLock.lock();
        running = true;
        stateLock.unlock();
        Logger.i(TAG, "LCDService onCreate");
        logoBuffer = new byte[1024000];

        startTime = System.currentTimeMillis();
        // Creating a task here gives the removeCallbacks calls in the receiver and in
        // startCaptureScreen a non-null target before any logo has been shown.
        timeoutTask = new ScreenTimeoutTask(startTime, this);
        logoThread = new HandlerThread("LogoThread");
        logoThread.start();
        logoHandler = new Handler(logoThread.getLooper());


        // The asset is read on the logo thread, which keeps file I/O off the main thread.
        logoHandler.post(new LogoLoaderTask());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selvovel.glass3.sdk.device.connect");
        intentFilter.addAction("com.selvovel.glass3.sdk.device.disConnect");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Device attach and detach events arrive as local broadcasts that carry the UsbDevice as
        // an extra.
        localBroadcastManager.registerReceiver(usbReceiver, intentFilter);
    }

    @Override
    public synchronized void onDestroy() {
        // running is cleared first, so stopCaptureScreen and showLogoWithTimeout calls arriving
        // during teardown return early.
        stateLock.lock();
        running = false;
        stateLock.unlock();
        // Drops pending logo transfers and timeout checks before the looper quits.
        logoHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        logoThread.quit();

        Logger.i(TAG, " LcdService#onDestroy");
        // Every recorded device has its task stopped. Devices in sync mode keep their recorded
        // mode and switch state; all others are marked NONE and switched off.
        for (int i = 0; i < displayModes.size(); i++) {
            int key = displayModes.keyAt(i);
            int mode = displayModes.valueAt(i);
            stopDisplayTask(key, mode);
            if (mode != DisplayMode.DISPLAY_SYNC) {
                displayModes.put(key, DisplayMode.DISPLAY_NONE);
                switchOff(key);
            }
        }
        localBroadcastManager.unregisterReceiver(usbReceiver);
        // Releases the static projection reference held by the capture activity.
        SyncScreenActivity.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // An intent whose action is the AIDL interface name gets the cross-process stub. Any other
        // intent gets the in-process LCDBinder, including SyncScreenActivity's explicit intent,
        // which has no action; the activity casts that binder directly.
        if (intent != null && ILCDServiceAIDL.class.getName().equals(intent.getAction())) {
            Logger.i(TAG, "LCDService#onBind()");
            return binderStub;
        } else {
            return new LCDBinder();
        }
    }

    /**
     * 获取设备屏幕信息，最多等待1秒
     */
    private LCDInfo queryLCDInfo(LCD lcd) {
        // Capacity one. The listener clears the queue before offering, so only the newest reply is
        // kept.
        final ArrayBlockingQueue<LCDInfo> resQueue = new ArrayBlockingQueue<>(1);
        // For a null lcd no request is sent, and the poll below returns null after the full
        // second.
        if (null != lcd) {
            lcd.getLCDInfo(new SyncLCDInfoListener() {
                @Override
                public void getLCDInfo(LCDInfo lcdInfo) {
                    if (lcdInfo != null) {
                        resQueue.clear();
                        resQueue.offer(lcdInfo);
                    }
                    // The value is offered before syncLock is taken, so a poll waiting under
                    // syncLock is woken by the queue itself rather than by this notify.
                    synchronized (syncLock) {
                        syncLock.notifyAll();
                    }
                }
            });
        }
        try {
            synchronized (syncLock) {
                return resQueue.poll(1000, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Logger.e(TAG, e);
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Per-device list of client capture callbacks. It is replaced on each start and killed on
     * stop.
     */
    private SparseArray<RemoteCallbackList<ICaptureScreenCallbackAIDL>> captureCallbacks = new SparseArray<>();

    private boolean running = false;
    /**
     * A fair lock that guards only running.
     */
    private ReentrantLock stateLock = new ReentrantLock(true);

    /**
     * Both branches hand their work to queueEvent instead of touching LCD state on the receiver's
     * thread.
     */
    BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.w(TAG, "action = " + action);
            final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Broadcasts that carry no UsbDevice extra are ignored.
            if (device == null) {
                return;
            }
            final int deviceKey = USBMonitor.getDeviceKey(device);
            if ("com.selvovel.glass3.sdk.device.connect".equals(action)) {
                LCDService.this.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // On connect, the pending switch-off is cancelled and any existing LCD for
                        // the key is torn down: its task is stopped and lcdDestroy is called. The
                        // remove-then-add then recreates it, and the logo is shown with a 30,000
                        // ms timeout.
                        logoHandler.removeCallbacks(timeoutTask);
                        LCD lcd = LCDManager.getInstance().get(deviceKey);
                        if (lcd != null) {
                            int mode = displayModes.get(deviceKey);
                            stopDisplayTask(deviceKey, mode);
                            lcd.lcdDestroy();
                        }
                        LCDManager.getInstance().remove(deviceKey);
                        LCDManager.getInstance().add(deviceKey);
                        showLogoWithTimeout(deviceKey, 1000 * 30);
                    }
                }, 0);
            } else if ("com.selvovel.glass3.sdk.device.disConnect".equals(action)) {
                LCDService.this.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // On disconnect, only an existing LCD has its task stopped. The manager
                        // entry is then removed; displayModes keeps its last value.
                        int id = USBMonitor.getDeviceKey(device);
                        LCD lcd = LCDManager.getInstance().get(id);
                        if (lcd != null) {
                            int mode = displayModes.get(deviceKey);
                            stopDisplayTask(deviceKey, mode);
                        }
                        LCDManager.getInstance().remove(id);
                    }
                }, 0);
            }
        }
    };

    private ILCDServiceAIDL.Stub binderStub = new ILCDServiceAIDL.Stub() {
        @Override
        public int open(UsbDevice device) throws RemoteException {
            // The device key doubles as the handle returned to the client. 0 is returned when add
            // throws SecurityException.
            int id = USBMonitor.getDeviceKey(device);
            try {
                LCDManager.getInstance().add(id);
                return id;
            } catch (SecurityException e) {
                Logger.w(TAG, e);
                return 0;
            }
        }

        @Override
        public void release(int id) throws RemoteException {
            LCD lcd = LCDManager.getInstance().get(id);
            if (lcd != null) {
                int mode = displayModes.get(id);
                stopDisplayTask(id, mode);
                lcd.lcdDestroy();
                LCDManager.getInstance().remove(id);
            }
        }

        @Override
        public void releaseAll() throws RemoteException {
            // Delegates to LCDManager only. Running tasks, displayModes and callbacks are left as
            // they are.
            LCDManager.getInstance().release();
        }

        @Override
        public int setLuminance(int id, int value) throws RemoteException {
            LCD r = LCDManager.getInstance().get(id);
            // Returns -104 when no LCD exists for id. setSwitch and setBackLightAuto below do the
            // same.
            return (r != null) ? r.setLuminance(value) : -104;
        }

        @Override
        public int setSwitch(int id, boolean on) throws RemoteException {
            LCD r = LCDManager.getInstance().get(id);
            return (r != null) ? r.setSwitch(on) : -104;
        }

        @Override
        public int setBackLightAuto(int id, boolean on) throws RemoteException {
            LCD r = LCDManager.getInstance().get(id);
            return (r != null) ? r.setBackLightAuto(on) : -104;
        }


        @Override
        public int getCurrentDisplayMode(int id) throws RemoteException {
            // An id that was never recorded reads as DISPLAY_NONE.
            return displayModes.get(id, DisplayMode.DISPLAY_NONE);
        }

        @Override
        public LCDInfo getLCDInfo(int id) throws RemoteException {
            LCD r = LCDManager.getInstance().get(id);
            // Blocks the calling binder thread for up to one second while queryLCDInfo waits.
            return queryLCDInfo(r);
        }

        @Override
        public void startCaptureScreen(int id, int mode, ICaptureScreenCallbackAIDL callback) throws RemoteException {
            // Cancelling first keeps a pending logo timeout from switching the screen off during
            // capture.
            logoHandler.removeCallbacks(timeoutTask);

            LCD r = LCDManager.getInstance().get(id);
            if (r == null) {
                Logger.e(TAG, "startCaptureScreen lcd is null. displayMode = " + mode);
                return;
            }
            int lastMode = displayModes.get(id);
            // The previous mode's task is stopped before the callback list is replaced, so its
            // stopped event goes to the old list. The new callback is registered before
            // startCaptureDisplay so that it receives the prepare and started events.
            stopDisplayTask(id, lastMode);
            registerCaptureCallback(id, callback);
            startCaptureDisplay(id, mode, r);
        }

        @Override
        public void stopCaptureScreen(final int id) throws RemoteException {
            // Returns early once onDestroy has cleared running.
            try {
                stateLock.lock();
                if (!running) {
                    Logger.w(TAG, "LcdService has already destroyed!!!");
                    return;
                }
            } finally {
                stateLock.unlock();
            }
            int mode = displayModes.get(id);
            stopDisplayTask(id, mode);

            displayModes.put(id, DisplayMode.DISPLAY_NONE);
            // Unlike LCDBinder.stopCaptureScreen, this returns the panel to the logo with a
            // 30-second switch-off. The callbacks are killed last so that the stopped event from
            // stopDisplayTask still reaches clients.
            showLogoWithTimeout(id, 30 * 1000);

            killCaptureCallbacks(id);
        }

        /**
         * OLED整屏校正
         * @see LCD#setOledCalibration(int, int, int, int, byte[])
         */
        @Override
        public int setOledCalibration(int id, int VBat, int VOled, int compensatoryLuminance, int ratioMin, byte[] rgbs) {
            // Gates in order: an initialized proxy, readable firmware info, a project name whose
            // first three characters are R10 or R11, and an existing LCD. Each failed gate maps to
            // its own ResultCode; for example "R12A" gives ERROR_NOT_SUPPORTED, and a
            // two-character name fails the length check.
            CommandProxy proxy = CommandProxyManager.getInstance().getCommandProxy(id);
            if ((proxy != null) && proxy.isInit()) {
                FirmwareInfo firmwareInfo = proxy.syncFirmwareInfo();

                if (firmwareInfo != null) {

                    if (firmwareInfo.projectName.length() >= 3) {
                        String name = firmwareInfo.projectName.substring(0, 3);
                        if (name.equals("R10") || name.equals("R11")) {
                            LCD r = LCDManager.getInstance().get(id);
                            if (r != null) {
                                return r.setOledCalibration(VBat, VOled, compensatoryLuminance, ratioMin, rgbs);
                            } else {
                                return ResultCode.LCD_NOT_CREATED;
                            }
                        } else {
                            return ResultCode.ERROR_NOT_SUPPORTED;
                        }
                    } else {
                        return ResultCode.ERROR_NOT_SUPPORTED;
                    }
                } else {
                    return ResultCode.CONNECT_ERROR_NOT_CONNECTION;
                }
            }
            Logger.e("not init commandProxy");
            return ResultCode.ERROR_NO_DEVICE;
        }

        /**
         * OLED设备参数校正
         * @see LCD#setDeviceParaOledCalibration(int, int, int, int, byte[])
         */
        @Override
        public int setDeviceParaOledCalibration(int id, int VDD, int temperature, int ratio, int VOLED, byte[] rgbs) {
            // Same gate sequence and result codes as setOledCalibration.
            CommandProxy proxy = CommandProxyManager.getInstance().getCommandProxy(id);
            if ((proxy != null) && proxy.isInit()) {
                FirmwareInfo firmwareInfo = proxy.syncFirmwareInfo();

                if (firmwareInfo != null) {

                    if (firmwareInfo.projectName.length() >= 3) {
                        String name = firmwareInfo.projectName.substring(0, 3);
                        if (name.equals("R10") || name.equals("R11")) {
                            LCD r = LCDManager.getInstance().get(id);
                            if (r != null) {
                                return r.setDeviceParaOledCalibration(VDD, temperature, ratio, VOLED, rgbs);
                            } else {
                                return ResultCode.LCD_NOT_CREATED;

                            }
                        } else {
                            return ResultCode.ERROR_NOT_SUPPORTED;
                        }
                    } else {
                        return ResultCode.ERROR_NOT_SUPPORTED;
                    }
                } else {
                    return ResultCode.CONNECT_ERROR_NOT_CONNECTION;
                }
            }
            Logger.e("not init commandProxy");
            return ResultCode.ERROR_NO_DEVICE;
        }

        /**
         * 同步获取OLED设备参数校正
         * @see LCD#syncDeviceParaOledCalibration()
         */
        @Override
        public OledInfo getDeviceParaOledCalibration(int id) {
            // Same gates as the calibration setters, but every failure returns null after logging.
            CommandProxy proxy = CommandProxyManager.getInstance().getCommandProxy(id);
            if ((proxy != null) && proxy.isInit()) {
                FirmwareInfo firmwareInfo = proxy.syncFirmwareInfo();

                if (firmwareInfo != null) {

                    if (firmwareInfo.projectName.length() >= 3) {
                        String name = firmwareInfo.projectName.substring(0, 3);
                        if (name.equals("R10") || name.equals("R11")) {
                            LCD r = LCDManager.getInstance().get(id);
                            if (r != null) {
                                return r.syncDeviceParaOledCalibration();
                            } else {
                                return null;
                            }
                        } else {
                            Logger.e("device not support.");
                            return null;
                        }
                    } else {
                        Logger.e("device not support.");
                        return null;
                    }
                } else {
                    Logger.e("device not connect.");
                    return null;
                }
            }
            Logger.e("not init commandProxy");
            return null;
        }
    };


    /**
     * Does nothing when no LCD exists for the key; switchOff behaves the same.
     */
    private void switchOn(int deviceKey) {
        LCD r = LCDManager.getInstance().get(deviceKey);
        if (r != null) {
            r.setSwitch(true);
        }
    }

    private void switchOff(int deviceKey) {
        LCD r = LCDManager.getInstance().get(deviceKey);
        if (r != null) {
            r.setSwitch(false);
        }
    }


    /**
     * Called through LCDBinder once SyncScreenActivity holds a projection. It uses the task
     * created earlier by startCaptureDisplay, and if that task has since been stopped and removed,
     * no transfer starts and nothing is broadcast.
     */
    private void startSyncScreen2(int deviceKey, MediaProjection projection) {
        switchOn(deviceKey);
        DisplaySyncTask task = syncTasks.get(deviceKey);

        if (task != null) {
            int res = task.startTransfer(projection);
            broadcastStarted(deviceKey, 0, res);
        }
    }

    private void startCaptureDisplay(int deviceKey, int displayMode, LCD r) {
        switchOn(deviceKey);
        int res = 0;

        CommandProxy proxy = CommandProxyManager.getInstance().getCommandProxy(deviceKey);
        FirmwareInfo firmwareInfo = null;
        if (proxy != null) {
            // Firmware info is read only to choose the overlay display mode below.
            firmwareInfo = proxy.syncFirmwareInfo();
        }
        broadcastPrepare(deviceKey, displayMode);
        switch (displayMode) {
            // Sync mode only prepares the 1280x800 task and launches the consent activity. The
            // transfer and its started event come later, from startSyncScreen2.
            case DisplayMode.DISPLAY_SYNC:
                r.setDisplayMode(displayMode);
                DisplaySyncTask task0 = syncTasks.get(deviceKey, null);
                if (task0 == null) {
                    task0 = new DisplaySyncTask(deviceKey, r, 1280, 800, 1);
                    syncTasks.put(deviceKey, task0);
                }
                Intent i = new Intent(this, SyncScreenActivity.class);
                // A Service context can only start an activity with FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(SyncScreenActivity.KEY_SERVICE_ID, deviceKey);
                startActivity(i);
                break;
            case DisplayMode.DISPLAY_OVERLAY:
                // With no firmware info, setDisplayMode is skipped and the overlay task still
                // starts.
                if (firmwareInfo != null) {
                    // R10 设备的叠加显示使用模式0
                    if (StringUtils.isNotEmpty(firmwareInfo.projectName) && firmwareInfo.projectName.contains("R10")) {
                        r.setDisplayMode(0);
                    } else {
                        r.setDisplayMode(displayMode);
                    }
                }
                DisplayOverlayTask task = overlayTasks.get(deviceKey);
                if (task == null) {
                    task = new DisplayOverlayTask(deviceKey, r, 640, 400, 1);
                    overlayTasks.put(deviceKey, task);
                }
                res = task.startTransfer(this);
                broadcastStarted(deviceKey, displayMode, res);
                break;
            default:
                break;
        }

        // The mode is recorded for any value, including values the switch ignores.
        displayModes.put(deviceKey, displayMode);
    }


    /**
     * Each task is removed from its map before stopTransfer, so a second stop for the same key
     * finds nothing and broadcasts no duplicate stopped event. Modes other than sync and overlay
     * do nothing.
     */
    private void stopDisplayTask(int deviceKey, int mode) {
        switch (mode) {
            case DisplayMode.DISPLAY_SYNC:
                DisplaySyncTask task0 = syncTasks.get(deviceKey, null);
                if (task0 != null) {
                    syncTasks.remove(deviceKey);
                    int res0 = task0.stopTransfer();
                    broadcastStopped(deviceKey, mode, res0);
                }
                break;
            case DisplayMode.DISPLAY_OVERLAY:
                DisplayOverlayTask overlayTask = overlayTasks.get(deviceKey);
                if (overlayTask != null) {
                    overlayTasks.remove(deviceKey);
                    int res = overlayTask.stopTransfer();
                    broadcastStopped(deviceKey, mode, res);
                }
                break;
            default:
                break;
        }
    }

    private void showLogoWithTimeout(int deviceKey, long timeout) {
        // Copies running into a local under stateLock, so the check does not hold the lock while
        // the screen is driven.
        boolean running = false;
        try {
            stateLock.lock();
            running = this.running;
        } finally {
            stateLock.unlock();
        }

        if (!running) {
            return;
        }
        // Callers pass 30,000 ms. The panel is switched on and the logo queued now, and 30 s later
        // the timeout switches it off unless the mode has left NONE. With a timeout of 0 or less,
        // only the switch-off check is queued.
        if (timeout > 0) {
            //先打开屏幕并发送logo，再延迟检查是否关闭
            switchOn(deviceKey);
            // The ScreenTransferTask constructor runs here on the caller's thread: it marks the
            // mode NONE at once and copies logoBuffer as it stands at that moment.
            logoHandler.post(new ScreenTransferTask(deviceKey, logoBuffer));
        }
        // Each call posts a fresh timeoutTask, so a post still pending keeps its own id.
        timeoutTask = new ScreenTimeoutTask(startTime, this);
        timeoutTask.setDisplayId(deviceKey);
        logoHandler.postDelayed(timeoutTask, timeout);
    }

    private void registerCaptureCallback(int deviceKey, ICaptureScreenCallbackAIDL callback) {
        RemoteCallbackList<ICaptureScreenCallbackAIDL> callbackList = captureCallbacks.get(deviceKey);
        // Each call installs a fresh list, so only the latest callback for a device gets events.
        // The old list is replaced, not killed.
        callbackList = new RemoteCallbackList<>();
        captureCallbacks.put(deviceKey, callbackList);
        callbackList.register(callback);
    }

    private void killCaptureCallbacks(int deviceKey) {
        RemoteCallbackList<ICaptureScreenCallbackAIDL> callbackList = captureCallbacks.get(deviceKey);
        if (callbackList != null) {
            // kill unregisters every callback in the list before the entry is dropped.
            callbackList.kill();
            captureCallbacks.remove(deviceKey);
        }
    }

    private void broadcastPrepare(int deviceKey, int displayMode) {
        try {
            RemoteCallbackList<ICaptureScreenCallbackAIDL> lists = captureCallbacks.get(deviceKey);
            // beginBroadcast must be paired with finishBroadcast, which the finally block
            // guarantees. A RemoteException from one callback ends the loop for the rest.
            lists.beginBroadcast();
            try {
                int N = lists.getRegisteredCallbackCount();
                for (int i = 0; i < N; i++) {
                    lists.getBroadcastItem(i).onPrepare(deviceKey, displayMode);
                }
            } finally {
                lists.finishBroadcast();
            }
        } catch (RemoteException e) {
            Logger.w(TAG, e);
        }
    }

    private void broadcastStarted(int deviceKey, int displayMode, int errorCode) {
        try {
            RemoteCallbackList<ICaptureScreenCallbackAIDL> lists = captureCallbacks.get(deviceKey);
            lists.beginBroadcast();
            try {
                int N = lists.getRegisteredCallbackCount();
                for (int i = 0; i < N; i++) {
                    lists.getBroadcastItem(i).onStarted(deviceKey, displayMode, errorCode);
                }
            } finally {
                lists.finishBroadcast();
            }
        } catch (RemoteException e) {
            Logger.w(TAG, e);
        }
    }

    private void broadcastStopped(int deviceKey, int displayMode, int errorCode) {
        try {
            RemoteCallbackList<ICaptureScreenCallbackAIDL> lists = captureCallbacks.get(deviceKey);
            // A stop can happen after the callbacks were killed, for example when a reconnect
            // tears down a task, so a missing list is only logged.
            if (lists == null) {
                Logger.e(TAG, "captureCallbackList is null");
                return;
            }
            lists.beginBroadcast();
            try {
                int N = lists.getRegisteredCallbackCount();
                for (int i = 0; i < N; i++) {
                    lists.getBroadcastItem(i).onStopped(deviceKey, displayMode, errorCode);
                }
            } finally {
                lists.finishBroadcast();
            }
        } catch (RemoteException e) {
            Logger.w(TAG, e);
        }
    }

    /**
     * Sends a snapshot of the logo to one device's LCD as a 640x400 frame. The LCD is looked up
     * again when the task runs, so a device removed in between is skipped.
     */
    private class ScreenTransferTask implements Runnable {

        private int displayId;
        private ByteBuffer frameBuffer;

        private ScreenTransferTask(int deviceKey, byte[] pngBuff) {
            displayId = deviceKey;
            displayModes.put(deviceKey, DisplayMode.DISPLAY_NONE);
            if (pngBuff != null) {
                // The copy goes into a direct buffer of the full logo buffer length.
                frameBuffer = ByteBuffer.allocateDirect(pngBuff.length);
                frameBuffer.put(pngBuff, 0, pngBuff.length);
            }
        }

        @Override
        public void run() {
            LCD r = LCDManager.getInstance().get(displayId);
            if (r != null) {
                r.transferScreen(3, 640, 400, frameBuffer);
            }
        }
    }

    private class LogoLoaderTask implements Runnable {
        @Override
        public void run() {
            InputStream is = null;
            ByteArrayOutputStream bos = null;
            try {
                bos = new ByteArrayOutputStream();
                is = getAssets().open("logo.bin");
                // Reads repeat until the buffer is full or the asset ends.
                int off = 0;
                int n;
                while (off < logoBuffer.length
                        && (n = is.read(logoBuffer, off, logoBuffer.length - off)) > 0) {
                    off += n;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Switches a device off after the logo timeout. serviceRef is static, so every task shares the
     * soft reference set by the most recently created one.
     */
    private static class ScreenTimeoutTask implements Runnable {

        private long startTime;
        private int displayId;
        static SoftReference<LCDService> serviceRef;

        public ScreenTimeoutTask(long t, LCDService s) {
            startTime = t;
            serviceRef = new SoftReference<>(s);
        }

        public void setDisplayId(int id) {
            displayId = id;
        }

        @Override
        public void run() {
            LCDService service = serviceRef.get();
            if (service != null) {
                int mode = service.displayModes.get(displayId);
                // Acts only for the same service instance and only while the mode is still NONE.
                // Example: logo shown at t, overlay capture started at t+10 s; at t+30 s the mode
                // is OVERLAY, so the screen stays on.
                if (startTime == service.startTime && mode == DisplayMode.DISPLAY_NONE) {
                    service.switchOff(displayId);
                }
            }
        }
    }

    /**
     * In-process binder used by SyncScreenActivity. Its stopCaptureScreen switches the panel off
     * directly, with no logo and no running check. showLogo acts only when the device's mode is
     * NONE.
     */
    public class LCDBinder extends Binder {
        public void startSyncScreen(int deviceKey, MediaProjection projection) {
            startSyncScreen2(deviceKey, projection);
        }


        public void stopCaptureScreen(int deviceKey) {
            Logger.i(TAG, " LcdService#stopCaptureScreen ");
            int mode = displayModes.get(deviceKey);
            stopDisplayTask(deviceKey, mode);

            displayModes.put(deviceKey, DisplayMode.DISPLAY_NONE);
            switchOff(deviceKey);

            killCaptureCallbacks(deviceKey);
        }

        public void showLogo(int deviceKey) {
            Logger.i(TAG, " LcdService#showLogo ");
            int mode = displayModes.get(deviceKey, DisplayMode.DISPLAY_NONE);
            if (mode == DisplayMode.DISPLAY_NONE) {
                switchOn(deviceKey);
                showLogoWithTimeout(deviceKey, 30000);
            }
        }

    }

}
