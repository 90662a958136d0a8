/*
 * Hands out per-device sensor objects backed by a remote sensor service that is reached through a
 * binder. The constructor requires a live binder. getGlassSensor validates the device and the
 * connection, then openSensor either reuses the GlassSensor cached in a SparseArray under the
 * device id, or asks the service to open the USB device and caches the result if the returned
 * service id is non-zero. The release methods drop cache entries, and releaseAll also tells the
 * service to release everything. Each path that talks to the service first rechecks that the
 * binder is alive.
 */
package com.selvovel.glass3.core.sensor.client;

import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.selvovel.glass3.core.sensor.ISensorServiceAIDL;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.exception.BaseException;

public class SensorClient implements ISensorClient {

    private static final String TAG = "SensorClient";

    /**
     * Cache keyed by device id; openSensor treats an entry as usable only while its service id is
     * non-zero.
     */
    private SparseArray<IDeviceAbility> abilities = new SparseArray<>();
    private ISensorServiceAIDL sensorService;


    /**
     * Throws a RuntimeException on a null or dead binder, so sensorService is non-null after
     * construction.
     */
    public SensorClient(IBinder sensorService) {
        if (sensorService != null && sensorService.isBinderAlive()) {
            this.sensorService = ISensorServiceAIDL.Stub.asInterface(sensorService);
            this.abilities.clear();
        } else {
            throw new RuntimeException(TAG + " can't find AIDL");
        }
    }

    @Override
    public IGlassSensor getGlassSensor(IGlassDevice device) throws BaseException {
        if (device == null) {
            throw new BaseException(ResultCode.ERROR_INVALID_PARAM,ResultCode.getErrorMessage(GodApplicationHolder.sContext,ResultCode.ERROR_INVALID_PARAM));
        }
        if (sensorService == null || !sensorService.asBinder().isBinderAlive()) {
            throw new BaseException(ResultCode.SENSOR_ERROR_NOT_CONNECT,ResultCode.getErrorMessage(GodApplicationHolder.sContext,ResultCode.SENSOR_ERROR_NOT_CONNECT));
        }
        // A null result here covers three cases: a binder that died after the check above, a
        // RemoteException, or a zero service id.
        IGlassSensor glassSensor = openSensor(device.getDeviceId(), device.getUsbDevice());
        if (glassSensor == null) {
            throw new BaseException(ResultCode.SENSOR_NOT_CREATED,ResultCode.getErrorMessage(GodApplicationHolder.sContext,ResultCode.SENSOR_NOT_CREATED));
        }
        return glassSensor;
    }

    private GlassSensor openSensor(int deviceId, UsbDevice usbDevice) {
        if (sensorService == null || !sensorService.asBinder().isBinderAlive()) {
            return null;
        }
        GlassSensor glassSensor = null;
        IDeviceAbility sensor = abilities.get(deviceId);
        // The cast holds because openSensor is the only place that puts entries in the cache, and
        // it only stores GlassSensor instances.
        if (sensor != null && sensor.getServiceId() != 0) {
            glassSensor = (GlassSensor) sensor;
        } else {
            try {
                // A zero id counts as failure: nothing is cached and null is returned, so the next
                // call tries open again.
                int serviceId = sensorService.open(usbDevice);
                if (serviceId != 0) {
                    glassSensor = new GlassSensor(serviceId, sensorService);
                    abilities.put(deviceId,glassSensor);
                }
            } catch (RemoteException e) {
                Logger.e(TAG,"open:",e);
            }
        }
        return glassSensor;
    }


    @Override
    public void release(int deviceId,IDeviceAbility abilitySensor) {
        if (abilitySensor == null) {
            Logger.w(TAG,"sensor is null");
            return;
        }
        // The entry is removed first, so a later openSensor for this id calls open on the service
        // again.
        abilities.remove(deviceId);
        abilitySensor.release();
    }

    @Override
    public void releaseDevice(int deviceId) {
        IDeviceAbility sensor = abilities.get(deviceId);
        // With no cached entry the lookup gives null, and release then only logs a warning.
        release(deviceId,sensor);
    }

    @Override
    public void releaseAll() {
        if (sensorService != null && sensorService.asBinder().isBinderAlive()) {
            try {
                sensorService.releaseAll();
            } catch (RemoteException e) {
                Logger.e(TAG,"release:",e);
            }
        }
        // The cache is cleared even when the binder is dead or the remote call fails.
        abilities.clear();
    }
}
