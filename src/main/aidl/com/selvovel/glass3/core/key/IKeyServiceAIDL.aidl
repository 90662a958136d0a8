package com.selvovel.glass3.core.key;

import android.hardware.usb.UsbDevice;
import com.selvovel.glass3.core.key.IKeyEventListener;

// The glasses key service: open() gives the service id the other calls take.
interface IKeyServiceAIDL {
    int open(in UsbDevice device);
    void release(int id);
    void releaseAll();
    boolean registerKeyEventLister(int id, IKeyEventListener listener);
    boolean unregisterKeyEventListener(int id, IKeyEventListener listener);
}
