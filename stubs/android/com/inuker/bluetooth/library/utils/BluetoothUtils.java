/*
 * Stand-in for Inuker BluetoothKit (com.inuker.bluetooth.library): the Bluetooth on/off helpers,
 * on top of the framework's BluetoothAdapter.
 */
package com.inuker.bluetooth.library.utils;

import android.bluetooth.BluetoothAdapter;

public final class BluetoothUtils {

    private BluetoothUtils() {
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** True when the device has Bluetooth and it is switched on. */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the adapter to switch on (needs BLUETOOTH_ADMIN, and BLUETOOTH_CONNECT from Android 12).
     *
     * @return false when there is no adapter or the request was refused
     */
    @SuppressWarnings("MissingPermission")
    public static boolean openBluetooth() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null) {
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        }
        try {
            return adapter.enable();
        } catch (SecurityException e) {
            return false;
        }
    }
}
