/*
 * Wraps one opened sensor id on the remote sensor service for an app. Each SensorListener gets one
 * ISensorEventListener stub, kept in listenerMap with the types it asked for. Stubs are called on
 * binder threads and post every event to a private handler thread, so app listeners run there.
 * Switch queries read the service's current bitmask and test one type, while switch setters read
 * it, set or clear one bit and write it back. Each call first checks isServiceAlive, and release
 * zeroes serviceId and quits the handler, after which registration, queries and setters return
 * false or do nothing.
 */
package com.selvovel.glass3.core.sensor.client;

import android.os.Handler;
import android.os.RemoteException;

import com.selvovel.glass3.core.sensor.ISensorEventListener;
import com.selvovel.glass3.core.sensor.ISensorServiceAIDL;
import com.selvovel.glass3.core.sensor.SensorEvent;
import com.selvovel.glass3.core.sensor.SensorType;
import com.selvovel.glxss.common.thread.HandlerThreadUtils;
import com.selvovel.glxss.common.utils.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GlassSensor implements IGlassSensor {

    private static final String TAG = "GlassSensor";

    //key: SensorListener
    //value: the holder of ISensorEventListener.Stub object
    private ConcurrentMap<SensorListener, ListenerHolder> listenerMap = new ConcurrentHashMap<>();

    /**
     * 0 means there is no usable id, either because open failed or because release ran;
     * isServiceAlive treats it as dead.
     */
    private int serviceId;
    private ISensorServiceAIDL service;
    /**
     * Nulled by release or finalize; an event arriving after that is dropped instead of posted.
     */
    private Handler handler;

    public GlassSensor(int serviceId, ISensorServiceAIDL service) {
        this.serviceId = serviceId;
        this.service = service;
        //初始化用于回调的子线程
        this.handler = HandlerThreadUtils.createHandler("GlassSensor");
    }

    /**
     * The callback thread is quit here, when the object is collected, unless release() already quit it.
     */
    @Override
    protected void finalize() throws Throwable {
        Logger.info(TAG, "finalize()");
        if(handler != null){
            HandlerThreadUtils.quit(handler);
            handler = null;
        }
        super.finalize();
    }

    @Override
    public int getServiceId() {
        return serviceId;
    }

    @Override
    public void release() {
        // The remote release is skipped when the binder is dead or the id is already 0, but the
        // local cleanup below still runs.
        if (isServiceAlive()) {
            try {
                service.release(serviceId);
            } catch (RemoteException e) {
                Logger.error(TAG, "release:", e);
            }
        }

        // Zeroing the id makes isServiceAlive false, so every later call skips the service.
        serviceId = 0;
        if (handler != null) {
            HandlerThreadUtils.quit(handler);
            handler = null;
        }
    }

    @Override
    public boolean registerSensorLister(int sensorType, SensorListener listener) {
        if (!isServiceAlive()) {
            return false;
        }

        try {
            ISensorEventListener.Stub stub;
            //已经注册过的sensorListener不再重复注册，只合并传入service的sensor类型
            if (!listenerMap.containsKey(listener)) {
                stub = new ISensorEventListener.Stub() {
                    @Override
                    public void onSensorChanged(final int sensor, final SensorEvent data) throws RemoteException {

                        // Runs on a binder thread and reads the field once into a local, so a
                        // concurrent release cannot null it between the check and post.
                        Handler callbackHandler = handler;
                        if (callbackHandler != null) callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onSensorChanged(data);
                            }
                        });

                    }
                };

                // The first registration stores the requested types as given; later registrations
                // widen them.
                listenerMap.put(listener, new ListenerHolder(stub, sensorType));
            } else {
                // Reusing the stub means the service sees the same binder again, and its
                // RemoteCallbackList replaces the old entry, so the service's mask becomes the
                // merged one built below.
                stub = listenerMap.get(listener).stub;

                //将旧的SensorType叠加到新的SensorType上
                int tempSensorType = listenerMap.get(listener).sensorMask;
                // Each old type is ORed in, so the result is the union of old and new. For
                // example, a listener registered for GRAVITY and then for EULER is sent
                // GRAVITY|EULER. Bits are copied one by one, so only these seven types carry over.
                if(SensorType.isExistAcclerationType(tempSensorType)){
                    sensorType |= SensorType.ACCELERATION;
                }
                if(SensorType.isExistGravityType(tempSensorType)){
                    sensorType |= SensorType.GRAVITY;
                }

                if(SensorType.isExistMagnetometerType(tempSensorType)){
                    sensorType |= SensorType.MAGNETOMETER;
                }

                if(SensorType.isExistGyroscopeType(tempSensorType)){
                    sensorType |= SensorType.GYROSCOPE;
                }

                if(SensorType.isExistTemperatureType(tempSensorType)){
                    sensorType |= SensorType.TEMPERATURE;
                }

                if(SensorType.isExistEulerType(tempSensorType)){
                    sensorType |= SensorType.EULER;
                }

                if(SensorType.isExistLightType(tempSensorType)){
                    sensorType |= SensorType.LIGHT;
                }

                // The merged mask is stored before the remote call, so the next merge starts from
                // it.
                listenerMap.get(listener).sensorMask = sensorType;
            }

            // Returns the service's register result; a RemoteException falls through to false
            // below.
            return service.registerSensorLister(serviceId, sensorType, stub);

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean unregisterSensorListener(SensorListener listener) {
        if (!isServiceAlive()) {
            Logger.warn(TAG, "unregister listener parameters is null");
            return false;
        }

        // Only listeners in the map can be unregistered, and the entry is removed before the
        // remote call, so it is gone whatever the call returns.
        if (listenerMap.containsKey(listener)) {
            try {
                ListenerHolder holder = listenerMap.remove(listener);
                ISensorEventListener.Stub stub = holder.stub;
                return service.unregisterSensorListener(serviceId, stub);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean isAccelerationOpened() {
        if (!isServiceAlive()) {
            return false;
        }

        // A dead service or a RemoteException reads as not opened, like a cleared bit.
        try {
            // Each query costs one remote call and reads the live switch, not the masks registered
            // through this object.
            int sensorType = service.getSensorSwitch(serviceId);
            return SensorType.isExistAcclerationType(sensorType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isGravityOpened() {
        if (!isServiceAlive()) {
            return false;
        }

        try {
            int sensorType = service.getSensorSwitch(serviceId);
            return SensorType.isExistGravityType(sensorType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isMagnetometerOpened() {
        if (!isServiceAlive()) {
            return false;
        }

        try {
            int sensorType = service.getSensorSwitch(serviceId);
            return SensorType.isExistMagnetometerType(sensorType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isGyroscopeOpened() {
        if (!isServiceAlive()) {
            return false;
        }

        try {
            int sensorType = service.getSensorSwitch(serviceId);
            return SensorType.isExistGyroscopeType(sensorType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isTemperatureOpened() {
        if (!isServiceAlive()) {
            return false;
        }

        try {
            int sensorType = service.getSensorSwitch(serviceId);
            return SensorType.isExistTemperatureType(sensorType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isEulerOpened() {
        if (!isServiceAlive()) {
            return false;
        }

        try {
            int sensorType = service.getSensorSwitch(serviceId);
            return SensorType.isExistEulerType(sensorType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
    @Override
    public boolean isLightOpened() {
        if (!isServiceAlive()) {
            return false;
        }

        try {
            int sensorType = service.getSensorSwitch(serviceId);
            return SensorType.isExistLightType(sensorType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isAllSensorOpened() {
        if (!isServiceAlive()) {
            return false;
        }

        try {
            int sensorType = service.getSensorSwitch(serviceId);
            // What counts as all is decided by isExistAllType.
            return SensorType.isExistAllType(sensorType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setAccelerationSwitch(boolean enabled) {
        if (!isServiceAlive()) {
            return;
        }

        try {
            // The current switch is fetched, one bit is changed and the whole value is sent back,
            // so the other types keep their state.
            int sensorType = service.getSensorSwitch(serviceId);

            if (enabled) {
                sensorType = sensorType | SensorType.ACCELERATION;
            } else {
                // Subtracting only when the bit is set clears it; subtracting an absent bit would
                // change other types' bits.
                if (SensorType.isExistAcclerationType(sensorType)) {
                    sensorType = sensorType - SensorType.ACCELERATION;
                }
            }

            // The service's result is only logged, so callers get no signal of success.
            int ret = service.setSensorSwitch(serviceId, sensorType);
            Logger.info(TAG, "setAccelerationSwitch ret = " + ret);
        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void setGravitySwitch(boolean enabled) {
        if (!isServiceAlive()) {
            return;
        }

        try {
            int sensorType = service.getSensorSwitch(serviceId);

            if (enabled) {
                sensorType = sensorType | SensorType.GRAVITY;
            } else {
                if (SensorType.isExistGravityType(sensorType)) {
                    // Follows the acceleration setter: the gravity bit is removed only if the read
                    // value has it.
                    sensorType = sensorType - SensorType.GRAVITY;
                }
            }

            int ret = service.setSensorSwitch(serviceId, sensorType);
            Logger.info(TAG, "setGravitySwitch ret = " + ret);
        } catch (RemoteException e) {
            Logger.error(TAG, e);

        }

    }

    @Override
    public void setMagnetometerSwitch(boolean enabled) {
        if (!isServiceAlive()) {
            return;
        }

        try {

            int sensorType = service.getSensorSwitch(serviceId);
            if (enabled) {
                sensorType = sensorType | SensorType.MAGNETOMETER;
            } else {
                if (SensorType.isExistMagnetometerType(sensorType)) {
                    sensorType = sensorType - SensorType.MAGNETOMETER;
                }
            }

            int ret = service.setSensorSwitch(serviceId, sensorType);
            Logger.info(TAG, "setMagnetometerSwitch ret = " + ret);

        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }

    }

    @Override
    public void setGyroscopeSwitch(boolean enabled) {
        if (!isServiceAlive()) {
            return;
        }

        try {

            int sensorType = service.getSensorSwitch(serviceId);
            if (enabled) {
                sensorType = sensorType | SensorType.GYROSCOPE;
            } else {
                if (SensorType.isExistGyroscopeType(sensorType)) {
                    sensorType = sensorType - SensorType.GYROSCOPE;
                }
            }

            int ret = service.setSensorSwitch(serviceId, sensorType);
            Logger.info(TAG, "setGyroscopeSwitch ret = " + ret);

        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }

    }

    @Override
    public void setTemperatureSwitch(boolean enabled) {
        if (!isServiceAlive()) {
            return;
        }

        try {

            int sensorType = service.getSensorSwitch(serviceId);
            if (enabled) {
                sensorType = sensorType | SensorType.TEMPERATURE;
            } else {
                if (SensorType.isExistTemperatureType(sensorType)) {
                    // Same guard as the other setters, applied to the temperature bit.
                    sensorType = sensorType - SensorType.TEMPERATURE;
                }
            }

            int ret = service.setSensorSwitch(serviceId, sensorType);
            Logger.info(TAG, "setSensorSwitch ret = " + ret);

        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }

    }
    @Override
    public void setEulerSwitch(boolean enabled) {
        if (!isServiceAlive()) {
            return;
        }

        try {

            int sensorType = service.getSensorSwitch(serviceId);
            if (enabled) {
                sensorType = sensorType | SensorType.EULER;
            } else {
                if (SensorType.isExistEulerType(sensorType)) {
                    sensorType = sensorType - SensorType.EULER;
                }
            }

            int ret = service.setSensorSwitch(serviceId, sensorType);
            Logger.info(TAG, "setSensorSwitch ret = " + ret);

        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }

    }

    @Override
    public void setLightSwitch(boolean enabled) {
        if (!isServiceAlive()) {
            return;
        }

        try {

            int sensorType = service.getSensorSwitch(serviceId);
            if (enabled) {
                sensorType = sensorType | SensorType.LIGHT;
            } else {
                if (SensorType.isExistLightType(sensorType)) {
                    sensorType = sensorType - SensorType.LIGHT;
                }
            }

            int ret = service.setSensorSwitch(serviceId, sensorType);
            Logger.info(TAG, "setSensorSwitch ret = " + ret);

        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }

    }

    @Override
    public void setAllSensorSwitch(boolean enabled) {
        if (!isServiceAlive()) {
            return;
        }

        try {
            int sensorType = 0;

            if (enabled) {
                // ALL is 0xEF = 1+2+4+8+32+64+128, the seven types with bit 0x10 left out.
                // Disabling sends 0 without reading the current switch.
                sensorType = SensorType.ALL;
            }

            // One remote call either way; the result is only logged.
            int ret = service.setSensorSwitch(serviceId, sensorType);
            Logger.info(TAG, "setAllSensorSwitch ret = " + ret);

        } catch (RemoteException e) {
            Logger.error(TAG, e);
        }

    }

    private boolean isServiceAlive() {
        ISensorServiceAIDL service = this.service;
        // The field is read into a local so the null check and asBinder use the same reference;
        // isBinderAlive becomes false once the service's process dies.
        return serviceId != 0 && service != null && service.asBinder().isBinderAlive();
    }

    /**
     * stub is kept so unregister passes the same binder, and sensorMask is the union of every type
     * registered for the listener, used as the start of the next merge.
     */
    private static class ListenerHolder {
        ISensorEventListener.Stub stub;
        int sensorMask;

        private ListenerHolder(ISensorEventListener.Stub stub, int sensorMask) {
            this.stub = stub;
            this.sensorMask = sensorMask;
        }
    }

}
