/*
 * Hands out one GlassDisplay per device id, opening a session on the remote LCD service on first
 * request and caching it in a SparseArray keyed by device id. The release methods drop cache
 * entries, so the next request opens a fresh session.
 */
package com.selvovel.glass3.core.lcd.client;

import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.SparseArray;

import com.selvovel.glass3.core.lcd.ILCDServiceAIDL;
import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IDeviceAbility;
import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.exception.BaseException;

public class LCDClient implements ILCDClient {
    private static final String TAG = "LCDClient";

    private ILCDServiceAIDL lcdService;

    //已连接的设备
    private SparseArray<IDeviceAbility> abilities = new SparseArray<>();

    public LCDClient(IBinder service) {
        // A null or dead binder fails construction at once. The binder can still die later, so
        // every method checks it again.
        if (service == null || !service.isBinderAlive())
            throw new RuntimeException(TAG + " can't find AIDL");
        lcdService = ILCDServiceAIDL.Stub.asInterface(service);
        abilities.clear();
    }
    
    /**
     * 获取IGlassDisplay对象，用于Glass LCD屏幕交互操作
     * @param device
     * @return
     * @throws BaseException 如果device=null，则抛出错误码-2的异常；<br/>
     *                          如果Android版本>=6.0且没有SYSTEM_ALERT_WINDOW权限，则抛出错误码-912的异常；<br/>
     *                          如果LCDService连接已断开，则抛出错误码-105的异常；<br/>
     *                          如果打开失败，则抛出错误码-104的异常。<br/>
     *
     */
    @Override
    public IGlassDisplay getGlassDisplay(IGlassDevice device) throws BaseException {
        // The checks run in a fixed order and the first failure decides the code: null device -2,
        // missing overlay permission on Android M and later -912, unreachable service -105, failed
        // open -104.
        if(device == null) {
            throw new BaseException(-2, ResultCode.getErrorMessage(GodApplicationHolder.sContext, -2));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(GodApplicationHolder.sContext)) {
                throw new BaseException(-912, ResultCode.getErrorMessage(GodApplicationHolder.sContext, -912));
            }
        }
        if(lcdService == null || !lcdService.asBinder().isBinderAlive()) {
            // 抛出lcd Service 不可用的异常
            throw new BaseException(-105, ResultCode.getErrorMessage(GodApplicationHolder.sContext, -105));
        }
        GlassDisplay display = getOrOpenDisplay(device.getDeviceId(), device.getUsbDevice());
        if(display == null) {
            throw new BaseException(-104, ResultCode.getErrorMessage(GodApplicationHolder.sContext, -104));
        }
        return display;
    }

    private GlassDisplay getOrOpenDisplay(int deviceId, UsbDevice usbDevice) {
        if(lcdService == null || !lcdService.asBinder().isBinderAlive()) {
            return null;
        }
        GlassDisplay display = null;
        IDeviceAbility ability = abilities.get(deviceId);
        // A cached display whose serviceId is 0 has been released and is treated as absent. For
        // example, the first request for device 7 opens a session and caches it; later requests
        // return that same instance until it is released.
        if(ability == null || ability.getServiceId() == 0) {
            int serviceId = 0;
            try {
                serviceId = lcdService.open(usbDevice);
                // open returns 0 on failure. Nothing is cached then, and the caller gets null,
                // which getGlassDisplay turns into -104.
                if(serviceId != 0) {
                    display = new GlassDisplay(serviceId, lcdService);
                    abilities.put(deviceId, display);
                }
            } catch (RemoteException e) {
                Logger.error(TAG, "open:", e);
            }
        }else {
            display = (GlassDisplay)ability;
        }
        return display;
    }

    /**
     * 释放IGlassDisplay
     * @param deviceId 通过{@link IGlassDevice#getDeviceId()}获取
     * @param display 表示之前调用过{@link ILCDClient#getGlassDisplay(IGlassDevice)}返回的IGlassGlassDisplay对象
     */
    @Override
    public void release(int deviceId, IDeviceAbility display) {
        if(display == null) {
            Logger.warn(TAG, "Display is null");
            return;
        }
        abilities.remove(deviceId);
        display.release();
    }

    @Override
    public void releaseDevice(int deviceId) {
        // With no cached entry, release receives null, logs a warning and does nothing.
        release(deviceId, abilities.get(deviceId));
    }

    @Override
    public void releaseAll() {
        // The cached displays are dropped without calling their own release(), so they keep their
        // serviceId and capture helper.
        if(lcdService != null && lcdService.asBinder().isBinderAlive()) {
            try {
                lcdService.releaseAll();
            } catch (RemoteException e) {
                Logger.error(TAG, "release:", e);
            }
        }
        abilities.clear();
    }
}
