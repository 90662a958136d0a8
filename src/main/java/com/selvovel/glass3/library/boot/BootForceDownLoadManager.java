/*
 * Keeps at most one force-download Boot per usbBtType in a lazily made singleton. addBoot does
 * nothing for a type already present and otherwise stores the Boot only when bootForceDownloadInit
 * returns 0; removeBoot and releaseManager end sessions with bootForceDownLoadDestroy and drop
 * them from the map.
 */
package com.selvovel.glass3.library.boot;

import com.selvovel.glxss.common.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;

public class BootForceDownLoadManager
{

    private static BootForceDownLoadManager INSTANCE;
    private HashMap<Integer, Boot> boots;

    private BootForceDownLoadManager()
    {
        this.boots = new HashMap<>();
    }

    /**
     * Lazy creation is synchronized, so concurrent first calls share one instance.
     */
    public static synchronized BootForceDownLoadManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new BootForceDownLoadManager();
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
            int bootInitCode = boot.bootForceDownloadInit(vendorId, productId, busNumber, devAddr,deviceV4L2Major, sn);

            /**
             * 2.初始化失败
             */
            if(bootInitCode != 0)
            {
                // Any nonzero code, including -202, is released with bootForceDownLoadDestroy and not stored,
                // so getBoot returns null for that type.
                Logger.error("addBoot error init boot code:" + bootInitCode);
                /**
                 * 1.释放资源
                 * 2.初始化失败不记录
                 */
                boot.bootForceDownLoadDestroy();
                return;
            }

            // Only Boots whose force-download init returned 0 at add time are stored, so getBoot
            // returns such an instance or null.
            boots.put(usbBtType, boot);
        }
    }

    public void removeBoot(int usbBtType)
    {
        if (boots.containsKey(usbBtType))
        {
            boots.get(usbBtType).bootForceDownLoadDestroy();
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
            // Entries whose Boot reports not booted are removed without a native teardown;
            // iterator.remove empties the map while iterating without breaking the iterator.
            if (boot != null && boot.bootIsInited())
            {
                boot.bootForceDownLoadDestroy();
            }
            iterator.remove();
        }
    }
}
