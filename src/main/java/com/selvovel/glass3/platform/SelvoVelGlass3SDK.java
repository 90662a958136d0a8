/*
 * Singleton entry point that apps use to start the glasses SDK, receive connection events and
 * fetch function clients. init checks storage, audio and overlay permissions, takes a file lock so
 * that only one app drives the device, registers a USB monitor and binds the platform services.
 * The service-state callback then sets platformService and notifies listeners. On USB attach it
 * requests permission; on connect it hands the device to platformService, whose callback records
 * an IGlass3Device in devices and may prompt a firmware update; on disconnect it removes the
 * device. Listener callbacks are posted to the main thread, and destroy undoes init and clears
 * listeners.
 */
package com.selvovel.glass3.platform;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.library.ParameterHolder;
import com.selvovel.glass3.library.usb.DeviceFilter;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glass3.platform.utils.Constacts;
import com.selvovel.glass3.platform.utils.SelvoVelAppLication;
import com.selvovel.glass3.platform.utils.PropertiesUtils;
import com.selvovel.glxss.common.utils.FileLocker;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.utils.StringUtils;
import pub.devrel.easypermissions.EasyPermissions;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 眼镜开发接口,SDK接口统一入口类
 * 开发者需引用这个类来调用功能接口
 *
 */
public class SelvoVelGlass3SDK {

    private static final String TAG = SelvoVelGlass3SDK.class.getSimpleName();
    /** 连接和断开设备监听列表 */
    private Set<ConnectionStatusListener> connectionListeners;
    /**
     * Volatile so that the double-checked getInstance never hands out a partly built object.
     */
    private static volatile SelvoVelGlass3SDK instance;
    private IPlatformServiceAIDL platformService;
    /** usb设备监听*/
    private USBMonitor usbMonitor;
    /** sdk 上下文 */
    private Context context;
    /** 文件锁,确保只有一个app操作设备 */
    private FileLocker fileLocker;
    /**
     * Main-looper handler. Listener notifications are posted through it so that callbacks run on
     * the UI thread, whichever thread the USB or binder event arrived on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 设备集合列表*/
    private Map<Integer,IGlass3Device> devices = new ConcurrentHashMap<Integer,IGlass3Device>();

    private SelvoVelGlass3SDK() {
        // A copy-on-write set lets listeners be added or removed while a posted notification
        // iterates over it, and a listener registered twice is kept once.
        connectionListeners = new CopyOnWriteArraySet<ConnectionStatusListener>();
    }

    /**
     * 对外提供的方法
     * 获取眼镜开发SDK,进行连接和开发操作
     * @return SDK实例
     */
    public static SelvoVelGlass3SDK getInstance() {
        if (instance==null) {

            synchronized (SelvoVelGlass3SDK.class) {
                if (instance==null) {
                    instance = new SelvoVelGlass3SDK();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化SDK,连接眼镜设备
     * @param context 上下文
     * @param listener 连接及断开设备事件回调
     */
    public synchronized void init(Context context , ConnectionStatusListener listener) {

        // The caller's own context is kept only for starting the occupied-device dialog; the rest
        // of init uses the application context.
        final Context callerContext = context;
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        /*listener不为Null的设置设备连接状态的监听*/
        registerConnectionListener(listener);

        /* 检查SDK所需权限*/
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Each missing permission is reported to the listener just registered, and init stops
            // before any lock or binding is taken, so init has to be called again once the
            // permission is granted.
            reportError(ErrorCode.NOT_PERMISSION_STORAGE);
            return;
        }
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
            reportError(ErrorCode.NOT_PERMISSION_AUDIO);
            return;
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // The overlay permission can only be queried from Android M onward; older versions
            // skip this check.
            if (!Settings.canDrawOverlays(context)) {
                reportError(ErrorCode.NOT_PERMISSION_OVERLAY);
                return;
            }
        }

        //已经bindService成功，并触发了onServiceConnected回调，sdk初始化完成
        if (ServiceConnectionManager.getInstance().isServiceConnected()) {
            // When the services are already bound, only the application setup runs again. The
            // lock, USB monitor and bindings from the earlier call are left as they are.
            SelvoVelAppLication.getInstance().applicationInit(context);
            return;
        }


        // Created once and kept across init calls; destroy sets it back to null.
        if (fileLocker==null) {
            fileLocker = new FileLocker(context.getApplicationContext(), Constacts.EXTERNAL_DIR_R10_PRIVATE, "usb_used");
        }
        //检查设备是否被占用
        boolean canLock = fileLocker.tryLock();
        // Another app holds the lock. The dialog is shown with that app's name, read from the lock
        // file, and the value 103 in the update_frimware extra; then SERVICE_OCCUPIED is reported.
        if (!canLock) {
            //设备被占用则弹出提示界面
            Intent intent = new Intent(context, ConnectDialogActivity.class);
            intent.putExtra("update_frimware", 103);
            intent.putExtra("app_name", fileLocker.readContent());
            // NEW_TASK lets the dialog start even when callerContext is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callerContext.startActivity(intent);
            reportError(ErrorCode.SERVICE_OCCUPIED);
            return;
        }

        SelvoVelAppLication.getInstance().applicationInit(context);

        //注册usb监听
        if (usbMonitor==null) {
            // Created only once. Attach, connect and disconnect events go to
            // deviceConnectListener, limited to devices that match the selvovel_device_filter
            // resource.
            usbMonitor = new USBMonitor(context, deviceConnectListener);
            final List<DeviceFilter> filter = DeviceFilter.getDeviceFilters(context,R.xml.selvovel_device_filter);
            usbMonitor.setDeviceFilter(filter);//设置过滤规则
            usbMonitor.register();
        }

        // 初始化
        this.context = context.getApplicationContext();
        // sContext must be set before the manager is initialised and before any client is built,
        // because ClientFactory reads its asset through it and ServiceConnectionManager.destroy
        // unbinds through it.
        GodApplicationHolder.sContext = context.getApplicationContext();
        ServiceConnectionManager.getInstance().init(GodApplicationHolder.sContext);
        //绑定服务，对服务状态监听
        ServiceConnectionManager.getInstance().bindServices(new IServiceConnectListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Events come from ServiceConnectionManager.setConnected, which passes Boolean old
                // and new values and fires only when the state changes.
                try {
                    boolean oldServiceConnectedState = (Boolean)evt.getOldValue();
                    boolean newServiceConnectedState = (Boolean)evt.getNewValue();
                    if (newServiceConnectedState) {
                        // The binder for type 1 is used as the platform service. If it is not
                        // bound, platformService keeps its previous value.
                        IBinder iBinder = ServiceConnectionManager.getInstance().getService(1);
                        if (iBinder!=null) {
                            platformService = IPlatformServiceAIDL.Stub.asInterface(iBinder);
                        }
                        // Devices are pruned before notifying, so the list handed to listeners
                        // holds only devices with USB permission.
                        removeDisconnectedDevices();
                        notifyServiceConnected();
                    }else {
                        // On disconnection every recorded device is released and dropped before
                        // listeners are told.
                        notifyServiceDisconnected();
                    }
                }catch (Exception e) {
                    Logger.error(TAG,e);
                }
            }
        });

    }

    /**
     * 对外提供的方法
     * 销毁SDK调用
     */
    public void destroy() {
        try{
            //null==context， 退出失败
            if(null!=context) {
                SelvoVelAppLication.getInstance().destroyApplication(context);
                ClientFactory.getInstance().releaseAll();
                ServiceConnectionManager.getInstance().destroy();

            }else {
                Logger.warn(TAG,"context is null");
            }

        }catch(Exception e) {
            // Failures here are only logged, so the USB, lock and listener cleanup below still
            // runs.
            Log.e(TAG, "", e);
        }

        if (usbMonitor != null) {
            usbMonitor.destroy();
            usbMonitor = null;
        }
        if (null!=fileLocker) {
            // Releasing the lock lets another app's init succeed at tryLock.
            fileLocker.release();
            fileLocker.destroy();
            fileLocker = null;
        }
        // After this, ClientFactory cannot load its asset and ServiceConnectionManager.destroy
        // skips unbinding until init runs again.
        GodApplicationHolder.sContext = null;
        // Listeners are cleared last, so notifications still queued on the main handler find an
        // empty set.
        clearListeners();
    }

    /**
     * 对外提供的方法
     * 添加连接设备的监听
     * @param connectionStatusListener
     * @return
     */
    public boolean registerConnectionListener(ConnectionStatusListener connectionStatusListener) {
        // Returns true only when a non-null listener was newly added; a null or already registered
        // listener gives false.
        boolean isOK = false;
        if (null==connectionListeners) {
            return isOK;
        }

        if (null!=connectionStatusListener) {
            isOK = connectionListeners.add(connectionStatusListener);
        }
        return isOK;
    }

    /**
     * 对外提供的方法
     * 移除连接设备的监听
     * @param connectionStatusListener
     * @return
     */
    public boolean unRegisterConnectionListener(ConnectionStatusListener connectionStatusListener) {
        // Returns true only when a registered, non-null listener was removed.
        boolean isOK = false;
        if (null==connectionListeners) {
            return isOK;
        }

        if (null!=connectionStatusListener && connectionListeners.contains(connectionStatusListener)) {
            isOK = connectionListeners.remove(connectionStatusListener);
        }
        return isOK;
    }

    /**
     * 清除所有连接设备的监听
     */
    private void clearListeners() {
        if (null!=connectionListeners) {
            connectionListeners.clear();
        }
    }

    /**
     * 用户检查sdk所对应的服务是否已经连接
     *
     * @return true表示服务器已经连接
     */
    public boolean isServiceConnected() {
        return ServiceConnectionManager.getInstance().isServiceConnected();
    }

    /**
     * 清除没有权限的设备
     */
    private void removeDisconnectedDevices() {

        // Only devices the monitor currently lists are checked. An entry whose USB device is no
        // longer listed stays in devices until a disconnect removes it.
        if(usbMonitor!=null) {
            for (UsbDevice device:usbMonitor.getDeviceList()) {
                int key = USBMonitor.getDeviceKey(device);
                if (!usbMonitor.hasPermission(device) && devices.containsKey(key)) {
                    devices.remove(key);
                }
            }
        }
    }


    /**
     * 获取指定的功能的客户端
     * @param clientType 参考{@link IGlass3Device} @Glass3DeviceClient 注解用法
     *
     * @return 根据指定不同的功能返回不同的 {@link IBaseClient}对象
     * @throws GlassException
     */
    public IBaseClient getGlass3Client(@IGlass3Device.Glass3DeviceClient int clientType) throws GlassException {
        // Clients need bound binders, so this fails at once with SERVICE_NOT_BIND while the
        // services are down.
        if (!isServiceConnected()) {
            throw new GlassException(context, ErrorCode.SERVICE_NOT_BIND);
        }

        ParameterHolder holder = null;

        // Each known type gets a ParameterHolder with the same value; any other value leaves
        // holder null and ends in CLIENT_NOT_FOUND.
        switch (clientType) {
            case IGlass3Device.Glass3DeviceClient.CAMERA: {
                holder = new ParameterHolder(IGlass3Device.Glass3DeviceClient.CAMERA);
            }
            break;
            case IGlass3Device.Glass3DeviceClient.LCD: {
                holder = new ParameterHolder(IGlass3Device.Glass3DeviceClient.LCD);
            }
            break;
            case IGlass3Device.Glass3DeviceClient.SENSOR: {
                holder = new ParameterHolder(IGlass3Device.Glass3DeviceClient.SENSOR);
            }
            break;
            case IGlass3Device.Glass3DeviceClient.KEY: {
                holder = new ParameterHolder(IGlass3Device.Glass3DeviceClient.KEY);
            }
            break;
            case IGlass3Device.Glass3DeviceClient.AI: {
                holder = new ParameterHolder(IGlass3Device.Glass3DeviceClient.AI);
                break;
            }
        }

        IBaseClient client = null;
        try{
            if (null!=holder) {
                // May return null when the factory cannot load its config, has no class for the
                // type, or the binder is not bound yet.
                client = ClientFactory.getInstance().createClient(holder);
            }else {
                throw new GlassException(context,ErrorCode.CLIENT_NOT_FOUND);
            }
        }catch(GlassException e) {
            throw e;
        }catch(Exception e) {
            // Reflection failures from the factory are logged rather than thrown, so the caller
            // receives null.
            Logger.error(TAG, "",e);
        }

        return client;
    }

    /**
     * 获取当前已授权的设备列表
     * @return [] size为0表示没有设备,size大于0表示有对应数量的设备
     *
     * @throws GlassException GlassException
     */
    public List<IGlass3Device> getGlass3DeviceList() throws GlassException {
        if (!isServiceConnected()) {
            throw new GlassException(context, ErrorCode.SERVICE_NOT_BIND);
        }
        removeDisconnectedDevices();

        // A new list is built on each call, so changes the caller makes to it leave devices
        // untouched.
        List<IGlass3Device> deviceList = new ArrayList<IGlass3Device>();
        for (Map.Entry<Integer, IGlass3Device> entry : devices.entrySet()) {
            deviceList.add(entry.getValue());
        }
        return deviceList;
    }

    /**
     * 找到指定的设备
     *
     * @param device UsbDevice
     * @return Glass3Device对象
     */
    private IGlass3Device findDevice(UsbDevice device) {
        if (devices.containsKey(USBMonitor.getDeviceKey(device))) {
            return devices.get(USBMonitor.getDeviceKey(device));
        }
        return null;
    }

    /**
     * 通知监听者服务已经连接了
     */
    private void notifyServiceConnected() {

        //need to post to the UI thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null!=connectionListeners) {
                    for (ConnectionStatusListener listener:connectionListeners) {
                        try {
                            // Each listener gets a freshly built list. If the service dropped
                            // before this runs, the GlassException is logged and that listener is
                            // skipped.
                            List<IGlass3Device> devices = getGlass3DeviceList();

                            listener.onServiceConnected(devices);
                        }catch(GlassException e) {
                            Logger.error(TAG,e.getMessage(),e);
                        }
                    }
                }
            }
        });

    }


    /**
     * 通知监听者服务已经断开了
     */
    private void notifyServiceDisconnected() {

        // Devices are released and cleared on the calling thread, before listeners hear of it on
        // the main thread.
        for (int key :devices.keySet()) {
            IGlass3Device device = devices.get(key);
            device.release();
        }
        devices.clear();

        //need to post to the UI thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null!=connectionListeners) {
                    for (ConnectionStatusListener listener:connectionListeners) {

                        listener.onServiceDisconnected();
                    }
                }
            }
        });

    }

    /**
     * 通知设备插入的监听
     * @param usbDevice 连接的设备
     */
    private void notifyDeviceConnected(final UsbDevice usbDevice) {
        //need to post to the UI thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null!=connectionListeners) {
                    // The lookup happens when the runnable runs, so it yields null if the device
                    // was removed in the meantime.
                    IGlass3Device device = findDevice(usbDevice);
                    for (ConnectionStatusListener listener:connectionListeners) {

                        listener.onDeviceConnect(device);
                    }
                }
            }
        });

    }

    /**
     * 通知设备取下的监听
     * @param usbDevice 连接的设备
     */
    private void notifyDeviceDisconnected(final UsbDevice usbDevice) {
        //need to post to the UI thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null!=connectionListeners) {
                    IGlass3Device device = findDevice(usbDevice);
                    if (null==device) {
                        // A device that was never recorded still gets a wrapper built for it, so
                        // listeners always receive a non-null object and release is called on it.
                        device = new Glass3Device.Builder(context,
                                usbDevice).build();
                    }
                    device.release();
                    for (ConnectionStatusListener listener:connectionListeners) {

                        listener.onDeviceDisconnect(device);
                    }
                    // Removal comes after the callbacks, so findDevice still returns the device
                    // while listeners run.
                    devices.remove(USBMonitor.getDeviceKey(usbDevice));
                }
            }
        });

    }

    /**
     * 通知错误码
     * @param errorCode
     */
    private void reportError(@ErrorCode.ErrorCodeDef final int errorCode) {
        reportErrorWithMessage(errorCode, null);
    }

    /**
     * 通知错误码 以及错误消息
     * @param errorCode
     * @param message
     */
    private void reportErrorWithMessage(@ErrorCode.ErrorCodeDef final int errorCode,
                                        final String message) {
        //need to post to the UI thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null!=connectionListeners) {
                    // This plain text is used when context is null, for example before init set
                    // it. With a context, an empty message is replaced by the localized text for
                    // the code.
                    String msg = "error code : " + errorCode;

                    if(null!=context) {
                        if (StringUtils.isEmpty(message)) {
                            msg = ErrorCode.getErrorMessage(context, errorCode);
                        } else {
                            msg = message;
                        }
                    }
                    for (ConnectionStatusListener listener:connectionListeners) {

                        listener.onError(errorCode,msg);
                    }
                }
            }
        });

    }
    /**
     * 设备连接监听
     */
    private final USBMonitor.OnDeviceConnectListener deviceConnectListener = new USBMonitor.OnDeviceConnectListener() {

        /**
         * called when device attached
         * @param device
         */
        @Override
        public void onAttach(UsbDevice device) {
            // Permission is requested only while fileLocker reports itself locked; otherwise
            // SERVICE_OCCUPIED is reported. The second requestPermission argument is true when the
            // connect dialog is open or isActivityOverly returns true, and false otherwise.
            Logger.info(TAG,  "OnDeviceConnectListener#onAttach:");
            if (fileLocker != null) {
                boolean isLocked = fileLocker.isLocked();
                if (isLocked) {
                    if (!ConnectDialogActivity.isOpen) {
                        if (SelvoVelAppLication.getInstance().isActivityOverly(context)) {
                            usbMonitor.requestPermission(device,true);
                        } else {
                            usbMonitor.requestPermission(device,false);
                        }
                    }else {
                        usbMonitor.requestPermission(device,true);
                    }
                } else {
                    reportError(ErrorCode.SERVICE_OCCUPIED);
                }
            }
        }

        /**
         * called when device is connected
         * @param device
         * @param ctrlBlock
         * @param createNew
         */
        @Override
        public void onConnect(final UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            Logger.info(TAG,  "OnDeviceConnectListener#onConnect:");
            // Without USB permission or a bound platformService, the matching error is reported
            // and the device is not recorded.
            if (usbMonitor.hasPermission(device)) {
                if (null != platformService) {
                    try {
                        // The platform service answers through this stub. It reuses an existing
                        // entry for the same device key and adds one only when none exists.
                        platformService.onConnect(device, new IDeviceConnectListener.Stub() {
                            @Override
                            public void onDeviceConnected(final long deviceID) throws RemoteException {
                                int deviceKey = USBMonitor.getDeviceKey(device);
                                IGlass3Device glass3Device = devices.get(deviceKey);
                                if (null == glass3Device) {
                                    glass3Device = new Glass3Device.Builder(context, device).build();

                                    devices.put(deviceKey, glass3Device);
                                }
                                // The firmware check runs only for vendor id 11785 with product id
                                // 49.
                                if (11785 == device.getVendorId() && 49 == device.getProductId()) {
                                    //检查固件版本更新
                                    checkFirmwareUpdate(deviceID);
                                }
                                // 通知设备连接
                                notifyDeviceConnected(device);
                            }

                            @Override
                            public void onDeviceConnectedEorr(int code) throws RemoteException {
                                // Codes from the service are passed straight through to listeners.
                                reportError(code);
                            }
                        });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    reportError(ErrorCode.SERVICE_NOT_BIND);
                }

            } else {
                reportError(ErrorCode.NOT_PERMISSION_USB);
            }
        }

        /**
         * called when device is disconnected
         * @param device
         * @param ctrlBlock
         */
        @Override
        public void onDisconnect(final UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            Logger.info(TAG,  "OnDeviceConnectListener#onDisconnect:");
            final int productId = device.getProductId();
            // The service is told about every disconnect, whether or not listeners are notified
            // below.
            if (null != platformService) {
                try {
                    platformService.onDisconnect(device);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Only product ids 65 and 49 lead to a listener notification and removal from devices;
            // other devices stay recorded.
            if (productId == 65 || productId == 49) {

                //通知SDK使用者设备已经断开
                notifyDeviceDisconnected(device);
            }

        }

        /**
         * called when device is detach
         * @param device
         */
        @Override
        public void onDettach(final UsbDevice device) {
            Logger.info(TAG,  "OnDeviceConnectListener#onDettach:");


        }

        /**
         * called when request permission canceled
         * @param device
         */
        @Override
        public void onCancel(final UsbDevice device) {
            Logger.info(TAG,  "OnDeviceConnectListener#onCancel:");
            // Listeners get NOT_PERMISSION_USB with the device's name and product name as the
            // message.
            reportErrorWithMessage(ErrorCode.NOT_PERMISSION_USB,"device not permission deviceName=" + device.getDeviceName() + " productName = " + device.getProductName());
        }
    };

    /**
     * 检查是否需要更新固件。
     *
     * @param deviceID long
     */
    private void checkFirmwareUpdate(long deviceID) {

        // The FirmwareVersion property is compared numerically with deviceID. With 5 configured
        // and deviceID 3, the dialog opens with extra 102; a missing property or a deviceID of 0
        // skips the check.
        Properties properties = PropertiesUtils.getProperties(context.getApplicationContext());
        String currentFirmwareVersion = properties.getProperty("FirmwareVersion");
        if (TextUtils.isEmpty(currentFirmwareVersion)) {

            return;
        }
        if (deviceID != 0) {
            if (Long.valueOf(currentFirmwareVersion) > deviceID) {
                // 弹出版本更新框
                Intent intent = new Intent(context, ConnectDialogActivity.class);
                intent.putExtra("update_frimware", 102);
                intent.putExtra("deviceID", deviceID);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NEW_TASK is needed because context here is the application context, not an
                // Activity.
                this.context.startActivity(intent);
            }
        }
    }

}
