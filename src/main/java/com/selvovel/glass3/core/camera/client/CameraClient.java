/*
 * Opens cameras on a glass device through a remote UVC service and caches the opened handles.
 * Camera ids come from scanning the device's USB interfaces. A requested or default id is checked
 * against that list, then storage and audio permissions, then the service binder, and only after
 * that is the service asked to open the camera. Opened CameraDevice objects sit in a two-level
 * map, so a second open of the same camera returns the same object until one of the release
 * methods removes it.
 */
package com.selvovel.glass3.core.camera.client;

import android.Manifest;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.selvovel.glass3.core.R;
import com.selvovel.glass3.core.camera.IUVCService;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glxss.common.utils.HashUtils;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.exception.BaseException;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

public class CameraClient implements ICameraClient {

    /**
     * Outer key is the device id and inner key is HashUtils.hash(deviceId, cameraId); the values
     * are CameraDevice objects put there by openDevice.
     */
    private SparseArray<SparseArray<IDeviceAbility>> deviceAbilities = new SparseArray<>();
    private final IUVCService cameraService;

    public CameraClient(IBinder binder) {
        // A missing or dead binder fails construction, so each client starts with a live service;
        // liveness is checked again before each use because the remote side can die later.
        if (binder == null || !binder.isBinderAlive()) {
            throw new RuntimeException("CameraClient can't find AIDL");
        } else {
            cameraService = IUVCService.Stub.asInterface(binder);
        }
        deviceAbilities.clear();
    }

    private IUVCService getCameraService() {
        return cameraService;
    }

    /**
     * 获取Camera1ID列表
     */
    @Override
    public List<Integer> getCameraIdList(IGlassDevice glassDevice) throws BaseException {
        if (glassDevice == null) {
            throw new BaseException(-2,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -2));
        }
        List<Integer> cameraIds = new ArrayList<>();
        if (glassDevice == null) {
            return cameraIds;
        }
        UsbDevice usbDevice = glassDevice.getUsbDevice();
        if (usbDevice != null) {
            // Every interface of every configuration is scanned, and an interface whose
            // upper-cased name contains VIDEO IN adds its id. For example, interfaces named Video
            // In (id 1) and Audio (id 3) yield [1]. A null name counts as empty. The same id in
            // two configurations is listed twice.
            for (int i = 0; i < usbDevice.getConfigurationCount(); i++) {
                UsbConfiguration usbConfiguration = usbDevice.getConfiguration(i);
                for (int inf = 0; inf < usbConfiguration.getInterfaceCount(); inf++) {
                    UsbInterface usbInterface = usbConfiguration.getInterface(inf);
                    String name = usbInterface.getName() != null ? usbInterface.getName().toUpperCase() : "";
                    if (name.contains("VIDEO IN")) {
                        cameraIds.add(usbInterface.getId());

                    }
                }
            }
        }

        return cameraIds;
    }

    /**
     * 打开Camera1
     */
    @Override
    public ICameraDevice openCamera(IGlassDevice glassDevice, CameraStatusListener cameraStatusListener) throws BaseException {
        if (glassDevice == null) {
            throw new BaseException(-2,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -2));
        }
        int defaultCamera1ID = getDefaultCameraId(glassDevice);
        return openCamera(glassDevice, defaultCamera1ID, cameraStatusListener);
    }


    /**
     * 打开（camera1）
     */
    @Override
    public ICameraDevice openCamera(IGlassDevice glassDevice, int camera1Id, CameraStatusListener cameraStatusListener) throws BaseException {
        if (glassDevice == null) {
            throw new BaseException(-2,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -2));
        }
        return openCameraDevice(glassDevice, camera1Id, cameraStatusListener);
    }

    @Override
    public ICameraDevice2 openCamera2(IGlassDevice glassDevice, CameraStatusListener cameraStatusListener) throws BaseException {
        if (glassDevice == null) {
            throw new BaseException(-2,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -2));
        }
        int defaultCamera1ID = getDefaultCameraId(glassDevice);
        return openCamera2(glassDevice, defaultCamera1ID, cameraStatusListener);
    }

    @Override
    public ICameraDevice2 openCamera2(IGlassDevice glassDevice, int camera1Id, CameraStatusListener cameraStatusListener) throws BaseException {
        if (glassDevice == null) {
            throw new BaseException(-2,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -2));
        }
        // Both kinds of open go through openCameraDevice, so one CameraDevice type serves
        // ICameraDevice and ICameraDevice2, and the cache does not tell them apart.
        return openCameraDevice(glassDevice, camera1Id, cameraStatusListener);
    }


    /**
     * 获取默认的CameraId：返回列表中的第一个，列表为空时返回1
     */
    private int getDefaultCameraId(IGlassDevice glassDevice) throws BaseException {
        if (glassDevice == null){
            throw new BaseException(-2,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -2));
        }
        List<Integer> cameraIdList = getCameraIdList(glassDevice);
        // With no VIDEO IN interface the fallback id 1 is returned, but openCameraDevice then
        // misses it in the empty list and throws CameraException(1).
        int camera1Id = 1;
        if (cameraIdList.size() > 0) {
            camera1Id = cameraIdList.get(0);
        }
        return camera1Id;
    }

    /**
     * 打开Camera1Device
     */
    private CameraDevice openCameraDevice(IGlassDevice irGlassDevice, int cameraId, CameraStatusListener cameraStatusListener) throws BaseException {

        if (irGlassDevice == null) {
            throw new BaseException(-2,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -2));
        }

        List<Integer> cameraIdList = getCameraIdList(irGlassDevice);

        boolean isCameraIdExisted = false;
        // Negative ids fail without a scan; any other id must appear in a list that
        // getCameraIdList rebuilds from USB descriptors on every call.
        if (cameraId >= 0) {
            for (int i = 0; i < cameraIdList.size(); i++) {
                if (cameraIdList.get(i) == cameraId) {
                    isCameraIdExisted = true;
                    break;
                }
            }
        }
        if (!isCameraIdExisted) {
            throw new CameraException(1,
                    GodApplicationHolder.sContext.getString(R.string.selvovel_lib_code_error_camera_not_exist));
        }

        // A missing camera id is reported before a missing permission; storage (-910) is checked
        // before audio (-911), and both are needed even to open for preview only.
        if (!EasyPermissions.hasPermissions(GodApplicationHolder.sContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            throw new BaseException(-910,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -910));
        }

        if (!EasyPermissions.hasPermissions(GodApplicationHolder.sContext, Manifest.permission.RECORD_AUDIO)) {
            throw new BaseException(-911,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -911));
        }

        IUVCService cameraService = getCameraService();
        // Checked here so that a dead service gives -401; openDevice repeats the check and would
        // return null, which becomes -402.
        if (cameraService == null || !cameraService.asBinder().isBinderAlive()) {
            throw new BaseException(-401,
                    ResultCode.getErrorMessage(GodApplicationHolder.sContext, -401));
        }

        CameraDevice cameraDevice = openDevice(irGlassDevice.getDeviceId(), cameraId, irGlassDevice.getUsbDevice(), cameraStatusListener);

        if (cameraDevice != null) {
            return cameraDevice;
        }
        // openDevice returns null when the service is dead or its open call returned 0 or threw;
        // all cases become -402.
        throw new BaseException(-402,
                ResultCode.getErrorMessage(GodApplicationHolder.sContext, -402));
    }

    /**
     * 完成camera1 client打开
     */
    private CameraDevice openDevice(int deviceId, int cameraId, UsbDevice usbDevice, CameraStatusListener cameraStatusListener) {
        Logger.info("CameraClient", "open");
        IUVCService cameraService = getCameraService();
        if (null == cameraService || !cameraService.asBinder().isBinderAlive()) {
            return null;
        }
        CameraDevice cameraDevice = null;

        try {
            SparseArray<IDeviceAbility> clients = deviceAbilities.get(deviceId);
            if (clients == null) {
                clients = new SparseArray<>();
                deviceAbilities.put(deviceId, clients);
            }

            IDeviceAbility ability = clients.get(HashUtils.hash(deviceId, cameraId));
            // A cached ability with service id 0 counts as not opened and is replaced. The new
            // CameraDevice is built first because it is passed to cameraService.open.
            if (ability == null || ability.getServiceId() == 0) {
                cameraDevice = new CameraDevice(GodApplicationHolder.sContext, deviceId, cameraId, cameraService, cameraStatusListener);
                int serviceId = cameraService.open(cameraId, usbDevice, cameraDevice);
                // A service id of 0 means the open failed; the new object is not cached, so the
                // next call tries again.
                if (serviceId == 0) {
                    Logger.warn("CameraClient", "open camera fail");
                    return null;
                } else {
                    cameraDevice.setServiceId(serviceId);
                    clients.put(HashUtils.hash(deviceId, cameraId), cameraDevice);
                }
            } else {
                cameraDevice = (CameraDevice) ability;
            }

        } catch (Exception e) {
            Logger.error("CameraClient", "open:", e);
            return null;
        }
        return cameraDevice;
    }

    /**
     * 关闭并释放某个对象
     */
    @Override
    public void release(int deviceId, IDeviceAbility iDeviceAbility) {
        Logger.info("CameraClient", "release: deviceId = " + deviceId + "  client = " + iDeviceAbility);
        if (iDeviceAbility != null) {
            SparseArray<IDeviceAbility> clients = deviceAbilities.get(deviceId);
            if (clients != null) {
                // indexOfValue matches by identity, so only the exact cached object is removed;
                // release() runs on the given object whether or not it was cached.
                int index = clients.indexOfValue(iDeviceAbility);
                if (index >= 0) {
                    clients.removeAt(index);
                }
            }

            iDeviceAbility.release();
        }
    }

    /**
     * 关闭并释放某个对象 相关的Clients
     *
     * @param deviceId
     */
    @Override
    public void releaseDevice(int deviceId) {
        Logger.info("CameraClient", "releaseDevice: deviceId = " + deviceId);
        SparseArray<IDeviceAbility> clients = deviceAbilities.get(deviceId);
        if (clients == null) {
            return;
        }
        // Each cached ability for the device is released before its inner map is dropped.
        for (int i = 0; i < clients.size(); i++) {
            clients.valueAt(i).release();
        }
        deviceAbilities.remove(deviceId);
    }

    @Override
    public void releaseAll() {
        Logger.info("CameraClient", "releaseAll:" + this);
        IUVCService cameraService = getCameraService();
        // The service call is skipped when the binder is dead, and a RemoteException is only
        // logged. The cache is cleared either way, and release() is not called on the cached
        // abilities.
        if (cameraService != null && cameraService.asBinder().isBinderAlive()) {
            try {
                cameraService.releaseAll();
            } catch (RemoteException e) {
                Logger.error("CameraClient", "release:", e);
            }
        }
        deviceAbilities.clear();
    }

}
