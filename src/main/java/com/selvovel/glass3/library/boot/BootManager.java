/*
 * Does the same per-usbBtType bookkeeping as the force-download manager, but for normal bootloader
 * sessions: addBoot stores a Boot only when bootloaderInit returns exactly 0, and removeBoot and
 * releaseManager end sessions with bootDestroy.
 */
package com.selvovel.glass3.library.boot;

import com.selvovel.glxss.common.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;

public class BootManager
{

    private static BootManager INSTANCE;
    private HashMap<Integer, Boot> boots;

    private BootManager()
    {
        this.boots = new HashMap<>();
    }

    /**
     * Lazy, synchronized creation gives one shared manager.
     */
    public static synchronized BootManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new BootManager();
        }

        return INSTANCE;
    }


    public void addBoot(int vendorId, int productId, int busNumber, int devAddr, int deviceV4L2Major, String sn,int usbBtType)
    {
        if (!boots.containsKey(usbBtType))
        {
            Boot boot = new Boot();
            /**
             * 1.初始化bootloader
             */
            int bootInitCode = boot.bootloaderInit(vendorId, productId, busNumber, devAddr,deviceV4L2Major, sn);

            /**
             * 2.初始化失败
             */
            if(bootInitCode != 0)
            {
                // bootloaderInit counts -202 as booted, but this check requires 0, so an
                // already-initialized device is torn down with bootDestroy and never stored.
                Logger.error("addBoot error init boot code:" + bootInitCode);
                /**
                 * 1.释放资源
                 * 2.初始化失败不记录
                 */
                boot.bootDestroy();
                return;
            }

            boots.put(usbBtType, boot);
        }
    }

    public void removeBoot(int usbBtType)
    {
        if (boots.containsKey(usbBtType))
        {
            boots.get(usbBtType).bootDestroy();
            boots.remove(usbBtType);
        }
    }

    public Boot getBoot(int usbBtType)
    {
        if (boots.containsKey(usbBtType))
        {
            return boots.get(usbBtType);
        }

        return null;
    }

    public void releaseManager()
    {
        Iterator iterator = boots.keySet().iterator();
        Integer usbBtType;
        Boot boot;
        while (iterator.hasNext())
        {
            usbBtType = (Integer) iterator.next();
            boot = boots.get(usbBtType);
            // Only booted entries get bootDestroy; every entry is removed through the iterator,
            // leaving the map empty.
            if (boot != null && boot.bootIsInited())
            {
                boot.bootDestroy();
            }
            iterator.remove();
        }
    }
}
