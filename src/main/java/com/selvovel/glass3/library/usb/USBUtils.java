package com.selvovel.glass3.library.usb;

/**
 * USB helpers.
 */
public class USBUtils {
    private static final String DEFAULT_USBFS = "/dev/bus/usb";

    /**
     * The usbfs directory of an opened device: its device name without the bus and device number
     * (e.g. "/dev/bus/usb" for "/dev/bus/usb/001/002").
     */
    public static String getUSBFSName(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null) {
            return DEFAULT_USBFS;
        }
        String name = ctrlBlock.getDeviceName();
        String[] parts = name == null ? null : name.split("/");
        if (parts == null || parts.length < 3) {
            return DEFAULT_USBFS;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length - 2; i++) {
            if (parts[i].length() > 0) {
                sb.append('/').append(parts[i]);
            }
        }
        return sb.length() == 0 ? DEFAULT_USBFS : sb.toString();
    }
}
