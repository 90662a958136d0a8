/*
 * Drives a USB bootloader session through static native calls. bootloaderInit or
 * bootForceDownloadInit opens the device and sets the booted flag, which gates reboot, mode
 * switching, serial-number reads and writes, and upgrades; only a 0 from the force-download path
 * also enables bootForceDownloaderDownload. The two synchronous serial-number wrappers turn native
 * callbacks into return values by waiting up to 500 ms on a one-slot queue. bootDestroy and
 * bootForceDownLoadDestroy clear both flags.
 */
package com.selvovel.glass3.library.boot;

import android.text.TextUtils;

import com.selvovel.glass3.library.ResultCode;
import com.selvovel.glxss.common.utils.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class Boot
{
    static
    {
        System.loadLibrary("selvovel_usb100");
        System.loadLibrary("common");
        System.loadLibrary("data");
        System.loadLibrary("boot");
    }

    private final AtomicBoolean booted = new AtomicBoolean(false);

    /**
     * 连接USB设备并初始化环境
     * 注意检查返回值，只有返回值为0或-202时才能认为初始化成功
     */
    public int bootloaderInit(int vendorId, int productId, int busNumber, int devAddr, int deviceV4L2Major, String sn)
    {
        int ret = -1;

        try
        {
            ret = this.nativeBootInit(vendorId, productId, busNumber, devAddr, deviceV4L2Major, sn);
        }
        catch (Exception ex)
        {
            Logger.error("Boot", ex);
        }

        // An exception from the native call leaves ret at -1, so booted becomes false and the
        // failure is logged.
        booted.set(ret == 0 || ret == ResultCode.BOOT_ERROR_ALREADY_INIT);
        if (!booted.get())
        {
            Logger.error("Boot", "open failed:result=" + ret);
        }

        return ret;
    }


    /**
     * Set only when bootForceDownloadInit returns exactly 0, so an already-initialized result
     * marks the object booted but still blocks bootForceDownloaderDownload.
     */
    private boolean forceDownloadReady;
    public int bootForceDownloadInit(int vendorId, int productId, int busNumber, int devAddr, int deviceV4L2Major, String sn)
    {
        int ret = -1;

        try
        {
            ret =  nativeForceDownloadInit(vendorId, productId, busNumber, devAddr, deviceV4L2Major, sn);
        }
        catch (Exception ex)
        {
            Logger.error("Boot", ex);
        }

        booted.set(ret == 0 || ret == ResultCode.BOOT_ERROR_ALREADY_INIT);
        if (!booted.get())
        {
            Logger.error("Boot", "open failed:result=" + ret);
        }

        if(ret == 0)
        {
            forceDownloadReady = true;
        }
        return ret;
    }

    private final static native int nativeForceDownloadInit(int vendorId, int productId, int busNumber, int devAddr, int deviceV4L2Major, String sn);

    public int bootForceDownloaderDownload(String wifiSn,String usbSn)
    {
        if(!forceDownloadReady)
        {
            Logger.error("Boot", "boot error not init");
            return ResultCode.BOOT_ERROR_NOT_INIT;
        }
        return nativeForceDownload(wifiSn,usbSn);

    }

    private final static native int nativeForceDownload(String wifiSn,String usbSn);


    public final boolean bootIsInited()
    {
        return booted.get();
    }

    public int bootReboot(int rebootType)
    {
        if (!booted.get())
        {
            Logger.error("Boot", "bootReboot-boot not init ");
            return ResultCode.BOOT_ERROR_NOT_INIT;
        }
        // A reboot clears the download flag, so a later download needs a fresh
        // bootForceDownloadInit that returns 0.
        forceDownloadReady = false;
        return nativeBootReboot(rebootType);
    }

    public int setEnterOtherMode(EnumBootModeType modeType)
    {
        if (!booted.get())
        {
            Logger.error("Boot", "bootReboot-boot not init ");
            return ResultCode.BOOT_ERROR_NOT_INIT;
        }
        // The enum's number is sent: 0 for boot mode, 1 for app mode.
        return nativeBootSetBoot(modeType.valueOf());
    }

    public int bootSyncDeviceInfo(ISyncFirmwareInfoCallback callback)
    {
        // Unlike the other device calls, this one is not gated on booted.
        return nativeBootSyncInfo(callback);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BootUpgradeType
    {
    }

    /**
     * 启动模式类型
     */
    public enum EnumBootModeType
    {
        BOOT_MODE_TYPE_BOOT(0),
        BOOT_MODE_TYPE_APP(1),

        ;

        int value;

        EnumBootModeType(int value)
        {
            this.value = value;
        }

        public int valueOf()
        {
            return value;
        }
    }

    public int bootWriteSnCode(String sn, IBootSnCallback callback)
    {
        if (!booted.get())
        {
            Logger.error("Boot", "bootWriteSnCode-Boot not init ");
            return ResultCode.BOOT_ERROR_NOT_INIT;
        }

        // The size sent is the UTF-8 byte count, not the character count; "é" is one char but 2
        // bytes. A null sn throws NullPointerException.
        byte[] data = sn.getBytes(Charset.forName("UTF-8"));
        return nativeBootWriteSn(data, data.length, callback);
    }

    public String bootWriteSnCode(String sn)
    {
        final ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<>(1);
        String value = null;
        // The wait happens only when the native write returns 0; a nonzero result, a null serial
        // in the callback, a 500 ms timeout or an interrupt all give null. The callback clears the
        // queue before offering, so a later callback replaces an earlier value.
        int result = bootWriteSnCode(sn, new IBootSnCallback()
        {
            @Override
            public void onSnCallback(int resultCode, String psn)
            {
                queue.clear();
                if (psn != null)
                {
                    queue.offer(psn);
                }
            }
        });

        if (result == 0)
        {
            try
            {
                value = queue.poll(500, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        return value;
    }

    public int bootReadSnCode(IBootSnCallback callback)
    {
        if (!booted.get())
        {
            Logger.error("Boot", "bootWriteSnCode-Boot not init ");
            // The callback gets -201 and null before the not-init code is returned, so
            // callback-based callers also learn of the failure.
            callback.onSnCallback(-201, null);
            return ResultCode.BOOT_ERROR_NOT_INIT;
        }

        return nativeBootReadSn(callback);
    }

    public String readSnCode()
    {
        final ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<>(1);
        String value = null;
        try
        {
            // Empty or null codes are ignored, so when not booted the callback's null is dropped
            // and poll returns null after the full 500 ms wait.
            bootReadSnCode(new IBootSnCallback()
            {
                @Override
                public void onSnCallback(int resultCode, String pcode)
                {
                    if (!TextUtils.isEmpty(pcode))
                    {
                        queue.clear();
                        queue.offer(pcode);
                    }
                }
            });

            value = queue.poll(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
            Logger.error("Boot", "readSnCode", e);
            Thread.currentThread().interrupt();
        }

        return value;

    }

    /**
     * @param isForce  是否强制更新
     * @param data     更新数据
     * @param size     数据长度
     * @param callback 升级结果回调
     */
    public int bootUpgrade(boolean isForce, byte[] data, int size, IBootUpgradeCallback callback)
    {
        if (!booted.get())
        {
            Logger.error("Boot", "bootUpgrade-Boot not init ");
            return ResultCode.BOOT_ERROR_NOT_INIT;
        }

        // The flag is inverted into the native action: isForce true sends 0, false sends 1.
        return nativeBootUpgrade(isForce ? 0 : 1, data, size, callback);
    }

    /**
     * 退出环境接口
     */
    public void bootDestroy()
    {
        // booted is cleared before the native teardown, so gated calls return BOOT_ERROR_NOT_INIT
        // from then on.
        booted.set(false);
        nativeBootDestroy();
        forceDownloadReady = false;
    }

    public void bootForceDownLoadDestroy()
    {
        booted.set(false);
        nativeBootForceDownLoadDestroy();
        forceDownloadReady = false;
    }

    private final static native int nativeBootInit(int vendorId, int productId, int busNumber, int devAddr, int deviceV4L2Major, String sn);

    private final static native int nativeBootReboot(int rebootType);

    private final static native int nativeBootSetBoot(int modeType);

    private final static native int nativeBootSyncInfo(ISyncFirmwareInfoCallback callback);

    private final static native int nativeBootUpgrade(int action, byte[] data, int size, IBootUpgradeCallback callback);

    private final static native int nativeBootWriteSn(byte[] sn, int size, IBootSnCallback callback);
    private final static native int nativeBootReadSn(IBootSnCallback callback);

    private final static native void nativeBootDestroy();

    private final static native void nativeBootForceDownLoadDestroy();
}
