package com.symetia.ecg.axd.lib.utils;

/**
 * Saving of collected data to files; held by the monitors, which write their files through
 * BluetoothTools.
 */
public class FileSaveUtils {
}
