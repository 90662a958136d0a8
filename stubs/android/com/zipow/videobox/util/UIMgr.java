// Stand-in for the Zoom meeting SDK (com.zipow.videobox.util): meeting UI options.
package com.zipow.videobox.util;

public class UIMgr {
    private static volatile boolean driverModeEnabled = true;

    private UIMgr() {
    }

    /** Driver mode: the simplified, touch-safe meeting screen while driving. */
    public static void setDriverModeEnabled(boolean enabled) {
        driverModeEnabled = enabled;
    }

    public static boolean isDriverModeEnabled() {
        return driverModeEnabled;
    }
}
