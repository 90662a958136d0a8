/*
 * Runs a bound service that connects USB sensor devices to remote clients and passes each device's
 * sensor frames out to them. Local broadcasts drive the device side. A connect adds a sensor to
 * SensorManager through queueEvent and signals readyQueue. A disconnect destroys that sensor.
 * Clients call open with a UsbDevice to get a service id, which is the device key or 0 on failure,
 * and then register listeners and read or write the sensor switch under that id. Each opened
 * sensor gets a SensorEventDispatcher that filters frames by every listener's registered mask, and
 * onDestroy nulls listeners, after which registration fails and dispatch stops.
 */
package com.selvovel.glass3.core.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selvovel.glass3.library.sensor.Sensor;
import com.selvovel.glass3.library.sensor.SensorInfo;
import com.selvovel.glass3.library.sensor.SyncSensorListener;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glxss.common.service.HandlerService;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.utils.StringUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SensorService extends HandlerService {

    private static final String TAG = "SensorService";

    /**
     * Guards the listeners map and the get, destroy and remove steps in release, releaseAll, the
     * disconnect handler and onDestroy, so two teardowns of one id cannot interleave; the second
     * finds no sensor.
     */
    private final Object lock = new Object();
    /**
     * Hands a ready signal from the connect handler to an open call waiting for its sensor. With
     * capacity 1, a second offer made before any poll is dropped, and a pending true ends
     * whichever open polls next. open still re-reads SensorManager for its own id, so a signal
     * from another device leaves sensor null.
     */
    private ArrayBlockingQueue<Boolean> readyQueue = new ArrayBlockingQueue<>(1);

    /**
     * key: sensorServiceId
     * value: RemoteCallbackList<ISensorEventListener>
     */
    private SparseArray<RemoteCallbackList<ISensorEventListener>> listeners;


    //本地广播
    private LocalBroadcastManager broadcastManager;


    @Override
    public void onCreate() {
        super.onCreate();

        listeners = new SparseArray<>();

        broadcastManager = LocalBroadcastManager.getInstance(SensorService.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selvovel.glass3.sdk.device.connect");
        filter.addAction("com.selvovel.glass3.sdk.device.disConnect");
        // Only the connect and disconnect actions reach deviceReceiver; it stays registered until
        // the end of onDestroy.
        broadcastManager.registerReceiver(deviceReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private ISensorServiceAIDL.Stub binder = new ISensorServiceAIDL.Stub() {

        @Override
        public int open(UsbDevice device) throws RemoteException {
            // The id is the USB device key, the same key the connect handler stores the sensor
            // under; a return of 0 tells the caller that open failed.
            int serviceId = USBMonitor.getDeviceKey(device);
            try {
                Sensor sensor = SensorManager.getInstance().get(serviceId);
                // The sensor is added on the handler thread after the connect broadcast, so it may
                // not exist yet; poll blocks this binder thread for up to 500 ms for the ready
                // signal.
                if (sensor == null) {
                    Logger.warn(TAG, "wait 500ms to create sensor");
                    //传感器对象尚未创建，等待500ms
                    if (Boolean.TRUE.equals(readyQueue.poll(500, TimeUnit.MILLISECONDS))) {
                        sensor = SensorManager.getInstance().get(serviceId);
                    }
                }

                if (sensor != null) {
                    // The dispatcher captures only the id; listeners registered later under this
                    // id are looked up in listeners each time a frame arrives.
                    sensor.setSyncSensorListener(new SensorEventDispatcher(serviceId));
                } else {
                    Logger.warn(TAG, "get sensor fail");
                    serviceId = 0;
                }
            } catch (SecurityException e) {
                Logger.warn(TAG, e);
                serviceId = 0;
            } catch (InterruptedException e) {
                e.printStackTrace();
                serviceId = 0;
            }

            return serviceId;
        }

        @Override
        public void release(int serviceId) throws RemoteException {
            // An unknown id is ignored. Client registrations for the id stay in listeners, and the
            // listener is cleared before destroy and remove, in the same order the disconnect
            // handler uses.
            synchronized (lock) {
                Sensor sensor = SensorManager.getInstance().get(serviceId);
                if (sensor != null) {
                    sensor.setSyncSensorListener(null);
                    sensor.destroy();
                    SensorManager.getInstance().remove(serviceId);
                }
            }
        }

        @Override
        public void releaseAll() throws RemoteException {
            synchronized (lock) {
                // Releases every sensor SensorManager holds but leaves listeners and the receiver
                // in place, unlike onDestroy.
                SensorManager.getInstance().release();
            }
        }

        @Override
        public boolean registerSensorLister(int serviceId, int sensorType, ISensorEventListener listener) throws RemoteException {
            // A null listener or a negative mask is rejected before the lock is taken.
            if (listener != null && sensorType >= 0) {
                synchronized (lock) {
                    if (listeners == null ) {
                        Logger.error(TAG, "sensor event Listener is null");
                        return false;
                    }

                    // RemoteCallbackList links each entry to the client's binder, so a client
                    // whose process dies drops out without an unregister call.
                    RemoteCallbackList<ISensorEventListener> list = listeners.get(serviceId);
                    if (list == null) {
                        list = new RemoteCallbackList<>();
                        listeners.put(serviceId, list);
                    }

                    ListenerCookie cookie = new ListenerCookie();
                    cookie.sensorMask = sensorType;

                    // register replaces any entry for the same binder, so the cookie, and with it
                    // the mask, is the one passed last; it returns false once the list has been
                    // killed.
                    return list.register(listener, cookie);
                }
            } else {
                Logger.error(TAG, "register Sensor Listener is null");
                return false;
            }
        }

        @Override
        public boolean unregisterSensorListener(int serviceId, ISensorEventListener listener) throws RemoteException {
            if (listener == null) {
                Logger.error(TAG, "unregister Sensor Listener is null");
                return false;
            } else {
                synchronized (lock) {
                    if (listeners == null ) {
                        Logger.error(TAG, "sensor event Listener is null");
                        return false;
                    }

                    RemoteCallbackList<ISensorEventListener> list = listeners.get(serviceId);
                    // A missing list and a listener not in the list both give false; the per-id
                    // list stays even when it becomes empty.
                    if (list == null || !list.unregister(listener)) {
                        Logger.warn(TAG, "unregister sensor Listener is not contains");
                        return false;
                    }
                    return true;
                }
            }
        }

        @Override
        public int getSensorSwitch(int serviceId) throws RemoteException {
            Sensor sensor = SensorManager.getInstance().get(serviceId);
            if (sensor != null) {
                Logger.info(TAG, "getSensorSwitch = " + sensor.getSwitch());
                return sensor.getSwitch();
            } else {
                // Both switch methods return -804 when SensorManager holds no sensor for the id.
                return -804;
            }
        }

        @Override
        public int setSensorSwitch(int serviceId, int sensorType) throws RemoteException {
            Sensor sensor = SensorManager.getInstance().get(serviceId);
            if (sensor != null) {
                Logger.info(TAG, "setSensorSwitch = " + sensor.getSwitch() + " sensorType = " + sensorType);
                // The log shows the switch before the change; the sensor's own result is returned
                // unchanged.
                return sensor.setSwitch(sensorType);
            } else {
                return -804;
            }
        }
    };



    //USB设备连接与断开时的广播
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final UsbDevice device = intent.getParcelableExtra("device");

            // A broadcast without an action or a device extra is dropped before any work is
            // queued.
            if(StringUtils.isEmpty(action) || device == null){
                Logger.warn(TAG, "local receiver parameters is null. action = " + action + " device=" + device);
                return;
            }

            if("com.selvovel.glass3.sdk.device.connect".equals(action)){
                Logger.info(TAG, "SensorService#onConnect: " + device.getVendorId() + " " + device.getProductId());
                // The ready signal is offered only after add, so a waiting open finds the sensor
                // when it re-reads SensorManager.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        int serviceId = USBMonitor.getDeviceKey(device);
                        SensorManager.getInstance().add(serviceId);
                        readyQueue.offer(true);
                    }
                }, 0);

            } else if("com.selvovel.glass3.sdk.device.disConnect".equals(action)){
                //清空等待队列
                readyQueue.clear();
                // The queue was cleared just above on the receiver thread, before the queued
                // teardown, so a leftover ready signal cannot end an open's wait early.
                Logger.info(TAG, "SensorService#onDisconnect: " + device.getVendorId() + " " + device.getProductId());
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        int serviceId = USBMonitor.getDeviceKey(device);
                        // Takes lock like release, so a client release and this teardown cannot
                        // both destroy the same sensor.
                        synchronized (lock) {
                            Sensor sensor = SensorManager.getInstance().get(serviceId);
                            if (sensor != null) {
                                sensor.setSyncSensorListener(null);
                                sensor.destroy();
                                SensorManager.getInstance().remove(serviceId);
                            }
                        }
                    }
                }, 0);

            }

        }
    };


    /**
     * 传感器数据分发处理类
     */
    private class SensorEventDispatcher implements SyncSensorListener {

        /**
         * Fixed per dispatcher; selects which listener list gets this sensor's frames.
         */
        private int serviceId;

        public SensorEventDispatcher(int serviceId) {
            this.serviceId = serviceId;
        }

        @Override
        public void onSensorChanged(final SensorInfo sensorInfo) {
            try {
                handleSensorEvent(sensorInfo);
            } catch (RemoteException e) {
                Logger.error(TAG, e);
            }
        }

        private void handleSensorEvent(final SensorInfo sensorInfo) throws RemoteException {

            try{
                RemoteCallbackList<ISensorEventListener> list;
                // Only the map lookup holds lock, and the broadcast below runs outside it, so a
                // slow client callback does not block register, release or onDestroy.
                synchronized (lock) {
                    if(listeners == null){
                        Logger.error(TAG, "sensor service is destroyed.");
                        return;
                    }

                    list = listeners.get(serviceId);
                }
                if (list == null) {
                    Logger.error(TAG, "sensor listener not register");
                    return;
                }

                // beginBroadcast takes a snapshot of the registered callbacks and is paired with
                // finishBroadcast; when nobody is registered n is 0 and the loop is skipped.
                final int n = list.beginBroadcast();

                for (int i = 0; i < n; i++) {
                    try {
                        ISensorEventListener listener = list.getBroadcastItem(i);
                        ListenerCookie cookie = (ListenerCookie) list.getBroadcastCookie(i);
                        int sensorMask = cookie.sensorMask;
                        // mark lists the types present in this frame, and an event is sent only
                        // for types set both there and in the listener's mask. For example, a
                        // listener registered for acceleration and gravity that receives a frame
                        // marked acceleration and gyroscope gets one call, with type 1.
                        int sensorTypes = sensorInfo.mark;

                        if(SensorType.isExistAcclerationType(sensorMask) && SensorType.isExistAcclerationType(sensorTypes)){
                            listener.onSensorChanged(1,
                                    new SensorEvent(1, sensorInfo.acceleration, sensorInfo.acceleration.length, sensorInfo.acceleration_status));
                        }

                        if(SensorType.isExistGravityType(sensorMask) && SensorType.isExistGravityType(sensorTypes)){
                            listener.onSensorChanged(2,
                                    new SensorEvent(2, sensorInfo.gravity, sensorInfo.gravity.length, sensorInfo.gravity_status));
                        }

                        if(SensorType.isExistMagnetometerType(sensorMask) && SensorType.isExistMagnetometerType(sensorTypes)){
                            listener.onSensorChanged(4,
                                    new SensorEvent(4, sensorInfo.magnetometer, sensorInfo.magnetometer.length, sensorInfo.magnetometer_status));
                        }

                        if(SensorType.isExistGyroscopeType(sensorMask) && SensorType.isExistGyroscopeType(sensorTypes)){
                            listener.onSensorChanged(8,
                                    new SensorEvent(8, sensorInfo.gyroscope, sensorInfo.gyroscope.length, sensorInfo.gyroscope_status));
                        }

                        if(SensorType.isExistTemperatureType(sensorMask) && SensorType.isExistTemperatureType(sensorTypes)){
                            // Temperature is a single float, so it is wrapped in a one-element
                            // array with status 0 to fit SensorEvent; light below is handled the
                            // same way.
                            float[] temperature = new float[1];
                            temperature[0] = sensorInfo.temperature;
                            listener.onSensorChanged(32,
                                    new SensorEvent(32, temperature, temperature.length, 0));
                        }

                        if(SensorType.isExistEulerType(sensorMask) && SensorType.isExistEulerType(sensorTypes)){
                            listener.onSensorChanged(64,
                                    new SensorEvent(64, sensorInfo.euler, sensorInfo.euler.length, sensorInfo.orientation_status));
                        }

                        if(SensorType.isExistLightType(sensorMask) && SensorType.isExistLightType(sensorTypes)){
                            float[] light = new float[1];
                            light[0] = sensorInfo.light;
                            listener.onSensorChanged(128,
                                    new SensorEvent(128, light, light.length, 0));
                        }
                    }catch (Exception e){
                        // Caught per listener, so one dead or failing client does not stop
                        // delivery to the rest of the snapshot.
                        Logger.error(TAG, "failed to call ISensorEventListener#onSensorChanged", e);
                    }
                }

                list.finishBroadcast();
            }catch (Exception e){
                Logger.error(TAG, "failed to call handleSensorEvent");
            }

        }
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();

        // Under lock, every sensor is released and every callback list is killed, which
        // unregisters its clients and makes later register calls fail. listeners is then nulled so
        // binder calls and dispatchers see the service as gone.
        synchronized (lock) {
            SensorManager.getInstance().release();

            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.valueAt(i).kill();
                }
                listeners.clear();
                listeners = null;
            }
        }

        broadcastManager.unregisterReceiver(deviceReceiver);
    }

    /**
     * Attached to each registration as its RemoteCallbackList cookie and read back for each
     * listener in handleSensorEvent.
     */
    private static class ListenerCookie {
        //register sensor mask
        int sensorMask;
    }
}
