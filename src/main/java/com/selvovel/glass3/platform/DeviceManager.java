/*
 * Wraps the platform service's AIDL binder for one device id and forwards each query or command
 * with that id. Remote failures are caught and turned into a fallback result: null for info and
 * custom-field reads, -1 for writes and update failures, false for echo cancellation. The firmware
 * update reports through UpdateFirmWareCallBack, which ConnectDialogActivity implements to end its
 * update screen. releaseAll releases and then drops the service, after which release() and
 * setAudioEchoCancelation return without a remote call.
 */
package com.selvovel.glass3.platform;

import android.os.IBinder;
import android.os.RemoteException;

import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.boot.DeviceInfo;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glxss.common.utils.Logger;

/**
 * <p>
 * 功    能：设备管理器
 */
public class DeviceManager implements IBaseClient {

    private final static String logTag = "DeviceManager";
    /**
     * Sent with every remote call; fixed at construction.
     */
    private int deviceId;
    /**
     * Proxy obtained from the binder; only releaseAll sets it to null.
     */
    private IPlatformServiceAIDL platformService;

    protected DeviceManager(int deviceId, IBinder iBinder) {
        // Rejecting a null or dead binder with IllegalArgumentException means every constructed
        // manager starts with a live service.
        if (iBinder == null || !iBinder.isBinderAlive()) {
            throw new IllegalArgumentException("Parameter iBinder cannot be null or dead");
        }
        this.deviceId = deviceId;
        platformService = IPlatformServiceAIDL.Stub.asInterface(iBinder);
    }

    /**
     * 获取固件信息
     *
     * @return 固件信息实体类
     */
    protected FirmwareInfo getFirmwareInfo() {
        try {
            return platformService.getFirmwareInfo(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取自定义Field
     *
     * @return 自定义Field, 错误为null
     */
    protected byte[] getCustomFields() {
        try {
            // Reads through the service's getSNInfo for this device; a RemoteException gives null.
            return platformService.getSNInfo(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 填充自定义Field
     *
     * @param data 自定义Data
     * @return 填充结果，远程调用异常时为-1
     */
    protected int writeCustomFields(byte[] data) {
        try {
            // Returns the service's result; only a RemoteException produces -1 here.
            return platformService.setSNInfo(deviceId, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取设备信息
     */
    protected DeviceInfo getDeviceInfo() {
        try {
            return platformService.getDeviceInfo(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取设备ID
     */
    public int getDeviceId() {
        return deviceId;
    }

    protected interface UpdateFirmWareCallBack {

        void onSuccess();

        void onFail(int errorCode);
    }

    protected void setUpdateFirmWareCallback(final UpdateFirmWareCallBack callback) {
        // A dead binder reports -1 at once on the caller's thread without a remote call.
        if (!platformService.asBinder().isBinderAlive()) {
            callback.onFail(-1);
            return;
        }
        try {
            // The listener's callbacks are forwarded on whatever thread delivers them, so the
            // receiver must post UI work itself, as ConnectDialogActivity does.
            platformService.updateFirmWare(deviceId, new IUpdateFirmWareListener.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    callback.onSuccess();
                }

                @Override
                public void onError(int i) throws RemoteException {
                    Logger.e("update error code:" + i);
                    callback.onFail(i);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            callback.onFail(-1);
        }
    }

    protected void release() {
        // A dropped or dead service makes release a no-op.
        if (platformService == null || !platformService.asBinder().isBinderAlive()) { return; }
        try {
            platformService.release(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release(int deviceId, IDeviceAbility deviceAbility) {
        // Both arguments are ignored; the device id fixed at construction is the one released.
        release();
    }

    @Override
    public void releaseDevice(int deviceId) {
        release();
    }

    @Override
    public void releaseAll() {
        if (platformService != null) {
            // Releases while the service is still set, then clears it so later calls skip the
            // remote side.
            release();
            platformService = null;
        }
    }

    /**
     * 设置是否开启回声消除
     */
    public boolean setAudioEchoCancelation(boolean enable) {
        if (platformService == null || !platformService.asBinder().isBinderAlive()) {
            return false;
        }
        try {
            return platformService.setAudioEchoCancelation(deviceId, enable);
        } catch (RemoteException e) {
            // A remote failure reads as echo cancellation not applied.
            return false;
        }
    }
}
